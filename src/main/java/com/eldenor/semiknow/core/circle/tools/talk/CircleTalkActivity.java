/*
 * Hosts a circle's talk screen: three pages in a ViewPager2 switched only by tab buttons, a header
 * image fetched from the server, and a reminder banner driven by CircleTalkEvent posts. onCreate
 * reads circleId and isJoin from the intent, binds views, builds the pages from those values and
 * then requests the circle info. The network callback stores imageUrl and sends message 0 so
 * handleMessage loads it into headImage; positive events show the banner and queue message 1,
 * which hides it 3 s later. The pager index 0, 1 or 2 is the state that onClick compares against
 * and sets, keeping tab styling in step with the page.
 */
package com.eldenor.semiknow.core.circle.tools.talk;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.event.CircleTalkEvent;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;

import app.adapter.FragmentListAdapter;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;

/**
 * 圈子漫谈主界面
 */
public class CircleTalkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Circle to show; falls back to UserSession.circleId when the intent has no "circleId" extra,
     * and is passed to every page and to the info request.
     */
    public int circleId;
    /**
     * Written by the info callback before it sends message 0, then read in handleMessage; empty
     * when the server sends no imageUrl, since optString returns an empty string for a missing
     * key.
     */
    public String imageUrl;

    public AppCompatImageView headImage;
    public AppCompatTextView remindText;
    public AppCompatTextView newTabText;
    public AppCompatTextView likesTabText;
    public AppCompatTextView mineTabText;
    public View newIndicator;
    public View likesIndicator;
    public View mineIndicator;
    public ViewPager2 viewPager;

    /**
     * List order sets pager positions: 0 for the new tab, 1 for likes, 2 for mine; the
     * getCurrentItem checks in onClick rely on this order.
     */
    public final List<Fragment> fragments = new ArrayList<>();
    
    /**
     * Read from the intent before setupViewPager runs, because the two generic pages receive it
     * when created; false when the extra is absent.
     */
    public boolean isJoin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_talk);
        edgeToEdge();

        // 获取圈子ID
        circleId = getIntent().getIntExtra("circleId", UserSession.circleId);

        // 初始化视图
        isJoin = getIntent().getBooleanExtra("isJoin", false);
        // bindViews must run before setupViewPager, which uses viewPager, and isJoin must already
        // be set for the pages it builds.
        bindViews();
        setupViewPager();

        // 加载圈子信息
        loadCircleInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerEventBus();
    }

    public void edgeToEdge() {
        Space spaceBottom = findViewById(R.id.space_talk_circle);
        applyInsetsWithAssist(R.id.edgeToEdge_talk_circle, spaceBottom, false);
    }

    // ------------------------------ 网络请求 ------------------------------
    /**
     * 加载圈子信息
     */
    private void loadCircleInfo() {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();
        // The server identifies the circle by the "id" parameter.
        params.put("id", circleId);

        RequestHelper.post(this,
                callbackHolder, params,
                ServerUrls.communityGetTypesClearUrl,
                "CXC_CircleTalk"
        );
        // Assigned after post returns; the callback reaches RequestHelper through this holder
        // object.
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // Any code other than 200 leaves imageUrl unchanged and the header image
                    // untouched.
                    if (jsonObject.optInt("code") != 200) {
                        return;
                    }
                    JSONObject content = jsonObject.optJSONObject("content");
                    if (content != null) {
                        JSONObject data = content.optJSONObject("data");
                        if (data != null) {
                            imageUrl = data.optString("imageUrl");
                            // The image is loaded in handleMessage rather than here, so the view
                            // work goes through the handler; nothing is sent when content or data
                            // is missing.
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the header keeps whatever image the layout
                    // gives it.
                    LogUtils.e("CXC_CircleTalk", "JSONException: " + e.getMessage());
                }
            }
        };
    }

   // ------------------------------ UI 相关方法 ------------------------------

    /**
     * 初始化所有视图绑定
     */
    private void bindViews() {
        AppCompatImageView backImage = findViewById(R.id.back_talk_circle);
        headImage = findViewById(R.id.head_talk_circle);
        remindText = findViewById(R.id.remind_talk_circle);
        newTabText = findViewById(R.id.newTab_talk_circle);
        likesTabText = findViewById(R.id.likesTab_talk_circle);
        mineTabText = findViewById(R.id.mineTab_talk_circle);
        newIndicator = findViewById(R.id.newIndicator_talk_circle);
        likesIndicator = findViewById(R.id.likesIndicator_talk_circle);
        mineIndicator = findViewById(R.id.mineIndicator_talk_circle);
        viewPager = findViewById(R.id.viewPager2_talk_circle);

        backImage.setOnClickListener(this);
        remindText.setOnClickListener(this);
        newTabText.setOnClickListener(this);
        likesTabText.setOnClickListener(this);
        mineTabText.setOnClickListener(this);
    }

    // ------------------------------ ViewPager 设置 ------------------------------

    private void setupViewPager() {
        // 创建 Fragment
        fragments.add(TalkGenericFragment.newInstance(circleId, 0, isJoin));
        fragments.add(TalkGenericFragment.newInstance(circleId, 1, isJoin));
        fragments.add(TalkMineFragment.newInstance(circleId));
        FragmentListAdapter fragmentAdapter = new FragmentListAdapter(this, fragments);
        // Keeps one page on each side built, so from the middle likes page both neighbours stay
        // alive.
        viewPager.setOffscreenPageLimit(1);
        // User swiping is turned off below because tab styling changes only in onClick; a swipe
        // would move the page without restyling the tabs.
        viewPager.setAdapter(fragmentAdapter);
        // 关闭左右滑动切换
        viewPager.setUserInputEnabled(false);
    }

    // ------------------------------ 消息处理 ------------------------------
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Skips Glide when the request gave no URL, e.g. imageUrl is the empty string
                // optString returns for a missing key.
                if (!TextUtils.isEmpty(imageUrl)) {
                    Glide.with(getApplicationContext())
                            .load(imageUrl)
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headImage);
                }
                break;
            case 1:
                // Message 1 is the delayed auto-hide queued by onCircleTalkEvent.
                remindText.setVisibility(View.GONE);
                break;
        }

        // Returns false for every message; unknown what values fall through the switch with no
        // action.
        return false;
    }

    // ------------------------------ 事件处理 ------------------------------
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_talk_circle) {
            finish();
        } else if (id == R.id.newTab_talk_circle) {
            // 如果当前已经是该页面，不处理
            if (viewPager.getCurrentItem() == 0) {
                return;
            }
            // Each tab branch restyles all three tabs: pressed background, pressed icon and white
            // text on the chosen one, normal style and black3 text on the others, with only the
            // matching indicator visible.
            newTabText.setBackgroundResource(R.drawable.button_circle_talk_pressed);
            newTabText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_circle_talk_tab_new_pressed, 0, 0, 0);
            newTabText.setTextColor(ContextCompat.getColor(this, R.color.white_final));
            newIndicator.setVisibility(View.VISIBLE);
            likesTabText.setBackgroundResource(R.drawable.button_circle_talk_normal);
            likesTabText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_circle_talk_tab_likes_normal, 0, 0, 0);
            likesTabText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            likesIndicator.setVisibility(View.INVISIBLE);
            mineTabText.setBackgroundResource(R.drawable.button_circle_talk_normal);
            mineTabText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_circle_talk_tab_mine_normal, 0, 0, 0);
            mineTabText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            mineIndicator.setVisibility(View.INVISIBLE);
            // Unlike the likes and mine branches, this one leaves the reminder banner and its
            // pending hide in place.
            viewPager.setCurrentItem(0, true);
        } else if (id == R.id.likesTab_talk_circle) {
            // 如果当前已经是该页面，不处理
            if (viewPager.getCurrentItem() == 1) {
                return;
            }
            // Hiding the banner by hand also drops the queued hide message, so no stale message 1
            // reaches handleMessage later.
            if (remindText.getVisibility() == View.VISIBLE) {
                remindText.setVisibility(View.GONE);
                handler.removeMessages(1);
            }
            newTabText.setBackgroundResource(R.drawable.button_circle_talk_normal);
            newTabText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_circle_talk_tab_new_normal, 0, 0, 0);
            newTabText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            newIndicator.setVisibility(View.INVISIBLE);
            likesTabText.setBackgroundResource(R.drawable.button_circle_talk_pressed);
            likesTabText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_circle_talk_tab_likes_pressed, 0, 0, 0);
            likesTabText.setTextColor(ContextCompat.getColor(this, R.color.white_final));
            likesIndicator.setVisibility(View.VISIBLE);
            mineTabText.setBackgroundResource(R.drawable.button_circle_talk_normal);
            mineTabText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_circle_talk_tab_mine_normal, 0, 0, 0);
            mineTabText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            mineIndicator.setVisibility(View.INVISIBLE);
            // Passing true animates the move even though user swiping is off.
            viewPager.setCurrentItem(1, true);
        } else if (id == R.id.mineTab_talk_circle) {
            // 如果当前已经是该页面，不处理
            if (viewPager.getCurrentItem() == 2) {
                return;
            }
            if (remindText.getVisibility() == View.VISIBLE) {
                remindText.setVisibility(View.GONE);
                handler.removeMessages(1);
            }
            newTabText.setBackgroundResource(R.drawable.button_circle_talk_normal);
            likesTabText.setBackgroundResource(R.drawable.button_circle_talk_normal);
            // Same end state as the other branches, with the calls grouped by property instead of
            // by tab.
            mineTabText.setBackgroundResource(R.drawable.button_circle_talk_pressed);
            newTabText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_circle_talk_tab_new_normal, 0, 0, 0);
            likesTabText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_circle_talk_tab_likes_normal, 0, 0, 0);
            mineTabText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_circle_talk_tab_mine_pressed, 0, 0, 0);
            newIndicator.setVisibility(View.INVISIBLE);
            likesIndicator.setVisibility(View.INVISIBLE);
            mineIndicator.setVisibility(View.VISIBLE);
            newTabText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            likesTabText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            mineTabText.setTextColor(ContextCompat.getColor(this, R.color.white_final));
            viewPager.setCurrentItem(2, true);
        } else if (id == R.id.remind_talk_circle) {
            // Type -1 is not greater than 0, so onCircleTalkEvent here ignores this post; other
            // subscribers decide what it triggers.
            EventBus.getDefault().post(new CircleTalkEvent(-1));
            remindText.setVisibility(View.GONE);
            // Cancels the pending auto-hide only, so a queued header-image load is kept.
            handler.removeMessages(1);
        }
    }

    /**
     * MAIN mode delivers the event on the main thread, so the banner views can be changed
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCircleTalkEvent(CircleTalkEvent event) {
        // Only positive types show the banner; zero and negative types, such as the -1 posted by
        // the banner click, are ignored.
        if (event.getType() > 0) {
            // Clears any pending hide (message 1) so a burst of events restarts the 3 s timer from
            // the latest one. A queued message 0 is kept, so the header image still loads.
            handler.removeMessages(1);
            // The count shown is the event type, e.g. type 3 yields "3张新纸条儿待查看".
            remindText.setText(String.format("%s张新纸条儿待查看", event.getType()));
            remindText.setVisibility(View.VISIBLE);
            // Hides the banner 3000 ms later through message 1 unless a newer positive event, a
            // likes or mine tab click or a banner click cancels it first.
            handler.sendEmptyMessageDelayed(1, 3000);
        }
    }
}
