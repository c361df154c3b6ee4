/*
 * Lets a circle manager view, reorder, add and delete the circle's channels, which are held in two
 * lists: a top list of special channels and a bottom list of ordinary ones. onCreate reads the
 * circle id, builds both flex-wrapped RecyclerViews with drag helpers, and then calls
 * loadChannels, which refills topChannels and bottomChannels from the server and appends locked
 * placeholder entries. When a drag ends, saveTopOrder or saveBottomOrder posts the ids of the
 * unlocked entries in their current order. Taps open the edit screen, the add popup or a delete
 * confirmation, and edits that report a refresh come back through launcher into loadChannels.
 */
package com.eldenor.semiknow.core.circle.manage.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.adapter.ChannelMoveAdapter;
import app.adapter.ChannelMoveAdapter2;
import app.adapter.ChannelTextAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import com.lzy.okgo.OkGo;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.lxj.xpopup.XPopup;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.ChannelBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.PopupBottomPaddingView;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.eldenor.semiknow.view.TopBar;
import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for both adapters; the two callbacks differ in which backing list they
 * check positions against and which actions they offer. The adapters receive the list fields
 * below, and each change made here to those lists is followed by a call on the matching adapter.
 */
public class CircleManageChannelListActivity extends BaseActivity implements ChannelMoveAdapter.OnChannelClickListener, ChannelMoveAdapter2.OnChannelClickListener {
    
    /**
     * 圈子Id
     */
    public int circleId;
    /**
     * 默认频道
     */
    public final List<ChannelBean> defaultChannels = new ArrayList<>();
    
    /**
     * 顶部频道列表
     */
    public final List<ChannelBean> topChannels = new ArrayList<>();
    /**
     * 顶部频道适配器
     */
    public ChannelMoveAdapter topAdapter;
    
    /**
     * 底部频道列表
     */
    public final List<ChannelBean> bottomChannels = new ArrayList<>();
    /**
     * 底部频道适配器
     */
    public ChannelMoveAdapter2 bottomAdapter;
    
    /**
     * 顶部频道的排序id集合
     */
    public final List<Integer> topSortIds = new ArrayList<>();
    /**
     * 底部频道的排序id集合
     */
    public final List<Integer> bottomSortIds = new ArrayList<>();
    
    /**
     * 更新返回
     */
    public ActivityResultLauncher<Intent> launcher;
    
