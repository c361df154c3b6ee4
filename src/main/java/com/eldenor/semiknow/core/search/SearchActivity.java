/*
 * Drives a search screen with two states: a home panel of history, suggested words and two hot
 * lists, and a results panel that shows either a paged post-and-user list or a single-page topic
 * list. On creation it reads saved history on a background thread and runs three requests in a
 * chain (suggestions, hot tags, hot searches) under one loading dialog. A search takes the trimmed
 * input as keyword, records it in a history of at most ten words persisted as one comma-joined
 * string, and posts it with searchType, where -1 is comprehensive and 0, 1 and 2 come from the tab
 * radios. Background and activity-result work reach the UI through handleMessage: what 0 fills the
 * history and what 1 patches the post the user opened.
 */
package com.eldenor.semiknow.core.search;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Space;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.HotspotBean;
import com.eldenor.semiknow.bean.PostListBaseBean;
import com.eldenor.semiknow.db.bean.AppUserDataBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.IndexOutLinearLayoutManager;
import com.eldenor.semiknow.view.ItemDecorationSearch;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.lxj.xpopup.core.BasePopupView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.adapter.HotspotAdapter;
import app.adapter.HotspotAdapter2;
import app.adapter.HotspotAdapter3;
import app.adapter.PostListAdapter;
import app.adapter.SearchGuessAdapter;
import app.adapter.SearchHistoryAdapter;
import app.dialog.ActionSheet;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import com.lxj.xpopup.XPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for every adapter, the radio group, the load-more footer and
 * the clickable views, so all callbacks below share the fields that follow.
 */
