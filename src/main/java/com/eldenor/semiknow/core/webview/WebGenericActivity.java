/*
 * Shows one of several fixed web pages in a WebView, chosen by the "type" intent extra. onCreate
 * reads type, id and amount, and initWebView configures the view and posts message 0 to the
 * inherited handler. handleMessage then sets the top-bar title and loads baseUrl plus the path for
 * that type. For type 10 it also exposes a JavaScript bridge whose quickSubmitFun opens the
 * points-order confirmation with the stored item id and amount, but only while the current page's
 * scheme, host and port match baseUrl's.
 */
package com.eldenor.semiknow.core.webview;

import app.endpoints.ServerUrls;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.widget.ContentLoadingProgressBar;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.TopBar;

import app.endpoints.UserSession;
import app.nav.NavUtils;

public class WebGenericActivity extends BaseActivity {

    private WebView webView;
    private ContentLoadingProgressBar progressBar;
    private boolean loading = true;
    private String baseUrl;
    /**
     * When the extras are missing, getIntExtra leaves type at 0, itemId at 0 and amount at 1.
     */
    private int type = 0, itemId, amount = 1;
    private TopBar topBar;

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0){
            switch (type) {
                case 0:
                    topBar.setTitleContent("登录遇到问题");
                    loadPage(baseUrl + "loginQuestion");
                    break;
                case 1:
                case 5:
                    topBar.setTitleContent("用户服务协议");
                    loadPage(baseUrl + "zhiban/person");
                    break;
                case 2:
                    topBar.setTitleContent("隐私政策");
                    loadPage(baseUrl + "zhiban/privacy");
                    break;
                case 3:
                    topBar.setTitleContent("儿童隐私政策");
                    loadPage(baseUrl + "zhiban/child");
                    break;
                case 4:
                    topBar.setTitleContent("关于我们");
                    loadPage(baseUrl + "about");
                    break;
                case 6:
                    topBar.setTitleContent("社区公约");
                    loadPage(baseUrl + "community");
                    break;
                case 7:
                    topBar.setTitleContent("用户体验反馈");
                    // Types 7, 8 and 10 put UserSession.accessToken into the page's query string.
                    loadPage(baseUrl + "questionNaire?token=" + UserSession.accessToken);
                    break;
                case 8:
                    topBar.setTitleContent("活动详情");
                    loadPage(baseUrl + "postReward?token=" + UserSession.accessToken + "&activityId=55");
                    break;
                case 9:
                    topBar.setTitleContent("投诉须知");
                    loadPage(baseUrl + "complaints");
                    break;
                case 10:
                    topBar.setTitleContent("宝贝详情");
                    // The bridge is added only for type 10, and before loadPage, so the loaded
                    // page can reach the "indeep" object.
                    webView.addJavascriptInterface(new JsBridge(), "indeep");
                    loadPage(baseUrl + "commodity-exchange?token=" + UserSession.accessToken + "&id=" + itemId);
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    private class JsBridge {
        /**
         * Page script calls this off the UI thread, so the work moves to runOnUiThread before
         * reading webView.getUrl(). The id argument is ignored; itemId and amount from the intent
         * are used instead.
         */
        @JavascriptInterface
        public void quickSubmitFun(String id) {
            runOnUiThread(() -> {
                // If the page has navigated to a different origin, the tap is ignored.
                if (!isBaseOrigin(webView.getUrl())) {
                    return;
                }
                NavUtils.openPointsOrderConfirm(WebGenericActivity.this, false, itemId, amount);
            });
        }
    }

    /**
     * Compares scheme and host case-insensitively and compares ports exactly. Uri.getPort gives -1
     * when no port is written, so two URLs without ports match, while the same host with a
     * different scheme does not.
     */
    private boolean isBaseOrigin(String url) {
        if (url == null || baseUrl == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }

    private void goBackOrFinish(){
        if (webView.canGoBack()){
            webView.goBack();
        } else {
            finish();
        }
    }

    private void loadPage(String url) {
        try {
            webView.loadUrl(url);
        } catch (Exception e) {
            LogUtils.e("CXC_WebGeneric", "Exception: " + e.getMessage());
        }
    }

    private void initWebView() {
        progressBar = findViewById(R.id.progressBar_generic_webview);
        webView = findViewById(R.id.webView_generic_webview);
        // -Dsemiknow.server (backend replacement on this machine) serves these pages too.
        baseUrl = ServerUrls.address("/web/#/", "https://app.company.example/#/");

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSaveFormData(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached copies even when they have expired, and goes to
        // the network only on a cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Updates are tracked only until the first load reaches 100; later loads do not
                // show the bar again.
                if (loading) {
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.INVISIBLE);
                        loading = false;

                    } else {
                        progressBar.setProgress(newProgress);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // The message is handled on a later pass of the handler's thread, after initWebView
        // returns, so webView, baseUrl and topBar are all set by the time handleMessage reads
        // them.
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean shouldInterceptBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void edgeToEdge() {
        // topBar is stored here because handleMessage sets its title, so edgeToEdge has to run
        // before the message is handled.
        topBar = findViewById(R.id.topBar_generic_webview);
        topBar.setLeftCustomListener(v -> goBackOrFinish());
        applyInsetsToTopBarAssist(R.id.edgeToEdge_generic_webview, topBar, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_generic);

        edgeToEdge();

        // The extras are read before initWebView, since that method posts the message whose
        // handling depends on type.
        type = getIntent().getIntExtra("type", 0);
        itemId = getIntent().getIntExtra("id", 0);
        amount = getIntent().getIntExtra("amount", 1);
        initWebView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Passing true also deletes the disk cache that LOAD_CACHE_ELSE_NETWORK would
            // otherwise reuse next time.
            webView.clearCache(true);
        }
    }

}
