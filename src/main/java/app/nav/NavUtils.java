/*
 * Launches the app's screens and holds two larger helpers: routing after login and turning post
 * JSON into PostListBaseBean items. Most open* methods build an explicit Intent, put extras under
 * fixed keys that the target screen reads, and start it. Three of them take an optional
 * ActivityResultLauncher so the caller can get a result back. onLoginSuccess expects UserSession
 * to already hold the login response, saves it to shared preferences and replaces the task.
 * parsePostBean sizes single images with itemWidth, which is computed once when the class loads.
 */
package app.nav;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.base.BaseApp;
import com.eldenor.semiknow.bean.PostListBaseBean;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.circle.tools.help.CircleHelpTaskInfoActivity;
import com.eldenor.semiknow.core.circle.tools.sideline.CircleSidelineCommentActivity;
import com.eldenor.semiknow.core.circle.tools.sideline.CircleSidelineCommentReleaseActivity;
import com.eldenor.semiknow.core.circle.tools.sideline.CircleSidelineRefundActivity;
import com.eldenor.semiknow.core.circle.tools.sideline.CircleSidelineTaskActivity;
import com.eldenor.semiknow.core.circle.tools.sideline.CircleSidelineTaskInfoActivity;
import com.eldenor.semiknow.core.home.page.HomePageActivity;
import com.eldenor.semiknow.core.hotspot.PostHotspotActivity;
import com.eldenor.semiknow.core.letter.chat.ChatActivity;
import com.eldenor.semiknow.core.letter.chat.setting.notice.GroupNoticeEditActivity;
import com.eldenor.semiknow.core.login.addinfo.AddInfoActivity;
import com.eldenor.semiknow.core.login.register.InvitationActivity;
import com.eldenor.semiknow.core.login.register.LoginCodeActivity;
import com.eldenor.semiknow.core.login.register.LoginWechatActivity;
import com.eldenor.semiknow.core.mine.drawer.points.PointsOrderConfirmActivity;
import com.eldenor.semiknow.core.mine.drawer.signin.SignInActivity;
import com.eldenor.semiknow.core.mine.setting.teenager.TeenagerPasswordCheckActivity;
import com.eldenor.semiknow.core.mine.setting.teenager.TeenagerPostInfoActivity;
import com.eldenor.semiknow.core.mine.setting.teenager.TeenagerPostListActivity;
import com.eldenor.semiknow.core.post.info.PostInfoActivity;
import com.eldenor.semiknow.core.report.ReportEnterActivity;
import com.eldenor.semiknow.core.webview.WebGenericActivity;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.event.SingleEvent;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PostImageSizeUtils;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;
import com.eldenor.semiknow.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.activity.result.ActivityResultLauncher;
import storage.AuthManager;
import app.endpoints.UserSession;
import org.greenrobot.eventbus.EventBus;

public abstract class NavUtils {
    /**
     * Set when the class loads, as the screen width in pixels minus BaseUtils.dip2px(app, 40). For
     * example, 1080 px with dip2px returning 120 gives 960. It does not change on later rotation,
     * and BaseApp.getInstance() must be ready before NavUtils is first touched.
     */
    public static final int itemWidth = BaseApp.getInstance().getResources().getDisplayMetrics().widthPixels - BaseUtils.dip2px(BaseApp.getInstance(), 40);

    /**
     * The comparison is strict: the threshold value itself returns false, and one more returns
     * true.
     */
    public static boolean isAfterCutoff(int version) {
        return version > 1746225;
    }

