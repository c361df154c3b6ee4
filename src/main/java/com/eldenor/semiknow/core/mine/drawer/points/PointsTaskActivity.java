/*
 * Loads the user's points balance and two task lists (limited-time and daily) from the server,
 * shows them in two RecyclerViews, and lets the user act on each task. A load fills the two shared
 * lists and notifies both adapters, then sends message 0, whose handler applies section visibility
 * and the balance text. Item clicks either follow a task's route, falling back to a release popup
 * or a camera-gated scan screen, or claim the task's points and reload. Tasks reload on every
 * resume unless the release popup cleared the one-shot flag. An app-scoped upload progress value
 * drives a status card that reloads tasks once an upload finishes.
 */
package com.eldenor.semiknow.core.mine.drawer.points;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.base.BaseApp;
import com.eldenor.semiknow.bean.PointsTaskBean;
import com.eldenor.semiknow.core.mine.scan.ScanCodeActivity;
import com.eldenor.semiknow.core.post.release.ReleaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.utils.WindowUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.PopupFullScreenPaddingView;
import com.eldenor.semiknow.view.TopBar;

import app.adapter.PointsTaskAdapter;
import app.dialog.LoadingManager;
import app.dialog.PermissionDialog;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.imagesave.UploadViewModel;
import app.nav.DeepLinkRouter;
import app.nav.NavUtils;

import com.permissionx.guolindev.PermissionX;

import com.lxj.xpopup.XPopup;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and for both adapters' items, so onClick and
 * onPointsItemClick dispatch every user action on this screen.
 */