public class SearchActivity extends BaseActivity implements
        View.OnClickListener,
        PostListAdapter.OnItemClickListener,
        PostListAdapter.OnItemLongClickListener,
        HotspotAdapter2.OnFindClickListener,
        SearchHistoryAdapter.OnHistoryClickListener,
        OnLoadMoreListener,
        RadioGroup.OnCheckedChangeListener,
        HotspotAdapter.OnHotspotClickListener,
        SearchGuessAdapter.OnGuessClickListener,
        HotspotAdapter3.OnHotspotClickListener,
        SearchHistoryAdapter.OnHistoryLongClickListener {

    /**
     * Page size for post searches; a first page with at least this many items turns load-more on,
     * e.g. 15 results enable it and 14 leave it off.
     */
    public final int pageSize = 15;
    public FixedLineHeightEditText inputEdit;
    public AppCompatImageView clearButton;
    public ConstraintLayout historyItem, guessItem, findItem;
    public NestedScrollView coverContainer;
    public LinearLayout searchContainer;
    /**
     * The left and right find tabs each have two pressed texts, a plain button, an icon and an
     * indicator; updateFindTabsState toggles them as a set.
     */
    public AppCompatTextView findLeftPressed1, findLeftPressed2, findLeftNormal, findRightPressed1, findRightPressed2, findRightNormal;
    public View findLeftIcon, findRightIcon, findLeftIndicator, findRightIndicator;
    public RecyclerView findRecyclerView1, findRecyclerView2, postRecyclerView, hotspotRecyclerView;
    public AppCompatRadioButton oneRadio, twoRadio, threeRadio;
    public SmartRefreshLayout refreshLayout;

    public SearchHistoryAdapter historyAdapter;
    public SearchGuessAdapter guessAdapter;
    public HotspotAdapter2 findAdapter1;
    public HotspotAdapter3 findAdapter2;
    public PostListAdapter postAdapter;
    public HotspotAdapter hotspotAdapter;

    /**
     * Keyword of the current search, set from trimmed input or a tapped word and cleared by
     * showHomePage; every search and load-more checks it is non-empty first.
     */
    public String keyword;
    /**
     * searchType is -1 for comprehensive, 1 from twoRadio, 0 from threeRadio and 2 from fourRadio
     * (topics); page is the next page to request; clickedPosition is the post row opened for
     * details; likes and comments, with isFollow and isLike below, carry that screen's result to
     * handleMessage.
     */
    public int searchType = -1, page, clickedPosition, postCount, likes, comments;
    /**
     * ignoreCheckChange is raised by selectRadio so a programmatic check does not trigger
     * onCheckedChanged.
     */
    public boolean isFollow, isLike, ignoreCheckChange;
    public NoneMode noneMode;
    /**
     * Launches the post detail screen; its result callback is registered in initViews.
     */
    public ActivityResultLauncher activityResultLauncher;
    /**
     * History string read by the background thread in loadHistoryFromDb and split on commas in
     * handleMessage case 0.
     */
    public String savedHistory;

    /**
     * Backing lists for the six adapters; they are final and only cleared and refilled in place,
     * since each adapter was constructed with the same list instance.
     */
    public final List historyList = new ArrayList();
    public final List guessList = new ArrayList();
    public final List findList1 = new ArrayList();
    public final List findList2 = new ArrayList();
    public final List postList = new ArrayList();
    public final List hotspotList = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the init calls look up views, and initViews has to precede
        // the two loaders because their results refill adapters it creates.
        setContentView(R.layout.activity_search);
        // 边到边全面屏
        edgeToEdge();
        // 初始化无数据模式
        initNoneMode();
        // 初始化View
        initViews();
        // 从数据库加载历史
        loadHistoryFromDb();
        // 联想词
        fetchGuessWords();
    }

    /**
     * Sets the comprehensive empty-state image and text, and makes its retry action rerun the
     * whole home-panel request chain starting at fetchGuessWords.
     */
    private void initNoneMode() {
        noneMode = findViewById(R.id.noneMode_search);
        noneMode.setNoneDataMode(R.drawable.png_none_mode_comprehensive, "还没有相关内容～");
        noneMode.setNoneIntentClick(view -> fetchGuessWords());
    }

    private void initViews() {
        View back = findViewById(R.id.back_search);
        inputEdit = findViewById(R.id.inputEdit_search);
        clearButton = findViewById(R.id.clear_search);
        AppCompatButton searchButton = findViewById(R.id.search_search);
        coverContainer = findViewById(R.id.coverContainer_search);
        searchContainer = findViewById(R.id.searchContainer_search);
        historyItem = findViewById(R.id.historyItem_search);
        View historyDelete = findViewById(R.id.historyDelete_search);
        guessItem = findViewById(R.id.guessItem_search);
        View guessChange = findViewById(R.id.guessChange_search);
        findItem = findViewById(R.id.findItem_search);
        findLeftPressed1 = findViewById(R.id.findLeftPressed1_search);
        findLeftPressed2 = findViewById(R.id.findLeftPressed2_search);
        findLeftNormal = findViewById(R.id.findLeftNormal_search);
        findLeftIcon = findViewById(R.id.findLeftIcon_search);
        findLeftIndicator = findViewById(R.id.findLeftIndicator_search);
        findRightPressed1 = findViewById(R.id.findRightPressed1_search);
        findRightPressed2 = findViewById(R.id.findRightPressed2_search);
        findRightNormal = findViewById(R.id.findRightNormal_search);
        findRightIcon = findViewById(R.id.findRightIcon_search);
        findRightIndicator = findViewById(R.id.findRightIndicator_search);
        RadioGroup tabRadioGroup = findViewById(R.id.tabRadioGroup_search);
        oneRadio = findViewById(R.id.oneRadio_search);
        twoRadio = findViewById(R.id.twoRadio_search);
        threeRadio = findViewById(R.id.threeRadio_search);

        // Pull-to-refresh is off; the layout serves only as a load-more footer that calls
        // onLoadMore automatically near the end of the post list.
        refreshLayout = findViewById(R.id.refreshLayout_search);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(true);

        // History and suggestion chips wrap left to right in rows via a flexbox layout manager.
        RecyclerView historyRecyclerView = findViewById(R.id.historyRecyclerView_search);
        FlexboxLayoutManager historyLayoutManager = new FlexboxLayoutManager(this);
        historyLayoutManager.setFlexDirection(FlexDirection.ROW);
        historyLayoutManager.setFlexWrap(FlexWrap.WRAP);
        historyLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        historyRecyclerView.setLayoutManager(historyLayoutManager);
        historyAdapter = new SearchHistoryAdapter(historyList);
        historyRecyclerView.setItemAnimator(new NoItemAnimator());
        historyRecyclerView.setAdapter(historyAdapter);
        historyAdapter.setOnHistoryClickListener(this);
        historyAdapter.setOnHistoryLongClickListener(this);

        RecyclerView guessRecyclerView = findViewById(R.id.guessRecyclerView_search);
        FlexboxLayoutManager guessLayoutManager = new FlexboxLayoutManager(this);
        guessLayoutManager.setFlexDirection(FlexDirection.ROW);
        guessLayoutManager.setFlexWrap(FlexWrap.WRAP);
        guessLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        guessRecyclerView.setLayoutManager(guessLayoutManager);
        guessAdapter = new SearchGuessAdapter(guessList);
        guessRecyclerView.setItemAnimator(new NoItemAnimator());
        guessRecyclerView.setAdapter(guessAdapter);
        guessAdapter.setOnGuessClickListener(this);

        // Find list 1
        findRecyclerView1 = findViewById(R.id.findRecyclerView1_search);
        findRecyclerView1.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        findAdapter1 = new HotspotAdapter2(this, findList1);
        findRecyclerView1.setItemAnimator(new NoItemAnimator());
        findRecyclerView1.setAdapter(findAdapter1);
        findAdapter1.setOnFindClickListener(this);

        // Find list 2
        findRecyclerView2 = findViewById(R.id.findRecyclerView2_search);
        // Hot searches show in a two-column grid.
        findRecyclerView2.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        findAdapter2 = new HotspotAdapter3(findList2);
        findRecyclerView2.setItemAnimator(new NoItemAnimator());
        findRecyclerView2.setAdapter(findAdapter2);
        findAdapter2.setOnFindClickListener(this);

        // Post list
        postRecyclerView = findViewById(R.id.recyclerViewPost_search);
        // Post results use a custom linear manager; updateContentVisibility casts it to
        // LinearLayoutManager to scroll back to the first row.
        postRecyclerView.setLayoutManager(new IndexOutLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        postAdapter = new PostListAdapter(this, postList);
        postRecyclerView.setItemAnimator(new NoItemAnimator());
        postRecyclerView.addItemDecoration(new ItemDecorationSearch(this));
        postRecyclerView.setAdapter(postAdapter);
        postAdapter.setOnItemClickListener(this);
        postAdapter.setOnItemLongClickListener(this);

        // Hotspot list
        hotspotRecyclerView = findViewById(R.id.recyclerHotspot_search);
        hotspotRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        hotspotAdapter = new HotspotAdapter(this, hotspotList);
        hotspotRecyclerView.setItemAnimator(new NoItemAnimator());
        hotspotRecyclerView.setAdapter(hotspotAdapter);
        hotspotAdapter.setOnItemClickListener(this);

        back.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        historyDelete.setOnClickListener(this);
        guessChange.setOnClickListener(this);
        findLeftNormal.setOnClickListener(this);
        findRightNormal.setOnClickListener(this);
        tabRadioGroup.setOnCheckedChangeListener(this);

        EditTextUtils.setEditTextInputSpace(inputEdit, 30);
        // Enter on key-down searches the trimmed text; the listener returns false so the key event
        // still reaches the default handling.
        inputEdit.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN &&
                    inputEdit.getText() != null) {
                keyword = inputEdit.getText().toString().trim();
                KeyboardUtils.hideKeyboard(this);
                performSearch();
            }
            return false;
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Emptying the field, by typing or the clear button, resets to the comprehensive type
            // and returns to the home panel; any non-empty text only shows the clear button.
            @Override public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    searchType = -1;
                    clearButton.setVisibility(View.INVISIBLE);
                    showHomePage();
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // A detail screen finishing with result code 1 and data hands back follow, like,
        // like-count and comment-count values; they are kept in fields and applied by
        // handleMessage case 1 to the row at clickedPosition.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == 1 && result.getData() != null) {
                isFollow = result.getData().getBooleanExtra("isFollow", false);
                isLike = result.getData().getBooleanExtra("isLike", false);
                likes = result.getData().getIntExtra("likes", 0);
                comments = result.getData().getIntExtra("comments", 0);
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Reads the saved history row off the main thread; what 0 is sent even when no row exists, so
     * handleMessage still decides whether the history section is shown.
     */
    private void loadHistoryFromDb() {
        new Thread(() -> {
            AppUserDataBean bean = AppDatabase.getInstance().msgDao().getAppUserData(AppUserDataBean.SEARCH_HISTORY);
            if (bean != null) {
                savedHistory = bean.getMaterial();
            }
            handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * Starts the home-panel chain: suggestions, then hot tags from this callback's onFinish, then
     * hot searches from requestFindList1's onFinish, whose own onFinish dismisses the loading
     * dialog shown here.
     */
    public final void fetchGuessWords() {
        LoadingManager.show(this, null);

        RequestHelper.CallbackHolder h = new RequestHelper.CallbackHolder();
        HashMap<String, Object> p = new HashMap<>();
        RequestHelper.post(this, h, p, ServerUrls.keywordSuggestionsUrl, "CXC_Search");
        h.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code") == 200) {
                        JSONObject content = json.optJSONObject("content");
                        if (content != null) {
                            // The list is cleared only once a 200 response with a content object
                            // arrives, so a failed request keeps the previous suggestions.
                            guessList.clear();
                            JSONArray ja = content.optJSONArray("data");
                            if (ja != null && ja.length() > 0) {
                                for (int i = 0; i < ja.length(); i++) {
                                    guessList.add(ja.optString(i));
                                }
                            }
                            guessAdapter.refresh();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Search", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Chained from onFinish rather than onSuccess, so the hot-tag request does not
                // depend on this response having code 200 or parsing.
                requestFindList1();
            }
        };
    }

    /**
     * Loads up to 10 hot tags into findList1, numbering them from 1 in response order, e.g. the
     * third entry gets rank 3.
     */
    public final void requestFindList1() {
        RequestHelper.CallbackHolder h = new RequestHelper.CallbackHolder();
        HashMap<String, Object> p = new HashMap<>();
        p.put("pageSize", 10);
        RequestHelper.post(this, h, p, ServerUrls.hotTagsUrl, "CXC_Search");
        h.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code") == 200) {
                        findList1.clear();
                        // Hot tags are read from content itself as an array, unlike the
                        // suggestions, which sit under content.data.
                        JSONArray ja = json.optJSONArray("content");
                        if (ja != null && ja.length() > 0) {
                            for (int i = 0; i < ja.length(); i++) {
                                HotspotBean bean = new HotspotBean();
                                bean.setRank(i + 1);
                                bean.setTitle(ja.optJSONObject(i).optString("name"));
                                findList1.add(bean);
                            }
                        }
                        findAdapter1.refresh();
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Search", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                requestFindList2();
            }
        };
    }

    /**
     * Loads the hot-search list into findList2 with each entry's name and type, and on a 200
     * response lays out the find section through updateFindTabsState(0).
     */
    public final void requestFindList2() {
        RequestHelper.CallbackHolder h = new RequestHelper.CallbackHolder();
        HashMap<String, Object> p = new HashMap<>();
        RequestHelper.post(this, h, p, ServerUrls.hotSearchUrl, "CXC_Search");
        h.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code") == 200) {
                        findList2.clear();
                        JSONArray ja = json.optJSONArray("content");
                        if (ja != null && ja.length() > 0) {
                            for (int i = 0; i < ja.length(); i++) {
                                HotspotBean bean = new HotspotBean();
                                bean.setTitle(ja.optJSONObject(i).optString("name"));
                                bean.setState(ja.optJSONObject(i).optInt("type"));
                                findList2.add(bean);
                            }
                        }
                        findAdapter2.refresh();
                        // Mode 0 reads the suggestion list and both find lists, which is why it
                        // runs only here, after the last request of the chain has filled its list.
                        updateFindTabsState(0);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Search", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * Returns to the home panel: clears keyword and type, hides every result view and the empty
     * state, and checks the first tab without firing onCheckedChanged so no search runs.
     */
    public final void showHomePage() {
        keyword = "";
        searchType = -1;
        coverContainer.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        hotspotRecyclerView.setVisibility(View.GONE);
        noneMode.hindNoneMode();
        selectRadio(oneRadio, false);
        if (!historyList.isEmpty()) {
            historyItem.setVisibility(View.VISIBLE);
        } else {
            historyItem.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches reject an empty keyword with the same toast; type 2 goes to the topic search
     * and every other type, -1 included, to the post search.
     */
    private void performSearch() {
        if (searchType == 2) {
            // 话题搜索
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils.shortMessage(this, "搜索内容不能为空", false);
            } else {
                searchHotspots();
            }
        } else {
            // 帖子 & 用户搜索
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils.shortMessage(this, "搜索内容不能为空", false);
            } else {
                searchPosts();
            }
        }
    }

    /**
     * Fetches page 1 for keyword and searchType and replaces postList; the keyword is first added
     * to history and the cursor moved to the end of the text.
     */
    private void searchPosts() {
        addHistory(keyword);
        inputEdit.setSelection(keyword.length());

        // page starts at 1 and advances only after a non-empty page, so it always names the next
        // page for onLoadMore.
        page = 1;
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder h = new RequestHelper.CallbackHolder();
        HashMap<String, Object> p = new HashMap<>();
        p.put("title", keyword);
        p.put("page", page);
        p.put("pageSize", pageSize);
        // Comprehensive searches send no type field at all.
        if (searchType != -1) {
            p.put("type", searchType);
        }
        RequestHelper.post(this, h, p, ServerUrls.searchPostContentUrl, "CXC_Search");
        h.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code") == 200) {
                        JSONObject content = json.optJSONObject("content");
                        if (content != null) {
                            JSONArray ja = content.optJSONArray("data");
                            postList.clear();
                            if (ja != null) {
                                postCount = ja.length();
                                // Load-more is enabled only when a full page came back, e.g. 15
                                // items with pageSize 15; the no-more-data flag left by an earlier
                                // search is reset.
                                refreshLayout.setEnableLoadMore(postCount >= pageSize);
                                refreshLayout.setNoMoreData(false);
                                if (postCount > 0) {
                                    page++;
                                    updateContentVisibility(true);
                                    // Comprehensive results are regrouped: a type-22 header before
                                    // the first type-0 item, a type-11 header before the first
                                    // type-1 item, at most five type-1 items, and one type-33 row
                                    // in place of the sixth. For example types 0,0,1,1,1,1,1,1,1
                                    // give 22, two items, 11, five items, 33, with the seventh
                                    // type-1 item dropped.
                                    if (searchType == -1) {
                                        // 综合模式
                                        boolean type0Title = true;
                                        boolean type1Title = true;
                                        int type1Count = 0;
                                        for (int i = 0; i < ja.length(); i++) {
                                            JSONObject jo = ja.optJSONObject(i);
                                            // Items whose type is neither 0 nor 1 are skipped.
                                            int itemType = jo.optInt("type");
                                            if (itemType == 0) {
                                                if (type0Title) {
                                                    // Header and footer rows are bare beans carrying
                                                    // only a view type; onItemClick turns taps on them
                                                    // into tab switches.
                                                    PostListBaseBean baseBean = new PostListBaseBean();
                                                    baseBean.setItemViewType(22);
                                                    postList.add(baseBean);
                                                    type0Title = false;
                                                }
                                                postList.add(NavUtils.parsePostBean(jo, 0, true));
                                            } else if (itemType == 1) {
                                                if (type1Title) {
                                                    PostListBaseBean baseBean = new PostListBaseBean();
                                                    baseBean.setItemViewType(11);
                                                    postList.add(baseBean);
                                                    type1Title = false;
                                                }
                                                if (type1Count < 5) {
                                                    postList.add(NavUtils.parsePostBean(jo, 0, true));
                                                } else {
                                                    if (type1Count == 5) {
                                                        PostListBaseBean baseBean = new PostListBaseBean();
                                                        baseBean.setItemViewType(33);
                                                        postList.add(baseBean);
                                                    }
                                                }
                                                type1Count++;
                                            }
                                        }
                                    } else {
                                        // 单独模式
                                        for (int i = 0; i < ja.length(); i++) {
                                            // Single-type tabs keep every item in response order.
                                            JSONObject jo = ja.optJSONObject(i);
                                            postList.add(NavUtils.parsePostBean(jo, 0, true));
                                        }
                                    }
                                } else {
                                    // Zero items switches to the empty state for the current type.
                                    updateContentVisibility(false);
                                }
                            }
                            // Refresh runs for empty results too, so the cleared list is what
                            // shows when nothing matches.
                            postAdapter.refresh();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Search", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * Topic search sends one request of up to 100 entries with type 2 and no paging; each entry
     * gets rank i+1, its type as state and its hot value formatted by NumberFormatUtils.
     */
    public final void searchHotspots() {
        addHistory(keyword);
        inputEdit.setSelection(keyword.length());

        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder h = new RequestHelper.CallbackHolder();
        HashMap<String, Object> p = new HashMap<>();
        p.put("title", keyword);
        p.put("page", 1);
        p.put("pageSize", 100);
        p.put("type", searchType);
        RequestHelper.post(this, h, p, ServerUrls.searchPostContentUrl, "CXC_Search");
        h.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code") == 200) {
                        JSONObject content = json.optJSONObject("content");
                        if (content != null) {
                            JSONArray ja = content.optJSONArray("data");
                            hotspotList.clear();
                            if (ja != null && ja.length() > 0) {
                                updateContentVisibility(true);
                                for (int i = 0; i < ja.length(); i++) {
                                    HotspotBean bean = new HotspotBean();
                                    bean.setRank(i + 1);
                                    bean.setState(ja.optJSONObject(i).optInt("type"));
                                    bean.setNumber(NumberFormatUtils.getTenThousandOfANumber(ja.optJSONObject(i).optInt("hot")));
                                    bean.setTitle(ja.optJSONObject(i).optString("name"));
                                    hotspotList.add(bean);
                                }
                            } else {
                                updateContentVisibility(false);
                            }
                            hotspotAdapter.refresh();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Search", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * Mode -1 only re-evaluates the history section; mode 0 sets the initial find layout from
     * which lists are filled; modes 1 and 2 select the left (findRecyclerView1) or right
     * (findRecyclerView2) tab.
     */
    public final void updateFindTabsState(int mode) {
        switch (mode) {
            case -1:
                historyItem.setVisibility(!historyList.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            case 0:
                // The suggestion section is hidden when no suggestions arrived.
                guessItem.setVisibility(guessList.isEmpty() ? View.GONE : View.VISIBLE);
                if (findList1.isEmpty() && findList2.isEmpty()) {
                    // Neither hot list filled: the whole find section is hidden.
                    findItem.setVisibility(View.GONE);
                } else if (!findList1.isEmpty() && findList2.isEmpty()) {
                    // Only hot tags: the left tab shows them labelled 话题 and the right tab is
                    // hidden entirely.
                    findItem.setVisibility(View.VISIBLE);
                    findLeftPressed2.setText("话题");
                    findLeftPressed1.setVisibility(View.VISIBLE);
                    findLeftPressed2.setVisibility(View.VISIBLE);
                    findLeftNormal.setVisibility(View.INVISIBLE);
                    findLeftIcon.setVisibility(View.VISIBLE);
                    findLeftIndicator.setVisibility(View.INVISIBLE);
                    findRightPressed1.setVisibility(View.INVISIBLE);
                    findRightPressed2.setVisibility(View.INVISIBLE);
                    findRightNormal.setVisibility(View.INVISIBLE);
                    findRightIcon.setVisibility(View.INVISIBLE);
                    findRightIndicator.setVisibility(View.INVISIBLE);
                    findRecyclerView1.setVisibility(View.VISIBLE);
                    findRecyclerView2.setVisibility(View.GONE);
                } else if (findList1.isEmpty()) {
                    // Only hot searches: they take the left tab slot, labelled 搜索, while
                    // findRecyclerView2 is the list shown.
                    findItem.setVisibility(View.VISIBLE);
                    findLeftPressed2.setText("搜索");
                    findLeftPressed1.setVisibility(View.VISIBLE);
                    findLeftPressed2.setVisibility(View.VISIBLE);
                    findLeftNormal.setVisibility(View.INVISIBLE);
                    findLeftIcon.setVisibility(View.VISIBLE);
                    findLeftIndicator.setVisibility(View.INVISIBLE);
                    findRightPressed1.setVisibility(View.INVISIBLE);
                    findRightPressed2.setVisibility(View.INVISIBLE);
                    findRightNormal.setVisibility(View.INVISIBLE);
                    findRightIcon.setVisibility(View.INVISIBLE);
                    findRightIndicator.setVisibility(View.INVISIBLE);
                    findRecyclerView1.setVisibility(View.GONE);
                    findRecyclerView2.setVisibility(View.VISIBLE);
                } else {
                    // Both lists: the same layout as mode 1, hot tags selected and the right tab
                    // offered as a plain button.
                    findItem.setVisibility(View.VISIBLE);
                    findLeftPressed1.setVisibility(View.VISIBLE);
                    findLeftPressed2.setVisibility(View.VISIBLE);
                    findLeftNormal.setVisibility(View.INVISIBLE);
                    findLeftIcon.setVisibility(View.VISIBLE);
                    findLeftIndicator.setVisibility(View.VISIBLE);
                    findRightPressed1.setVisibility(View.INVISIBLE);
                    findRightPressed2.setVisibility(View.INVISIBLE);
                    findRightNormal.setVisibility(View.VISIBLE);
                    findRightIcon.setVisibility(View.INVISIBLE);
                    findRightIndicator.setVisibility(View.INVISIBLE);
                    findRecyclerView1.setVisibility(View.VISIBLE);
                    findRecyclerView2.setVisibility(View.GONE);
                }
                break;
            case 1:
                // Reached from findLeftNormal: left tab pressed with its indicator, right tab as a
                // plain button, hot tags shown.
                findLeftPressed1.setVisibility(View.VISIBLE);
                findLeftPressed2.setVisibility(View.VISIBLE);
                findLeftNormal.setVisibility(View.INVISIBLE);
                findLeftIcon.setVisibility(View.VISIBLE);
                findLeftIndicator.setVisibility(View.VISIBLE);
                findRightPressed1.setVisibility(View.INVISIBLE);
                findRightPressed2.setVisibility(View.INVISIBLE);
                findRightNormal.setVisibility(View.VISIBLE);
                findRightIcon.setVisibility(View.INVISIBLE);
                findRightIndicator.setVisibility(View.INVISIBLE);
                findRecyclerView1.setVisibility(View.VISIBLE);
                findRecyclerView2.setVisibility(View.GONE);
                break;
            case 2:
                // Reached from findRightNormal: the mirror of mode 1, showing the hot-search grid.
                findLeftPressed1.setVisibility(View.INVISIBLE);
                findLeftPressed2.setVisibility(View.INVISIBLE);
                findLeftNormal.setVisibility(View.VISIBLE);
                findLeftIcon.setVisibility(View.INVISIBLE);
                findLeftIndicator.setVisibility(View.INVISIBLE);
                findRightPressed1.setVisibility(View.VISIBLE);
                findRightPressed2.setVisibility(View.VISIBLE);
                findRightNormal.setVisibility(View.INVISIBLE);
                findRightIcon.setVisibility(View.VISIBLE);
                findRightIndicator.setVisibility(View.VISIBLE);
                findRecyclerView1.setVisibility(View.GONE);
                findRecyclerView2.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * With data, types -1, 0 and 1 show the post list scrolled to its first row and type 2 the
     * topic list; without data both lists hide and the empty state shows an image and text
     * matching the type.
     */
    public final void updateContentVisibility(boolean hasData) {
        if (hasData) {
            switch (searchType) {
                case 0:
                case 1:
                case -1:
                    coverContainer.setVisibility(View.GONE);
                    searchContainer.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    hotspotRecyclerView.setVisibility(View.GONE);
                    noneMode.hindNoneMode();
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) postRecyclerView.getLayoutManager();
                    if (linearLayoutManager != null) {
                        linearLayoutManager.scrollToPosition(0);
                    }
                    break;
                case 2:
                    coverContainer.setVisibility(View.GONE);
                    searchContainer.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    hotspotRecyclerView.setVisibility(View.VISIBLE);
                    noneMode.hindNoneMode();
                    break;
            }
        } else {
            coverContainer.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            hotspotRecyclerView.setVisibility(View.GONE);
            switch (searchType) {
                case -1: noneMode.showDataNoneMode(R.drawable.png_none_mode_comprehensive, "还没有相关内容～"); break;
                case 0: noneMode.showDataNoneMode(R.drawable.png_none_mode_post, "还没有相关帖子～"); break;
                case 1: noneMode.showDataNoneMode(R.drawable.png_none_mode_user, "还没有相关用户～"); break;
                case 2: noneMode.showDataNoneMode(R.drawable.png_none_mode_hotspot, "还没有相关话题～"); break;
            }
        }
    }

    /**
     * Deletes one word, refreshes the chips and rewrites storage; a word not in the list is
     * ignored.
     */
    public void removeHistory(String word) {
        if (historyList.contains(word)) {
            historyList.remove(word);
            historyAdapter.refresh();
            saveHistory();
        }
    }

    /**
     * Empties the list and blanks the stored string; an already empty list does nothing.
     */
    public void clearHistory() {
        if (!historyList.isEmpty()) {
            historyList.clear();
            historyAdapter.refresh();
            clearHistoryStorage();
        }
    }

    /**
     * New words go to the front and the list is cut to 10, e.g. adding to a full list of 10 drops
     * the oldest at index 10. A word already present is neither duplicated nor moved, and nothing
     * is saved.
     */
    public void addHistory(String word) {
        if (!historyList.contains(word)) {
            historyList.add(0, word);
            if (historyList.size() > 10) {
                historyList.subList(10, historyList.size()).clear();
            }
            historyAdapter.refresh();
            saveHistory();
        }
    }

    /**
     * Updates the history section's visibility first, then writes the list on a background thread,
     * updating the existing row or inserting one; an empty list goes to clearHistoryStorage
     * instead.
     */
    public void saveHistory() {
        updateFindTabsState(-1);
        if (!historyList.isEmpty()) {
            // Joined on the calling thread, so the background thread writes this string rather
            // than reading the live list.
            final String joined = String.join(",", historyList);
            new Thread(() -> {
                if (AppDatabase.getInstance().msgDao().getAppUserData(AppUserDataBean.SEARCH_HISTORY) != null) {
                    AppDatabase.getInstance().msgDao().updateAppUserData(AppUserDataBean.SEARCH_HISTORY, joined);
                } else {
                    AppUserDataBean bean = new AppUserDataBean();
                    bean.setType(AppUserDataBean.SEARCH_HISTORY);
                    bean.setMaterial(joined);
                    AppDatabase.getInstance().msgDao().insertAppUserData(bean);
                }
            }).start();
        } else {
            clearHistoryStorage();
        }
    }

    /**
     * Writes an empty string into the existing row instead of deleting it, which handleMessage
     * case 0 treats as no history; with no row, nothing is written.
     */
    public void clearHistoryStorage() {
        updateFindTabsState(-1);
        new Thread(() -> {
            if (AppDatabase.getInstance().msgDao().getAppUserData(AppUserDataBean.SEARCH_HISTORY) != null) {
                AppDatabase.getInstance().msgDao().updateAppUserData(AppUserDataBean.SEARCH_HISTORY, "");
            }
        }).start();
    }

    /**
     * Suppresses onCheckedChanged unless callCheckedChanged is true; this works because RadioGroup
     * notifies its listener synchronously inside setChecked. If radio is already checked nothing
     * changes and no callback fires, so re-selecting the current tab does not search again.
     */
    public final void selectRadio(AppCompatRadioButton radio, boolean callCheckedChanged) {
        ignoreCheckChange = !callCheckedChanged;
        if (!radio.isChecked()) {
            radio.setChecked(true);
        }
        ignoreCheckChange = false;
    }

    /**
     * Back first leaves the results panel for the home panel and is consumed; only from the home
     * panel does it fall through to the default behaviour.
     */
    @Override
    public boolean shouldInterceptBack() {
        if (searchContainer.getVisibility() == View.VISIBLE) {
            showHomePage();
            return true;
        }
        return false;
    }

    /**
     * Hands the root view id and the spacer to the base class inset helper for edge-to-edge
     * display.
     */
    public void edgeToEdge() {
        Space space = findViewById(R.id.space_search);
        applyInsetsWithAssist(R.id.edgeToEdge_search, space, false);
    }

    /**
     * Fills the field and searches with the current type; words over 30 characters are cut to the
     * first 30, e.g. 35 characters keep indices 0 to 29.
     */
    @Override
    public void onHistoryClick(View v, int position, String word) {
        if (word.length() > 30) {
            word = word.substring(0, 30);
        }
        keyword = word;
        inputEdit.setText(word);
        performSearch();
    }

    /**
     * Opens the hotspot page for the word through NavUtils instead of running a search.
     */
    @Override
    public void onFindClick(int position, String word) {
        NavUtils.openPostHotspot(this, word);
    }

    /**
     * Opens the same hotspot page as onFindClick for the tapped word.
     */
    @Override
    public void onItemClick(View v, int position, String word) {
        NavUtils.openPostHotspot(this, word);
    }

    /**
     * Same truncation to 30 characters and search as onHistoryClick.
     */
    @Override
    public void onHotspotClick(int position, String word) {
        if (word.length() > 30) {
            word = word.substring(0, 30);
        }
        keyword = word;
        inputEdit.setText(word);
        performSearch();
    }

    /**
     * Fetches the next page only when a keyword is set.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        if (!TextUtils.isEmpty(keyword)) {
            loadMorePosts(keyword);
        }
    }

    /**
     * Requests page for the current type and appends the items to postList, notifying only the
     * appended range; in comprehensive mode they are added as plain rows, without the headers or
     * five-item cap of page 1. An empty page marks no more data and shows the bottom-reached
     * toast.
     */
    private void loadMorePosts(String word) {
        RequestHelper.CallbackHolder h = new RequestHelper.CallbackHolder();
        HashMap<String, Object> p = new HashMap<>();
        p.put("title", word);
        p.put("page", page);
        p.put("pageSize", pageSize);
        if (searchType != -1) {
            p.put("type", searchType);
        }
        RequestHelper.post(this, h, p, ServerUrls.searchPostContentUrl, "CXC_Search");
        h.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code") == 200) {
                        JSONObject content = json.optJSONObject("content");
                        if (content != null) {
                            JSONArray ja = content.optJSONArray("data");
                            if (ja != null) {
                                postCount = ja.length();
                                if (postCount > 0) {
                                    // e.g. page 2 returned items, so the next load asks for page
                                    // 3.
                                    page++;
                                    for (int i = 0; i < ja.length(); i++) {
                                        postList.add(NavUtils.parsePostBean(ja.optJSONObject(i), 0, true));
                                    }
                                    postAdapter.notifyItemsAppended(postCount);
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(SearchActivity.this, getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Search", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Ends the footer's loading state after every load-more attempt.
                refreshLayout.finishLoadMore();
            }
        };
    }

    /**
     * Ignored while selectRadio suppresses it. Each tab sets searchType (first -1, second 1, third
     * 0, fourth 2) and reruns the search for the current keyword, or shows the empty-keyword
     * toast; that tab's list view is shown either way.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (ignoreCheckChange) {
            return;
        }
        if (checkedId == R.id.oneRadio_search) {
            searchType = -1;
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils.shortMessage(this, "搜索内容不能为空", false);
            } else {
                searchPosts();
            }
            refreshLayout.setVisibility(View.VISIBLE);
            hotspotRecyclerView.setVisibility(View.GONE);
        } else if (checkedId == R.id.twoRadio_search) {
            searchType = 1;
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils.shortMessage(this, "搜索内容不能为空", false);
            } else {
                searchPosts();
            }
            refreshLayout.setVisibility(View.VISIBLE);
            hotspotRecyclerView.setVisibility(View.GONE);
        } else if (checkedId == R.id.threeRadio_search) {
            searchType = 0;
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils.shortMessage(this, "搜索内容不能为空", false);
            } else {
                searchPosts();
            }
            refreshLayout.setVisibility(View.VISIBLE);
            hotspotRecyclerView.setVisibility(View.GONE);
        } else if (checkedId == R.id.fourRadio_search) {
            searchType = 2;
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils.shortMessage(this, "搜索内容不能为空", false);
            } else {
                searchHotspots();
            }
            refreshLayout.setVisibility(View.GONE);
            hotspotRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_search) {
            KeyboardUtils.hideKeyboard(this);
            finish();
        } else if (id == R.id.clear_search) {
            // Clearing the text lets the text watcher return to the home panel.
            inputEdit.setText("");
        } else if (id == R.id.search_search) {
            // The search button reads the trimmed text the same way the Enter key does.
            if (inputEdit.getText() != null) {
                keyword = inputEdit.getText().toString().trim();
                KeyboardUtils.hideKeyboard(this);
                performSearch();
            }
        } else if (id == R.id.historyDelete_search) {
            // Clearing all history asks for confirmation first.
            new XPopup.Builder(this)
                    .asCustom(new PopupCenterConfirmView(this, "确认删除", "确定要删除所有搜索记录吗？")
                            .addStartItemClickListener("删除", popup -> {
                                clearHistory();
                                popup.dismiss();
                            })
                            .addEndItemClickListener("再想想", BasePopupView::dismiss)).show();
        } else if (id == R.id.guessChange_search) {
            // Refreshing suggestions reruns the whole chain, both hot lists included.
            fetchGuessWords();
        } else if (id == R.id.findLeftNormal_search) {
            updateFindTabsState(1);
        } else if (id == R.id.findRightNormal_search) {
            updateFindTabsState(2);
        }
    }

    /**
     * Long-pressing a chip asks for confirmation before removing just that word.
     */
    @Override
    public void onHistoryLongClick(View v, int position, String word) {
        new XPopup.Builder(this)
                .asCustom(new PopupCenterConfirmView(this, "确认删除", "确定要删除搜索记录「" + word + "」吗？")
                        .addStartItemClickListener("删除", popup -> {
                            removeHistory(word);
                            popup.dismiss();
                        })
                        .addEndItemClickListener("再想想", BasePopupView::dismiss)).show();
    }

    /**
     * Case 0 hides the history section for an empty saved string, otherwise appends the
     * comma-split words and shows them. Case 1 copies the detail screen's follow, like and count
     * values into the post at clickedPosition, only when BaseUtils.isNotifyItem accepts that
     * position, and redraws that row alone. Returns false in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (TextUtils.isEmpty(savedHistory)) {
                    historyItem.setVisibility(View.GONE);
                } else {
                    historyItem.setVisibility(View.VISIBLE);
                    // Words are appended in stored order, which saveHistory kept newest first.
                    historyList.addAll(Arrays.asList(savedHistory.split(",")));
                    historyAdapter.refresh();
                }
                break;
            case 1:
                if (BaseUtils.isNotifyItem(postList, clickedPosition)) {
                    ((PostListBaseBean) postList.get(clickedPosition)).setFollow(isFollow);
                    ((PostListBaseBean) postList.get(clickedPosition)).setLike(isLike);
                    ((PostListBaseBean) postList.get(clickedPosition)).setLikes(likes);
                    ((PostListBaseBean) postList.get(clickedPosition)).setComment(comments);
                    postAdapter.updateItem(clickedPosition);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Header rows switch tabs instead of navigating: 11 and 33 check the second tab (type 1), 22
     * the third (type 0), and the true argument lets onCheckedChanged run the search. View type 0
     * opens the home page for userId; other rows open it from their skipUser view, or else the
     * post detail, remembering position for the result update.
     */
    @Override
    public void onItemClick(View v, int position, String postId, String userId, int itemViewType, int postCard) {
        // Post & User item
        if (itemViewType == 11 || itemViewType == 33) {
            selectRadio(twoRadio, true);
        } else if (itemViewType == 22) {
            selectRadio(threeRadio, true);
        } else if (itemViewType == 0) {
            NavUtils.openHomePage(this, null, userId);
        } else {
            if (v.getId() == R.id.skipUser_item_base_live_post) {
                NavUtils.openHomePage(this, null, userId);
            } else {
                clickedPosition = position;
                NavUtils.openPostInfo(this, activityResultLauncher, postId, postCard, null, false);
            }
        }
    }

    /**
     * Same truncation to 30 characters and search as onHistoryClick.
     */
    @Override
    public void onGuessClick(View v, int position, String word) {
        if (word.length() > 30) {
            word = word.substring(0, 30);
        }
        keyword = word;
        inputEdit.setText(word);
        performSearch();
    }

    /**
     * Offers a single report action that opens the report screen with the post and user ids.
     */
    @Override
    public void onItemLongClick(int position, String postId, String userId) {
        new ActionSheet(this).build()
                .addItem("举报", ActionSheet.ItemColor.black, v ->
                        NavUtils.openReport(this, postId, userId, null, null, 2))
                .show();
    }
}