    /**
     * Branches on UserSession.userId, which the caller must set first. phone goes to the
     * invitation screen and is saved on success; openid is used only for the binding screen. An id
     * of 0 or below -2 falls through with no navigation. A null or non-numeric id throws
     * NumberFormatException, which is caught and only logged.
     */
    public static void onLoginSuccess(BaseActivity context, String phone, String openid, boolean isLogin) {
        try {
            int userId = Integer.parseInt(UserSession.userId);
            // -1: invitation required, -2: WeChat account binding required
            if (userId == -1) {
                Intent intent = new Intent(context, InvitationActivity.class);
                intent.putExtra("phone", phone);
                context.startActivity(intent);
            } else if (userId == -2) {
                // Without an openid the binding screen is not opened, so this case does nothing.
                if (!TextUtils.isEmpty(openid)) {
                    Intent intent = new Intent(context, LoginWechatActivity.class);
                    intent.putExtra("openid", openid);
                    context.startActivity(intent);
                }
            } else if (userId > 0) {
                // The previous account's database instance and auth state are dropped before the
                // new account's values are saved.
                AppDatabase.clearInstance();
                AuthManager.reset();
                // Must come before the writes below, because the stored phone is read back from
                // UserSession.phoneNumber. Tokens and userId are stored as UserSession holds them.
                UserSession.phoneNumber = phone;
                SharedPreferenceUtils.putString(context, "userRefreshToken", UserSession.refreshToken);
                SharedPreferenceUtils.putString(context, "userAccessToken", UserSession.accessToken);
                SharedPreferenceUtils.putString(context, "userPhone", UserSession.phoneNumber);
                SharedPreferenceUtils.putString(context, "userId", UserSession.userId);
                SharedPreferenceUtils.putBoolean(context, "user_teenager_mode", UserSession.teenagerMode);
                Intent intent;
                // When isLogin is false, a new account is sent to fill in profile info. Otherwise
                // the teenager-mode flag picks the restricted post list or the main controller.
                if (isLogin) {
                    if (UserSession.teenagerMode) {
                        intent = new Intent(context, TeenagerPostListActivity.class);
                    } else {
                        intent = new Intent(context, ControllerActivity.class);
                    }
                } else {
                    intent = new Intent(context, AddInfoActivity.class);
                }
                // NEW_TASK with CLEAR_TASK empties the back stack of login screens, and finish()
                // closes the calling activity as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                context.finish();
            }
        } catch (NumberFormatException e) {
            LogUtils.e("CXC_AppManager", "NumberFormatException: " + e.getMessage());
        }
    }

