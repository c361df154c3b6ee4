/*
 * Opens the course site in a WebView. Whenever a loaded page's URL contains the site's home-frame
 * address, it reads the SF_cookie_1 and JSESSIONID cookies the WebView holds for that URL. When
 * both are found, a background thread sends a GET for a timetable page with those cookies and a
 * Base64-encoded query, then logs the body or the status code. Back presses and the top-bar arrow
 * step back through WebView history before leaving, and onDestroy clears the WebView cache.
 */
package com.eldenor.semiknow.core.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.widget.ContentLoadingProgressBar;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.Base64Encoder;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.TopBar;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebCourseActivity extends BaseActivity {

    private WebView webView;
    private ContentLoadingProgressBar progressBar;
    /**
     * Stays true until progress first reaches 100. After that, progress updates are ignored and
     * the bar stays hidden for later pages too.
     */
    private boolean loading = true;

    /**
     * Returns the text after "key=" up to the next semicolon, or null when cookies is null or the
     * key is absent. For example, "a=1; JSESSIONID=xyz" with key JSESSIONID gives "xyz". The key
     * is inserted into the pattern as regex text.
     */
    private String parseCookieValue(String cookies, String key) {
        if (cookies == null) return null;
        Pattern pattern = Pattern.compile(key + "=([^;]+)");
        Matcher matcher = pattern.matcher(cookies);
        return matcher.find() ? matcher.group(1) : null;

    }

    /**
     * Performs blocking network I/O, so it is called only from the worker thread started in
     * onPageFinished. The query string is Base64-encoded through Base64Encoder and sent as the
     * params value, and both cookies go into one Cookie header.
     */
    private void requestTimetable(String sfCookie, String jsid) {
        try {
            String params = "xn=2022&xq=0&xh=0";
            String encodedParams = Base64Encoder.encodeBase64(params);
            String url = "https://msjw.humc.edu.cn/student/wsxk.xskcb10319.jsp?params=" + encodedParams;

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Host", "msjw.humc.edu.cn")
                    .addHeader("Referer", "https://msjw.humc.edu.cn/student/xkjg.wdkb.jsp?menucode=S20301")
                    .addHeader("Cookie", "SF_cookie_1=" + sfCookie + "; JSESSIONID=" + jsid)
                    .get()
                    .build();

            // try-with-resources closes the Response on both branches. Each call builds its own
            // OkHttpClient.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (response.isSuccessful()) {
                    // A null body is logged as an empty string.
                    String body = response.body() != null ? response.body().string() : "";
                    LogUtils.d("CXC_WebCourse", "请求成功，返回数据：\n" + body);
                } else {
                    LogUtils.e("CXC_WebCourse", "请求失败，code=" + response.code());
                }
            }
        } catch (IOException e) {
            // Network failures are only logged; nothing is reported to the UI.
            LogUtils.e("CXC_WebCourse", "IOException: " + e.getMessage());
        }
    }

    private class CookieWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // This is a substring test, so every finished load whose URL contains the address
            // starts another request thread.
            if (url.contains("https://msjw.humc.edu.cn/frame/homes.action")) {
                String cookies = CookieManager.getInstance().getCookie(url);
                // Only whether cookies exist is logged, never their values.
                LogUtils.d("CXC_WebCourse", "Cookies present: " + (cookies != null));

                String sfCookie = parseCookieValue(cookies, "SF_cookie_1");
                String jsid = parseCookieValue(cookies, "JSESSIONID");

                LogUtils.d("CXC_WebCourse", "SF_cookie_1 found: " + (sfCookie != null));
                LogUtils.d("CXC_WebCourse", "JSESSIONID found: " + (jsid != null));

                if (sfCookie != null && jsid != null) {
                    // A new thread is used because requestTimetable runs synchronously and must
                    // stay off the UI thread.
                    new Thread(() -> requestTimetable(sfCookie, jsid)).start();

                }

            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Every navigation is loaded in this same WebView. Returning true tells the WebView
            // the request has been handled.
            view.loadUrl(request.getUrl().toString());
            return true;
        }

    }

    /**
     * The result of this load reaches the clients installed in initWebView, so initWebView must
     * run first.
     */
    private void loadCourseSite() {
        try {
            // request course site first
            webView.loadUrl("https://msjw.humc.edu.cn/");
        } catch (Exception e) {
            LogUtils.e("CXC_WebCourse", "Exception: " + e.getMessage());
        }
    }

    private void initWebView() {
        progressBar = findViewById(R.id.progressBar_course_webview);
        webView = findViewById(R.id.webView_course_webview);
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

        // Caching
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // The cookie-reading client is installed before the first page is loaded.
        webView.setWebViewClient(new CookieWebViewClient());

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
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
        TopBar topBar = findViewById(R.id.topBar_course_webview);
        // The arrow moves back through history like the back press, but calls finish() itself when
        // there is nothing to go back to.
        topBar.setLeftCustomListener(v -> goBackOrFinish());
        applyInsetsToTopBarAssist(R.id.edgeToEdge_course_webview, topBar, false);
    }

    private void goBackOrFinish(){
        if (webView.canGoBack()){
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_course);

        edgeToEdge();
        initWebView();
        // The page is loaded last, after the top bar and the WebView clients are ready.
        loadCourseSite();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Passing true also removes the disk-cached files, not just the in-memory cache.
            webView.clearCache(true);
        }
    }

}
