/*
 * Shows one join request for a circle to its manager and lets the manager approve or reject it.
 * onCreate reads the circle id, user id and request id from the launching intent, binds views and
 * calls loadApplyInfo. loadApplyInfo posts those ids to the details endpoint, copies the response
 * into the activity's fields and then sends message 0. handleMessage then fills the header, the
 * origin label and either the text summary or an image layout, and shows the approve and reject
 * buttons only for status 2. Approving goes through agreeApply, which on success posts a
 * CircleApplyEvent and sends message 1 to toast and close the screen. Rejecting opens
 * CircleManageApplyDisagreeActivity and hides the buttons when that screen reports a rejection.
 */
package com.eldenor.semiknow.core.circle.manage.apply;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.image.ImageBrowseActivity;
import com.eldenor.semiknow.event.CircleApplyEvent;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.utils.WeakRefHandler;
import com.eldenor.semiknow.view.TopBar;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the profile row, both buttons and the top bar arrow all
 * report to the single onClick below. It also overrides handleMessage, where loaded data and the
 * approval result become view updates.
 */
public class CircleManageApplyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to RequestHelper.post for request logging and also used for the JSONException logs in
     * both callbacks.
     */
    private final static String LOG_TAG = "CXC_CircleManageApplyInfo";

    /**
     * circleId and applyId come from the intent and default to 0 when missing. Both requests send
     * them unchanged as communityId and applyId, and they are also forwarded to the reject screen.
     */
    public int circleId;
    /**
     * Starts as the intent's userId and is overwritten by the userId in the details response. The
     * profile click, the reject screen and the AGREE event use whichever value is current.
     */
    public String userId;
    public int applyId;

    public String avatarUrl, username, rid, summary;
    public int sex;
    /**
     * Status 2 is the only value that shows the approve and reject buttons. applyType selects the
     * origin label and layout in handleMessage: 2, 4, pictureType, or any other value.
     */
    public int status;
    public int applyType;
    /**
     * Type code for requests backed by uploaded pictures. loadApplyInfo clears the summary and
     * collects pictures only for this value. handleMessage uses it as a switch case, which works
     * because a final field with a constant initializer is a compile-time constant.
     */
    public final int pictureType = 5;

    /**
     * Filled by loadApplyInfo in the order the server lists the pictures. That order becomes the
     * position passed to the image browser when a tile is tapped.
     */
    public final ArrayList<String> pictures = new ArrayList<>();

    public ConstraintLayout userItemLayout;
    public AppCompatImageView headImageView;
    public AppCompatTextView nameTextView, serialTextView;
    public View sexIconView;

    public AppCompatTextView originTextView;
    public LinearLayout contentContainer, imageContainer;
    public AppCompatTextView contentTextView;

    public LinearLayout buttonItem;
    public AppCompatTextView disagreeButton, agreeButton;

    /**
     * Registered in initViews during onCreate, because the Activity Result API requires
     * registration before the activity is started.
     */
    public ActivityResultLauncher<Intent> disagreeLauncher;

    public CircleManageApplyInfoActivity() {
    }

    /**
     * These static accessors read or write a field of the given activity, and each setter returns
     * the value it just stored. getWeakRefHandler and getMessageHandler both return the same
     * handler field.
     */
    public static int getApplyType(CircleManageApplyInfoActivity context) {
        return context.applyType;
    }
    public static int setApplyType(CircleManageApplyInfoActivity context, int applyType) {
        context.applyType = applyType;
        return context.applyType;
    }

    public static ArrayList<String> getPictures(CircleManageApplyInfoActivity context) {
        return context.pictures;
    }

    public static WeakRefHandler getWeakRefHandler(CircleManageApplyInfoActivity context) {
        return context.handler;
    }

    private void initViews() {
        userItemLayout = findViewById(R.id.userItem_info_apply_manage_circle);
        headImageView = findViewById(R.id.head_info_apply_manage_circle);
        nameTextView = findViewById(R.id.name_info_apply_manage_circle);
        sexIconView = findViewById(R.id.sexIcon_info_apply_manage_circle);
        serialTextView = findViewById(R.id.serial_info_apply_manage_circle);

        contentContainer = findViewById(R.id.contentContainer_info_apply_manage_circle);
        imageContainer = findViewById(R.id.imageContainer_info_apply_manage_circle);
        contentTextView = findViewById(R.id.content_info_apply_manage_circle);
        originTextView = findViewById(R.id.origin_info_apply_manage_circle);

        buttonItem = findViewById(R.id.buttonItem_info_apply_manage_circle);
        disagreeButton = findViewById(R.id.disagree_info_apply_manage_circle);
        agreeButton = findViewById(R.id.agree_info_apply_manage_circle);

        // Result code 1 is Activity.RESULT_FIRST_USER. Only that code together with isDisagree
        // true hides the buttons, so backing out of the reject screen, which yields
        // RESULT_CANCELED, leaves them visible.
        disagreeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == 1) {
                Intent data = result.getData();
                if (data != null) {
                    boolean isDisagree = data.getBooleanExtra("isDisagree", false);
                    if (isDisagree) {
                        buttonItem.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public static String getUserId(CircleManageApplyInfoActivity context) {
        return context.userId;
    }
    public static String setUserId(CircleManageApplyInfoActivity context, String userId) {
        context.userId = userId;
        return context.userId;
    }

    public static int getApplyId(CircleManageApplyInfoActivity context) {
        return context.applyId;
    }

    public static String setAvatarUrl(CircleManageApplyInfoActivity context, String avatarUrl) {
        context.avatarUrl = avatarUrl;
        return context.avatarUrl;
    }

    public static WeakRefHandler getMessageHandler(CircleManageApplyInfoActivity context) {
        return context.handler;
    }

    public static String setUsername(CircleManageApplyInfoActivity context, String username) {
        context.username = username;
        return context.username;
    }

    public static int setSex(CircleManageApplyInfoActivity context, int sex) {
        context.sex = sex;
        return context.sex;
    }

    public static String setRid(CircleManageApplyInfoActivity context, String rid) {
        context.rid = rid;
        return context.rid;
    }

    public static String setSummary(CircleManageApplyInfoActivity context, String summary) {
        context.summary = summary;
        return context.summary;
    }

    public static int setStatus(CircleManageApplyInfoActivity context, int status) {
        context.status = status;
        return context.status;
    }

    /**
     * 同意进组申请
     */
    public final void agreeApply() {
        // The loading spinner is shown here and is dismissed in the callback's onFinish below.
        LoadingManager.show(this, null);

        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> formMap = new HashMap<>();
        formMap.put("communityId", circleId);
        formMap.put("applyId", applyId);
        RequestHelper.post(this, callbackHolder, formMap, ServerUrls.managerAgreeJoinApplyUrl, LOG_TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    // Only code 200 counts as approved. Any other code shows the server's message
                    // and leaves the buttons in place, so the manager can try again.
                    if (code == 200) {
                        // Subscribers receive AGREE together with the applicant's userId and the
                        // applyId of this request.
                        CircleApplyEvent circleApplyEvent = new CircleApplyEvent(CircleApplyEvent.AGREE, getUserId(CircleManageApplyInfoActivity.this), getApplyId(CircleManageApplyInfoActivity.this));
                        EventBus.getDefault().post(circleApplyEvent);

                        // Message 1 is handled in handleMessage by a toast and finish(), so the
                        // screen closes only after the event has been posted.
                        getMessageHandler(CircleManageApplyInfoActivity.this).sendEmptyMessage(1);
                    } else {
                        ToastUtils.shortMessage(CircleManageApplyInfoActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, and no toast is shown to the user.
                    LogUtils.e(LOG_TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * 获取申请详细
     */
    public final void loadApplyInfo() {
        LoadingManager.show(this, null);

        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> formMap = new HashMap<>();
        formMap.put("communityId", circleId);
        formMap.put("applyId", applyId);
        RequestHelper.post(this, callbackHolder, formMap, ServerUrls.managerJoinApplyDetailsUrl, LOG_TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // On a non-200 code or a missing content object, no message is sent. The views
                    // then keep their layout defaults and no click listeners are ever attached.
                    if (code == 200) {
                        JSONObject contentJson = jsonObject.optJSONObject("content");
                        if (contentJson != null) {
                            // optString and optInt return an empty string or 0 for absent keys
                            // instead of throwing, so a partial response still fills every field.
                            setUserId(CircleManageApplyInfoActivity.this, contentJson.optString("userId"));
                            setAvatarUrl(CircleManageApplyInfoActivity.this, contentJson.optString("avatar"));
                            setUsername(CircleManageApplyInfoActivity.this, contentJson.optString("username"));
                            setSex(CircleManageApplyInfoActivity.this, contentJson.optInt("sex"));
                            setRid(CircleManageApplyInfoActivity.this, contentJson.optString("rid"));
                            setSummary(CircleManageApplyInfoActivity.this, contentJson.optString("summary"));
                            setStatus(CircleManageApplyInfoActivity.this, contentJson.optInt("status"));
                            setApplyType(CircleManageApplyInfoActivity.this, contentJson.optInt("type"));
                            // For picture requests the summary is blanked so that only the images
                            // show, and showImages then picks the background meant for an empty
                            // summary.
                            if (getApplyType(CircleManageApplyInfoActivity.this) == pictureType) {
                                setSummary(CircleManageApplyInfoActivity.this, "");
                                JSONArray imagesArray = contentJson.optJSONArray("pictures");
                                if (imagesArray != null && imagesArray.length() > 0) {
                                    for (int i = 0; i < imagesArray.length(); i++) {
                                        // The list is appended to, not replaced, so each load adds
                                        // its URLs after any already present.
                                        getPictures(CircleManageApplyInfoActivity.this).add(imagesArray.optString(i));
                                    }
                                }
                            }

                            // Sent only after every field has been set, so the view binding under
                            // message 0 in handleMessage sees a complete request.
                            getWeakRefHandler(CircleManageApplyInfoActivity.this).sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(LOG_TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    // One large image on the left, two small ones stacked on the right
    public final void showThreeImages(final ArrayList<String> pictureList) {
        int spaceInt = 6;
        int spaceSizeInt = BaseUtils.dip2px(this, spaceInt);
        // The tile sizes depend on the measured width. The retry below re-runs this method, and no
        // image views are added until a nonzero width is seen.
        int imagesWidth = imageContainer.getWidth();
        if (imagesWidth == 0) {
            // If the width is 0, get the width again after waiting
            imageContainer.post(() -> showThreeImages(pictureList));
        } else {
            // The large tile is two small tiles plus one gap, so its bottom lines up with the
            // lower small tile. Example: width 1000px and a 6dp gap of 18px at density 3 give
            // small = (1000 - 36) / 3 = 321 and large = 18 + 321 * 2 = 660, which is 321 + 18 +
            // 321.
            int avatarSizeInt = (imagesWidth - spaceSizeInt * 2) / 3;
            int largeSize = spaceSizeInt + avatarSizeInt * 2;

            // A FrameLayout lets the tiles be placed by margins: the large tile sits at the
            // top-left and the small ones are offset from it.
            FrameLayout frameLayout = new FrameLayout(this);
            imageContainer.addView(frameLayout);

            int index = 0;
            AppCompatImageView imageView = new AppCompatImageView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(largeSize, largeSize);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each tile opens ImageBrowseActivity on the full list, with position set to that
            // tile's index so browsing starts at the tapped image.
            imageView.setOnClickListener(view -> {
                Intent intent = new Intent(CircleManageApplyInfoActivity.this, ImageBrowseActivity.class);
                intent.putStringArrayListExtra("imagePath", pictureList);
                intent.putExtra("position", 0);
                intent.putExtra("watermark", "");
                intent.putExtra("isWatermark", true);
                startActivity(intent);
            });
            frameLayout.addView(imageView, params);

            // Glide is given the application context, so these loads are not tied to this
            // activity's lifecycle.
            Glide.with(getApplicationContext())
                    .load(pictureList.get(index))
                    .into(imageView);

            // Second tile: leftMargin = gap + large places it to the right of the large tile. With
            // the numbers above, 18 + 660 = 678, and 678 + 321 = 999 fits within the 1000px width.
            index = 1;
            imageView = new AppCompatImageView(this);
            params = new FrameLayout.LayoutParams(avatarSizeInt, avatarSizeInt);
            params.leftMargin = spaceSizeInt + largeSize;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(view -> {
                Intent intent = new Intent(CircleManageApplyInfoActivity.this, ImageBrowseActivity.class);
                intent.putStringArrayListExtra("imagePath", pictureList);
                intent.putExtra("position", 1);
                intent.putExtra("watermark", "");
                intent.putExtra("isWatermark", true);
                startActivity(intent);
            });
            frameLayout.addView(imageView, params);
            Glide.with(getApplicationContext())
                    .load(pictureList.get(index))
                    .into(imageView);

            // Third tile sits below the second: topMargin = gap + small = 18 + 321 = 339. Its
            // bottom edge at 339 + 321 = 660 then meets the bottom of the large tile.
            index = 2;
            imageView = new AppCompatImageView(this);
            params = new FrameLayout.LayoutParams(avatarSizeInt, avatarSizeInt);
            params.leftMargin = spaceSizeInt + largeSize;
            params.topMargin = spaceSizeInt + avatarSizeInt;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(view -> {
                Intent intent = new Intent(CircleManageApplyInfoActivity.this, ImageBrowseActivity.class);
                intent.putStringArrayListExtra("imagePath", pictureList);
                intent.putExtra("position", 2);
                intent.putExtra("watermark", "");
                intent.putExtra("isWatermark", true);
                startActivity(intent);
            });
            frameLayout.addView(imageView, params);
            Glide.with(getApplicationContext())
                    .load(pictureList.get(index))
                    .into(imageView);
        }
    }

    public final void showImages(final ArrayList<String> pictureList) {
        // A null or empty summary selects info3, otherwise info2. After loadApplyInfo clears the
        // summary for picture requests, this path reaches info3.
        if (TextUtils.isEmpty(summary)) {
            contentContainer.setBackgroundResource(R.drawable.shape_circle_manage_apply_info3);
        } else {
            contentContainer.setBackgroundResource(R.drawable.shape_circle_manage_apply_info2);
        }

        // removeAllViews clears tiles left by an earlier call, so a repeated call does not stack a
        // second layout on top of the first.
        imageContainer.setVisibility(pictureList.isEmpty() ? View.GONE : View.VISIBLE);
        imageContainer.removeAllViews();
        // Exactly three images get the one-large-two-small layout. Every other count, including
        // zero, goes to the grid, which adds nothing for an empty list.
        if (pictureList.size() == 3) {
            showThreeImages(pictureList);
        } else {
            showImageGrid(pictureList);
        }
    }

    public final void showImageGrid(final ArrayList<String> pictureList) {
        int imagesSize = pictureList.size();
        int spaceInt = 6;
        int spaceSizeInt = BaseUtils.dip2px(this, spaceInt);
        // Counts 1, 2 and 4 use two columns, so four images form a 2x2 block. Five or more use
        // three columns, and a count of 3 never reaches here from showImages.
        int numberOfImagesPerRow = (imagesSize == 1 || imagesSize == 2 || imagesSize == 4) ? 2 : 3;

        int imagesWidth = imageContainer.getWidth();
        // The size check lets an empty list fall through to the loop, which then does nothing,
        // instead of waiting for a width.
        if (imagesWidth == 0 && imagesSize > 0) {
            // If the width is 0, get the width again after waiting
            imageContainer.post(() -> showImageGrid(pictureList));
        } else {
            // Tile side is the width minus the gaps between columns, split evenly. For example,
            // 1000px with an 18px gap gives (1000 - 18) / 2 = 491 for two columns and (1000 - 36)
            // / 3 = 321 for three, with integer division dropping the remainder.
            int avatarSizeInt = (imagesWidth - spaceSizeInt * (numberOfImagesPerRow - 1)) / numberOfImagesPerRow;

            LinearLayout linearLayout = null;
            for (int i=0; i<imagesSize; i++) {
                // Copied into an effectively final local so the click lambda can capture this
                // iteration's index.
                int finalI = i;
                // remainder is the column, and 0 starts a new horizontal row. For example, five
                // images with three columns give rows [0, 1, 2] and [3, 4].
                int remainder = i % numberOfImagesPerRow;
                if (remainder == 0) {
                    linearLayout = new LinearLayout(this);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // Top padding on every row after the first makes the vertical gap match the
                    // horizontal one.
                    if (i != 0) {
                        linearLayout.setPadding(0, spaceSizeInt, 0, 0);
                    }
                    imageContainer.addView(linearLayout);
                }

                AppCompatImageView imageView = new AppCompatImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSizeInt, avatarSizeInt);
                // Every tile except the last column gets a right margin, so a full row is n tiles
                // plus n - 1 gaps. A short last row keeps its margins, as image 4 does in the
                // five-image example.
                if (remainder != numberOfImagesPerRow-1) {
                    params.rightMargin = spaceSizeInt;
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(view -> {
                    Intent intent = new Intent(CircleManageApplyInfoActivity.this, ImageBrowseActivity.class);
                    intent.putStringArrayListExtra("imagePath", pictureList);
                    intent.putExtra("position", finalI);
                    intent.putExtra("watermark", "");
                    intent.putExtra("isWatermark", true);
                    startActivity(intent);
                });
                linearLayout.addView(imageView, params);

                Glide.with(getApplicationContext())
                        .load(pictureList.get(finalI))
                        .into(imageView);
            }
        }
    }

    /**
     * The top bar's back arrow reports its clicks to this activity's onClick. The top bar and the
     * edge-to-edge view id are passed to the BaseActivity inset helper.
     */
    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_info_apply_manage_circle);
        topBar.setLeftArrowListener(this);

        applyInsetsToTopBarAssist(R.id.edgeToEdge_info_apply_manage_circle, topBar, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 binds the loaded request to the views, and message 1 follows a successful
        // approval.
        switch (msg.what) {
            case 0:
                // Nickname
                if (!TextUtils.isEmpty(username)) {
                    nameTextView.setText(username);
                }

                // Gender
                if (sex == 1) {
                    sexIconView.setBackgroundResource(R.drawable.png_page_mine_icon_boy);
                } else {
                    sexIconView.setBackgroundResource(R.drawable.png_page_mine_icon_girl);
                }

                // ID
                if (!TextUtils.isEmpty(rid)) {
                    serialTextView.setText(String.format("ID %s", rid));
                }

                // Avatar
                if (!TextUtils.isEmpty(avatarUrl)) {
                    // Glide falls back to the generic head drawable on a load error. With an empty
                    // URL, the view keeps the image set in its layout.
                    Glide.with(getApplicationContext())
                            .load(avatarUrl)
                            .error(R.drawable.png_generic_head_defalts)
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headImageView);
                }

                // Introduction and images
                if (!TextUtils.isEmpty(summary)) {
                    // An empty summary leaves the content text as it is in the layout. For picture
                    // requests the summary is empty here because loadApplyInfo clears it.
                    contentTextView.setText(summary);
                }

                // Types 2 and 4 and any unknown value use the info1 background and hide the image
                // area. pictureType hands both the background and the image area to showImages.
                switch (applyType) {
                    case 2:
                        originTextView.setText("填写学生信息");
                        contentContainer.setBackgroundResource(R.drawable.shape_circle_manage_apply_info1);
                        imageContainer.setVisibility(View.GONE);
                        break;
                    case 4:
                        originTextView.setText("人工审核");
                        contentContainer.setBackgroundResource(R.drawable.shape_circle_manage_apply_info1);
                        imageContainer.setVisibility(View.GONE);
                        break;
                    case pictureType:
                        originTextView.setText("上传证件");
                        showImages(pictures);
                        break;
                    default:
                        originTextView.setText("未知");
                        contentContainer.setBackgroundResource(R.drawable.shape_circle_manage_apply_info1);
                        imageContainer.setVisibility(View.GONE);
                        break;
                }

                // Operation buttons
                if (status == 2) {
                    buttonItem.setVisibility(View.VISIBLE);
                } else {
                    buttonItem.setVisibility(View.GONE);
                }

                // Button listeners
                userItemLayout.setOnClickListener(this);
                disagreeButton.setOnClickListener(this);
                agreeButton.setOnClickListener(this);
                break;
            case 1:
                ToastUtils.shortMessage(CircleManageApplyInfoActivity.this, "已同意", true);

                finish();
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.userItem_info_apply_manage_circle) {
            // Opens the applicant's home page using the userId taken from the details response.
            NavUtils.openHomePage(this, null, userId);
        } else if (viewID == R.id.disagree_info_apply_manage_circle) {
            // Disagreed about joining the group
            Intent intent = new Intent(this, CircleManageApplyDisagreeActivity.class);
            // The reject screen receives the same three ids, and its result is handled by
            // disagreeLauncher, set up in initViews.
            intent.putExtra("circleId", circleId);
            intent.putExtra("userId", userId);
            intent.putExtra("applyId", applyId);
            disagreeLauncher.launch(intent);
        } else if (viewID == R.id.agree_info_apply_manage_circle) {
            // Agreed to join the group
            agreeApply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage_apply_info);

        // Runs after setContentView because it looks up views from that layout.
        edgeToEdge();

        // Missing int extras default to 0 and a missing userId to null. loadApplyInfo sends these
        // ids exactly as they are.
        circleId = getIntent().getIntExtra("circleId", 0);
        userId = getIntent().getStringExtra("userId");
        applyId = getIntent().getIntExtra("applyId", 0);

        // Runs before loadApplyInfo, so the view fields and the launcher exist before any response
        // reaches handleMessage.
        initViews();

        loadApplyInfo();     // Get details of the application
    }
}