    /**
     * Builds one list item from post JSON. With isForward, the object is a wrapper whose "type" is
     * 0 for a nested "post" or 1 for a nested "user"; any other type, or a missing nested object,
     * returns an untouched new bean. Without isForward, the object itself is the post. Missing
     * fields take the opt* defaults shown, such as level 1, appellation -1 and isFollowed true.
     */
    public static PostListBaseBean parsePostBean(JSONObject jsonObject, int origin, boolean isForward) {
        PostListBaseBean bean = new PostListBaseBean();
        if (isForward) {
            int type = jsonObject.optInt("type");
            if (type == 0) {
                JSONObject postObject = jsonObject.optJSONObject("post");
                if (postObject != null) {
                    bean.setUserId(postObject.optString("userId"));
                    bean.setPostId(postObject.optString("id"));
                    bean.setHead(postObject.optString("photo"));
                    bean.setName(postObject.optString("username"));
                    bean.setLevel(postObject.optInt("level", 1));
                    bean.setIdentity(postObject.optInt("appellation", -1));
                    bean.setTime(postObject.optString("releaseTime"));
                    bean.setTitle(postObject.optString("title"));
                    bean.setContent(postObject.optString("remark"));
                    bean.setVideo(postObject.optBoolean("isVideo", false));
                    bean.setFollow(postObject.optBoolean("isFollowed", true));
                    bean.setLike(postObject.optBoolean("isLike", false));
                    bean.setPrivacyType(postObject.optInt("privacyType"));
                    bean.setStatus(postObject.optInt("status", 0));
                    bean.setBrowse(postObject.optInt("pageview", 0));
                    bean.setLikes(postObject.optInt("likes", 0));
                    bean.setComment(postObject.optInt("response", 0));
                    JSONObject channelObject = postObject.optJSONObject("appPostOfTopicVO");
                    if (channelObject != null) {
                        bean.setChannelName(channelObject.optString("name"));
                        bean.setChannelUrl(channelObject.optInt("iconId"));
                    }
                    JSONObject circleObject = postObject.optJSONObject("appPostOfCommunityVO");
                    if (circleObject != null) {
                        bean.setCircleName(circleObject.optString("name"));
                        bean.setCircleUrl(circleObject.optString("imageUrl"));
                    }
                    // A later entry with the same id overwrites the earlier name. An empty or
                    // missing list leaves the map unset.
                    JSONArray atArray = postObject.optJSONArray("atUserList");
                    if (atArray != null && atArray.length() > 0) {
                        Map<String, String> atMap = new HashMap<>();
                        for (int i = 0; i < atArray.length(); i++) {
                            JSONObject userObject = atArray.optJSONObject(i);
                            atMap.put(userObject.optString("id"), userObject.optString("name"));
                        }
                        bean.setAtUserMap(atMap);
                    }
                    // Tags keep their array order. A missing or empty array leaves tags unset
                    // rather than setting an empty array.
                    JSONArray tagArray = postObject.optJSONArray("tags");
                    if (tagArray != null && tagArray.length() > 0) {
                        String[] tagArr = new String[tagArray.length()];
                        for (int i = 0; i < tagArray.length(); i++) {
                            tagArr[i] = tagArray.optString(i);
                        }
                        bean.setTags(tagArr);
                    }
                    JSONArray imgArray = postObject.optJSONArray("imgUrls");
                    // Image layout applies only to post types 0 and 2. For other types, no images
                    // and no item view type are set here.
                    int pType = postObject.optInt("type");
                    if (pType == 0 || pType == 2) {
                        if (imgArray != null) {
                            int imgArrayLength = imgArray.length();
                            // View types: 1 for no images or a missing array, 2 for one sized
                            // image, 3 for exactly three, and 4 for two, or four or more.
                            if (imgArrayLength == 0) {
                                bean.setItemViewType(1);
                            } else if (imgArrayLength == 1) {
                                List<PostListBaseBean.ImageParams> imageParamsList = new ArrayList<>();
                                // Only the single-image case is sized, from itemWidth and the
                                // entry's aspectRatio (1.0 when absent). Multi-image entries carry
                                // only their URL.
                                PostListBaseBean.ImageParams imageParams = PostImageSizeUtils.calculateImageSize(itemWidth, imgArray.optJSONObject(0).optDouble("aspectRatio", 1.0));
                                imageParams.setUrl(imgArray.optJSONObject(0).optString("url"));
                                imageParamsList.add(imageParams);
                                bean.setImageParams(imageParamsList);
                                bean.setItemViewType(2);
                            } else {
                                List<PostListBaseBean.ImageParams> imageParamsList = new ArrayList<>();
                                // At most nine images are kept, and the overflow is counted.
                                // Twelve images give nine params, imageMore 3 and view type 4;
                                // five images give imageMore 0.
                                for (int i = 0; i < Math.min(imgArrayLength, 9); i++) {
                                    JSONObject imgObject = imgArray.optJSONObject(i);
                                    imageParamsList.add(new PostListBaseBean.ImageParams(imgObject.optString("url")));
                                }
                                bean.setImageParams(imageParamsList);
                                bean.setImageMore(Math.max(imgArrayLength - 9, 0));
                                bean.setItemViewType(imgArrayLength == 3 ? 3 : 4);
                            }
                        } else {
                            bean.setItemViewType(1);
                        }
                    }
                    // Set only when the nested post exists; the card type comes from the nested
                    // post's own "type".
                    bean.setOriginStyle(origin);
                    bean.setPostCard(postObject.optInt("type"));
                }
            } else if (type == 1) {
                // User cards carry only profile fields plus "ruid" as the serial, and always use
                // view type 0.
                JSONObject userObject = jsonObject.optJSONObject("user");
                if (userObject != null) {
                    bean.setUserId(userObject.optString("id"));
                    bean.setHead(userObject.optString("photo"));
                    bean.setName(userObject.optString("username"));
                    bean.setLevel(userObject.optInt("level", 1));
                    bean.setIdentity(userObject.optInt("appellation", -1));
                    bean.setSerial(userObject.optString("ruid"));
                    bean.setItemViewType(0);
                }
            }
        } else {
            // Same field mapping as the forwarded-post branch, read directly from jsonObject.
            bean.setUserId(jsonObject.optString("userId"));
            bean.setPostId(jsonObject.optString("id"));
            bean.setHead(jsonObject.optString("photo"));
            bean.setName(jsonObject.optString("username"));
            bean.setLevel(jsonObject.optInt("level", 1));
            bean.setIdentity(jsonObject.optInt("appellation", -1));
            bean.setTime(jsonObject.optString("releaseTime"));
            bean.setTitle(jsonObject.optString("title"));
            bean.setContent(jsonObject.optString("remark"));
            bean.setVideo(jsonObject.optBoolean("isVideo", false));
            bean.setFollow(jsonObject.optBoolean("isFollowed", true));
            bean.setLike(jsonObject.optBoolean("isLike", false));
            bean.setPrivacyType(jsonObject.optInt("privacyType"));
            bean.setStatus(jsonObject.optInt("status", 0));
            bean.setBrowse(jsonObject.optInt("pageview", 0));
            bean.setLikes(jsonObject.optInt("likes", 0));
            bean.setComment(jsonObject.optInt("response", 0));
            JSONObject channelObject = jsonObject.optJSONObject("appPostOfTopicVO");
            if (channelObject != null) {
                bean.setChannelName(channelObject.optString("name"));
                bean.setChannelUrl(channelObject.optInt("iconId"));
            }
            JSONObject circleObject = jsonObject.optJSONObject("appPostOfCommunityVO");
            if (circleObject != null) {
                bean.setCircleName(circleObject.optString("name"));
                bean.setCircleUrl(circleObject.optString("imageUrl"));
            }
            JSONArray atArray = jsonObject.optJSONArray("atUserList");
            if (atArray != null && atArray.length() > 0) {
                Map<String, String> atMap = new HashMap<>();
                for (int i = 0; i < atArray.length(); i++) {
                    atMap.put(atArray.optJSONObject(i).optString("id"), atArray.optJSONObject(i).optString("name"));
                }
                bean.setAtUserMap(atMap);
            }
            JSONArray tagArray = jsonObject.optJSONArray("tags");
            if (tagArray != null && tagArray.length() > 0) {
                String[] tagArr = new String[tagArray.length()];
                for (int i = 0; i < tagArray.length(); i++) {
                    tagArr[i] = tagArray.optString(i);
                }
                bean.setTags(tagArr);
            }
            JSONArray imgArray = jsonObject.optJSONArray("imgUrls");
            // Same image rules as above: only types 0 and 2; counts of 0, 1, 3 and any other map
            // to view types 1, 2, 3 and 4; at most nine images are kept.
            int type = jsonObject.optInt("type");
            if (type == 0 || type == 2) {
                if (imgArray != null) {
                    int imgArrayLength = imgArray.length();
                    if (imgArrayLength == 0) {
                        bean.setItemViewType(1);
                    } else if (imgArrayLength == 1) {
                        List<PostListBaseBean.ImageParams> imageParamsList = new ArrayList<>();
                        PostListBaseBean.ImageParams imageParams = PostImageSizeUtils.calculateImageSize(itemWidth, imgArray.optJSONObject(0).optDouble("aspectRatio", 1.0));
                        imageParams.setUrl(imgArray.optJSONObject(0).optString("url"));
                        imageParamsList.add(imageParams);
                        bean.setImageParams(imageParamsList);
                        bean.setItemViewType(2);
                    } else {
                        List<PostListBaseBean.ImageParams> imageParamsList = new ArrayList<>();
                        for (int i = 0; i < Math.min(imgArrayLength, 9); i++) {
                            JSONObject imgObject = imgArray.optJSONObject(i);
                            imageParamsList.add(new PostListBaseBean.ImageParams(imgObject.optString("url")));
                        }
                        bean.setImageParams(imageParamsList);
                        bean.setImageMore(Math.max(imgArrayLength - 9, 0));
                        bean.setItemViewType(imgArrayLength == 3 ? 3 : 4);
                    }
                } else {
                    bean.setItemViewType(1);
                }
            }
            bean.setOriginStyle(origin);
            // The card type comes from the same "type" field that decided the image layout.
            bean.setPostCard(jsonObject.optInt("type"));
        }
        return bean;
    }