public class PointsTaskActivity extends BaseActivity
        implements View.OnClickListener,
        PointsTaskAdapter.PointsItemClickListener {

    private AppCompatTextView timesTitle, pointsText, dailyTitle1, dailyTitle2;
    private FrameLayout dailyItemContainer;
    private RecyclerView timesRecyclerView;
    private PointsTaskAdapter timesAdapter, dailyAdapter;
    private LinearLayout timesContainer, dailyContainer, uploadStartView, uploadEndView;
    /**
     * The same two list objects are handed to the adapters in initViews and are only cleared and
     * refilled, never reassigned, so notifyDataSetChanged shows the new contents.
     */
    private final List<PointsTaskBean> limitedTimeTasks = new ArrayList<>(), dailyTasks = new ArrayList<>();
    /**
     * Balance from the last load whose code was 200 and whose content was present; handleMessage
     * copies it into pointsText.
     */
    private int integral = 0;
    private CardView uploadItemCard;
    private AppCompatImageView uploadHideImage;
    private AppCompatTextView uploadNumText;
    private ProgressBar uploadProgressBar;
    /**
     * One-shot skip of the resume reload: onResume reads it and then always sets it back to true,
     * so a false value suppresses exactly one reload.
     */
    private boolean shouldRefreshOnResume = true;

    /**
     * initViews must run before showSigninHint, because timesTitle is only assigned in initViews
     * and setText would otherwise hit a null field. No load happens here; the first onResume does
     * it because the flag starts true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_task);
        WindowUtils.setLightStatusBars(this, false);
        edgeToEdge();
        initViews();
        showSigninHint();
        initUploadViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads with the dialog shown; this is also the screen's first load after onCreate.
        if (shouldRefreshOnResume)
            loadTasks(true);
        shouldRefreshOnResume = true;
    }

    /**
     * Wires the top bar's back arrow to onClick and lets the inherited helper pad the bar for
     * edge-to-edge drawing.
     */
    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_task_points);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_task_points, topBar, false);
    }

    private void showSigninHint() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("每连续签到");
        // Span bounds come from the builder's length around the digit: "每连续签到" is 5 chars, so
        // start is 5 and end is 6, colouring only the "7".
        int start = ssb.length();
        ssb.append("7");
        int end = ssb.length();
        ssb.append("天，可获得额外积分");
        // 高亮连续签到天数
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.points_task_spannable)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timesTitle.setText(ssb);
    }

    private void initViews() {
        LinearLayout redeemLayout = findViewById(R.id.redeem_task_points);
        LinearLayout giftLayout = findViewById(R.id.gift_task_points);
        pointsText = findViewById(R.id.points_task_points);
        timesContainer = findViewById(R.id.timesTaskContainer_task_points);
        timesTitle = findViewById(R.id.timesTaskTitle_task_points);

        dailyContainer = findViewById(R.id.dailyTaskContainer_task_points);
        dailyTitle1 = findViewById(R.id.dailyTaskTitle1_task_points);
        dailyTitle2 = findViewById(R.id.dailyTaskTitle2_task_points);
        dailyItemContainer = findViewById(R.id.dailyTaskItem_task_points);

        // Both lists use the same adapter class and this activity as item listener; NoItemAnimator
        // is set on each so a full data refresh does not animate rows.
        timesRecyclerView = findViewById(R.id.recyclerviewTimes_task_points);
        timesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        timesAdapter = new PointsTaskAdapter(this, limitedTimeTasks);
        timesRecyclerView.setItemAnimator(new NoItemAnimator());
        timesRecyclerView.setAdapter(timesAdapter);
        timesAdapter.setOnItemClickListener(this);

        RecyclerView dailyRecyclerView = findViewById(R.id.recyclerviewDaily_task_points);
        dailyRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        dailyAdapter = new PointsTaskAdapter(this, dailyTasks);
        dailyRecyclerView.setItemAnimator(new NoItemAnimator());
        dailyRecyclerView.setAdapter(dailyAdapter);
        dailyAdapter.setOnItemClickListener(this);

        redeemLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        pointsText.setOnClickListener(this);
    }

    private void initUploadViews() {
        uploadItemCard = findViewById(R.id.uploadItem_task_points);
        uploadHideImage = findViewById(R.id.uploadHide_task_points);
        uploadStartView = findViewById(R.id.uploadStart_task_points);
        uploadEndView = findViewById(R.id.uploadEnd_task_points);
        uploadNumText = findViewById(R.id.uploadNum_task_points);
        uploadProgressBar = findViewById(R.id.uploadProgress_task_points);

        uploadHideImage.setOnClickListener(this);

        // The ViewModel is taken from the application's ViewModelStore rather than this
        // activity's, so the progress value is shared with whatever screen started the upload and
        // outlives this activity.
        UploadViewModel vm = new ViewModelProvider(
                BaseApp.getInstance().getViewModelStore(),
                ViewModelProvider.AndroidViewModelFactory.getInstance(BaseApp.getInstance())).get(UploadViewModel.class);
        vm.getProgress().observe(this, val -> {
            // Emissions may be null and are ignored, leaving the card as it was.
            if (val == null)
                return;
            // A value of -1, or the hidden flag set by the card's hide button, makes the card
            // invisible. Setting the flag alone does not hide the card; that happens on the next
            // emission.
            if (UserSession.uploadHidden || val == -1) {
                uploadItemCard.setVisibility(View.INVISIBLE);
            } else if (!UserSession.uploadFinished) {
                uploadProgressBar.setVisibility(View.VISIBLE);
                uploadStartView.setVisibility(View.VISIBLE);
                uploadEndView.setVisibility(View.INVISIBLE);
                uploadHideImage.setVisibility(View.VISIBLE);
                uploadItemCard.setVisibility(View.VISIBLE);

                // While the upload runs, the card shows the raw value both as bar progress and as
                // text, e.g. 45 sets the bar to 45 and the label to "45".
                uploadProgressBar.setProgress(val);
                uploadNumText.setText(String.valueOf(val));
            } else {
                // The finished state only acts if the card is still visible, so further emissions
                // after it has been hidden do not schedule another reload.
                if (uploadItemCard.getVisibility() == View.VISIBLE) {
                    uploadProgressBar.setVisibility(View.INVISIBLE);
                    uploadStartView.setVisibility(View.INVISIBLE);
                    uploadEndView.setVisibility(View.VISIBLE);
                    uploadHideImage.setVisibility(View.INVISIBLE);

                    // Shows the end view for 1000 ms, then hides the card and reloads tasks with
                    // the loading dialog.
                    uploadItemCard.postDelayed(() -> {
                        uploadItemCard.setVisibility(View.INVISIBLE);
                        loadTasks(true);
                    }, 1000);
                }
            }
        });
    }

    /** 加载积分任务  **/

    private void loadTasks(boolean showLoading) {
        // Requests the task page and rebuilds both lists from it. With showLoading false the
        // caller owns the dialog; onFinish dismisses it either way.
        if (showLoading)
            LoadingManager.show(this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        RequestHelper.post(this, callbackHolder, new HashMap<>(), ServerUrls.integralPageUrl, "DEV_PointsTask");
        // The callback is set on the holder after post has been given the holder, so this relies
        // on the response arriving after this assignment.
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    // Any code other than 200, or missing content, leaves the old lists and
                    // balance on screen and skips the UI update; only onFinish runs.
                    if (code == 200) {
                        JSONObject resultObj = jsonObject.optJSONObject("content");
                        if (resultObj != null) {
                            // Lists are cleared only after content is known to exist, so a failed
                            // load never empties the screen.
                            limitedTimeTasks.clear();
                            dailyTasks.clear();
                            integral = resultObj.optInt("integral");
                            PointsTaskBean bean;
                            JSONArray limitedArray = resultObj.optJSONArray("limitedTimeTask");
                            if (limitedArray != null && limitedArray.length() > 0) {
                                for (int i = 0; i < limitedArray.length(); i++) {
                                    bean = new PointsTaskBean();
                                    // Each task object becomes one row of view type 0. Missing
                                    // award defaults to 0, and the other opt calls return their
                                    // defaults instead of throwing.
                                    bean.setTaskId(limitedArray.optJSONObject(i).optInt("num"));
                                    bean.setImage(limitedArray.optJSONObject(i).optString("iconUrl"));
                                    bean.setTitle(limitedArray.optJSONObject(i).optString("name"));
                                    bean.setContent(limitedArray.optJSONObject(i).optString("description"));
                                    bean.setPoints(limitedArray.optJSONObject(i).optInt("award", 0));
                                    bean.setState(limitedArray.optJSONObject(i).optInt("status"));
                                    bean.setRouteDescription(limitedArray.optJSONObject(i).optString("routeDescription"));
                                    bean.setMore(false);
                                    bean.setItemViewType(0);
                                    limitedTimeTasks.add(bean);
                                    // A non-empty days array marks the task row with more=true and
                                    // appends a second row of view type 1 right after it, holding
                                    // one bean per day. Example: tasks A (7 days) and B (no days)
                                    // give three rows: A, A's 7-day sign-in row, B.
                                    JSONArray signArray = limitedArray.optJSONObject(i).optJSONArray("days");
                                    if (signArray != null && signArray.length() > 0) {
                                        bean.setMore(true);
                                        List<PointsTaskBean> list = new ArrayList<>();
                                        // bean is reassigned to a fresh object here, so the task
                                        // row already added keeps its fields and the new bean
                                        // carries only the day list and type 1.
                                        bean = new PointsTaskBean();
                                        for (int i1 = 0; i1 < signArray.length(); i1++) {
                                            PointsTaskBean signBean = new PointsTaskBean();
                                            signBean.setPoints(signArray.optJSONObject(i1).optInt("integralValue", 0));
                                            signBean.setSigned(signArray.optJSONObject(i1).optBoolean("isSigned"));
                                            list.add(signBean);
                                        }
                                        bean.setSigninList(list);
                                        bean.setItemViewType(1);
                                        limitedTimeTasks.add(bean);
                                    }
                                }
                            }

                            // Daily tasks are parsed with exactly the same rules as the
                            // limited-time tasks, including the extra sign-in row for a non-empty
                            // days array.
                            JSONArray dailyArray = resultObj.optJSONArray("dailyTask");
                            if (dailyArray != null && dailyArray.length() > 0) {
                                for (int i = 0; i < dailyArray.length(); i++) {
                                    bean = new PointsTaskBean();
                                    bean.setTaskId(dailyArray.optJSONObject(i).optInt("num"));
                                    bean.setImage(dailyArray.optJSONObject(i).optString("iconUrl"));
                                    bean.setTitle(dailyArray.optJSONObject(i).optString("name"));
                                    bean.setContent(dailyArray.optJSONObject(i).optString("description"));
                                    bean.setPoints(dailyArray.optJSONObject(i).optInt("award", 0));
                                    bean.setState(dailyArray.optJSONObject(i).optInt("status"));
                                    bean.setRouteDescription(dailyArray.optJSONObject(i).optString("routeDescription"));
                                    bean.setMore(false);
                                    bean.setItemViewType(0);
                                    dailyTasks.add(bean);
                                    JSONArray signArray = dailyArray.optJSONObject(i).optJSONArray("days");
                                    if (signArray != null && signArray.length() > 0) {
                                        bean.setMore(true);
                                        List<PointsTaskBean> list = new ArrayList<>();
                                        bean = new PointsTaskBean();
                                        for (int i1 = 0; i1 < signArray.length(); i1++) {
                                            PointsTaskBean signBean = new PointsTaskBean();
                                            signBean.setPoints(signArray.optJSONObject(i1).optInt("integralValue", 0));
                                            signBean.setSigned(signArray.optJSONObject(i1).optBoolean("isSigned"));
                                            list.add(signBean);
                                        }
                                        bean.setSigninList(list);
                                        bean.setItemViewType(1);
                                        dailyTasks.add(bean);
                                    }
                                }
                            }
                            timesAdapter.notifyDataSetChanged();
                            dailyAdapter.notifyDataSetChanged();
                            // Visibility and balance text are applied through message 0 rather
                            // than directly here; see handleMessage.
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    // Only the initial parse of the response can throw here, so a malformed body
                    // is logged and the old data stays on screen.
                    LogUtils.e("DEV_PointsTask", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * Chooses one of four layouts from which lists are empty. The daily section uses the "top"
     * backgrounds when it is the first section shown and the "bottom" ones when the limited-time
     * section sits above it. With both lists empty, every task section is hidden.
     */
    public final void updateTaskVisibility() {
        if (limitedTimeTasks.isEmpty() && dailyTasks.isEmpty()) {
            timesContainer.setVisibility(View.GONE);
            timesRecyclerView.setVisibility(View.GONE);
            dailyContainer.setVisibility(View.GONE);
        } else if (limitedTimeTasks.isEmpty()) {
            timesContainer.setVisibility(View.GONE);
            timesRecyclerView.setVisibility(View.GONE);
            dailyContainer.setVisibility(View.VISIBLE);
            dailyTitle1.setBackgroundResource(R.drawable.ic_points_item_top);
            dailyTitle2.setBackgroundResource(R.drawable.shape_points_task_top1);
            dailyItemContainer.setBackgroundResource(R.drawable.shape_points_task_top2);
        } else if (dailyTasks.isEmpty()) {
            timesContainer.setVisibility(View.VISIBLE);
            timesRecyclerView.setVisibility(View.VISIBLE);
            dailyContainer.setVisibility(View.GONE);
        } else {
            timesContainer.setVisibility(View.VISIBLE);
            timesRecyclerView.setVisibility(View.VISIBLE);
            dailyContainer.setVisibility(View.VISIBLE);
            dailyTitle1.setBackgroundResource(R.drawable.ic_points_item_bottom);
            dailyTitle2.setBackgroundResource(R.drawable.shape_points_task_bottom1);
            dailyItemContainer.setBackgroundResource(R.drawable.shape_points_task_bottom2);
        }
    }

    /** 领取积分任务  **/

    public final void claimTask(int id) {
        // This dialog is closed by onFinish unless a reload has started. On success it stays up
        // through the reload, which is started with showLoading false.
        LoadingManager.show(this, null);
        // Sends the task id to the claim endpoint; the server's message is shown as a toast when
        // the code is not 200.
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        RequestHelper.post(this, callbackHolder, map, ServerUrls.taskIntegralUrl, "DEV_PointsTask");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("message");
                    if (code == 200) {
                        // Set before loadTasks so that onFinish, which sees the same flag, leaves
                        // the dialog for the reload's own onFinish to close.
                        reloading = true;
                        loadTasks(false);
                    } else {
                        ToastUtils.shortMessage(PointsTaskActivity.this, msg, false);
                        LoadingManager.dismiss();
                    }
                } catch (JSONException e) {
                    LogUtils.e("DEV_PointsTask", "JSONException: " + e.getMessage());
                }
            }

            // A field of this anonymous callback, so each claim gets its own flag starting false;
            // it stays false on a JSONException, so onFinish closes the dialog then.
            private boolean reloading;

            @Override
            public void onFinish() {
                if (!reloading)
                    LoadingManager.dismiss();
            }
        };
    }

    /** PointsTaskAdapter.PointsItemClickListener **/

    // operation 1: 按路由跳转, 2: 领取积分
    @Override
    public void onPointsItemClick(View view, int index, int id, int operation, String routeDescription) {
        // Operation 1 follows routeDescription; operation 2 claims the task by id; any other value
        // does nothing.
        if (operation == 1) {
            boolean result = DeepLinkRouter.openRoute(this, routeDescription);
            if (!result) {
                // Only if the router returns false are the two fallbacks tried, by substring match
                // on the route; any other unrouted route does nothing.
                if (routeDescription.contains("post/alert")) {
                    showReleasePopup();
                } else if (routeDescription.contains("qrCode/scan")) {
                    requestScanPermission();
                }
            }
        } else if (operation == 2) {
            claimTask(id);
        }
    }

    // 扫一扫
    public final void requestScanPermission() {
        // Permission group 2 is requested, with PermissionDialog explaining the reason before the
        // system prompt. Granting opens the scan screen; otherwise a toast points the user to
        // settings for the camera permission.
        PermissionX.init(this)
                .permissions(PermissionUtils.getPermissionsGroup(2))
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, permissions, beforeRequest) -> scope.showRequestReasonDialog(new PermissionDialog(PointsTaskActivity.this, permissions, 2)))
                .request((allow, permissions, deniedList) -> {
                    LogUtils.d("DEV_PointsTask", "onNext: " + allow);
                    if (allow) {
                        NavUtils.openActivity(PointsTaskActivity.this, ScanCodeActivity.class);
                    } else {
                        ToastUtils.shortMessage(PointsTaskActivity.this, "权限已禁止，可在设置中开启相机权限", false);
                    }
                });
    }

    private void showReleasePopup() {
        // Full-screen popup whose two buttons open ReleaseActivity with postType 0 or 2; the exit
        // button closes it at once.
        new XPopup.Builder(this).asCustom(new PopupFullScreenPaddingView(this) {
            @Override
            public int getImplLayoutId() {
                return R.layout.pop_release_entry;
            }

            @Override
            public void onCreate() {
                super.onCreate();
                AppCompatImageView postImage = findViewById(R.id.post_release_entry_pop);
                AppCompatImageView sectionImage = findViewById(R.id.column_release_entry_pop);
                AppCompatImageView exitImage = findViewById(R.id.exit_release_entry_pop);
                postImage.setOnClickListener(v -> {
                    // Clears the resume flag before leaving, so coming back from ReleaseActivity
                    // does not reload the tasks once.
                    shouldRefreshOnResume = false;
                    // Closes the popup after 500 ms while the new activity starts.
                    delayDismiss(500);
                    Intent intent = new Intent(PointsTaskActivity.this, ReleaseActivity.class);
                    intent.putExtra("postType", 0);
                    PointsTaskActivity.this.startActivity(intent);
                });

                sectionImage.setOnClickListener(v -> {
                    shouldRefreshOnResume = false;
                    delayDismiss(500);
                    Intent intent = new Intent(PointsTaskActivity.this, ReleaseActivity.class);
                    intent.putExtra("postType", 2);
                    PointsTaskActivity.this.startActivity(intent);
                });

                exitImage.setOnClickListener(v -> dismiss());
            }
        }).show();
    }

    /** Message **/

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is sent by loadTasks after both lists and integral are filled, so the sections
        // and balance are updated together; other message codes are ignored.
        if (msg.what == 0) {
            updateTaskVisibility();
            pointsText.setText(String.valueOf(integral));
        }
        return false;
    }

    /**
     * Dispatches by view id to the points mall, rewards and points history screens, or hides the
     * upload card.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.redeem_task_points) {
            NavUtils.openActivity(this, PointsMallActivity.class);
        } else if (id == R.id.gift_task_points) {
            NavUtils.openActivity(this, PointsRewardActivity.class);
        } else if (id == R.id.points_task_points) {
            NavUtils.openActivity(this, PointsHistoryActivity.class);
        } else if (id == R.id.uploadHide_task_points) {
            // Only sets the shared flag; the card hides on the next progress emission, and the
            // flag is global, so it also applies on other screens that read it.
            UserSession.uploadHidden = true;
        }
    }

}
