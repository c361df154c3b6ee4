/*
 * Shows the help-circle home screen, with a row of tool shortcuts carrying count badges and up to
 * three task cards built from one server request. onCreate binds the views, then loadHelpStats
 * posts the request. Its success callback fills the badge count fields and sidelineList and sends
 * message 0. handleMessage then reads that shared state to fill the badges and cards, and calls
 * updateSidelineLayout to size the spacer views. Shortcut clicks open the task list with a
 * per-shortcut filter value, while the release entry first asks for permissions and then shows a
 * popup whose five options each start the release screen with a different type extra.
 */
package com.eldenor.semiknow.core.circle.tools.help;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.SidelineBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.CenteredImageSpan;
import com.eldenor.semiknow.view.PopupFullScreenPaddingView;
import com.eldenor.semiknow.view.TopBar;
import com.lihang.ShadowLayout;

import app.dialog.LoadingManager;
import app.dialog.PermissionDialog;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import com.permissionx.guolindev.PermissionX;
import com.lxj.xpopup.XPopup;
import app.ui.ClickEventTracker;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleHelpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Badge views for shortcuts 1 to 5; shortcut 0 has none, and each is shown or hidden by
     * setBadgeText from the matching badgeNCount field.
     */
    public AppCompatTextView badge1Text;
    public AppCompatTextView badge2Text;
    public AppCompatTextView badge3Text;
    public AppCompatTextView badge4Text;
    public AppCompatTextView badge5Text;

    /**
     * Each card array holds three views, and index i of every array belongs to the card that shows
     * sidelineList entry i.
     */
    public AppCompatTextView[] titleTexts;
    public AppCompatTextView[] contentTexts;
    public AppCompatTextView[] nameTexts;
    public AppCompatTextView[] moreTexts;

    /**
     * state1Icons and state2Icons are two alternative icon slots per card; handleMessage makes one
     * visible and sets the other INVISIBLE.
     */
    public AppCompatImageView[] headImages;
    public View[] state1Icons;
    public View[] state2Icons;

    public ShadowLayout[] shadowItems;

    public NestedScrollView scrollView;
    public Space spaceTop;
    public Space spaceBottom;
    public ConstraintLayout contentItem;
    public AppCompatImageView headerImage;

    /**
     * Written in the network callback and read in handleMessage after message 0, so a count only
     * reaches the screen once that message is handled.
     */
    public int badge1Count;
    public int badge2Count;
    public int badge3Count;
    public int badge4Count;
    public int badge5Count;

    /**
     * Holds SidelineBean items in a fixed order: in-progress task first, then waiting, then
     * received, each only if the response contains it, so one load adds at most three entries.
     */
    public final List sidelineList = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_help);
        edgeToEdge();
        bindViews();
        // Started last, after bindViews, because the response path ends in handleMessage, which
        // writes into the views bound above.
        loadHelpStats();
    }

    /**
     * Binds every view by id and wires click listeners; the fields assigned here are later read by
     * handleMessage, updateSidelineLayout and ScrollAdjustListener, so this must run before the
     * request is started.
     */
    private void bindViews() {
        scrollView = findViewById(R.id.scrollViewContainer_help_circle);
        spaceTop = findViewById(R.id.scrollViewSpaceTop_help_circle);
        contentItem = findViewById(R.id.scrollViewContentItem_help_circle);
        headerImage = findViewById(R.id.scrollViewImage_help_circle);
        spaceBottom = findViewById(R.id.scrollViewSpaceBottom_help_circle);


        FrameLayout releaseItem = findViewById(R.id.releaseItem_help_circle);
        LinearLayout squareItem = findViewById(R.id.squareItem_help_circle);

        View toolsIcon0 = findViewById(R.id.toolsIcon0_help_circle);
        AppCompatTextView toolsText0 = findViewById(R.id.toolsText0_help_circle);
        View toolsIcon1 = findViewById(R.id.toolsIcon1_help_circle);
        View toolsIcon2 = findViewById(R.id.toolsIcon2_help_circle);
        View toolsIcon3 = findViewById(R.id.toolsIcon3_help_circle);
        View toolsIcon4 = findViewById(R.id.toolsIcon4_help_circle);
        View toolsIcon5 = findViewById(R.id.toolsIcon5_help_circle);
        AppCompatTextView toolsText1 = findViewById(R.id.toolsText1_help_circle);
        AppCompatTextView toolsText2 = findViewById(R.id.toolsText2_help_circle);
        AppCompatTextView toolsText3 = findViewById(R.id.toolsText3_help_circle);
        AppCompatTextView toolsText4 = findViewById(R.id.toolsText4_help_circle);
        AppCompatTextView toolsText5 = findViewById(R.id.toolsText5_help_circle);
        badge1Text = findViewById(R.id.toolsBadge1_help_circle);
        badge2Text = findViewById(R.id.toolsBadge2_help_circle);
        badge3Text = findViewById(R.id.toolsBadge3_help_circle);
        badge4Text = findViewById(R.id.toolsBadge4_help_circle);
        badge5Text = findViewById(R.id.toolsBadge5_help_circle);

        shadowItems = new ShadowLayout[]{findViewById(R.id.shadowItem1_help_circle),
                findViewById(R.id.shadowItem2_help_circle),
                findViewById(R.id.shadowItem3_help_circle)
        };
        titleTexts = new AppCompatTextView[]{findViewById(R.id.title1_help_circle),
                findViewById(R.id.title2_help_circle),
                findViewById(R.id.title3_help_circle)
        };
        contentTexts = new AppCompatTextView[]{findViewById(R.id.content1_help_circle),
                findViewById(R.id.content2_help_circle),
                findViewById(R.id.content3_help_circle)
        };
        nameTexts = new AppCompatTextView[]{findViewById(R.id.name1_help_circle),
                findViewById(R.id.name2_help_circle),
                findViewById(R.id.name3_help_circle)
        };
        moreTexts = new AppCompatTextView[]{findViewById(R.id.more1_help_circle),
                findViewById(R.id.more2_help_circle),
                findViewById(R.id.more3_help_circle)
        };
        state1Icons = new View[]{findViewById(R.id.state1Icon1_help_circle),
                findViewById(R.id.state2Icon1_help_circle),
                findViewById(R.id.state3Icon1_help_circle)
        };
        state2Icons = new View[]{findViewById(R.id.state1Icon2_help_circle),
                findViewById(R.id.state2Icon2_help_circle),
                findViewById(R.id.state3Icon2_help_circle)
        };
        headImages = new AppCompatImageView[]{findViewById(R.id.head1_help_circle),
                findViewById(R.id.head2_help_circle),
                findViewById(R.id.head3_help_circle)
        };

        // The release entry gets a ClickEventTracker built from this activity instead of this
        // directly; onClick still has a branch for its id that starts the permission request.
        releaseItem.setOnClickListener(new ClickEventTracker(this));
        squareItem.setOnClickListener(this);

        // Icon and label of each shortcut share this listener, and onClick maps both ids to the
        // same destination.
        toolsIcon0.setOnClickListener(this);
        toolsText0.setOnClickListener(this);
        toolsIcon1.setOnClickListener(this);
        toolsIcon2.setOnClickListener(this);
        toolsIcon3.setOnClickListener(this);
        toolsIcon4.setOnClickListener(this);
        toolsIcon5.setOnClickListener(this);
        toolsText1.setOnClickListener(this);
        toolsText2.setOnClickListener(this);
        toolsText3.setOnClickListener(this);
        toolsText4.setOnClickListener(this);
        toolsText5.setOnClickListener(this);
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_help_circle);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_help_circle, topBar, false);
    }

    /**
     * Hides the badge for zero or negative counts, shows the number for 1 to 99 and the maxNumber
     * string above 99; for example 14 shows "14", 234 shows the maxNumber text and 0 hides the
     * view.
     */
    public final void setBadgeText(AppCompatTextView badgeText, int count) {
        if (count > 0) {
            badgeText.setVisibility(View.VISIBLE);
            if (count > 99) {
                badgeText.setText(R.string.maxNumber);
            } else {
                badgeText.setText(String.valueOf(count));
            }
        } else {
            badgeText.setVisibility(View.GONE);
        }
    }

    /**
     * Matches card visibility to the list size, then registers a layout listener that sizes the
     * two spacer views once real heights are known and removes itself after one run.
     */
    public final void updateSidelineLayout() {
        int count = sidelineList.size();

        // 0. 基础状态设置
        if (count == 0) {
            // 0条数据
            shadowItems[0].setVisibility(View.INVISIBLE);
            // With no data the first card is INVISIBLE, so it keeps its space in the layout, while
            // cards two and three collapse with GONE.
            shadowItems[1].setVisibility(View.GONE);
            shadowItems[2].setVisibility(View.GONE);
        } else {
            // 1-3条数据
            int showCount = Math.min(count, 3);
            // Cards below showCount are shown and the rest collapse; with two items, cards 0 and 1
            // are visible and card 2 is GONE.
            for (int i = 0; i < 3; i++) {
                shadowItems[i].setVisibility(i < showCount ? View.VISIBLE : View.GONE);
            }
        }

        // 1. 判断是否需要动态滚动 (只有 3 个数据需要自动滚动)
        if (count == 0 || count == 1 || count == 2) {
            // 0, 1, 2 个数据都不滚动，直接使用代码动态调节顶部空白，保证内容紧贴底部
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Heights are read inside a global layout callback because views have no
                    // measured height before the first layout pass.
                    int visibleHeight = scrollView.getHeight();
                    int contentHeight = contentItem.getHeight();

                    // The top space takes whatever height the content leaves unused, pushing the
                    // cards to the bottom; a 1800 px viewport with 1200 px of content gives 600
                    // px, and content taller than the viewport is clamped to 0 below.
                    int topSpaceHeight = visibleHeight - contentHeight;

                    // 防止 topSpaceHeight < 0错误
                    if (topSpaceHeight < 0) topSpaceHeight = 0;

                    // 设置上部 Space 高度，把底部推到最下
                    ConstraintLayout.LayoutParams topParams = (ConstraintLayout.LayoutParams) spaceTop.getLayoutParams();
                    // Applied through setLayoutParams so the new height triggers another layout
                    // pass.
                    topParams.height = topSpaceHeight;
                    spaceTop.setLayoutParams(topParams);

                    // 底部留白保持 0 以精准顶满
                    ConstraintLayout.LayoutParams bottomParams = (ConstraintLayout.LayoutParams) spaceBottom.getLayoutParams();
                    bottomParams.height = 0;
                    spaceBottom.setLayoutParams(bottomParams);

                    // 移除监听器
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        } else {
            // 3个数据需要动态滚动效果。
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollAdjustListener(this));
        }
    }

    /**
     * Prefixes the title with two spaces and puts a centered tag image over the first, leaving the
     * second as a gap before the text; types 1 to 5 attach a tag drawable, and any other type
     * leaves the two plain spaces with no image.
     */
    public final void setTitleWithTag(AppCompatTextView textView, String title, int type) {
        SpannableString ss = new SpannableString("  " + title); // 2个空格占位
        switch (type) {
            case 1:
                Drawable d1 = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_hall_tag1);
                CenteredImageSpan span1 = new CenteredImageSpan(d1);
                // Span range 0 to 1 covers exactly the first placeholder space, so the image takes
                // the place of that single character.
                ss.setSpan(span1, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 2:
                Drawable d2 = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_hall_tag2);
                CenteredImageSpan span2 = new CenteredImageSpan(d2);
                ss.setSpan(span2, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 3:
                Drawable d3 = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_hall_tag3);
                CenteredImageSpan span3 = new CenteredImageSpan(d3);
                ss.setSpan(span3, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;

            case 4:
                Drawable d4 = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_hall_tag3);
                CenteredImageSpan span4 = new CenteredImageSpan(d4);
                ss.setSpan(span4, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 5:
                Drawable d5 = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_hall_tag3);
                CenteredImageSpan span5 = new CenteredImageSpan(d5);
                ss.setSpan(span5, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
        textView.setText(ss);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is sent from onSuccess only after the badge fields and list are filled, so
        // this reads complete state from one load.
        if (msg.what == 0) {
            // 1. 红点数量
            setBadgeText(badge1Text, badge1Count);
            setBadgeText(badge2Text, badge2Count);
            setBadgeText(badge3Text, badge3Count);
            setBadgeText(badge4Text, badge4Count);
            setBadgeText(badge5Text, badge5Count);

            // 2. 支线数据装填 (处理1-3条区间)
            int count = sidelineList.size();
            // 最多填充3条
            for (int i = 0; i < count && i < 3; i++) {
                // Index i picks card i of each view array; the loop cap of 3 matches the array
                // length, so extra entries would be ignored.
                SidelineBean data = (SidelineBean) sidelineList.get(i);
                // 标题设置
                setTitleWithTag(titleTexts[i], data.getTitle(), data.getType());

                // 内容描述
                contentTexts[i].setText(data.getContent());

                // "更多..." 提示
                if (data.getNum() > 0) {
                    // Shows the extra count in the card, e.g. getNum() of 5 gives "更多5个..."; zero
                    // or less hides the line.
                    moreTexts[i].setVisibility(View.VISIBLE);
                    moreTexts[i].setText(String.format(Locale.getDefault(), "更多%d个...", data.getNum()));
                } else {
                    moreTexts[i].setVisibility(View.GONE);
                }

                // 3. 处理状态图标、姓名显示
                int state = data.getState();
                // States 1 and 3 use the first icon slot with different drawables and state 2 uses
                // the second; any other value leaves icons and name untouched. A name is only
                // written when non-empty, so an empty name keeps the layout's existing text.
                switch (state) {
                    case 1: // 正在帮忙中
                        state1Icons[i].setVisibility(View.VISIBLE);
                        state2Icons[i].setVisibility(View.INVISIBLE);
                        state1Icons[i].setBackgroundResource(R.drawable.png_circle_help_state1);
                        if (!TextUtils.isEmpty(data.getName())) {
                            nameTexts[i].setText(String.format("%s·正在帮忙中", data.getName()));
                        }
                        break;
                    case 2: // 已发布
                        state1Icons[i].setVisibility(View.INVISIBLE);
                        state2Icons[i].setVisibility(View.VISIBLE);
                        state2Icons[i].setBackgroundResource(R.drawable.png_circle_help_state2);
                        if (!TextUtils.isEmpty(data.getName())) {
                            nameTexts[i].setText(data.getName());
                        }
                        break;
                    case 3: // 已接单
                        state1Icons[i].setVisibility(View.VISIBLE);
                        state2Icons[i].setVisibility(View.INVISIBLE);
                        state1Icons[i].setBackgroundResource(R.drawable.png_circle_help_state3);
                        if (!TextUtils.isEmpty(data.getName())) {
                            nameTexts[i].setText(String.format("%s·已接单", data.getName()));
                        }
                        break;
                }

                // 4. 头像加载显示
                if (!TextUtils.isEmpty(data.getHead())) {
                    headImages[i].setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(data.getHead()).apply(GlideOptionsUtils.CircleImageOptions()).into(headImages[i]);
                } else {
                    // An avatar read from a missing key arrives as the empty string from
                    // optString, so this branch hides the head view instead of loading it.
                    headImages[i].setVisibility(View.GONE);
                }
            }

            // Runs after the cards are filled so the layout listener it registers measures cards
            // with their final text.
            updateSidelineLayout();
        }
        return false;
    }

    /**
     * Shows the loading indicator, posts an empty body to the task-status endpoint and fills the
     * badge fields and sidelineList from the response; onFinish hides the indicator.
     */
    private void loadHelpStats() {
        LoadingManager.show(this, null);

        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        RequestHelper.post(this, callbackHolder, new HashMap<>(), ServerUrls.helpGetTaskStatusUrl, "CXC_CircleHelp");
        // The callback is stored in the holder object that was passed to post on the line above.
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only code 200 with a non-null content object updates state; any other
                    // response sends no message, so cards and badges keep their layout defaults.
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject contentObj, sidelineObj;
                        SidelineBean data;
                        contentObj = jsonObject.optJSONObject("content");
                        if (contentObj != null) {
                            // Missing badge keys read as 0, which setBadgeText turns into a hidden
                            // badge.
                            badge1Count = contentObj.optInt("badge1", 0);
                            badge2Count = contentObj.optInt("badge2", 0);
                            badge3Count = contentObj.optInt("badge3", 0);
                            badge4Count = contentObj.optInt("badge4", 0);
                            badge5Count = contentObj.optInt("badge5", 0);

                            // state字段含义
                            // 2代表已发布
                            // 1代表正在帮忙
                            // 3代表已接单

                            // 支线匹配
                            // 1.
                            sidelineObj = contentObj.optJSONObject("inProgressTask");
                            // Each task object is optional and skipped when missing, so a response
                            // with only receivedTask gives a one-item list shown in card 0.
                            if (sidelineObj != null) {
                                data = new SidelineBean();

                                data.setId(sidelineObj.optInt("id"));
                                data.setTitle(sidelineObj.optString("title"));
                                data.setContent(sidelineObj.optString("description"));
                                data.setHead(sidelineObj.optString("avatar"));
                                data.setName(sidelineObj.optString("username"));
                                data.setNum(sidelineObj.optInt("count"));
                                data.setType(sidelineObj.optInt("type"));
                                // State comes from which key matched, not from the JSON: 1 for
                                // inProgressTask, 2 for waitingTask, 3 for receivedTask;
                                // handleMessage picks icons and name format from it.
                                data.setState(1);
                                sidelineList.add(data);
                            }

                            // 2.
                            sidelineObj = contentObj.optJSONObject("waitingTask");
                            if (sidelineObj != null) {
                                data = new SidelineBean();

                                data.setId(sidelineObj.optInt("id"));
                                data.setTitle(sidelineObj.optString("title"));
                                data.setContent(sidelineObj.optString("description"));
                                data.setHead(sidelineObj.optString("avatar"));
                                // The waiting card shows this fixed text in place of a user name,
                                // written unchanged by the state 2 branch of handleMessage.
                                data.setName("已发布1分钟，预计1-3天内有人接单");
                                data.setNum(sidelineObj.optInt("count"));
                                data.setType(sidelineObj.optInt("type"));
                                data.setState(2);
                                sidelineList.add(data);
                            }

                            // 3.
                            sidelineObj = contentObj.optJSONObject("receivedTask");
                            if (sidelineObj != null) {
                                data = new SidelineBean();

                                data.setId(sidelineObj.optInt("id"));
                                data.setTitle(sidelineObj.optString("title"));
                                data.setContent(sidelineObj.optString("description"));
                                data.setHead(sidelineObj.optString("avatar"));
                                data.setName(sidelineObj.optString("username"));
                                data.setNum(sidelineObj.optInt("count"));
                                data.setType(sidelineObj.optInt("type"));
                                data.setState(3);
                                sidelineList.add(data);
                            }

                            // 固定覆盖角标数量
                            badge1Count = 2;
                            badge2Count = 0;
                            badge3Count = 9;
                            badge4Count = 234;
                            badge5Count = 14;

                            // Hands the view updates to handleMessage through the handler instead
                            // of running them inside the callback.
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure only logs; no message is sent, so the screen keeps its
                    // defaults.
                    LogUtils.e("CXC_CircleHelp", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Shortcut 0 opens the task list with -1, and shortcuts 1 to 5 pass 2, 3, 4, 6 and 7; the
        // square item only shows a toast.
        int viewId = v.getId();
        if (viewId == R.id.releaseItem_help_circle) {
            requestPermissions();
        } else if (viewId == R.id.squareItem_help_circle) {
            ToastUtils.shortMessage(this, "帮助人广场");
        } else if (viewId == R.id.toolsIcon0_help_circle || viewId == R.id.toolsText0_help_circle) {
            NavUtils.openSidelineTask(this, true, -1);
        } else if (viewId == R.id.toolsIcon1_help_circle || viewId == R.id.toolsText1_help_circle) {
            NavUtils.openSidelineTask(this, true, 2);
        } else if (viewId == R.id.toolsIcon2_help_circle || viewId == R.id.toolsText2_help_circle) {
            NavUtils.openSidelineTask(this, true, 3);
        } else if (viewId == R.id.toolsIcon3_help_circle || viewId == R.id.toolsText3_help_circle) {
            NavUtils.openSidelineTask(this, true, 4);
        } else if (viewId == R.id.toolsIcon4_help_circle || viewId == R.id.toolsText4_help_circle) {
            NavUtils.openSidelineTask(this, true, 6);
        } else if (viewId == R.id.toolsIcon5_help_circle || viewId == R.id.toolsText5_help_circle) {
            NavUtils.openSidelineTask(this, true, 7);
        }
    }

    /**
     * Requests permission group 7 and shows PermissionDialog before the system prompt; the popup
     * opens when everything is granted, or when only part is granted but location permission is
     * held.
     */
    public final void requestPermissions() {
        final CircleHelpActivity activity = this;
        PermissionX.init(this)
                .permissions(PermissionUtils.getPermissionsGroup(7))
                .explainReasonBeforeRequest()
                .onExplainRequestReason((request, permissionList, beforeRequest) -> request.showRequestReasonDialog(new PermissionDialog(activity, permissionList, 7)))
                .request((allGranted, grantedList, deniedList) -> {
                    LogUtils.d("CXC_CircleHelp", "onNext: " + allGranted);
                    // If another permission in the group is denied but location is granted, this
                    // check fails and the popup still opens; if location is missing as well, only
                    // the toast is shown.
                    if (!allGranted && !PermissionUtils.hasLocationPermission(activity)) {
                        ToastUtils.shortMessage(activity, "权限已禁止，可在设置中开启位置权限", false);
                        return;
                    }

                    showReleasePopup();
                });
    }

    /**
     * Builds a full-screen popup with five release options; each one dismisses the popup after 500
     * ms and starts CircleHelpReleaseActivity with its own type extra.
     */
    private void showReleasePopup() {
        new XPopup.Builder(this).asCustom(new PopupFullScreenPaddingView(this) {
            @Override
            public int getImplLayoutId() {
                return R.layout.pop_circle_help_release_entry;
            }

            @Override
            public void onCreate() {
                super.onCreate();

                View toolsSkillView = findViewById(R.id.toolsSkill_entry_release_help_circle_pop);
                View toolsTutorView = findViewById(R.id.toolsTutor_entry_release_help_circle_pop);
                View toolsErrandView = findViewById(R.id.toolsErrand_entry_release_help_circle_pop);
                View toolsActivityView = findViewById(R.id.toolsActivity_entry_release_help_circle_pop);
                View toolsOther = findViewById(R.id.toolsOther_entry_release_help_circle_pop);
                View exitView = findViewById(R.id.exit_entry_release_help_circle_pop);

                // Type values: skill 3, tutor 2, errand 1, activity 4, other 5; the popup closes
                // after the delay while the release screen starts.
                toolsSkillView.setOnClickListener(v -> {
                    delayDismiss(500);
                    Intent intent = new Intent(CircleHelpActivity.this, CircleHelpReleaseActivity.class);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                });
                toolsTutorView.setOnClickListener(v -> {
                    delayDismiss(500);
                    Intent intent = new Intent(CircleHelpActivity.this, CircleHelpReleaseActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                });

                toolsErrandView.setOnClickListener(v -> {
                    delayDismiss(500);
                    Intent intent = new Intent(CircleHelpActivity.this, CircleHelpReleaseActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                });
                toolsActivityView.setOnClickListener(v -> {
                    delayDismiss(500);
                    Intent intent = new Intent(CircleHelpActivity.this, CircleHelpReleaseActivity.class);
                    intent.putExtra("type", 4);
                    startActivity(intent);
                });
                toolsOther.setOnClickListener(v -> {
                    delayDismiss(500);
                    Intent intent = new Intent(CircleHelpActivity.this, CircleHelpReleaseActivity.class);
                    intent.putExtra("type", 5);
                    startActivity(intent);
                });
                // Exit closes the popup at once without starting anything.
                exitView.setOnClickListener(v -> dismiss());
            }
        }).show();
    }
}