    /**
     * Opens this app's details page in the first store app found installed. Keys are tried in
     * marketKeyList order, and within a key its package names in list order, so a device with two
     * candidates gets the earlier one.
     */
    public static void openAppMarket(Context context) {
        Map<String, List<String>> marketPackageMap = new HashMap<>();
        marketPackageMap.put("yyb", Collections.singletonList("com.tencent.android.qqdownloader"));
        marketPackageMap.put("huawei", Collections.singletonList("com.huawei.appmarket"));
        marketPackageMap.put("oppo", Arrays.asList("com.oppo.market", "com.heytap.market"));
        marketPackageMap.put("vivo", Collections.singletonList("com.bbk.appstore"));
        marketPackageMap.put("mi", Collections.singletonList("com.xiaomi.market"));
        marketPackageMap.put("honor", Collections.singletonList("com.huawei.appmarket"));
        List<String> marketKeyList = new ArrayList<>(Arrays.asList("huawei", "oppo", "vivo", "mi", "honor", "yyb"));
        PackageManager packageManager = context.getPackageManager();
        String marketPackage = null;
        List<String> installedPackageList = new ArrayList<>();
        // Flag 0 asks for basic package info; only the package names are used, to match against
        // the store lists.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            installedPackageList.add(packageInfo.packageName);
        }
        // pick the first installed store in preference order
        for (String marketKey : marketKeyList) {
            if (marketPackageMap.containsKey(marketKey)) {
                List<String> pkgNames = marketPackageMap.get(marketKey);
                if (pkgNames != null) {
                    for (String pkgName : pkgNames) {
                        if (installedPackageList.contains(pkgName)) {
                            marketPackage = pkgName;
                            break;
                        }
                    }
                }
                // Stops at the first key with a match, so later keys are not checked once a store
                // is found.
                if (marketPackage != null) {
                    break;
                }
            }
        }
        try {
            if (marketPackage != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The details link uses this app's own package name, and setPackage limits the
                // view intent to the chosen store.
                intent.setData(Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName()));
                intent.setPackage(marketPackage);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
            } else {
                ToastUtils.shortMessage(context, "您还没有安装应用市场", false);
            }
        } catch (Exception e) {
            ToastUtils.shortMessage(context, "您还没有安装应用市场", false);
        }
    }

    /**
     * Starts cls with no extras.
     */
    public static void openActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    public static void openChat(Context context, int chatType, String chatId, String chatName, String avatarMine, String avatarOther, int remind, String drafts, String msgId) {
        // A SingleEvent(0) is posted on the default EventBus before the chat intent is built.
        EventBus.getDefault().post(new SingleEvent(0));
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chatType", chatType);
        intent.putExtra("chatId", chatId);
        // Optional extras are put only when non-empty (remind only when positive), so the chat
        // screen sees them as absent rather than empty.
        if (!TextUtils.isEmpty(chatName)) {
            intent.putExtra("chatName", chatName);
        }
        if (!TextUtils.isEmpty(avatarMine)) {
            intent.putExtra("avatar_mine", avatarMine);
        }
        if (!TextUtils.isEmpty(avatarOther)) {
            intent.putExtra("avatar_other", avatarOther);
        }
        if (remind > 0) {
            intent.putExtra("remind", remind);
        }
        if (!TextUtils.isEmpty(drafts)) {
            intent.putExtra("drafts", drafts);
        }
        if (!TextUtils.isEmpty(msgId)) {
            intent.putExtra("msgId", msgId);
        }
        context.startActivity(intent);
    }

    /**
     * Uses the same "sidelineId" and "isHelpUser" extras as the release and detail screens, and
     * never asks for a result.
     */
    public static void openSidelineComment(Context context, boolean isHelp, int id) {
        Intent intent = new Intent(context, CircleSidelineCommentActivity.class);
        intent.putExtra("sidelineId", id);
        intent.putExtra("isHelpUser", isHelp);
        context.startActivity(intent);
    }

    public static void openSidelineCommentRelease(Context context, ActivityResultLauncher<Intent> mActivityResultLauncher, boolean isHelp, int id) {
        Intent intent = new Intent(context, CircleSidelineCommentReleaseActivity.class);
        intent.putExtra("sidelineId", id);
        intent.putExtra("isHelpUser", isHelp);
        // A null launcher starts the screen with no result expected; otherwise the result comes
        // back through the launcher's callback.
        if (mActivityResultLauncher == null) {
            context.startActivity(intent);
        } else {
            mActivityResultLauncher.launch(intent);
        }
    }

    public static void openSidelineTaskInfo(Context context, boolean isHelp, int id) {
        // isHelp picks the help-task detail screen or the sideline-task detail screen; both get
        // the same extras.
        Intent intent = new Intent(context, isHelp ? CircleHelpTaskInfoActivity.class : CircleSidelineTaskInfoActivity.class);
        intent.putExtra("sidelineId", id);
        intent.putExtra("isHelpUser", isHelp);
        context.startActivity(intent);
    }

    /**
     * Only the sideline id is passed, under the same "sidelineId" key as the other sideline
     * screens.
     */
    public static void openSidelineRefund(Context context, int id) {
        Intent intent = new Intent(context, CircleSidelineRefundActivity.class);
        intent.putExtra("sidelineId", id);
        context.startActivity(intent);
    }

    /**
     * orderStatus is passed unchanged under "orderStatus", alongside the help flag.
     */
    public static void openSidelineTask(Context context, boolean isHelp, int orderStatus) {
        Intent intent = new Intent(context, CircleSidelineTaskActivity.class);
        intent.putExtra("orderStatus", orderStatus);
        intent.putExtra("isHelpUser", isHelp);
        context.startActivity(intent);
    }

    /**
     * toUserImId is put as given, even when null or empty.
     */
    public static void openGroupNoticeEdit(Context context, String toUserImId) {
        Intent intent = new Intent(context, GroupNoticeEditActivity.class);
        intent.putExtra("toUserImId", toUserImId);
        context.startActivity(intent);
    }

    public static void openHomePage(Context context, ActivityResultLauncher<Intent> mActivityResultLauncher, String id) {
        Intent intent = new Intent(context, HomePageActivity.class);
        intent.putExtra("userId", id);
        // Same null-launcher rule as openSidelineCommentRelease.
        if (mActivityResultLauncher == null) {
            context.startActivity(intent);
        } else {
            mActivityResultLauncher.launch(intent);
        }
    }

    /**
     * Opens the same home page screen as openHomePage, adds the isScanCode flag, and never asks
     * for a result.
     */
    public static void openHomePageByScan(Context context, String userId, boolean isScanCode) {
        Intent intent = new Intent(context, HomePageActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("isScanCode", isScanCode);
        context.startActivity(intent);
    }

    /**
     * openid is put even when null or empty, unlike the non-empty check in onLoginSuccess.
     */
    public static void openLoginCode(Context context, String phone, String openid) {
        Intent intent = new Intent(context, LoginCodeActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("openid", openid);
        context.startActivity(intent);
    }

    /**
     * isOrderInfo, id and amount are all passed unchanged under keys matching their names.
     */
    public static void openPointsOrderConfirm(Context context, boolean isOrderInfo, int id, int amount) {
        Intent intent = new Intent(context, PointsOrderConfirmActivity.class);
        intent.putExtra("isOrderInfo", isOrderInfo);
        intent.putExtra("id", id);
        intent.putExtra("amount", amount);
        context.startActivity(intent);
    }

    /**
     * keyword is put as given, with no empty check.
     */
    public static void openPostHotspot(Context context, String keyword) {
        Intent intent = new Intent(context, PostHotspotActivity.class);
        intent.putExtra("keyword", keyword);
        context.startActivity(intent);
    }

    /**
     * Only cacheImId is optional; postId, the type under "postType", and isCircle are always sent.
     * The launcher rule matches openHomePage.
     */
    public static void openPostInfo(Context context, ActivityResultLauncher<Intent> mActivityResultLauncher, String postId, int type, String cacheImId, boolean isCircle) {
        Intent intent = new Intent(context, PostInfoActivity.class);
        intent.putExtra("postId", postId);
        intent.putExtra("postType", type);
        intent.putExtra("isCircle", isCircle);
        if (!TextUtils.isEmpty(cacheImId)) {
            intent.putExtra("cacheImId", cacheImId);
        }
        if (mActivityResultLauncher == null) {
            context.startActivity(intent);
        } else {
            mActivityResultLauncher.launch(intent);
        }
    }

    /**
     * Extra keys differ from the parameter names: imId is sent as "userId" and url as "httpsJson".
     * Only id and type are always sent; the rest only when non-empty.
     */
    public static void openReport(Context context, String id, String imId, String content, String url, int type) {
        Intent intent = new Intent(context, ReportEnterActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        if (!TextUtils.isEmpty(imId)) {
            intent.putExtra("userId", imId);
        }
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("httpsJson", url);
        }
        context.startActivity(intent);
    }

    /**
     * userLevel is passed as-is under "userLevel".
     */
    public static void openSignIn(Context context, int userLevel) {
        Intent intent = new Intent(context, SignInActivity.class);
        intent.putExtra("userLevel", userLevel);
        context.startActivity(intent);
    }

    /**
     * The parameters come in the order lockTime then type, so call sites must pass them in that
     * order; the order the extras are put does not matter.
     */
    public static void openTeenagerPasswordCheck(Context context, int lockTime, int type) {
        Intent intent = new Intent(context, TeenagerPasswordCheckActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("lockTime", lockTime);
        context.startActivity(intent);
    }

    /**
     * Teenager-mode counterpart of openPostInfo: only postId and postType, with no launcher and no
     * circle flag.
     */
    public static void openTeenagerPostInfo(Context context, String postId, int postType) {
        Intent intent = new Intent(context, TeenagerPostInfoActivity.class);
        intent.putExtra("postId", postId);
        intent.putExtra("postType", postType);
        context.startActivity(intent);
    }

    /**
     * Both ints are passed unchanged under "type" and "id".
     */
    public static void openWebGeneric(Context context, int type, int id) {
        Intent intent = new Intent(context, WebGenericActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

}
