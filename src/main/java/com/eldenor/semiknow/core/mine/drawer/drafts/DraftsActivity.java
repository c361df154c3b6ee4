/*
 * Shows the user's drafts in a paged list loaded from the server. An edit mode lets the user
 * select and delete several drafts, and a card mirrors the progress of a shared upload.
 * refreshDrafts resets to page 1 and refills the list in place, while loadDrafts, called from the
 * refresh layout's load-more, appends the next page; each advances page only after a non-empty
 * reply. The adapter and DeleteCallback work on the same drafts and selectedIds lists. Tapping a
 * draft, or choosing Edit from its sheet, opens ReleaseActivity with that draft, and item taps are
 * refused while an upload is unfinished.
 */
package com.eldenor.semiknow.core.mine.drawer.drafts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.base.BaseApp;
import com.eldenor.semiknow.bean.DraftsBean;
import com.eldenor.semiknow.core.post.release.ReleaseActivity;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.lxj.xpopup.core.BasePopupView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.imagesave.UploadViewModel;

import app.http.BaseCallback;
import app.http.RequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.DraftsAdapter;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;

import app.dialog.ActionSheet;
import app.dialog.LoadingManager;

import com.lzy.okgo.model.Response;

import com.lxj.xpopup.XPopup;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftsActivity extends BaseActivity implements View.OnClickListener, DraftsAdapter.DraftsItemClickListener, OnLoadMoreListener {
    /**
     * Next page number to request: refreshDrafts sets it to 1 and each non-empty reply increments
     * it, so after a first page of records it is 2.
     */
    public int page;
    public final int pageSize = 15;
    /**
     * Record count of the latest reply; after a refresh, load-more is enabled only when this
     * equals pageSize.
     */
    public int lastPageSize;
    public NoneMode noneMode;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public DraftsAdapter adapter;
    /**
     * Backing list handed to the adapter in initViews; it is only cleared, added to or trimmed in
     * place, never replaced, so the adapter and DeleteCallback always see the same list.
     */
    public final List<DraftsBean> drafts = new ArrayList<>();

    /**
     * Integer ids of drafts chosen for deletion; the list itself is put into the delete request
     * body and is read again by DeleteCallback to remove rows.
     */
    public final List<Integer> selectedIds = new ArrayList<>();
    /**
     * Which of moreNormal and morePressed is visible marks edit mode; loadDrafts reads
     * morePressed's visibility to decide the edit flag of appended rows.
     */
    public AppCompatTextView moreNormal, morePressed, delete;

    /*>>>>>上传动画<<<<<*/
    public CardView uploadItem;
    public AppCompatImageView uploadHide;
    public LinearLayout uploadStart, uploadEnd;
    public AppCompatTextView uploadNum;
    public ProgressBar uploadProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);
        edgeToEdge();
        initNoneMode();
        // Views are bound before refreshDrafts so that its callbacks can reach recyclerView,
        // noneMode, delete and refreshLayout.
        initViews();
        initUpload();

        refreshDrafts();
    }

    public void edgeToEdge() {
        Space edgeToEdge = findViewById(R.id.space_drafts);
        applyInsetsWithAssist(R.id.edgeToEdge_drafts, edgeToEdge, false);
    }

    private void initNoneMode() {
        noneMode = findViewById(R.id.noneMode_drafts);
        noneMode.setNoneDataMode(R.drawable.png_none_mode_drafts, "还没有草稿噢～");
        // Tapping the empty or retry view reloads from page 1.
        noneMode.setNoneIntentClick((v) -> refreshDrafts());
    }

    private void initViews() {
        AppCompatImageView back = findViewById(R.id.back_drafts);
        moreNormal = findViewById(R.id.moreNormal_drafts);
        morePressed = findViewById(R.id.morePressed_drafts);
        delete = findViewById(R.id.delete_drafts);

        refreshLayout = findViewById(R.id.refreshLayout_drafts);
        // Pull-to-refresh is off; only the bottom load-more is used, and with auto load-more on it
        // fires onLoadMore when the list reaches its end.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(true);

        recyclerView = findViewById(R.id.recyclerView_drafts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new DraftsAdapter(this, drafts);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        back.setOnClickListener(this);
        moreNormal.setOnClickListener(this);
        morePressed.setOnClickListener(this);
        delete.setOnClickListener(this);
    }

    /**
     * 上传动画初始化
     */
    private void initUpload() {
        uploadItem = findViewById(R.id.uploadItem_drafts);
        uploadHide = findViewById(R.id.uploadHide_drafts);
        uploadStart = findViewById(R.id.uploadStart_drafts);
        uploadEnd = findViewById(R.id.uploadEnd_drafts);
        uploadNum = findViewById(R.id.uploadNum_drafts);
        uploadProgress = findViewById(R.id.uploadProgress_drafts);

        uploadHide.setOnClickListener(this);

        // The ViewModel comes from the application's ViewModelStore rather than this activity's,
        // so the same instance outlives this screen and is shared by anything else using that
        // store.
        UploadViewModel uploadViewModel = new ViewModelProvider(BaseApp.getInstance().getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(BaseApp.getInstance())).get(UploadViewModel.class);

        // 监听上传进度
        uploadViewModel.getProgress().observe(this, progress -> {
            if (progress == null) {
                return;
            }

            // A hidden upload or a progress value of -1 hides the card and never reaches the
            // finished branch.
            if (UserSession.uploadHidden || progress == -1) {
                uploadItem.setVisibility(View.INVISIBLE);
                return;
            }

            if (UserSession.uploadFinished) {
                // The finish is handled only while the card is visible: the list reloads from page
                // 1, the end state shows, and the card hides 1000 ms later, so a finish seen while
                // the card is hidden does not reload.
                if (uploadItem.getVisibility() == View.VISIBLE) {
                    refreshDrafts();
                    uploadProgress.setVisibility(View.INVISIBLE);
                    uploadStart.setVisibility(View.INVISIBLE);
                    uploadEnd.setVisibility(View.VISIBLE);
                    uploadHide.setVisibility(View.INVISIBLE);
                    uploadItem.postDelayed(() -> uploadItem.setVisibility(View.INVISIBLE), 1000);
                }
            } else {
                uploadProgress.setVisibility(View.VISIBLE);
                uploadStart.setVisibility(View.VISIBLE);
                uploadEnd.setVisibility(View.INVISIBLE);
                uploadHide.setVisibility(View.VISIBLE);
                uploadItem.setVisibility(View.VISIBLE);

                // The same value feeds both the bar and the plain-digit label.
                uploadProgress.setProgress(progress);
                uploadNum.setText(String.valueOf(progress));
            }
        });
    }

    /**
     * Reloads from page 1 and replaces the list, showing the loading dialog until onFinish
     * dismisses it.
     */
    private void refreshDrafts() {
        page = 1;

        LoadingManager.show(this, null);

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> body = new HashMap<>();

        body.put("page", page);
        body.put("pageSize", pageSize);
        RequestHelper.post(this, holder, body, ServerUrls.queryDraftsUrl, "CXC_Drafts");
        // The callback is stored in the holder after post is called, so reply handling that reads
        // holder.callback depends on the reply arriving after this assignment.
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    int code = obj.optInt("code");
                    JSONObject content = obj.optJSONObject("content");

                    // A reply without content skips to the retry view before clearing, so the old
                    // rows stay in place.
                    if (code == 200 && content != null) {
                        drafts.clear();
                        JSONArray records = content.optJSONArray("records");
                        // When records is missing, the list stays cleared, lastPageSize keeps its
                        // previous value, and the retry view is shown below.
                        if (records != null) {
                            lastPageSize = records.length();

                            // Load-more stays on only after a full page: with pageSize 15, a first
                            // page of 15 records enables it, while 14 disables it and treats the
                            // list as complete.
                            refreshLayout.setEnableLoadMore(lastPageSize == pageSize);
                            // Clears any no-more-data state left by an earlier loadDrafts so the
                            // footer can load again.
                            refreshLayout.setNoMoreData(false);

                            if (lastPageSize > 0) {
                                // page becomes 2 only when this first page had records; an empty
                                // first page leaves it at 1.
                                page++;
                                recyclerView.setVisibility(View.VISIBLE);
                                noneMode.hindNoneMode();
                                // Rows built here start outside edit mode, and the delete button
                                // is hidden.
                                delete.setVisibility(View.GONE);

                                for (int i = 0; i < records.length(); i++) {
                                    JSONObject data = records.optJSONObject(i);
                                    DraftsBean bean = new DraftsBean();
                                    bean.setEdit(false);
                                    bean.setSelect(false);

                                    // Ids are kept as strings here and parsed to Integer only when
                                    // they are selected or deleted.
                                    bean.setId(data.optString("id"));
                                    bean.setType(data.optInt("type", 0));
                                    bean.setImageUrl(data.optString("imgUrl"));
                                    bean.setPrivacyType(data.optInt("privacyType", 0));
                                    bean.setTime(data.optString("releaseTime"));
                                    bean.setTitle(data.optString("title"));
                                    bean.setRemark(data.optString("remark"));
                                    bean.setSummary(data.optString("summary"));
                                    bean.setVideoUrl(data.optString("videoUrl"));
                                    bean.setVideoCover(data.optString("videoCover"));
                                    // topicId falls back to -1 when missing, while communityId and
                                    // isNeedSync fall back to optInt's 0.
                                    bean.setTopicId(data.optInt("topicId", -1));
                                    bean.setCommunityId(data.optInt("communityId"));
                                    bean.setSync(data.optInt("isNeedSync"));
                                    // Mentioned users become an id-to-name map, so a repeated id
                                    // keeps the last name; a missing or empty array, like the tag
                                    // and URL arrays below, leaves that bean field unset.
                                    JSONArray userArray = data.optJSONArray("atUserList");
                                    if (userArray != null && userArray.length() > 0) {
                                        Map<String, String> atUserMap = new HashMap<>();
                                        for (int j = 0; j < userArray.length(); j++) {
                                            JSONObject userObject = userArray.optJSONObject(j);
                                            atUserMap.put(userObject.optString("id"), userObject.optString("name"));
                                        }
                                        bean.setAtUserMap(atUserMap);
                                    }

                                    JSONArray tagArray = data.optJSONArray("tags");
                                    if (tagArray != null && tagArray.length() > 0) {
                                        List<String> tags = new ArrayList<>();
                                        for (int j = 0; j < tagArray.length(); j++) {
                                            tags.add(tagArray.optString(j));
                                        }
                                        bean.setTags(tags);
                                    }

                                    JSONArray urlArray = data.optJSONArray("urlList");
                                    if (urlArray != null && urlArray.length() > 0) {
                                        List<String> urls = new ArrayList<>();
                                        for (int j = 0; j < urlArray.length(); j++) {
                                            urls.add(urlArray.optString(j));
                                        }
                                        bean.setUrlList(urls);
                                    }
                                    drafts.add(bean);
                                }
                            } else {
                                // An empty first page shows the no-data view, not the retry view.
                                recyclerView.setVisibility(View.GONE);
                                noneMode.showDataNoneMode();
                                delete.setVisibility(View.GONE);
                            }
                        }

                        // Runs even when records is missing, so the adapter drops the old rows.
                        adapter.refresh();
                        // Only a processed records array returns here; a non-200 code, missing
                        // content, missing records or a JSON error all fall through to the retry
                        // view.
                        if (records != null) {
                            return;
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Drafts", "JSONException: " + e.getMessage());
                }
                // 隐藏列表-显示重试界面
                recyclerView.setVisibility(View.GONE);
                noneMode.showIntentNoneMode();
                delete.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                // Dismisses the dialog opened by LoadingManager.show at the start of
                // refreshDrafts, whatever the outcome.
                LoadingManager.dismiss();
            }

            @Override
            public void onError(Response error) {
                // A failed request shows the retry view; the rows already in drafts are kept but
                // hidden.
                super.onError(error);
                recyclerView.setVisibility(View.GONE);
                noneMode.showIntentNoneMode();
                delete.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Appends the page whose number is held in page. Unlike refreshDrafts, it shows no loading
     * dialog and changes nothing when the code is not 200 or content or records are missing.
     */
    private void loadDrafts() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> body = new HashMap<>();

        body.put("page", page);
        body.put("pageSize", pageSize);
        RequestHelper.post(this, holder, body, ServerUrls.queryDraftsUrl, "CXC_Drafts");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    int code = obj.optInt("code");

                    if (code == 200) {
                        JSONObject content = obj.optJSONObject("content");
                        if (content == null) {
                            return;
                        }

                        JSONArray records = content.optJSONArray("records");
                        if (records == null) {
                            return;
                        }
                        lastPageSize = records.length();
                        // Appended rows follow the screen's current edit mode and start
                        // unselected.
                        if (lastPageSize > 0) {
                            page++;

                            for (int i = 0; i < records.length(); i++) {
                                JSONObject data = records.optJSONObject(i);
                                DraftsBean bean = new DraftsBean();
                                bean.setEdit(morePressed.getVisibility() == View.VISIBLE);
                                bean.setSelect(false);

                                bean.setId(data.optString("id"));
                                bean.setType(data.optInt("type", 0));
                                bean.setImageUrl(data.optString("imgUrl"));
                                bean.setPrivacyType(data.optInt("privacyType", 0));
                                bean.setTime(data.optString("releaseTime"));
                                bean.setTitle(data.optString("title"));
                                bean.setRemark(data.optString("remark"));
                                bean.setSummary(data.optString("summary"));
                                bean.setVideoUrl(data.optString("videoUrl"));
                                bean.setVideoCover(data.optString("videoCover"));
                                bean.setTopicId(data.optInt("topicId", -1));
                                bean.setCommunityId(data.optInt("communityId"));
                                bean.setSync(data.optInt("isNeedSync"));
                                JSONArray userArray = data.optJSONArray("atUserList");
                                if (userArray != null && userArray.length() > 0) {
                                    Map<String, String> atUserMap = new HashMap<>();
                                    for (int j = 0; j < userArray.length(); j++) {
                                        JSONObject userObject = userArray.optJSONObject(j);
                                        atUserMap.put(userObject.optString("id"), userObject.optString("name"));
                                    }
                                    bean.setAtUserMap(atUserMap);
                                }

                                JSONArray tagArray = data.optJSONArray("tags");
                                if (tagArray != null && tagArray.length() > 0) {
                                    List<String> tags = new ArrayList<>();
                                    for (int j = 0; j < tagArray.length(); j++) {
                                        tags.add(tagArray.optString(j));
                                    }
                                    bean.setTags(tags);
                                }

                                JSONArray urlArray = data.optJSONArray("urlList");
                                if (urlArray != null && urlArray.length() > 0) {
                                    List<String> urls = new ArrayList<>();
                                    for (int j = 0; j < urlArray.length(); j++) {
                                        urls.add(urlArray.optString(j));
                                    }
                                    bean.setUrlList(urls);
                                }
                                drafts.add(bean);
                            }
                            // The adapter is told how many rows this page appended.
                            adapter.refreshInserted(lastPageSize);
                        } else {
                            // A short page is appended like any other, so the end is reached only
                            // on an empty page: with 20 drafts, page 2 appends 5 rows and only
                            // page 3, with 0 rows, lands here and shows the bottom toast.
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            ToastUtils.shortMessage(DraftsActivity.this, getString(R.string.refresh_bottom));
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Drafts", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Ends the footer's loading state after every reply, including the early returns
                // above.
                refreshLayout.finishLoadMore();
            }
        };
    }

    /**
     * Switching either way clears selectedIds and every row's selection, so no selection carries
     * across modes; the delete button shows only in edit mode.
     */
    private void setEditMode(boolean edit) {
        selectedIds.clear();
        if (edit) {
            moreNormal.setVisibility(View.INVISIBLE);
            morePressed.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);

            for (DraftsBean bean : drafts) {
                bean.setEdit(true);
                bean.setSelect(false);
            }
        } else {
            moreNormal.setVisibility(View.VISIBLE);
            morePressed.setVisibility(View.INVISIBLE);
            delete.setVisibility(View.GONE);

            for (DraftsBean bean : drafts) {
                bean.setEdit(false);
                bean.setSelect(false);
            }
        }

        adapter.refresh();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadDrafts();
    }

    @Override
    public void onItemClick(View view, int position, String flag, boolean isSelect, boolean isEdit) {
        // Every tap, including a selection in edit mode, is refused while the upload is
        // unfinished.
        if (!UserSession.uploadFinished) {
            ToastUtils.shortMessage(this, "帖子发布中，请稍后再试~", false);
            return;
        }

        // Positions rejected by BaseUtils.isNotifyItem return before drafts.get is reached.
        if (!BaseUtils.isNotifyItem(drafts, position)) {
            return;
        }
        if (isEdit) {
            if (isSelect) {
                // Boxing with Integer.valueOf makes this remove(Object), which drops the matching
                // id rather than the element at that index.
                selectedIds.remove(Integer.valueOf(drafts.get(position).getId()));
                drafts.get(position).setSelect(false);
            } else {
                selectedIds.add(Integer.valueOf(drafts.get(position).getId()));
                drafts.get(position).setSelect(true);
            }
            adapter.refreshItem(position);
            return;
        }

        // The row's more button opens an action sheet; any other tap outside edit mode opens the
        // draft directly.
        if (view.getId() == R.id.more_item_drafts) {
            new ActionSheet(this).build().addItem("编辑", ActionSheet.ItemColor.black, (view1) -> {
                DraftsBean bean = drafts.get(position);
                Intent intent = new Intent(DraftsActivity.this, ReleaseActivity.class);
                intent.putExtra("originType", 1);
                intent.putExtra("data_post", bean);
                startActivity(intent);
            }).addItem("删除", ActionSheet.ItemColor.warn, (view1) -> {
                // Single delete replaces any earlier selection, so only this draft's id is sent.
                selectedIds.clear();
                selectedIds.add(Integer.valueOf(drafts.get(position).getId()));

                showDeleteConfirm(true);
            }).show();
            return;
        }

        DraftsBean bean = drafts.get(position);
        Intent intent = new Intent(DraftsActivity.this, ReleaseActivity.class);
        intent.putExtra("originType", 1);
        intent.putExtra("data_post", bean);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_drafts) {
            finish();
        } else if (id == R.id.moreNormal_drafts) {
            // Edit mode is entered only when there are drafts to select.
            if (!drafts.isEmpty()) {
                setEditMode(true);
            }
        } else if (id == R.id.morePressed_drafts) {
            setEditMode(false);
        } else if (id == R.id.delete_drafts) {
            // A bulk delete needs at least one selected id before the confirm popup opens.
            if (selectedIds.isEmpty()) {
                ToastUtils.shortMessage(this, "未选中要删除的内容", false);
                return;
            }

            showDeleteConfirm(false);
        }
    }

    /**
     * isOne picks the single-draft wording; otherwise the message includes selectedIds.size(), so
     * three selected drafts give a prompt naming 3.
     */
    public final void showDeleteConfirm(boolean isOne) {
        String content = isOne ? "草稿删除后无法恢复，确认删除吗？" : "草稿删除后无法恢复，确认删除" + selectedIds.size() + "个草稿吗？";
        PopupCenterConfirmView confirmView = new PopupCenterConfirmView(this, "提示", content)
                .addStartItemClickListener("确认删除", (v) -> {
                    RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                    Map<String, Object> body = new HashMap<>();

                    // The selectedIds list itself goes into the body, and after a successful reply
                    // DeleteCallback reads the same list to drop those rows.
                    body.put("ids", selectedIds);
                    RequestHelper.post(this, holder, body, ServerUrls.deleteByIdsUrl, "CXC_Drafts");
                    // The popup view passed to the click listener goes to DeleteCallback, which
                    // dismisses it once the reply parses.
                    holder.callback = new DeleteCallback(this, v);
                })
                .addEndItemClickListener("取消", BasePopupView::dismiss);
        new XPopup.Builder(this).asCustom(confirmView).show();
    }
}
