/*
 * Builds the profile tab: it inflates the page, pads it for system bars, routes taps on its rows
 * and counters to other screens, and fills the views from two server requests. fetchIntegralConfig
 * runs once when the view is created, and loadUserInfo runs each time the fragment is shown. Both
 * parse the JSON reply into fields, then send a message code (2 or 0) so handleMessage copies
 * those fields into the views. The unread count comes from the first user load or from later
 * ChatEvent posts, and is redrawn with code 1. onClick reads the same fields, so target screens
 * get whatever the last load stored.
 */
package com.eldenor.semiknow.core.controller;

import app.http.BaseCallback;
import app.http.RequestHelper;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.circle.manage.entry.CircleManageEntry1Activity;
import com.eldenor.semiknow.core.circle.manage.entry.CircleManageEntry2Activity;
import com.eldenor.semiknow.core.home.friend.HomeFansActivity;
import com.eldenor.semiknow.core.home.friend.HomeFollowActivity;
import com.eldenor.semiknow.core.home.post.HomePostActivity;
import com.eldenor.semiknow.core.login.addinfo.AddTagActivity;
import com.eldenor.semiknow.core.mine.drawer.creation.CreationActivity;
import com.eldenor.semiknow.core.mine.drawer.drafts.DraftsActivity;
import com.eldenor.semiknow.core.mine.drawer.history.HistoryActivity;
import com.eldenor.semiknow.core.mine.drawer.points.PointsTaskActivity;
import com.eldenor.semiknow.core.mine.identity.IdentityActivity;
import com.eldenor.semiknow.core.mine.scan.ScanCodeActivity;
import com.eldenor.semiknow.core.mine.setting.SettingActivity;
import com.eldenor.semiknow.core.mine.setting.info.MineInfoActivity;
import com.eldenor.semiknow.event.ChatEvent;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.ToastUtils;


import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.permissionx.guolindev.PermissionX;

import app.ui.BaseFragment;

import app.endpoints.ServerUrls;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.PermissionDialog;


import app.endpoints.UserSession;

import app.nav.NavUtils;

import org.greenrobot.eventbus.Subscribe;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.graphics.Insets;