    /**
     * 加载频道列表数据
     */
    private void loadChannels() {
        // Fetches both channel lists for circleId in one request. Only a code of 200 with a
        // non-null content object changes anything, so a failed or malformed reply leaves both
        // lists as they were, and a JSON parse error is only logged.
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("id", circleId);
        RequestHelper.post(CircleManageChannelListActivity.this, callbackHolder, params, ServerUrls.configTopicUrl, CIRCLE_MANAGE_CHANNEL_TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject result = new JSONObject(string);
                    if (result.optInt("code") == 200) {
                        JSONObject content = result.optJSONObject("content");
                        if (content != null) {
                            // 加载专属频道列表数据
                            topChannels.clear();
                            // Each special topic becomes an unlocked entry; canDelete falls back
                            // to 2 when the field is absent, and id and iconId fall back to 0
                            // through optInt.
                            JSONArray itemsTop = content.optJSONArray("specialTopics");
                            if (itemsTop != null && itemsTop.length() > 0) {
                                for (int i = 0; i < itemsTop.length(); i++) {
                                    ChannelBean channelBean = new ChannelBean();
                                    channelBean.setChannelId(itemsTop.optJSONObject(i).optInt("id"));
                                    channelBean.setResId(itemsTop.optJSONObject(i).optInt("iconId"));
                                    channelBean.setContent(itemsTop.optJSONObject(i).optString("name"));
                                    channelBean.setCanDelete(itemsTop.optJSONObject(i).optInt("canDelete", 2));
                                    channelBean.setLocked(false);
                                    topChannels.add(channelBean);
                                }
                            }
                            // The locked placeholder is appended only while there are fewer than
                            // three special channels, which caps the top list: with 2 channels the
                            // list holds 3 entries and the last is the placeholder, while with 3
                            // channels there is none. The drag callbacks rely on it being locked
                            // so it cannot be dragged or displaced.
                            if (topChannels.size() < 3) {
                                ChannelBean channelBean = new ChannelBean();
                                channelBean.setLocked(true);
                                topChannels.add(channelBean);
                            }
                            // Each adapter is refreshed only after its list has been fully
                            // rebuilt, placeholder included.
                            topAdapter.refresh();
                            // 加载普通频道列表数据
                            bottomChannels.clear();
                            JSONArray itemsBottom = content.optJSONArray("ordinaryTopics");
                            if (itemsBottom != null && itemsBottom.length() > 0) {
                                for (int i = 0; i < itemsBottom.length(); i++) {
                                    ChannelBean channelBean = new ChannelBean();
                                    channelBean.setChannelId(itemsBottom.optJSONObject(i).optInt("id"));
                                    channelBean.setResId(itemsBottom.optJSONObject(i).optInt("iconId"));
                                    channelBean.setContent(itemsBottom.optJSONObject(i).optString("name"));
                                    channelBean.setLocked(false);
                                    bottomChannels.add(channelBean);
                                }
                            }
                            // Unlike the top list, the bottom list always ends with exactly one
                            // locked placeholder, whatever the number of ordinary topics, so 4
                            // topics give 5 entries.
                            ChannelBean channelBean = new ChannelBean();
                            channelBean.setLocked(true);
                            bottomChannels.add(channelBean);
                            bottomAdapter.refreshData();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(CIRCLE_MANAGE_CHANNEL_TAG, "JSONException: " + e.getMessage());
                }
            }
            
            // Nothing to close here, because this request opens no loading dialog.
            @Override
            public void onFinish() {
            }
        };
    }
    
