/*
 * Shows a vertical list of help entries fetched from the server, ending with a fixed appeal entry.
 * onCreate builds the RecyclerView around the shared items list before the request, so the
 * callbacks can refresh the adapter. A successful non-empty response replaces items with the
 * server entries plus the appeal entry; every other outcome appends just the appeal entry. Taps
 * are routed by entry id: positive ids open the matching post, the appeal id opens AppealActivity.
 */
package com.eldenor.semiknow.core.mine.setting.help;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.HelpBean;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.HelpAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import com.lzy.okgo.model.Response;

public class HelpActivity extends BaseActivity implements HelpAdapter.HelpClickListener{
    /**
     * The adapter is given this same list, so items is changed in place and adapter.refresh is
     * called after each change.
     */
    private final List<HelpBean> items=new ArrayList<>();
    private HelpAdapter adapter;
    /**
     * Negative, so it cannot clash with the positive post ids that onHelpClick opens.
     */
    private final int appealItemId=-10;

    private void requestHelpList(){
        LoadingManager.show(HelpActivity.this,null);
        RequestHelper.CallbackHolder callbackHolder=new RequestHelper.CallbackHolder();
        Map<String ,String> map=new HashMap<>();
        RequestHelper.post(HelpActivity.this,callbackHolder,map,ServerUrls.appealPostContentUrl,"CXC_Help");
        callbackHolder.callback=new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject result = new JSONObject(body);
                    int code = result.optInt("code");
                    if (code==200){
                        JSONObject content = result.optJSONObject("content");
                        if (content != null) {
                            JSONArray arr = content.optJSONArray("data");
                            // A missing or empty data array is handled like a failure and leaves
                            // just the appeal entry.
                            if (arr != null && arr.length()>0){
                                items.clear();
                                //最后一项为申诉
                                for (int i = 0; i < arr.length()+1; i++) {
                                    // The loop runs one step past the array: for 3 server entries
                                    // i goes 0 to 3, so indexes 0 to 2 copy id, title and img and
                                    // index 3 becomes the appeal entry.
                                    HelpBean bean=new HelpBean();
                                    if (i<arr.length()){
                                        // An entry without an id gets optInt's default 0, which
                                        // onHelpClick ignores.
                                        bean.setId(arr.optJSONObject(i).optInt("id"));
                                        bean.setTitle(arr.optJSONObject(i).optString("title"));
                                        bean.setIcon(arr.optJSONObject(i).optString("img"));
                                    }else {
                                        //申诉
                                        bean.setId(appealItemId);
                                        bean.setTitle("申诉（举报/封禁/无权限）");
                                    }
                                    items.add(bean);
                                }
                                adapter.refresh();
                            }else {
                                addAppealItem();
                            }
                        }else {
                            addAppealItem();
                        }
                    }else {
                        addAppealItem();
                    }
                } catch (JSONException e) {
                    // Only the JSONObject constructor can throw here, as the opt calls return
                    // defaults, so items is still untouched when the appeal entry is appended.
                    LogUtils.e("CXC_Help", "JSONException: " + e.getMessage());
                    addAppealItem();
                }
            }

            @Override
            public void onError(Response err) {
                // Runs the base error handling first, then still offers the appeal entry so the
                // list is not left blank.
                super.onError(err);
                addAppealItem();
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    private void initRecyclerView(){
        RecyclerView recyclerView = findViewById(R.id.recyclerView_help);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new HelpAdapter(this,items);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onHelpClick(View view, int pos, int id) {
        // Ids above 0 open the post with that id; the appeal id opens AppealActivity; 0 and other
        // negative ids do nothing.
        if (id>0){
            NavUtils.openPostInfo(HelpActivity.this,null,String.valueOf(id),0,null,false);
        }else if (id==appealItemId){
            NavUtils.openActivity(HelpActivity.this,AppealActivity.class);
        }
    }

    public void edgeToEdge(){
        TopBar topBar = findViewById(R.id.topBar_help);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_help,topBar,false);
    }

    //追加申诉项并刷新列表
    public final void addAppealItem(){
        // Appends without clearing, so each call adds another appeal entry; each failure path of
        // the single request calls it once, while items is still empty.
        HelpBean bean=new HelpBean();
        bean.setId(appealItemId);
        bean.setTitle("申诉（举报/封禁/无权限）");
        items.add(bean);
        adapter.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        edgeToEdge();
        // Must run before requestHelpList because every callback path refreshes adapter.
        initRecyclerView();
        requestHelpList();
    }
}
