/*
 * Shows a single post in teenager mode. onCreate reads the post id and type from the Intent,
 * initViews inflates the content layout for that type, and requestPostInfo posts the id to the
 * server. The success callback parses the user, community and post JSON into fields and sends
 * message 0 on handler; handleMessage then fills the views from those fields, so the fields must
 * be fully written before that message is sent. Type 0 shows rich text plus either a video or an
 * image carousel, and type 2 shows a list of column blocks. Lifecycle and back-press handling
 * forward to videoPlayerHelper and textSelectHelper whenever they were created.
 */
package com.eldenor.semiknow.core.mine.setting.teenager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.ColumnBean;
import com.eldenor.semiknow.core.image.ImageBrowseActivity;
import com.eldenor.semiknow.core.loss.LossActivity;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.eldenor.semiknow.utils.RichTeenagerUtils;
import com.eldenor.semiknow.utils.SelectableTextHelper;
import com.eldenor.semiknow.utils.TimeFormatUtils;
import com.eldenor.semiknow.view.ImageCycleView;
import com.lxj.xpopup.core.CenterPopupView;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import app.adapter.RichPostAdapter;
import app.endpoints.ServerUrls;
import androidx.core.content.ContextCompat;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.lxj.xpopup.XPopup;
import app.media.player.VideoPlayerHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 青少年模式帖子详情
 */
public class TeenagerPostInfoActivity extends BaseActivity implements View.OnClickListener, RichPostAdapter.OnRichItemClickListener {

    //Log TAG
    private final String TAG = "CXC_TeenagerPostInfo";

    //标题栏
    private View lineTop;
    private AppCompatImageView headImage;
    private AppCompatTextView nameText, timeText;

    //帖子内容基布局
    private AppCompatTextView contentText;
    private ViewStub imageStub, videoStub;

    //帖子内容子布局
    private LinearLayout circleItem;
    private AppCompatTextView tagText, warnText, circleText, browseText;
    private AppCompatImageView circleIcon;
    private View lineBottom;

    /**
     * Created only for postType 2. It wraps the columns list itself, so handleMessage appends to
     * columns and then calls refresh instead of handing the adapter new data.
     */
    private RichPostAdapter columnAdapter;

    //获取时间
    private Calendar timeCalendar, nowCalendar;

    /**
     * Starts as the Intent extra and is sent as the request id. It is then overwritten with the id
     * returned in the post JSON.
     */
    private String postId;

    private String postTitle;

    /**
     * Chooses the layout in initViews and the fill path in handleMessage. 0 is the base layout and
     * 2 is the column layout, and a missing extra defaults to 0.
     */
    private int postType;

    /**
     * Taken from the post's "remark" field. Type 0 renders it as rich text, while type 2 parses it
     * as a JSON array of column blocks.
     */
    private String content;

    private final List<ColumnBean> columns = new ArrayList<>();

    private String userName;

    private String avatar;

    private String userCity;

    private String communityName;

    private String communityAvatar;

    private String videoCover;

    private String videoUrl;

    private String releaseTime;

    /**
     * Read only from the first entry of imgUrls, with a default of 0. It sizes the image carousel
     * and is also passed to the video player.
     */
    private double aspectRatio;

    //图片
    private final ArrayList<String> imageUrls = new ArrayList<>();

    private int pageview;

    private String watermark;

    /**
     * A value of 1 makes warnText visible, and any other value hides it.
     */
    private int status;

    /**
     * When non-empty, it is shown in a popup after the post is rendered.
     */
    private String sensitiveWarning;

    //话题
    private final List<String> tags = new ArrayList<>();

    //@用户列表
    private final Map<String, String> atUsers = new HashMap<>();

    /**
     * Chooses between the video stub and the image stub for type 0 posts. It defaults to false
     * when the key is absent.
     */
    private boolean isVideo;

    //视频播放控制
    private VideoPlayerHelper videoPlayerHelper;

    //文本选择处理
    private SelectableTextHelper textSelectHelper;

    /**
     * Passes the root id and the spacer view to applyInsetsWithAssist. It must run after
     * setContentView so both views can be found.
     */
    public void edgeToEdge() {
        final Space space_info_post = findViewById(R.id.space_info_post_teenager);
        applyInsetsWithAssist(R.id.edgeToEdge_info_post_teenager, space_info_post, false);
    }