    /**
     * Must run before loadChannels, because that method's callback calls topAdapter and
     * bottomAdapter, which are created here. Both lists use the same row-wrapping, start-aligned
     * flex layout, so items flow left to right and wrap onto new lines.
     */
    private void initRecyclerViews() {
        // 加载专属频道列表
        RecyclerView recyclerViewTop = findViewById(R.id.recyclerViewTop_list_channel_manage_circle);
        // 设置FlexboxLayoutManager
        FlexboxLayoutManager layoutManagerTop = new FlexboxLayoutManager(CircleManageChannelListActivity.this);
        layoutManagerTop.setFlexDirection(FlexDirection.ROW);
        layoutManagerTop.setFlexWrap(FlexWrap.WRAP);
        layoutManagerTop.setJustifyContent(JustifyContent.FLEX_START);
        recyclerViewTop.setLayoutManager(layoutManagerTop);
        topAdapter = new ChannelMoveAdapter(CircleManageChannelListActivity.this, topChannels);
        recyclerViewTop.setItemAnimator(new DefaultItemAnimator());
        recyclerViewTop.setAdapter(topAdapter);
        topAdapter.setOnItemClickListener(this);
        // The helper receives topChannels itself so its callbacks can read the lock flag at the
        // dragged and target positions.
        ItemTouchHelper itemTouchHelperTop = createTopTouchHelper(topChannels);
        itemTouchHelperTop.attachToRecyclerView(recyclerViewTop);
        // 加载普通频道列表
        RecyclerView recyclerViewBottom = findViewById(R.id.recyclerViewBottom_list_channel_manage_circle);
        // 设置FlexboxLayoutManager
        FlexboxLayoutManager layoutManagerBottom = new FlexboxLayoutManager(CircleManageChannelListActivity.this);
        layoutManagerBottom.setFlexDirection(FlexDirection.ROW);
        layoutManagerBottom.setFlexWrap(FlexWrap.WRAP);
        layoutManagerBottom.setJustifyContent(JustifyContent.FLEX_START);
        recyclerViewBottom.setLayoutManager(layoutManagerBottom);
        bottomAdapter = new ChannelMoveAdapter2(CircleManageChannelListActivity.this, bottomChannels);
        recyclerViewBottom.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBottom.setAdapter(bottomAdapter);
        bottomAdapter.setOnItemClickListener(this);
        ItemTouchHelper itemTouchHelperBottom = createBottomTouchHelper(bottomChannels);
        itemTouchHelperBottom.attachToRecyclerView(recyclerViewBottom);
    
        // 加载编辑返回
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // 获取返回结果中的Intent
                    if (result.getResultCode() == 1) {
                        // 在这里处理返回结果
                        Intent data = result.getData();
                        if (data != null) {
                            // 从数据中获取更新状态
                            boolean isRefresh = data.getBooleanExtra("isRefresh", false);
                            if (isRefresh) {
                                // 根据状态执行相关操作
                                loadChannels();
                            }
                        }
                    }
                }
        );
    }
    
    /**
     * 创建底部ItemTouchHelper
     */
    public final ItemTouchHelper createBottomTouchHelper(List<ChannelBean> bottomItems) {
        // Works like createTopTouchHelper, but moves go through ChannelMoveAdapter2.moveChannel
        // and a finished drag posts the bottom order.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
                // Locked entries report no movement flags, so the placeholder can never be picked
                // up. Unlocked entries may be dragged in all four directions because the flex
                // layout wraps rows, and the swipe flags are 0, so onSwiped has nothing to handle.
                int position = viewHolder.getBindingAdapterPosition();
                ChannelBean channelBean = bottomItems.get(position);
                if (channelBean.isLocked()) {
                    return 0;
                }
                return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
            }
            
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder, @NonNull ViewHolder target) {
                // The adapter's moveChannel carries out the reordering; returning true tells
                // ItemTouchHelper the move took place so it keeps tracking the drag.
                ChannelMoveAdapter2 adapter = (ChannelMoveAdapter2) recyclerView.getAdapter();
                if (adapter != null) {
                    int fromPosition = viewHolder.getBindingAdapterPosition();
                    int toPosition = target.getBindingAdapterPosition();
                    adapter.moveChannel(fromPosition, toPosition);
                    return true;
                }
                return false;
            }
            
            @Override
            public boolean canDropOver(RecyclerView recyclerView, @NonNull ViewHolder current, @NonNull ViewHolder target) {
                // Refusing a drop over a locked entry keeps a dragged channel from taking the
                // placeholder's slot at the end.
                int position = target.getBindingAdapterPosition();
                ChannelBean channelBean = bottomItems.get(position);
                return !channelBean.isLocked();
            }
            
            @Override
            public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
            }
            
            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
                // ItemTouchHelper calls clearView when the user's interaction with the item is
                // over, so the order is posted once per finished drag rather than on each
                // intermediate onMove step.
                super.clearView(recyclerView, viewHolder);
                saveBottomOrder();
            }
        };
        return new ItemTouchHelper(callback);
    }
    
    /**
     * 创建顶部ItemTouchHelper
     */
    public final ItemTouchHelper createTopTouchHelper(List<ChannelBean> topItems) {
        // Builds the drag helper for the top list: locked entries can neither be dragged nor
        // dropped over, moves are delegated to ChannelMoveAdapter.moveItem, and the order is
        // posted when the drag ends.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
                int position = viewHolder.getBindingAdapterPosition();
                ChannelBean channelBean = topItems.get(position);
                if (channelBean.isLocked()) {
                    return 0;
                }
                return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
            }
            
            @Override
            public boolean onMove(RecyclerView recyclerView, @NonNull ViewHolder viewHolder, @NonNull ViewHolder target) {
                ChannelMoveAdapter adapter = (ChannelMoveAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    int fromPosition = viewHolder.getBindingAdapterPosition();
                    int toPosition = target.getBindingAdapterPosition();
                    adapter.moveItem(fromPosition, toPosition);
                    return true;
                }
                return false;
            }
            
            @Override
            public boolean canDropOver(RecyclerView recyclerView, @NonNull ViewHolder current, @NonNull ViewHolder target) {
                int position = target.getBindingAdapterPosition();
                ChannelBean channelBean = topItems.get(position);
                return !channelBean.isLocked();
            }
            
            @Override
            public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
            }
            
            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // The order is read from topChannels, so the ids sent follow whatever order that
                // list holds once the drag is over.
                saveTopOrder();
            }
        };
        return new ItemTouchHelper(callback);
    }
    
    /**
     * 添加专属频道
     */
    public final void showAddPopup() {
        // 加载弹出层视图
        new XPopup.Builder(this).asCustom(new PopupBottomPaddingView(CircleManageChannelListActivity.this) {
            @Override
            public int getImplLayoutId() {
                return R.layout.pop_circle_manage_channel;
            }
            
            @Override
            public void onCreate() {
                // defaultChannels is rebuilt each time the popup opens, so it reflects the top
                // list as it stands at that moment.
                super.onCreate();
                // 加载默认频道列表数据
                loadDefaultChannels();
                
                // 加载默认频道列表
                RecyclerView recyclerViewPop = findViewById(R.id.recyclerView_channel_manage_circle_pop);
                // 设置FlexboxLayoutManager
                FlexboxLayoutManager flowLayoutManager = new FlexboxLayoutManager(CircleManageChannelListActivity.this);
                flowLayoutManager.setFlexDirection(FlexDirection.ROW);
                flowLayoutManager.setFlexWrap(FlexWrap.WRAP);
                flowLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
                recyclerViewPop.setLayoutManager(flowLayoutManager);
                // The adapter shows defaultChannels as filtered by loadDefaultChannels just above,
                // so only channel types that the top list does not yet use are offered.
                ChannelTextAdapter adapter = new ChannelTextAdapter(defaultChannels);
                recyclerViewPop.setItemAnimator(new DefaultItemAnimator());
                recyclerViewPop.setAdapter(adapter);
                adapter.setOnItemClickListener((view, position, name, categoryId, isAddItem) -> {
                    // A tap is ignored, and the popup stays open, when any top channel already has
                    // a resId equal to the tapped categoryId.
                    for (ChannelBean channelBean : topChannels) {
                        if (channelBean.getResId() == categoryId) {
                            return;
                        }
                    }
                    // Only an unused type gets this far: the popup closes, a loading dialog covers
                    // the screen until onFinish, and the channel is created with the tapped name
                    // and icon id and sent as a system topic (isSystemTopic 1).
                    dismiss();
                    LoadingManager.show(CircleManageChannelListActivity.this, null);
                    RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
                    Map<String, Object> params = new HashMap<>();
                    params.put("communityId", circleId);
                    params.put("iconId", categoryId);
                    params.put("topicName", name);
                    params.put("isSystemTopic", 1);
                    RequestHelper.post(this, callbackHolder, params, ServerUrls.topicAddedUrl, CIRCLE_MANAGE_CHANNEL_TAG);
                    callbackHolder.callback = new BaseCallback() {
                        @Override
                        public void onSuccess(String string) {
                            try {
                                JSONObject result = new JSONObject(string);
                                int code = result.optInt("code");
                                String message = result.optString("message");
                                if (code == 200) {
                                    // On success the whole screen reloads from the server, which
                                    // brings in the new channel and recomputes the top
                                    // placeholder; any other code shows the server's message as a
                                    // short toast.
                                    loadChannels();
                                } else {
                                    ToastUtils.shortMessage(CircleManageChannelListActivity.this, message, false);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(CIRCLE_MANAGE_CHANNEL_TAG, "JSONException: " + e.getMessage());
                            }
                        }
                        
                        @Override
                        public void onFinish() {
                            // Closes the loading dialog that was shown before the request was
                            // sent.
                            LoadingManager.dismiss();
                        }
                    };
                });
            }
        }).show();
    
    }
    
    /**
     * 加载默认频道列表数据
     */
    public final void loadDefaultChannels() {
        // Offers three fixed system channel types, identified by resId 1, 2 and 5. removeIf then
        // drops any entry whose resId already appears in topChannels; for example, with top
        // channels using resIds 2 and 5, only the entry with resId 1 remains.
        defaultChannels.clear();
        defaultChannels.add(new ChannelBean("最新", 1, false));
        defaultChannels.add(new ChannelBean("最热", 2, false));
        defaultChannels.add(new ChannelBean("公告", 5, false));
        defaultChannels.removeIf(item -> topChannels.stream().anyMatch(it -> it.getResId() == item.getResId()));
    }
    
    /**
     * 保存底部排序
     */
    public final void saveBottomOrder() {
        // 更新栏目排序
        OkGo.getInstance().cancelTag(this);
        // Before this, the OkGo call cancels requests tagged with this activity. The id list is
        // rebuilt from scratch on each call and skips locked placeholders, so bottom entries with
        // ids 7 and 3 followed by the placeholder send [7, 3].
        bottomSortIds.clear();
        for (ChannelBean channelBean : bottomChannels) {
            if (!channelBean.isLocked()) {
                bottomSortIds.add(channelBean.getChannelId());
            }
        }
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("communityId", circleId);
        params.put("topicSort", bottomSortIds);
        // The bottom order goes to topicSortUrl, while the top order uses topicSpecialSortUrl; no
        // callback is attached to the holder, so the reply is not inspected.
        RequestHelper.post(CircleManageChannelListActivity.this, callbackHolder, params, ServerUrls.topicSortUrl, CIRCLE_MANAGE_CHANNEL_TAG);
    }
    
    /**
     * 保存顶部排序
     */
    public final void saveTopOrder() {
        // Mirrors saveBottomOrder for the top list: it cancels OkGo requests tagged with this
        // activity, then posts the ids of the unlocked top entries, in list order, to
        // topicSpecialSortUrl.
        OkGo.getInstance().cancelTag(this);
        topSortIds.clear();
        for (ChannelBean channelBean : topChannels) {
            if (!channelBean.isLocked()) {
                topSortIds.add(channelBean.getChannelId());
            }
        }
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("communityId", circleId);
        params.put("topicSort", topSortIds);
        RequestHelper.post(CircleManageChannelListActivity.this, callbackHolder, params, ServerUrls.topicSpecialSortUrl, CIRCLE_MANAGE_CHANNEL_TAG);
    }
    
    /**
     * Tag passed with every request from this screen and used for its log lines.
     */
    private static final String CIRCLE_MANAGE_CHANNEL_TAG = "CXC_CircleManageChannel";
    
    /**
     * Wires the top bar's back arrow to this activity and applies window insets to the top bar
     * through the base class helper for the edge-to-edge layout.
     */
    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_list_channel_manage_circle);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_list_channel_manage_circle, topBar, false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage_channel_list);
        // 请求边到边
        edgeToEdge();
        
        Intent intent = getIntent();
        // A missing circleId extra yields 0, which is then sent as the circle id in every request.
        circleId = intent.getIntExtra("circleId", 0);
        // 初始化视图
        initRecyclerViews();
        // Called after initRecyclerViews so that both adapters exist by the time the reply
        // arrives.
        loadChannels();
    }
    
    @Override
    public void onChannelClicked(View view, int position, int categoryId, String categoryContent, int resId, boolean isAddItem) {
        // Handles taps in the bottom list, checked against bottomChannels. The add item opens the
        // editor in add mode with circleId; a tap on an icon or name opens it in edit mode with
        // the channel's id, name and resId; and the delete button asks for confirmation first.
        // Both editor launches go through launcher, so a reported refresh reloads the lists.
        if (BaseUtils.isNotifyItem(bottomChannels, position)) {
            if (isAddItem) {
                // 跳转新增频道页面
                Intent intent = new Intent(CircleManageChannelListActivity.this, CircleManageChannelEditActivity.class);
                intent.putExtra("circleId", circleId);
                intent.putExtra("isAddChannel", true);
                launcher.launch(intent);
            } else {
                if (view.getId() == R.id.icon_item_move_channel_manage_circle || view.getId() == R.id.channel_item_move_channel_manage_circle) {
                    // 跳转编辑频道页面
                    Intent intent = new Intent(CircleManageChannelListActivity.this, CircleManageChannelEditActivity.class);
                    intent.putExtra("channelId", categoryId);
                    intent.putExtra("content", categoryContent);
                    intent.putExtra("resId", resId);
                    intent.putExtra("isAddChannel", false);
                    launcher.launch(intent);
                } else if (view.getId() == R.id.delete_item_move_channel_manage_circle) {
                    // 删除普通频道
                    new XPopup.Builder(CircleManageChannelListActivity.this).asCustom(new PopupCenterConfirmView(CircleManageChannelListActivity.this, "确认删除", "删除专题后，专题中的帖子将失去专题，是否删除？")
                            .addStartItemClickListener("删除", basePopupView -> {
                                // Deletion runs only from the Delete button of the confirmation
                                // popup; the other button just dismisses it.
                                basePopupView.dismiss();
                                deleteBottomChannel(position, categoryId);
                            })
                            .addEndItemClickListener("再想想", BasePopupView::dismiss)).show();
                }
            }
        }
    }
    
    @Override
    public void onChannelClick(View view, int position, int categoryId, String categoryContent, int resId, boolean isAddItem) {
        // Handles taps in the top list, checked against topChannels: the add item opens the popup
        // of system channel types, and the delete button asks for confirmation. Taps on a top
        // channel's icon or name have no effect, since only the delete view is matched.
        if (BaseUtils.isNotifyItem(topChannels, position)) {
            if (isAddItem) {
                // 调用添加专属频道方法
                showAddPopup();
            } else {
                if (view.getId() == R.id.delete_item_move_channel_manage_circle) {
                    // 删除专属频道
                    new XPopup.Builder(CircleManageChannelListActivity.this).asCustom(new PopupCenterConfirmView(CircleManageChannelListActivity.this, "确认删除", "删除专题后，专题中的帖子将失去专题，是否删除？")
                            .addStartItemClickListener("删除", basePopupView -> {
                                basePopupView.dismiss();
                                deleteTopChannel(position, categoryId);
                            })
                            .addEndItemClickListener("再想想", BasePopupView::dismiss)).show();
                }
            }
        }
    }
    
    /**
     * 删除普通频道
     */
    public final void deleteBottomChannel(int position, int channelId) {
        // Deletes by topic id. The list position was captured when the delete button was tapped,
        // so on a 200 reply it is checked again with BaseUtils.isNotifyItem before the entry is
        // removed from bottomChannels and then from bottomAdapter. Any other code leaves the list
        // unchanged and shows no message.
        LoadingManager.show(CircleManageChannelListActivity.this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", channelId);
        RequestHelper.post(CircleManageChannelListActivity.this, callbackHolder, params, ServerUrls.topicDeleteUrl, CIRCLE_MANAGE_CHANNEL_TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject result = new JSONObject(string);
                    int code = result.optInt("code");
                    if (code == 200) {
                        if (BaseUtils.isNotifyItem(bottomChannels, position)) {
                            bottomChannels.remove(position);
                            bottomAdapter.removeChannel(position);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(CIRCLE_MANAGE_CHANNEL_TAG, "JSONException: " + e.getMessage());
                }
            }
            
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }
    
    /**
     * 删除专属频道
     */
    public final void deleteTopChannel(int position, int channelId) {
        // Same request as deleteBottomChannel, applied to topChannels and topAdapter. The list is
        // not reloaded here, so the placeholder rule from loadChannels takes effect only on the
        // next reload.
        LoadingManager.show(CircleManageChannelListActivity.this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", channelId);
        RequestHelper.post(CircleManageChannelListActivity.this, callbackHolder, params, ServerUrls.topicDeleteUrl, CIRCLE_MANAGE_CHANNEL_TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject result = new JSONObject(string);
                    int code = result.optInt("code");
                    if (code == 200) {
                        if (BaseUtils.isNotifyItem(topChannels, position)) {
                            topChannels.remove(position);
                            topAdapter.removeItem(position);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(CIRCLE_MANAGE_CHANNEL_TAG, "JSONException: " + e.getMessage());
                }
            }
            
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }
}
