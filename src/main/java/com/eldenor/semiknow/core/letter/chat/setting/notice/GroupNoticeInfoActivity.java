/*
 * Shows a group's announcement: each time the screen resumes it posts the group id to the
 * announcement endpoint, parses the reply into the data fields, then sends message 0 so
 * handleMessage fills the views. The card extra decides whether the user may edit. With card 0 or
 * 1 the top bar gets an edit icon, and the create button appears when there is no notice. Tapping
 * an attached image opens a full-screen browser, and the create button opens the edit screen.
 */
package com.eldenor.semiknow.core.letter.chat.setting.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.image.ImageBrowseActivity;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.TopBar;

import app.adapter.GroupNoticeAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupNoticeInfoActivity extends BaseActivity
        implements View.OnClickListener, GroupNoticeAdapter.OnGroupNoticeClickListener {

    private static final String TAG = "CXC_GroupNoticeInfo";
    public LinearLayout noneItemLayout;
    public AppCompatImageView headImage;
    public AppCompatTextView nameText, timeText, readText, titleText;
    public AppCompatButton createButton;
    public TopBar topBar;
    public NestedScrollView noticeScrollView;

    public RecyclerView imageRecyclerView;
    public GroupNoticeAdapter imageAdapter;
    /**
     * Same list instance the adapter was built with, so handleMessage refills it in place before
     * refreshing.
     */
    public final List displayImages = new ArrayList<>();

    public String groupId;
    public int card;

    // 数据
    public String avatarUrl,userName, createTime, noticeText;
    public int readCount; //已读数量
    /**
     * Parse buffer filled by the request callback; it is copied into displayImages only in
     * handleMessage.
     */
    public final List imageUrls = new ArrayList<>();
    /**
     * True only when the last successful reply carried a data object; it selects the notice view
     * or the empty view.
     */
    public boolean loaded = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice_info);
        // Must follow setContentView, because it looks up topBar; handleMessage later uses topBar
        // for the edit icon.
        edgeToEdge();

        groupId = getIntent().getStringExtra("toUserImId");
        // A missing extra gives 3, which falls into the read-only branch of handleMessage.
        card = getIntent().getIntExtra("card", 3);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume means that returning from the edit screen shows the updated
        // notice.
        loadNoticeInfo();
    }

    private void loadNoticeInfo() {
        LoadingManager.show(this, null);

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map params = new HashMap<>();
        params.put("groupId", groupId);
        // The holder goes to the request, and its callback field is filled below; onFinish always
        // hides the loading dialog.
        RequestHelper.post(this, holder, params, ServerUrls.chatGroupAnnouncementSelectUrl,TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject result = new JSONObject(responseBody);
                    if (result.optInt("code") == 200) {
                        // Cleared only for a code-200 reply, so a failed request leaves the
                        // previous images in place.
                        imageUrls.clear();
                        JSONObject content = result.optJSONObject("content");
                        if (content != null) {
                            JSONObject data = content.optJSONObject("data");
                            if (data != null) {
                                JSONArray images = data.optJSONArray("imgUrlList"); //图片列表
                                if (images != null && images.length() > 0) {
                                    for (int i = 0; i < images.length(); i++) {
                                        imageUrls.add(images.optString(i));
                                    }
                                }
                                avatarUrl = data.optString("avatar"); //头像
                                userName = data.optString("username"); //用户名
                                createTime = data.optString("createTime"); //创建时间
                                readCount = data.optInt("total"); //已读人数
                                noticeText = data.optString("text"); //公告内容

                                loaded = true;
                            } else {
                                // A missing data object still sends the message, which shows the
                                // empty layout; the text fields keep any earlier values.
                                loaded = false;
                            }

                            // Sent only when content is present. A reply without content, a
                            // non-200 code or a JSON error updates nothing on screen.
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    private void initViews () {
        noneItemLayout = findViewById(R.id.noneItem_group_noticeInfo);

        headImage = findViewById(R.id.head_group_noticeInfo);
        nameText = findViewById(R.id.name_group_noticeInfo);
        timeText = findViewById(R.id.time_group_noticeInfo);
        readText = findViewById(R.id.read_group_noticeInfo);

        titleText = findViewById(R.id.title_group_noticeInfo);

        createButton = findViewById(R.id.create_group_noticeInfo);
        noticeScrollView = findViewById(R.id.notice_group_noticeInfo);

        imageRecyclerView = findViewById(R.id.recyclerView_group_noticeInfo);
        GridLayoutManager manager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        imageAdapter = new GroupNoticeAdapter(this, displayImages);
        imageRecyclerView.setAdapter(imageAdapter);
        imageRecyclerView.setLayoutManager(manager);
        imageAdapter.setOnItemClickListener(this);

        createButton.setOnClickListener(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // Cards 0 and 1 get editing: the edit icon when a notice exists, the create button
            // when none does. Any other card never sees the create button.
            if (card == 0 || card == 1) {
                if (loaded) {
                    noticeScrollView.setVisibility(View.VISIBLE);
                    noneItemLayout.setVisibility(View.GONE);
                    createButton.setVisibility(View.GONE);
                    topBar.setRightCustomListener(R.drawable.png_chat_group_notice_edit,
                            v -> NavUtils.openGroupNoticeEdit(this, groupId));
                } else {
                    noticeScrollView.setVisibility(View.GONE);
                    noneItemLayout.setVisibility(View.VISIBLE);
                    createButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (loaded) {
                    noticeScrollView.setVisibility(View.VISIBLE);
                    noneItemLayout.setVisibility(View.GONE);
                } else {
                    noticeScrollView.setVisibility(View.GONE);
                    noneItemLayout.setVisibility(View.VISIBLE);
                }
                createButton.setVisibility(View.GONE);
            }

            // An empty avatar URL leaves the image view as it was. A failed load shows the default
            // head drawable, cropped to a circle.
            if (!TextUtils.isEmpty(avatarUrl)) {
                Glide.with(getApplicationContext())
                        .load(avatarUrl)
                        .error(R.drawable.png_generic_head_defalts)
                        .apply(GlideOptionsUtils.CircleImageOptions())
                        .into(headImage);
            }
            nameText.setText(userName);
            timeText.setText(createTime);
            // For example, readCount 5 renders as "5人已读".
            readText.setText(String.format("%s人已读", readCount));
            titleText.setText(noticeText);
            // An empty image list hides the grid instead of leaving stale thumbnails visible.
            if (!imageUrls.isEmpty()) {
                imageRecyclerView.setVisibility(View.VISIBLE);
                displayImages.clear();
                displayImages.addAll(imageUrls);
                imageAdapter.refresh();
            } else {
                imageRecyclerView.setVisibility(View.GONE);
            }
        }
        // Returning false reports the message as not consumed to the handler's dispatch.
        return false;
    }

    /**
     * 图片预览
     * @param v 视图
     * @param position 位置
     * @param url 路径
     */
    @Override
    public void onItemClick(View v, int position, String url) {
        // Empty URLs are ignored. Otherwise the browser gets the URL, an empty watermark text and
        // the watermark flag set to true.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(this, ImageBrowseActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("watermark", "");
            intent.putExtra("isWatermark", true);
            startActivity(intent);
        }
    }

    public void edgeToEdge() {
        topBar = findViewById(R.id.topBar_group_noticeInfo);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_group_noticeInfo, topBar, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.create_group_noticeInfo) {
            // Same destination as the top bar's edit icon; this button is visible only for cards 0
            // or 1 with no notice loaded.
            NavUtils.openGroupNoticeEdit(this, groupId);
        }
    }

}