    /**
     * postType must be read before initViews because it decides which stub gets inflated. The
     * request is sent last, after every view reference exists for handleMessage to use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teenager_post_info);

        edgeToEdge();

        Intent intent = getIntent();
        postId = intent.getStringExtra("postId");
        postType = intent.getIntExtra("postType", 0);

        initViews();

        requestPostInfo();
    }

    private void initViews() {
        AppCompatImageView back_info_post = findViewById(R.id.back_info_post_teenager);
        lineTop = findViewById(R.id.lineTop_info_post_teenager);
        headImage = findViewById(R.id.head_info_post_teenager);
        nameText = findViewById(R.id.name_info_post_teenager);
        timeText = findViewById(R.id.time_info_post_teenager);

        // Only types 0 and 2 inflate a content layout. For any other value, the content, tag,
        // warning and circle views stay null.
        switch (postType) {
            case 0:
                // ViewStub.inflate replaces the stub in the hierarchy and can run only once, so
                // each stub is inflated at most once per activity.
                View baseContainer = ((ViewStub) findViewById(R.id.baseViewStub_info_post_teenager)).inflate();
                if (baseContainer != null) {
                    imageStub = baseContainer.findViewById(R.id.imageViewStub_info_post_teenager_view);
                    videoStub = baseContainer.findViewById(R.id.videoViewStub_info_post_teenager_view);

                    tagText = baseContainer.findViewById(R.id.tagContent_info_post_teenager_view);
                    warnText = baseContainer.findViewById(R.id.warn_info_post_teenager_view);
                    circleItem = baseContainer.findViewById(R.id.circleItem_info_post_teenager_view);
                    circleIcon = baseContainer.findViewById(R.id.circleIcon_info_post_teenager_view);
                    circleText = baseContainer.findViewById(R.id.circleContent_info_post_teenager_view);
                    browseText = baseContainer.findViewById(R.id.browseContent_info_post_teenager_view);
                    lineBottom = baseContainer.findViewById(R.id.lineBottom_info_post_teenager_view);

                    contentText = baseContainer.findViewById(R.id.content_info_post_teenager_view);
                    contentText.setOnClickListener(this);

                    // The text selection helper exists only for type 0. This is why the back
                    // callback and onDestroy check it for null.
                    textSelectHelper = new SelectableTextHelper.Builder(contentText)
                            .setSelectedColor(ContextCompat.getColor(this, R.color.cursor_selected_blue))
                            .setCursorHandleColor(ContextCompat.getColor(this, R.color.cursor_handle_color))
                            .setCursorHandleSizeInDp(20)
                            .build();

                    textSelectHelper.setOnSelectListener(null);
                }
                break;

            case 2:
                View specialContainer = ((ViewStub) findViewById(R.id.specialViewStub_info_post_teenager)).inflate();

                if (specialContainer != null) {
                    tagText = specialContainer.findViewById(R.id.tagContent_info_post_teenager_view);
                    warnText = specialContainer.findViewById(R.id.warn_info_post_teenager_view);
                    circleItem = specialContainer.findViewById(R.id.circleItem_info_post_teenager_view);
                    circleIcon = specialContainer.findViewById(R.id.circleIcon_info_post_teenager_view);
                    circleText = specialContainer.findViewById(R.id.circleContent_info_post_teenager_view);
                    browseText = specialContainer.findViewById(R.id.browseContent_info_post_teenager_view);
                    lineBottom = specialContainer.findViewById(R.id.lineBottom_info_post_teenager_view);

                    // The column layout has no contentText or media stubs. Its whole body is
                    // rendered by the RecyclerView from columns.
                    RecyclerView recyclerRich = specialContainer.findViewById(R.id.recyclerRich_info_post_teenager_view);
                    recyclerRich.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
                    columnAdapter = new RichPostAdapter(this, columns);
                    recyclerRich.setItemAnimator(new DefaultItemAnimator());
                    recyclerRich.setAdapter(columnAdapter);
                    columnAdapter.setOnItemClickListener(this);
                }

                break;

            default:
                break;
        }

        //获取当前时间与发布时间的时间差
        timeCalendar = Calendar.getInstance();
        nowCalendar = Calendar.getInstance();

        back_info_post.setOnClickListener(this);
        headImage.setOnClickListener(this);

        //当点击系统返回按钮时
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                //结束文本选择
                if (null != textSelectHelper && textSelectHelper.isShow()) {
                    textSelectHelper.dismiss();
                } else {
                    //当前页停止播放视频
                    if (null != videoPlayerHelper) {
                        videoPlayerHelper.onBackPressed();
                    }

                    if (!GSYVideoManager.backFromWindowFull(TeenagerPostInfoActivity.this)) {
                        finish();
                    }
                }
            }
        };

        // Registering with this activity as the lifecycle owner ties the callback to the
        // activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, callback);

    }

    /*
    获取帖子详情
     */
    private void requestPostInfo() {
        // RequestHelper receives the holder rather than a callback. The BaseCallback stored in
        // holder.callback below is what handles the response.
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();

        Map<String, String> params = new HashMap<>();
        params.put("id", postId);

        RequestHelper.post(TeenagerPostInfoActivity.this, holder, params, ServerUrls.queryPostContentUrl, TAG);

        holder.callback = new BaseCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 200 fills the page. Any other code finishes this screen and opens
                    // LossActivity instead.
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject contentJson = jsonObject.optJSONObject("content");
                        if (contentJson != null) {
                            JSONObject data = contentJson.optJSONObject("data");
                            if (data != null) {
                                JSONObject user = data.optJSONObject("user");
                                if (user != null) {
                                    userName = user.optString("username");
                                    avatar = user.optString("avatar");
                                    userCity = user.optString("city");
                                }

                                JSONObject community = data.optJSONObject("community");
                                if (community != null) {
                                    communityName = community.optString("name");
                                    communityAvatar = community.optString("avatar");
                                }

                                JSONObject post = data.optJSONObject("post");
                                if (post != null) {
                                    isVideo = post.optBoolean("isVideo", false);
                                    // The server id replaces the Intent id from here on.
                                    postId = post.optString("id");
                                    postTitle = post.optString("title");
                                    content = post.optString("remark");
                                    releaseTime = post.optString("releaseTime");
                                    videoUrl = post.optString("videoUrl");
                                    videoCover = post.optString("videoCover");
                                    pageview = post.optInt("pageview", 0);
                                    watermark = post.optString("watermark");
                                    sensitiveWarning = post.optString("sensitive");
                                    status = post.optInt("status", 0);


                                    // Each entry maps a user id to a name. A repeated id keeps the
                                    // last name, and the map is handed to parseRichText to resolve
                                    // mentions.
                                    JSONArray atUserList = post.optJSONArray("atUserList");
                                    if (atUserList != null && atUserList.length() > 0) {
                                        for (int i = 0; i < atUserList.length(); i++) {
                                            atUsers.put(atUserList.optJSONObject(i).optString("id"), atUserList.optJSONObject(i).optString("name"));
                                        }
                                    }

                                    JSONArray tag = post.optJSONArray("tags");
                                    if (tag != null && tag.length() > 0) {
                                        for (int i = 0; i < tag.length(); i++) {
                                            tags.add(tag.optString(i));
                                        }
                                    }

                                    // Every entry's "url" is collected in order for the carousel
                                    // and the image browser.
                                    JSONArray imgUrls = post.optJSONArray("imgUrls");
                                    if (imgUrls != null && imgUrls.length() > 0) {
                                        for (int i = 0; i < imgUrls.length(); i++) {
                                            JSONObject obj = imgUrls.optJSONObject(i);
                                            imageUrls.add(obj.optString("url"));

                                            // Only index 0 sets aspectRatio, so a post with images
                                            // of mixed shapes is sized by its first image.
                                            if (i == 0) {
                                                aspectRatio = obj.optDouble("aspectRatio", 0);
                                            }
                                        }
                                    }
                                }

                                // The message is sent only when both "content" and "data" exist.
                                // If either is missing, nothing is rendered and the page stays
                                // empty.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    } else {
                        // The page finishes before LossActivity starts, so pressing back from
                        // there does not return to this empty post. overridePendingTransition
                        // applies the custom enter and exit animations.
                        finish();

                        Intent intent = new Intent(TeenagerPostInfoActivity.this, LossActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                    }
                } catch (JSONException e) {
                    // A parse error is only logged. No message is sent, so the views keep their
                    // initial state.
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /**
     * Runs only for what 0, after the callback has filled the fields. It first fills the
     * type-specific body, then the shared header, tags, community, view count and warning, and it
     * always returns false.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == 0) {
            switch (postType){
                case 0:
                    // Newlines are stripped before parsing, so the body renders as one paragraph
                    // with mentions resolved from atUsers.
                    contentText.setText(RichTeenagerUtils.parseRichText(TeenagerPostInfoActivity.this, content.replace("\n", ""), atUsers, null));

                    // A video post with an empty URL inflates nothing, and it also skips the image
                    // path even when images exist.
                    if (isVideo) {
                        if (!TextUtils.isEmpty(videoUrl)) {
                            View container = videoStub.inflate();

                            int widthScreen = getResources().getDisplayMetrics().widthPixels;

                            StandardGSYVideoPlayer videoPlayer = container.findViewById(R.id.videoPlayer_view_stub_post);

                            videoPlayerHelper = new VideoPlayerHelper(TeenagerPostInfoActivity.this, videoPlayer, videoUrl, videoCover, postTitle);

                            // The screen width and the first image's ratio are passed together to
                            // size the player.
                            videoPlayerHelper.play(aspectRatio, widthScreen);
                        }
                    } else {
                        if (imageUrls != null && !imageUrls.isEmpty()) {
                            View container = imageStub.inflate();

                            ImageCycleView imageCycleView = container.findViewById(R.id.imageCycleView_view_stub_post);

                            //调整图片显示尺寸适应屏幕宽度
                            if (aspectRatio > 0) {
                                ViewGroup.LayoutParams params = imageCycleView.getLayoutParams();

                                int widthScreen = getResources().getDisplayMetrics().widthPixels;

                                if (aspectRatio >= 1.4) {
                                    params.height = (int) (widthScreen * 1.4);
                                } else if (aspectRatio <= 0.5) {
                                    params.height = (int) (widthScreen * 0.5);
                                } else {
                                    params.height = (int) (widthScreen * aspectRatio);
                                }

                                imageCycleView.setLayoutParams(params);
                            }

                            // A tap opens the browser with the whole URL list and the tapped
                            // position, so the user can swipe through every image from there. A
                            // watermark is also requested.
                            imageCycleView.setImageResources(imageUrls, new ImageCycleView.ImageCycleViewListener() {
                                @Override
                                public void onImageClick(int position, View imageView) {
                                    Intent intent = new Intent(TeenagerPostInfoActivity.this, ImageBrowseActivity.class);
                                    intent.putStringArrayListExtra("imagePath", imageUrls);
                                    intent.putExtra("position", position);
                                    intent.putExtra("watermark", watermark);
                                    intent.putExtra("isWatermark", true);
                                    startActivity(intent);
                                }

                                @Override
                                public void displayImage(String imageURL, AppCompatImageView imageView) {
                                    Glide.with(getApplicationContext())
                                            .load(imageURL)
                                            .centerCrop()
                                            .into(imageView);
                                }
                            });
                        }
                    }
                    break;

                case 2:
                    // The title becomes the first column, as type 1, and only when it is
                    // non-empty.
                    if (!TextUtils.isEmpty(postTitle)) {
                        ColumnBean columnBean = new ColumnBean();
                        columnBean.setType(1);
                        columnBean.setTitle(postTitle);
                        columns.add(columnBean);
                    }

                    try {
                        // Each array entry is read by its "type". Type 2 is text and is skipped
                        // when empty, type 3 is an image, and any other type is ignored.
                        JSONArray jsonArray = new JSONArray(content);

                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                int type = jsonArray.optJSONObject(i).optInt("type");
                                switch (type) {
                                    case 2:
                                        String richContent = jsonArray.optJSONObject(i).optString("content");
                                        if (!TextUtils.isEmpty(richContent)) {
                                            ColumnBean columnBean = new ColumnBean();
                                            columnBean.setType(2);
                                            columnBean.setContent(RichTeenagerUtils.parseRichText(TeenagerPostInfoActivity.this, richContent.replace("\n", ""), atUsers, null), false);
                                            columns.add(columnBean);
                                        }
                                        break;

                                    case 3:
                                        ColumnBean columnBean = new ColumnBean();
                                        columnBean.setType(3);
                                        columnBean.setImageUrl(jsonArray.optJSONObject(i).optString("imageUrl"));
                                        // org.json optDouble without a fallback returns NaN when
                                        // "scale" is missing or not numeric.
                                        columnBean.setScale(jsonArray.optJSONObject(i).optDouble("scale"));
                                        columnBean.setDesc(jsonArray.optJSONObject(i).optString("desc"));
                                        columns.add(columnBean);
                                        break;
                                }
                            }

                            //更新列表
                            columnAdapter.refresh();
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "JSONException: " + e.getMessage());
                    }
                    break;
            }

            // An empty avatar skips loading and leaves the head image as it is. A failed load
            // shows the default head drawable.
            if (!TextUtils.isEmpty(avatar)) {
                Glide.with(getApplicationContext())
                        .load(avatar)
                        .error(R.drawable.png_generic_head_defalts)
                        .apply(GlideOptionsUtils.CircleImageOptions())
                        .into(headImage);
            }

            nameText.setText(userName);

            // The relative time label comes from the release time and the two calendars.
            String timeState = TimeFormatUtils.getInstance().getTimeStateNew2(timeCalendar, nowCalendar, releaseTime);

            if (TextUtils.isEmpty(userCity)) {
                timeText.setText(timeState);
            } else {
                // The city is appended after " · " only when present. Otherwise the time label
                // stands alone.
                timeText.setText(String.format("%s · %s", timeState, userCity));
            }

            if (status == 1) {
                warnText.setVisibility(View.VISIBLE);
            } else {
                warnText.setVisibility(View.GONE);
            }

            // The community row stays in its layout default state unless both the name and the
            // avatar are non-empty.
            if (!TextUtils.isEmpty(communityAvatar) && !TextUtils.isEmpty(communityName)) {
                circleItem.setVisibility(View.VISIBLE);
                circleItem.setOnClickListener(this);

                circleText.setText(communityName);

                Glide.with(getApplicationContext())
                        .load(communityAvatar)
                        .error(R.drawable.png_generic_head_defalts)
                        .apply(GlideOptionsUtils.CircleImageOptions())
                        .into(circleIcon);
            }

            //判断话题是否为空
            if (null != tags && !tags.isEmpty()) {
                SpannableStringBuilder stringBuilder = buildTagsText();
                tagText.setVisibility(View.VISIBLE);
                tagText.setText(stringBuilder);
            }

            // The view count is formatted by NumberFormatUtils and placed inside the "浏览…次" label.
            browseText.setText(String.format("浏览%s次", NumberFormatUtils.getTenThousandOfANumber(pageview)));

            //显示敏感内容提醒
            if (!TextUtils.isEmpty(sensitiveWarning)) {
                new XPopup.Builder(this).asCustom(new CenterPopupView(this) {
                    private AppCompatTextView contentView;
                    private AppCompatButton confirmButton;

                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_post_warn;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();

                        contentView = findViewById(R.id.content_post_warn_pop);
                        confirmButton = findViewById(R.id.confirm_post_warn_pop);

                        contentView.setText(sensitiveWarning);
                        confirmButton.setOnClickListener(v -> dismiss());
                    }

                }).show();
            }

            // Both divider lines are revealed 100 ms after the content is set, through posted
            // runnables on the views themselves.
            lineTop.postDelayed(() -> lineTop.setVisibility(View.VISIBLE), 100);

            lineBottom.postDelayed(() -> lineBottom.setVisibility(View.VISIBLE), 100);
        }

        return false;
    }

    /**
     * Each tag is wrapped as "#tag#" followed by three spaces and colored over that whole range.
     * For tags "a" and "bc", the text is "#a#   #bc#   " with spans 0–6 and 6–13, and the trailing
     * spaces are included. Exclusive-exclusive flags keep the spans from growing onto text
     * inserted at their edges.
     */
    private SpannableStringBuilder buildTagsText() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        for (String tag: tags) {
            int start = stringBuilder.length();
            stringBuilder.append("#").append(tag).append("#").append("   ");
            int end = stringBuilder.length();

            stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(TeenagerPostInfoActivity.this, R.color.post_tag)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return stringBuilder;
    }

    /**
     * Only the back arrow id is acted on here.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_info_post_teenager) {
            finish();
        }
    }

    /**
     * Only image columns (type 3) with a non-empty URL open the browser, and they pass a single
     * "url" rather than a list. The watermark request matches the carousel path.
     */
    @Override
    public void onItemClick(View view, int position, int type, String imageUrl) {
        if (type == 3) {
            if (!TextUtils.isEmpty(imageUrl)) {
                Intent intent = new Intent(this, ImageBrowseActivity.class);
                intent.putExtra("url", imageUrl);
                intent.putExtra("watermark", watermark);
                intent.putExtra("isWatermark", true);
                startActivity(intent);
            }
        }
    }

    /**
     * The toolbar home item closes the page the same way the back arrow does.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The helper is resumed only when a video was set up in handleMessage.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (null != videoPlayerHelper) {
            videoPlayerHelper.onResume(false);
        }
    }

    /**
     * The video is paused before super.onPause, so playback stops while the activity is still in
     * its resumed state.
     */
    @Override
    public void onPause() {
        if (null != videoPlayerHelper) {
            videoPlayerHelper.onPause(true);
        }

        super.onPause();
    }

    /**
     * Releases the player and destroys the selection helper, each only if it was created for this
     * post type.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != videoPlayerHelper) {
            videoPlayerHelper.release();
        }

        if (null != textSelectHelper) {
            textSelectHelper.destroy();
        }
    }

    /**
     * Configuration changes are forwarded so the player can react, for example when the device
     * rotates.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (null != videoPlayerHelper) {
            videoPlayerHelper.onConfigurationChanged(newConfig);
        }
    }
}
