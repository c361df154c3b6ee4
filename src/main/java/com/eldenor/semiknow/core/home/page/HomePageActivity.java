/*
 * Shows a user's profile page, either the signed-in user's own page or someone else's, chosen by
 * comparing the intent's user id with the session id. Each resume posts a homepage query whose
 * response fills the profile fields, and handler message 0 then renders them, including the
 * blocked state and the follow buttons. A background change goes from the picker to
 * PickResultListener, then onMediaSelected, then uploadFile to object storage, then message 1,
 * which saves the new URL on the server. Tabs switch between post and collect fragments by tag,
 * and leaving returns the follow state to the caller with result code 1.
 */
package com.eldenor.semiknow.core.home.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.home.friend.HomeFansActivity;
import com.eldenor.semiknow.core.home.friend.HomeFollowActivity;
import com.eldenor.semiknow.core.home.setting.HomeSettingActivity;
import com.eldenor.semiknow.core.image.ImageBrowseActivity;
import com.eldenor.semiknow.core.mine.identity.IdentityActivity;
import com.eldenor.semiknow.core.mine.scan.QRCodeActivity;
import com.eldenor.semiknow.core.mine.setting.info.MineInfoActivity;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.PictureSelectorUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.utils.WindowUtils;
import com.eldenor.semiknow.view.NoneMode;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.dialog.ActionSheet;
import app.dialog.LoadingManager;
import app.dialog.PermissionDialog;
import app.nav.NavUtils;
import storage.AuthManager;
import selector.EditMediaInterceptor;
import selector.ImageCompressEngine;
import selector.ImageEngineProvider;
import fragment.home.HomeCollectFragment;
import fragment.home.HomePageFragment;
import com.permissionx.guolindev.PermissionX;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every tappable view shares this class's onClick, which dispatches on view id; handleMessage
 * below handles what codes 0 and 1, which this class sends through the inherited handler.
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener {

    public FragmentManager fragmentManager;
    /**
     * Fragment shown in the black container right now; switchFragment hides it before showing or
     * adding the next one.
     */
    public Fragment currentFragment;
    /**
     * Holds the post and collect fragments; hidden together with the tab row when the profile is
     * blocked.
     */
    public FrameLayout blackContainer;
    public NoneMode noneModeView;
    /**
     * userId comes from the intent and the rest from loadUserInfo; a non-empty remark is shown as
     * the main name in place of userName.
     */
    public String userId, userName, headUrl, remark, sex, backgroundUrl, sign, location, userSerial;
    /**
     * Set only after a successful upload in uploadFile; when non-empty it is preferred over
     * backgroundUrl for viewing the full image.
     */
    public String newBackgroundUrl;
    public AppCompatImageView backgroundImage, headImage, headTopBarImage;
    public AppCompatTextView nameText, nicknameText, nameTopBarText, serialText, locationText, signText, followNumText, fansNumText, likesNumText,
            pageHomeText, letterButton, followButton, followTopBarButton, postPressedText, postNormalText, collectPressedText, collectNormalText;
    public View identityIcon, levelIcon, sexIcon, settingButton, qrcodeButton, postIndicator, collectIndicator;
    /**
     * A negative count shows a dash and blocks opening its list; identity -1 hides the identity
     * icon; followStatus stays -1 until a follow request succeeds and is handed back to the
     * caller.
     */
    public int followCount = 0, fansCount = 0, likesCount = 0, identity = -1, level = 0, followStatus = -1;
    public ConstraintLayout tabLayout;
    /**
     * isSelf decides which header buttons show, and isScanCode picks which follow-add endpoint
     * toggleFollow posts to.
     */
    public boolean isSelf = true, isFollowed = false, isBlacked = false, isScanCode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        WindowUtils.setLightStatusBars(this, false);
        // edgeToEdge assigns backgroundImage, so it must run before setupAppBar's listener and
        // bindViews use that view; bindViews sets a click listener on it and would fail on null.
        edgeToEdge();//顶层页面适配
        userId = getIntent().getStringExtra("userId");
        // TextUtils.equals treats two nulls as equal, so a missing intent id counts as self only
        // when the session id is also null.
        isSelf = TextUtils.equals(userId, UserSession.userId);
        isScanCode = getIntent().getBooleanExtra("isScanCode", false);

        setupAppBar();
        bindNoneModeViews();
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the page each time it returns to the
        // front, for example after editing the profile in another screen.
        loadUserInfo();
    }

    private void setupAppBar() {
        AppBarLayout appBar = findViewById(R.id.appBar_page_home);
        LinearLayout topBar = findViewById(R.id.topBar_page_home);

        // progress runs from 0 when the bar is fully expanded to 1 when it is fully collapsed.
        // With a scroll range of 400, an offset of -100 gives 0.25, so the top bar stays hidden;
        // an offset of -300 gives 0.75 and alpha (0.75 - 0.5) / 0.5 = 0.5.
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            int totalScroll = appBarLayout.getTotalScrollRange();
            float progress = Math.abs(verticalOffset) * 1f / totalScroll;

            if (progress <= 0.5f) {
                // The visibility check skips repeated setVisibility calls, since this listener
                // fires on every scroll step.
                if (topBar.getVisibility() != View.INVISIBLE) {
                    topBar.setVisibility(View.INVISIBLE);
                    topBar.setAlpha(0f);
                }
            } else {
                if (topBar.getVisibility() != View.VISIBLE) {
                    topBar.setVisibility(View.VISIBLE);
                }
                float alpha = (progress - 0.5f) / 0.5f;
                topBar.setAlpha(alpha);
            }

            // The background moves by half the offset, so at -300 it shifts up 150 and scrolls
            // slower than the content above it.
            float backgroundTranslationY = verticalOffset * 0.5f;
            backgroundImage.setTranslationY(backgroundTranslationY);
        });
    }

    private void bindNoneModeViews() {
        noneModeView = findViewById(R.id.noneMode_page_home);
        tabLayout = findViewById(R.id.tabItem_page_home);
        blackContainer = findViewById(R.id.container_page_home_black);

        // Placeholder image and message that showDataNoneMode displays when the profile is
        // blocked.
        noneModeView.setNoneDataMode(R.drawable.png_none_mode_home, "由于对方的隐私设置，你无法查看他/她的主页");
    }

    private void bindViews() {

        View back = findViewById(R.id.back_page_home);
        settingButton = findViewById(R.id.setting_page_home);
        qrcodeButton = findViewById(R.id.qrcode_page_home);
        headImage = findViewById(R.id.head_page_home);
        headTopBarImage = findViewById(R.id.headTopBar_page_home);
        nameText = findViewById(R.id.name_page_home);
        nicknameText = findViewById(R.id.nickname_page_home);
        nameTopBarText = findViewById(R.id.nameTopBar_page_home);
        identityIcon = findViewById(R.id.identityIcon_page_home);
        levelIcon = findViewById(R.id.levelIcon_page_home);
        sexIcon = findViewById(R.id.sexIcon_page_home);
        serialText = findViewById(R.id.serial_page_home);
        locationText = findViewById(R.id.location_page_home);
        signText = findViewById(R.id.sign_page_home);
        AppCompatTextView followTip = findViewById(R.id.followTip_page_home);
        AppCompatTextView fansTip = findViewById(R.id.fansTip_page_home);
        followNumText = findViewById(R.id.followNum_page_home);
        fansNumText = findViewById(R.id.fansNum_page_home);
        likesNumText = findViewById(R.id.likesNum_page_home);
        pageHomeText = findViewById(R.id.pageHome_page_home);
        letterButton = findViewById(R.id.letterBtn_page_home);
        followButton = findViewById(R.id.followBtn_page_home);
        followTopBarButton = findViewById(R.id.followTopBar_page_home);
        postPressedText = findViewById(R.id.postPressed_page_home);
        postNormalText = findViewById(R.id.postNormal_page_home);
        postIndicator = findViewById(R.id.postIndicator_page_home);
        collectPressedText = findViewById(R.id.collectPressed_page_home);
        collectNormalText = findViewById(R.id.collectNormal_page_home);
        collectIndicator = findViewById(R.id.collectIndicator_page_home);

        // All these views route to onClick, where the id selects the action.
        back.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        qrcodeButton.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
        headImage.setOnClickListener(this);
        identityIcon.setOnClickListener(this);
        levelIcon.setOnClickListener(this);
        followTip.setOnClickListener(this);
        fansTip.setOnClickListener(this);
        followNumText.setOnClickListener(this);
        fansNumText.setOnClickListener(this);
        pageHomeText.setOnClickListener(this);
        letterButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        followTopBarButton.setOnClickListener(this);
        postNormalText.setOnClickListener(this);
        collectNormalText.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();
        // The post tab is the first one shown, matching the tab row's initial selected state.
        switchFragment(HomePageFragment.class, "DEV_HomePagePost_Fm");
        // System back goes through finishWithResult, so the caller gets the same follow result as
        // with the back button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishWithResult();
            }
        });
    }

    /**
     * Returns result code 1 with the current isFollow flag and followStatus, so the opening screen
     * can update its own follow display.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("isFollow", isFollowed);
        intent.putExtra("followStatus", followStatus);
        setResult(1, intent);
        finish();
    }

    /**
     * Reuses fragments by tag: the previous fragment is hidden, not removed, so switching from
     * collect back to posts shows the existing post fragment with its loaded state. The class
     * needs a public no-argument constructor for the reflective creation.
     */
    private void switchFragment(Class<?> clazz, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // Looking up by tag means a fragment added earlier is shown again instead of a second copy
        // being added under the same tag.
        currentFragment = fragmentManager.findFragmentByTag(tag);
        if (currentFragment != null) {
            transaction.show(currentFragment);
        } else {
            try {
                currentFragment = (Fragment) clazz.getConstructor().newInstance();
            } catch (Exception e) {
                LogUtils.e("DEV_HomePage", "Exception: " + e.getMessage());
            }
            transaction.add(R.id.container_page_home_black, currentFragment, tag);
        }
        // commit schedules the transaction, so the fragment change is applied after this method
        // returns rather than at once.
        transaction.commit();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 comes from loadUserInfo after a successful response and renders every loaded
        // field into the views.
        if (msg.what == 0) {
            // A blocked profile shows the placeholder and hides the tab row and its content;
            // otherwise both come back, which also undoes a previous blocked render on the next
            // resume.
            if (isBlacked) {
                noneModeView.showDataNoneMode();
                tabLayout.setVisibility(View.GONE);
                blackContainer.setVisibility(View.GONE);
            } else {
                noneModeView.hindNoneMode();
                tabLayout.setVisibility(View.VISIBLE);
                blackContainer.setVisibility(View.VISIBLE);
            }

            // Own page shows the QR and profile-info entries; another user's page shows settings
            // and both follow buttons; the letter button is hidden in both cases.
            if (this.isSelf) {
                settingButton.setVisibility(View.INVISIBLE);
                qrcodeButton.setVisibility(View.VISIBLE);
                pageHomeText.setVisibility(View.VISIBLE);
                letterButton.setVisibility(View.INVISIBLE);
                followButton.setVisibility(View.INVISIBLE);
                followTopBarButton.setVisibility(View.INVISIBLE);
            } else {
                settingButton.setVisibility(View.VISIBLE);
                qrcodeButton.setVisibility(View.INVISIBLE);
                pageHomeText.setVisibility(View.INVISIBLE);
                letterButton.setVisibility(View.INVISIBLE);
                followButton.setVisibility(View.VISIBLE);
                followTopBarButton.setVisibility(View.VISIBLE);
                updateFollowButtons();
            }
            // With a remark the remark becomes the main and top-bar name and the real name moves
            // to the nickname line; without one the nickname line is gone.
            if (TextUtils.isEmpty(remark)) {
                nicknameText.setVisibility(View.GONE);
                nameText.setText(userName);
                nameTopBarText.setText(userName);
            } else {
                nicknameText.setVisibility(View.VISIBLE);
                nicknameText.setText(String.format("昵称：%s", userName));
                nameText.setText(remark);
                nameTopBarText.setText(remark);
            }
            // Only the exact male string gets the boy icon, so any other value, including an empty
            // one, shows the girl icon.
            if (TextUtils.equals(sex, "男")) {
                sexIcon.setBackgroundResource(R.drawable.png_page_mine_icon_boy);
            } else {
                sexIcon.setBackgroundResource(R.drawable.png_page_mine_icon_girl);
            }
            // An empty serial or location leaves whatever text the view already had.
            if (!TextUtils.isEmpty(userSerial)) {
                serialText.setText(String.format("ID %s", userSerial));
            }
            if (!TextUtils.isEmpty(location)) {
                locationText.setText(String.format("IP 归属地：%s", location));
            }
            if (TextUtils.isEmpty(sign)) {
                signText.setText("这个人很懒，什么也没留下");
            } else {
                signText.setText(sign);
            }
            // With no URL the default drawable is set as the view's background, not loaded as its
            // image.
            if (!TextUtils.isEmpty(backgroundUrl)) {
                Glide.with(getApplicationContext()).load(backgroundUrl).centerCrop().into(backgroundImage);
            } else {
                backgroundImage.setBackgroundResource(R.drawable.png_bg_item);
            }
            // The head is loaded twice, once for the header and once for the top bar, both
            // circular with the default head on error; an empty URL leaves both views untouched.
            if (!TextUtils.isEmpty(headUrl)) {
                Glide.with(getApplicationContext()).load(headUrl).error(R.drawable.png_generic_head_defalts).apply(GlideOptionsUtils.CircleImageOptions()).into(headImage);
                Glide.with(getApplicationContext()).load(headUrl).error(R.drawable.png_generic_head_defalts).apply(GlideOptionsUtils.CircleImageOptions()).into(headTopBarImage);
            }
            // Identity values 1 to 3 show their icon; any other value, including the -1 parse
            // default, hides it.
            switch (identity) {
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
            // Levels outside 1 to 7 have no case, so the icon keeps whatever background it had.
            switch (level) {
                case 1:
                    levelIcon.setBackgroundResource(R.drawable.png_post_level_one);
                    break;
                case 2:
                    levelIcon.setBackgroundResource(R.drawable.png_post_level_two);
                    break;
                case 3:
                    levelIcon.setBackgroundResource(R.drawable.png_post_level_three);
                    break;
                case 4:
                    levelIcon.setBackgroundResource(R.drawable.png_post_level_four);
                    break;
                case 5:
                    levelIcon.setBackgroundResource(R.drawable.png_post_level_five);
                    break;
                case 6:
                    levelIcon.setBackgroundResource(R.drawable.png_post_level_six);
                    break;
                case 7:
                    levelIcon.setBackgroundResource(R.drawable.png_post_level_seven);
                    break;
            }
            // A negative count shows a dash; a missing field parses as 0 and shows the formatted
            // zero instead.
            if (followCount >= 0) {
                followNumText.setText(NumberFormatUtils.getTenThousandOfANumber(followCount));
            } else {
                followNumText.setText("—");
            }
            if (fansCount >= 0) {
                fansNumText.setText(NumberFormatUtils.getTenThousandOfANumber(fansCount));
            } else {
                fansNumText.setText("—");
            }
            if (likesCount >= 0) {
                likesNumText.setText(NumberFormatUtils.getTenThousandOfANumber(likesCount));
            } else {
                likesNumText.setText("—");
            }
        } else if (msg.what == 1) {
            if (!TextUtils.isEmpty(newBackgroundUrl)) {
                RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
                Map<String, String> params = new HashMap<>();
                params.put("backgroundPhoto", newBackgroundUrl);
                RequestHelper.post(this, callback, params, ServerUrls.updateBasicUrl, "DEV_HomePage");
                callback.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {
                        LoadingManager.dismiss();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int code = json.optInt("code");
                            String message = json.optString("message");
                            // On success the new image is shown at once; backgroundUrl itself
                            // changes only on the next loadUserInfo.
                            if (code == 200) {
                                ToastUtils.shortMessage(HomePageActivity.this, "修改背景图成功", true);
                                Glide.with(getApplicationContext()).load(newBackgroundUrl).centerCrop().into(backgroundImage);
                            } else {
                                ToastUtils.shortMessage(HomePageActivity.this, message, false);
                            }
                        } catch (JSONException e) {
                            LogUtils.e("DEV_HomePage", "JSONException: " + e.getMessage());
                        }
                    }
                };
            }
        }
        // Returns false whatever the message code.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_page_home) {
            finishWithResult();
        } else if (id == R.id.setting_page_home) {
            Intent intent = new Intent(this, HomeSettingActivity.class);
            intent.putExtra("userId", this.userId);
            startActivity(intent);
        } else if (id == R.id.qrcode_page_home) {
            Intent intent = new Intent(this, QRCodeActivity.class);
            intent.putExtra("userName", this.userName);
            intent.putExtra("userHead", this.headUrl);
            startActivity(intent);
        } else if (id == R.id.background_page_home) {
            // On the own page the background offers a change action; on another user's page it
            // opens the full image, but only when a URL exists.
            if (isSelf) {
                new ActionSheet(this)
                        .build()
                        .addItem("更换背景", ActionSheet.ItemColor.black, i -> requestMediaPicker())
                        .show();
            } else if (!TextUtils.isEmpty(this.backgroundUrl)) {
                Intent intent = new Intent(this, ImageBrowseActivity.class);
                // Uses the freshly uploaded URL when one exists, since backgroundUrl is not
                // updated until the next reload.
                String targetUrl = TextUtils.isEmpty(newBackgroundUrl) ? this.backgroundUrl : newBackgroundUrl;
                intent.putExtra("url", targetUrl);
                intent.putExtra("watermark", "");
                intent.putExtra("isWatermark", false);
                startActivity(intent);
            }
        } else if (id == R.id.head_page_home) {
            Intent intent = new Intent(this, ImageBrowseActivity.class);
            intent.putExtra("url", this.headUrl);
            intent.putExtra("watermark", "");
            intent.putExtra("isWatermark", false);
            startActivity(intent);
        } else if (id == R.id.identityIcon_page_home) {
            // Identity and level screens open only from the user's own page; on other pages these
            // taps do nothing.
            if (this.isSelf) {
                Intent intent = new Intent(this, IdentityActivity.class);
                intent.putExtra("userHead", this.headUrl);
                intent.putExtra("userName", this.userName);
                intent.putExtra("userSign", this.sign);
                intent.putExtra("identity", this.identity);
                startActivity(intent);
            }
        } else if (id == R.id.levelIcon_page_home) {//等级
            if (this.isSelf) {
                NavUtils.openSignIn(this, level);
            }
        } else if (id == R.id.followNum_page_home || id == R.id.followTip_page_home) {
            // A negative count, shown as a dash, also disables opening the list; the same holds
            // for fans below.
            if (followCount >= 0) {
                Intent intent = new Intent(this, HomeFollowActivity.class);
                intent.putExtra("userId", this.userId);
                startActivity(intent);
            }
        } else if (id == R.id.fansNum_page_home || id == R.id.fansTip_page_home) {
            if (fansCount >= 0) {
                Intent intent = new Intent(this, HomeFansActivity.class);
                intent.putExtra("userId", this.userId);
                startActivity(intent);
            }
        } else if (id == R.id.pageHome_page_home) {//个人主页
            NavUtils.openActivity(this, MineInfoActivity.class);
        } else if (id == R.id.letterBtn_page_home) {//发私信
            // The chat target id is the user id with the APP prefix.
            NavUtils.openChat(this, 0, "APP" + userId, userName, UserSession.userAvatar, headUrl, -1, null, null);
        } else if (id == R.id.followBtn_page_home || id == R.id.followTopBar_page_home) {//关注
            toggleFollow();
        } else if (id == R.id.postNormal_page_home) {
            // Only the normal text of each tab has a click listener, so after the swap tapping the
            // active tab does nothing until the other tab is chosen.
            postPressedText.setVisibility(View.VISIBLE);
            postNormalText.setVisibility(View.INVISIBLE);
            postIndicator.setVisibility(View.VISIBLE);
            collectPressedText.setVisibility(View.INVISIBLE);
            collectNormalText.setVisibility(View.VISIBLE);
            collectIndicator.setVisibility(View.INVISIBLE);
            switchFragment(HomePageFragment.class, "DEV_HomePagePost_Fm");
        } else if (id == R.id.collectNormal_page_home) {
            postPressedText.setVisibility(View.INVISIBLE);
            postNormalText.setVisibility(View.VISIBLE);
            postIndicator.setVisibility(View.INVISIBLE);
            collectPressedText.setVisibility(View.VISIBLE);
            collectNormalText.setVisibility(View.INVISIBLE);
            collectIndicator.setVisibility(View.VISIBLE);
            switchFragment(HomeCollectFragment.class, "DEV_HomeCollect_Fm");
        }
    }

    /**
     * Shows PermissionDialog with the reasons before requesting permission group 1, then opens a
     * single-image gallery with compression and an edit interceptor; the picked result goes to
     * PickResultListener.
     */
    private void requestMediaPicker() {
        PermissionX.init(this)
                .permissions(PermissionUtils.getPermissionsGroup(1))
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, reasonList, beforeRequest) ->
                        scope.showRequestReasonDialog(new PermissionDialog(HomePageActivity.this, reasonList, 1)))
                .request((allGranted, gratedList, deniedList) -> {
                    LogUtils.d("DEV_HomePage", "onNext: " + allGranted);
                    // A partial grant still proceeds when hasMediaPermission reports media access,
                    // so the gallery can open even if allGranted is false.
                    if (allGranted || PermissionUtils.hasMediaPermission(HomePageActivity.this)) {
                        PictureSelector.create(HomePageActivity.this)
                                .openGallery(SelectMimeType.ofImage())
                                .setSelectorUIStyle(PictureSelectorUtils.PictureUIStyle())
                                .setImageEngine(ImageEngineProvider.getEngine())
                                .setCompressEngine(new ImageCompressEngine())
                                .setEditMediaInterceptListener(new EditMediaInterceptor(HomePageActivity.this))
                                .setMaxSelectNum(1)
                                .forResult(new PickResultListener(this));
                    } else {
                        ToastUtils.shortMessage(HomePageActivity.this, "权限已禁止，可在设置中开启相册权限", false);
                    }
                });
    }

    /**
     * Each picked item is uploaded separately; with setMaxSelectNum(1) that is one upload per
     * pick.
     */
    void onMediaSelected(ArrayList<LocalMedia> mediaList) {
        for (LocalMedia media : mediaList) {
            // The key sits under the signed-in user's folder with a random UUID file name and
            // always ends in .png, whatever the source format.
            String objectKey = "app/background/user/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".png";
            Object uri;
            // A compressed item is passed as a path String and any other as a Uri; uploadFile
            // picks the request constructor by that type.
            if (media.isCompressed()) {
                uri = media.getCompressPath();
            } else {
                uri = Uri.parse(media.getPath());
            }
            uploadFile(objectKey, uri);
        }
    }

    /**
     * Posts the profile user id; only a 200 code with a content object fills the fields and sends
     * message 0, while any other response changes nothing and onFinish does nothing.
     */
    private void loadUserInfo() {
        RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
        Map<String, String> params = new HashMap<>();
        params.put("ydUserId", userId);
        RequestHelper.post(this, callback, params, ServerUrls.queryHomepageUrl, "DEV_HomePage");
        callback.callback = new BaseCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONObject content = json.optJSONObject("content");
                        if (content != null) {
                            JSONObject data = content.optJSONObject("data");
                            JSONObject experience = content.optJSONObject("experience");
                            if (data != null) {
                                // optString gives an empty string for a missing key, which the
                                // isEmpty checks in handleMessage treat as no value.
                                backgroundUrl = data.optString("backgroundPhoto");
                                headUrl = data.optString("photo");
                                userName = data.optString("userName");
                                remark = data.optString("remark");
                                sex = data.optString("sex");
                                sign = data.optString("sign");
                                userSerial = data.optString("ruid");
                                location = data.optString("city");
                                // optInt gives 0 for a missing count, so it shows as 0 rather than
                                // as a dash.
                                followCount = data.optInt("follow");
                                fansCount = data.optInt("fans");
                                likesCount = data.optInt("postLike");
                                // -1 is the default when the key is missing, which handleMessage
                                // maps to a hidden identity icon.
                                identity = data.optInt("appellation", -1);
                                isFollowed = data.optBoolean("isFollowed", false);
                                isBlacked = data.optBoolean("isBlack", false);
                            }
                            if (experience != null) {
                                level = experience.optInt("level");
                            }
                            // Sent whenever content is present, even if data or experience is
                            // missing; the render then uses the values the fields already held.
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("DEV_HomePage", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Shows the loading dialog, builds the put request from a Uri or a path String, turns on CRC64
     * checking and uploads asynchronously.
     */
    public void uploadFile(String objectKey, Object file) {
        // The loading dialog is dismissed in the message-1 save callback, or when the upload fails.
        LoadingManager.show(HomePageActivity.this, null);
        OSS oss = AuthManager.getInstance().getOss();
        PutObjectRequest put;
        if (file instanceof Uri) {
            put = new PutObjectRequest("indeep-0", objectKey, (Uri) file);
        } else {
            put = new PutObjectRequest("indeep-0", objectKey, (String) file);
        }
        // CRC64 makes the SDK compare checksums of the uploaded data, so a corrupted transfer is
        // reported as a failure.
        put.setCRC64(OSSRequest.CRC64Config.YES);
        // These callbacks do not run on the main thread, which is why success goes through the
        // handler and failure uses runOnUiThread.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The public URL is built from the object key. The result is handed to
                // handleMessage instead of touching views in this callback.
                // With -Dsemiknow.server the object is stored on that server, path style.
                newBackgroundUrl = ServerUrls.address("/indeep-0/", "https://files.example/") + request.getObjectKey();
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Both exceptions are logged; when both are present the service exception's text
                // replaces the client one in info.
                String info = "";
                if (clientExcepion != null) {
                    LogUtils.e("DEV_HomePage", "clientExcepion：本地异常如网络异常等");
                    info = clientExcepion.toString();
                }
                if (serviceException != null) {
                    LogUtils.e("DEV_HomePage", "ErrorCode" + serviceException.getErrorCode());
                    LogUtils.e("DEV_HomePage", "RequestId" + serviceException.getRequestId());
                    LogUtils.e("DEV_HomePage", "HostId" + serviceException.getHostId());
                    LogUtils.e("DEV_HomePage", "RawMessage" + serviceException.getRawMessage());
                    info = serviceException.toString();
                }
                LogUtils.e("DEV_HomePage", "onFailure" + info);
                // The dialog must be dismissed here, because on failure message 1 is never sent
                // and no save request runs to dismiss it.
                HomePageActivity.this.runOnUiThread(() -> {
                    LoadingManager.dismiss();
                    ToastUtils.shortMessage(HomePageActivity.this, "图片上传失败", false);
                });
            }
        });
    }

    /**
     * Both follow buttons are made unclickable until the request finishes, so repeated taps cannot
     * send overlapping requests. The current isFollowed chooses between the delete and add
     * endpoints.
     */
    public final void toggleFollow() {
        followButton.setClickable(false);
        followTopBarButton.setClickable(false);

        RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
        Map<String, String> params = new HashMap<>();
        params.put("followUserId", userId);
        if (isFollowed) {
            RequestHelper.post(this, callback, params, ServerUrls.followDeleteUrl, "DEV_HomePage");
            callback.callback = new BaseCallback() {
                @Override
                public void onFinish() {
                    // A refused or failed request keeps the old state but frees the buttons again.
                    updateFollowButtons();
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        if (code == 200) {
                            JSONObject content = json.optJSONObject("content");
                            if (content != null) {
                                // The server's reply sets the new state, and the page does not
                                // flip isFollowed itself; onFinish then runs updateFollowButtons
                                // again, which leaves the same display.
                                followStatus = content.optInt("followStatus");
                                isFollowed = content.optBoolean("isFollowed");
                                updateFollowButtons();
                            }
                        }
                    } catch (JSONException e) {
                        LogUtils.e("DEV_HomePage", "JSONException: " + e.getMessage());
                    }
                }
            };
        } else {
            // A page opened from a scanned code follows through the QR follow endpoint; otherwise
            // the normal follow endpoint is used.
            RequestHelper.post(this, callback, params, isScanCode ? ServerUrls.rqFollowAddUrl : ServerUrls.followAddUrl, "DEV_HomePage");
            callback.callback = new BaseCallback() {
                @Override
                public void onFinish() {
                    // A refused or failed request keeps the old state but frees the buttons again.
                    updateFollowButtons();
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        if (code == 200) {
                            JSONObject content = json.optJSONObject("content");
                            if (content != null) {
                                followStatus = content.optInt("followStatus");
                                isFollowed = content.optBoolean("isFollowed");
                                updateFollowButtons();
                            }
                        }
                    } catch (JSONException e) {
                        LogUtils.e("DEV_HomePage", "JSONException: " + e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * Makes both buttons clickable again and gives them the same background and label for the
     * current isFollowed value.
     */
    public final void updateFollowButtons() {
        followButton.setClickable(true);
        followTopBarButton.setClickable(true);
        if (isFollowed) {
            followButton.setBackgroundResource(R.drawable.png_home_page_button_follow_pressed);
            followTopBarButton.setBackgroundResource(R.drawable.png_home_page_button_follow_pressed);
            followButton.setText("已关注");
            followTopBarButton.setText("已关注");
        } else {
            followButton.setBackgroundResource(R.drawable.png_home_page_button_follow_normal);
            followTopBarButton.setBackgroundResource(R.drawable.png_home_page_button_follow_normal);
            followButton.setText("关注");
            followTopBarButton.setText("关注");
        }
    }

    /**
     * Sets backgroundImage as well as applying the insets, which is why onCreate calls this before
     * the other setup steps.
     */
    public void edgeToEdge() {
        backgroundImage = findViewById(R.id.background_page_home);
        Space space = findViewById(R.id.space_page_home);
        applyInsetsWithBottomSpace(R.id.edgeToEdge_page_home, space, backgroundImage, R.dimen.home_page_bg_image, false);
    }
}