/**
 * Implements View.OnClickListener so one onClick method serves the clickable views registered in
 * bindViews, telling them apart by view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    public static final String LOG_TAG = "CXC_" + MineFragment.class.getSimpleName();

    private AppCompatImageView headImage;
    private AppCompatTextView nameText;
    private AppCompatTextView addInfoText;
    private AppCompatTextView followNumText;
    private AppCompatTextView fansNumText;
    private AppCompatTextView likesNumText;
    private AppCompatTextView serialText;
    private AppCompatTextView locationText;

    private View sexIcon;
    private View identityIcon;
    private View levelIcon;

    private LinearLayout pointsItem;
    private View pointsMark;
    private ConstraintLayout circleItem;

    private View remindIcon;
    private AppCompatTextView remindText;

    /**
     * Profile strings filled by loadUserInfo with optString, so a key missing from the reply
     * becomes an empty string rather than null; handleMessage skips most text updates when a value
     * is empty.
     */
    private String photo;
    private String userName;
    private String sex;
    private String ruid;
    private String city;
    private String tags;
    private String sign;

    /**
     * Counters shown on the page; they stay 0 until a successful user load replaces them.
     */
    private int followCount = 0;
    private int fansCount = 0;
    private int likesCount = 0;
    private int circleCount = 0;       // 管理圈子数量
    /**
     * Id of the first entry in managedCommunityIds; it is only meaningful when circleCount is at
     * least 1 and is what the single-circle page receives.
     */
    private int firstCircleId;
    /**
     * -1 means no identity badge; loadUserInfo also falls back to -1 when appellationId is absent,
     * and handleMessage shows a badge only for 1 to 3.
     */
    private int identity = -1;
    /**
     * Passed to the sign-in screen and used to pick a level icon for values 1 to 7; it keeps its
     * previous value when the reply has no experience object.
     */
    private int level = 0;
    /**
     * Set from the module config reply; it decides whether the points row and its mark are shown.
     */
    private boolean enabledIntegralModule = false;
    /**
     * Lets only the first successful user load seed unreadCount from the server; later loads leave
     * it to ChatEvent updates so a newer pushed count is not overwritten.
     */
    private boolean firstLoad = true;

    /**
     * Atomic because it is written from the network callback and from the event method, and read
     * when the views are redrawn.
     */
    private final AtomicInteger unreadCount = new AtomicInteger(0);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in rootView, which the other methods use for every
        // findViewById lookup.
        rootView = inflater.inflate(R.layout.page_mine, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration happens in onStart so onChatEvent can receive unread-count events while the
        // fragment is started.
        registerEventBus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Insets are applied first, then views are bound, then the config request is sent;
        // bindViews must run before any message reaches handleMessage, which uses the bound views.
        applyStatusBarInsets();
        bindViews();
        fetchIntegralConfig();
    }

    @Override
    public void onFragmentShown() {
        // Re-queried each time the fragment is shown so counters and profile data reflect changes
        // made on other screens.
        loadUserInfo();
    }

    /**
     * Instead of padding the top, the top inset becomes the height of a Space view, letting the
     * page content start below the status bar or cutout.
     */
    public void applyStatusBarInsets() {
        final Space space = rootView.findViewById(R.id.space_mine);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insetsCompat) -> {
            // Combines system bars and display cutout so the larger of the two areas is used on
            // each side.
            Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            // Only the left and right insets become padding; top and bottom padding are forced to
            // 0 because the top is handled by the Space.
            v.setPadding(insets.left, 0, insets.right, 0);
            ViewGroup.LayoutParams params = space.getLayoutParams();
            // For example, a top inset of 24 pixels gives the Space a height of 24 pixels.
            params.height = insets.top;
            space.setLayoutParams(params);
            return insetsCompat;
        });
    }

    /**
     * Looks up the views once and keeps the ones handleMessage updates in fields; the other rows
     * are local because they only need a click listener.
     */
    private void bindViews() {
        View scanButton = rootView.findViewById(R.id.scan_mine);
        AppCompatTextView homeButton = rootView.findViewById(R.id.pageHome_mine);
        headImage = rootView.findViewById(R.id.head_mine);
        nameText = rootView.findViewById(R.id.name_mine);
        identityIcon = rootView.findViewById(R.id.identityIcon_mine);
        levelIcon = rootView.findViewById(R.id.levelIcon_mine);
        sexIcon = rootView.findViewById(R.id.sexIcon_mine);
        serialText = rootView.findViewById(R.id.serial_mine);
        locationText = rootView.findViewById(R.id.location_mine);
        addInfoText = rootView.findViewById(R.id.addinfo_mine);

        AppCompatTextView followTip = rootView.findViewById(R.id.followTip_mine);
        AppCompatTextView fansTip = rootView.findViewById(R.id.fansTip_mine);
        followNumText = rootView.findViewById(R.id.followNum_mine);
        fansNumText = rootView.findViewById(R.id.fansNum_mine);
        likesNumText = rootView.findViewById(R.id.likesNum_mine);

        LinearLayout signinItem = rootView.findViewById(R.id.signinItem_mine);
        LinearLayout identityItem = rootView.findViewById(R.id.identityItem_mine);
        LinearLayout collectItem = rootView.findViewById(R.id.collectItem_mine);
        LinearLayout historyItem = rootView.findViewById(R.id.historyItem_mine);
        LinearLayout creationItem = rootView.findViewById(R.id.creationItem_mine);
        LinearLayout draftsItem = rootView.findViewById(R.id.draftsItem_mine);
        LinearLayout settingItem = rootView.findViewById(R.id.settingItem_mine);
        this.pointsItem = rootView.findViewById(R.id.pointsItem_mine);
        this.pointsMark = rootView.findViewById(R.id.pointsMark_mine);
        this.circleItem = rootView.findViewById(R.id.circleItem_mine);

        remindIcon = rootView.findViewById(R.id.remindIcon_mine);
        remindText = rootView.findViewById(R.id.remindText_mine);

        // Follow and fans each have two views (label and number) that lead to the same screen, as
        // onClick checks both ids.
        scanButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        identityIcon.setOnClickListener(this);
        levelIcon.setOnClickListener(this);
        addInfoText.setOnClickListener(this);
        followTip.setOnClickListener(this);
        fansTip.setOnClickListener(this);
        followNumText.setOnClickListener(this);
        fansNumText.setOnClickListener(this);
        signinItem.setOnClickListener(this);
        identityItem.setOnClickListener(this);
        pointsItem.setOnClickListener(this);
        collectItem.setOnClickListener(this);
        historyItem.setOnClickListener(this);
        creationItem.setOnClickListener(this);
        draftsItem.setOnClickListener(this);
        circleItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The camera screen opens only after the permission flow in requestScanPermission
        // succeeds.
        if (vid == R.id.scan_mine) { // 扫一扫
            requestScanPermission();

        } else if (vid == R.id.head_mine) { // 修改个人信息
            NavUtils.openActivity(requireContext(), MineInfoActivity.class);

        } else if (vid == R.id.pageHome_mine) { // 进入个人主页
            // Opens the user's own home page using the id held in UserSession.
            NavUtils.openHomePage(requireContext(), null, UserSession.userId);

        } else if (vid == R.id.addinfo_mine) {  // 添加tag
            Intent intent = new Intent(requireContext(), AddTagActivity.class);
            // The extra "code" with value 2 is read by AddTagActivity; the prompt that leads here
            // is visible only when the loaded tags are empty.
            intent.putExtra("code", 2);
            startActivity(intent);

        } else if (vid == R.id.followNum_mine || vid == R.id.followTip_mine) {  // 关注列表
            NavUtils.openActivity(requireContext(), HomeFollowActivity.class);

        } else if (vid == R.id.fansNum_mine || vid == R.id.fansTip_mine) {  // 粉丝列表
            // Opens the fans list only when the count is not negative.
            if (fansCount >= 0) {
                NavUtils.openActivity(requireContext(), HomeFansActivity.class);
            }

        } else if (vid == R.id.levelIcon_mine || vid == R.id.signinItem_mine) { // 签到
            // The level icon and the sign-in row share a target and both pass the level from the
            // last load.
            NavUtils.openSignIn(requireContext(), level);

        } else if (vid == R.id.identityIcon_mine || vid == R.id.identityItem_mine) {  // 身份
            // Passes the last loaded avatar, name, sign and identity; before any load has
            // succeeded these are null and -1.
            Intent intent = new Intent(requireContext(), IdentityActivity.class);
            intent.putExtra("userHead", photo);
            intent.putExtra("userName", userName);
            intent.putExtra("userSign", sign);
            intent.putExtra("identity", identity);
            startActivity(intent);

        } else if (vid == R.id.pointsItem_mine) { // 积分任务
            NavUtils.openActivity(requireContext(), PointsTaskActivity.class);

        } else if (vid == R.id.collectItem_mine) {  // 收藏
            NavUtils.openActivity(requireContext(), HomePostActivity.class);

        } else if (vid == R.id.historyItem_mine) {  // 浏览历史
            NavUtils.openActivity(requireContext(), HistoryActivity.class);

        } else if (vid == R.id.creationItem_mine) { // 创作中心
            NavUtils.openActivity(requireContext(), CreationActivity.class);

        } else if (vid == R.id.draftsItem_mine) {   // 草稿箱
            NavUtils.openActivity(requireContext(), DraftsActivity.class);

        } else if (vid == R.id.circleItem_mine) {  // 我的圈子
            // circleCount comes from managedCommunityIds: with [12] the single-circle page opens
            // for circle 12; with [12, 40] the multi-circle list opens; with 0 nothing happens,
            // and the row is hidden anyway.
            if (circleCount == 1) { // 管理一个圈子的页面
                Intent intent = new Intent(requireContext(), CircleManageEntry2Activity.class);
                intent.putExtra("circleId", firstCircleId);
                startActivity(intent);
            } else if (circleCount > 1) { // 管理多个圈子的页面
                NavUtils.openActivity(requireContext(), CircleManageEntry1Activity.class);
            }
        } else if (vid == R.id.settingItem_mine) { // 设置
            Intent intent = new Intent(requireContext(), SettingActivity.class);
            intent.putExtra("userHead", photo);
            startActivity(intent);
        }
    }

    private void requestScanPermission() {
        // Asks for the permission group for code 2 and shows a PermissionDialog explaining the
        // reason before the system prompt.
        PermissionX.init(this)
                .permissions(PermissionUtils.getPermissionsGroup(2))
                .explainReasonBeforeRequest()
                .onExplainRequestReason((emitter, permission, isFirstAsk) -> emitter.showRequestReasonDialog(new PermissionDialog(requireContext(), permission, 2)))
                .request((allGranted, grantedList, deniedList) -> {
                    LogUtils.d(LOG_TAG, "onNext: " + allGranted);
                    // Only when every requested permission is granted does the scan screen open;
                    // any denial shows a toast pointing to the settings instead.
                    if (allGranted) {
                        NavUtils.openActivity(requireContext(), ScanCodeActivity.class);
                    } else {
                        ToastUtils.shortMessage(requireContext(), "权限已禁止，可在设置中开启相机权限", false);
                    }
                });
    }

    /**
     * Reads a flag from the module config reply and, when the reply is a 200 with content, sends
     * message 2 to show or hide the points row.
     */
    private void fetchIntegralConfig() {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        // Sent with an empty parameter map; the response comes back through the callback stored in
        // callbackHolder.
        RequestHelper.post(this, callbackHolder, new HashMap<>(), ServerUrls.appModuleConfigUrl, LOG_TAG);
        callbackHolder.callback = new BaseCallback() {

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    int code = json.optInt("code");
                    // Any code other than 200, or a missing content object, leaves the points row
                    // as the layout defines it.
                    if (code == 200) {
                        JSONObject contentJson = json.optJSONObject("content");
                        if (contentJson != null) {
                            enabledIntegralModule = contentJson.optBoolean("enabledIntegralModule", false);
                            handler.sendEmptyMessage(2);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(LOG_TAG, "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Requests the current user's profile, copies it into the fields, refreshes the static session
     * values, and sends message 0 to redraw.
     */
    private void loadUserInfo() {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        RequestHelper.post(this, callbackHolder, new HashMap<>(), ServerUrls.queryUserUrl, LOG_TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() { }

            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONObject contentJson = json.optJSONObject("content");
                        if (contentJson != null) {
                            // The profile fields live in content.data and the level in
                            // content.experience; either may be absent and each is handled
                            // separately.
                            JSONObject dataJson = contentJson.optJSONObject("data");
                            JSONObject experienceJson = contentJson.optJSONObject("experience");

                            if (dataJson != null) {
                                photo = dataJson.optString("photo");
                                userName = dataJson.optString("userName");
                                sex = dataJson.optString("sex");
                                ruid = dataJson.optString("ruid");
                                city = dataJson.optString("city");
                                tags = dataJson.optString("tags");
                                sign = dataJson.optString("sign");
                                // optInt returns 0 when a counter key is missing, so the page then
                                // shows zero.
                                followCount = dataJson.optInt("follow");
                                fansCount = dataJson.optInt("fans");
                                likesCount = dataJson.optInt("postLike");
                                identity = dataJson.optInt("appellationId",-1);
                                // Only the first successful load takes unreadCount from the
                                // server; after that only onChatEvent changes it.
                                if(firstLoad){
                                    firstLoad = false;
                                    unreadCount.set(dataJson.optInt("unreadCount",0));
                                }

                                // These static session values are refreshed on every successful
                                // load, alongside the page fields.
                                UserSession.encodeUserId = dataJson.optString("encodeUserId");
                                UserSession.userAvatar = photo;

                                JSONArray circleArray = dataJson.optJSONArray("managedCommunityIds");
                                // A null or empty array gives circleCount 0; otherwise the array
                                // length is the count and the first item becomes firstCircleId.
                                if(circleArray != null && circleArray.length()>0){
                                    circleCount = circleArray.length();
                                    firstCircleId = circleArray.optInt(0);
                                }else{
                                    circleCount = 0;
                                }
                            }

                            if (experienceJson != null) level = experienceJson.optInt("level");

                            // Sent even if data or experience is missing, so the redraw runs with
                            // whatever fields were already stored.
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(LOG_TAG, "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Runs on the main thread; only events of type 0 carry an unread count, and other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(ChatEvent event) {
        if(event.getType() == 0){ // 未读消息数量
            // The count from the event replaces the current value, and message 1 redraws only the
            // reminder views.
            unreadCount.set(event.getMessageInt());
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Message codes: 0 redraws the whole profile after loadUserInfo, 1 redraws the unread reminder
     * after a ChatEvent, and 2 applies the points-module flag from fetchIntegralConfig.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 0:
                // The circle row and its reminder are shown only for users who manage at least one
                // circle; otherwise the row is GONE and takes no space.
                if(circleCount > 0){ // 有管理的圈子
                    circleItem.setVisibility(View.VISIBLE);
                    // The count text is shown only when above 0; the reminder icon stays INVISIBLE
                    // in both branches.
                    if(unreadCount.get() > 0){
                        remindIcon.setVisibility(View.INVISIBLE);
                        remindText.setVisibility(View.VISIBLE);
                        remindText.setText(String.valueOf(unreadCount.get()));
                    }else{
                        remindIcon.setVisibility(View.INVISIBLE);
                        remindText.setVisibility(View.INVISIBLE);
                    }
                }else{
                    circleItem.setVisibility(View.GONE);
                }

                // Empty tags show the add-info prompt; INVISIBLE rather than GONE keeps its space
                // in the layout when tags exist.
                if(TextUtils.isEmpty(tags)){
                    addInfoText.setVisibility(View.VISIBLE);
                }else{
                    addInfoText.setVisibility(View.INVISIBLE);
                }

                // Empty name, ID or city leave the current text in place instead of clearing it.
                if (!TextUtils.isEmpty(userName)) nameText.setText(userName);

                // Any sex value other than the one compared here, including an empty string, gets
                // the second icon.
                if(TextUtils.equals(sex, "男")){
                    sexIcon.setBackgroundResource(R.drawable.png_page_mine_icon_boy);
                }else{
                    sexIcon.setBackgroundResource(R.drawable.png_page_mine_icon_girl);
                }

                if(!TextUtils.isEmpty(ruid)) serialText.setText(String.format("ID %s", ruid));

                if (!TextUtils.isEmpty(city)) locationText.setText(String.format("IP 归属地：%s", city));

                // The avatar is loaded only when a URL exists; a failed load shows the default
                // head image, and the circle options crop it round.
                if(!TextUtils.isEmpty(photo)){
                    RequestBuilder<Drawable> builder = Glide.with(requireContext()).load(photo).error(R.drawable.png_generic_head_defalts);
                    builder.apply(GlideOptionsUtils.CircleImageOptions()).into(headImage);
                }

                // Values 1 to 3 show the matching badge; -1 or any other value hides the icon with
                // GONE.
                switch (identity){
                    case 1:
                        identityIcon.setVisibility(View.VISIBLE);
                        identityIcon.setBackgroundResource(R.drawable.png_identity_small_one);
                        break;
                    case 2:
                        identityIcon.setVisibility(View.VISIBLE);
                        identityIcon.setBackgroundResource(R.drawable.png_identity_small_two);
                        break;
                    case 3:
                        identityIcon.setVisibility(View.VISIBLE);
                        identityIcon.setBackgroundResource(R.drawable.png_identity_small_three);
                        break;
                    default:
                        identityIcon.setVisibility(View.GONE);
                        break;
                }

                // Levels 1 to 7 pick an icon; any other value leaves the icon's existing
                // background unchanged.
                switch (level){
                    case 1: levelIcon.setBackgroundResource(R.drawable.png_post_level_one);break;
                    case 2: levelIcon.setBackgroundResource(R.drawable.png_post_level_two);break;
                    case 3: levelIcon.setBackgroundResource(R.drawable.png_post_level_three);break;
                    case 4: levelIcon.setBackgroundResource(R.drawable.png_post_level_four);break;
                    case 5: levelIcon.setBackgroundResource(R.drawable.png_post_level_five);break;
                    case 6: levelIcon.setBackgroundResource(R.drawable.png_post_level_six);break;
                    case 7: levelIcon.setBackgroundResource(R.drawable.png_post_level_seven);break;
                    default:break;
                }

                // The counters are always rewritten, formatted by NumberFormatUtils, including 0
                // when the reply lacked them.
                followNumText.setText(NumberFormatUtils.getTenThousandOfANumber(followCount));
                fansNumText.setText(NumberFormatUtils.getTenThousandOfANumber(fansCount));
                likesNumText.setText(NumberFormatUtils.getTenThousandOfANumber(likesCount));
                break;
            case 1:
                // Same reminder logic as in case 0, but it also runs when the circle row is
                // hidden, in which case the changes are not visible.
                if(unreadCount.get() > 0){
                    remindIcon.setVisibility(View.INVISIBLE);
                    remindText.setVisibility(View.VISIBLE);
                    remindText.setText(String.valueOf(unreadCount.get()));
                }else{
                    remindIcon.setVisibility(View.INVISIBLE);
                    remindText.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                // Both the row and its mark follow the flag together, using GONE so the hidden row
                // leaves no gap.
                if(enabledIntegralModule){ // 积分模块已开启
                    pointsItem.setVisibility(View.VISIBLE);
                    pointsMark.setVisibility(View.VISIBLE);
                }else{
                    pointsItem.setVisibility(View.GONE);
                    pointsMark.setVisibility(View.GONE);
                }
                break;
            default:break;
        }
        return false;
    }
}
