/*
 * Shows the current user's circle-chat nickname, avatar and refresh countdown above a two-page
 * pager of TalkGenericFragment lists, switched by two tab buttons. onViewCreated binds the views,
 * builds the pager, then posts a request with the circle id. The success callback stores the name,
 * avatar and seconds in fields and sends message 0, and handleMessage copies those fields into the
 * views. Swiping is disabled, so onClick is the only way the page changes, and it restyles both
 * buttons in the same step so the highlighted tab matches the visible page.
 */
package com.eldenor.semiknow.core.circle.tools.talk;

import app.http.BaseCallback;
import app.http.RequestHelper;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.adapter.FragmentListAdapter;
import app.ui.BaseFragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈聊：本人的昵称、头像及发布/互动列表
 */
public class TalkMineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreateView. It stays 0 when the fragment has no arguments, and
     * falls back to UserSession.circleId when the arguments lack the key.
     */
    public int circleId;

    // ----------------- UI 对象 -----------------
    public AppCompatImageView headView;
    public AppCompatTextView nameView;
    public AppCompatTextView timeView;
    public AppCompatTextView releaseButton;
    public AppCompatTextView interactButton;
    public ViewPager2 viewPager;

    /**
     * Filled by the user-info callback and read in handleMessage. An empty name or avatar leaves
     * the layout's default content in place.
     */
    public String userName;
    public String avatarUrl;
    /**
     * Seconds until the name and avatar refresh, rendered through formatRemainingTime. Zero or a
     * negative value skips the text update entirely.
     */
    public int remainingSeconds;

    /**
     * Index 0 backs the release tab and index 1 the interact tab, and onClick relies on that
     * order.
     */
    public final List<Fragment> fragments = new ArrayList<>();

    /**
     * Stores the circle id in the arguments bundle, so it is kept when the fragment is recreated
     * and is read back in onCreateView.
     */
    public static TalkMineFragment newInstance(int circleId) {
        TalkMineFragment fragment = new TalkMineFragment();
        Bundle args = new Bundle();
        args.putInt("circleId", circleId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posts the circle id as "id". Only when the response code is 200 and content.data is present
     * does it store username, avatar and time and then signal the UI with message 0. Any other
     * response leaves the views unchanged.
     */
    private void requestUserInfo() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("id", circleId);
        RequestHelper.post(this, holder, params, ServerUrls.slipUserGetUrl, "CXC_TalkMine_Fm");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONObject content = json.optJSONObject("content");
                        if (content != null) {
                            JSONObject data = content.optJSONObject("data");
                            if (data != null) {
                                userName = data.optString("username");
                                avatarUrl = data.optString("avatar");
                                remainingSeconds = data.optInt("time");
                                // The views are touched in handleMessage, not in this callback.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, and the header keeps its layout defaults.
                    LogUtils.e("CXC_TalkMine_Fm", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    private void initViews() {
        headView = rootView.findViewById(R.id.head_mine_talk_circle);
        nameView = rootView.findViewById(R.id.name_mine_talk_circle);
        timeView = rootView.findViewById(R.id.time_mine_talk_circle);
        releaseButton = rootView.findViewById(R.id.release_mine_talk_circle);
        interactButton = rootView.findViewById(R.id.interact_mine_talk_circle);
        viewPager = rootView.findViewById(R.id.viewPager2_mine_talk_circle);

        // Both tabs share this fragment's onClick, which tells them apart by view id.
        releaseButton.setOnClickListener(this);
        interactButton.setOnClickListener(this);
    }

    private void initPager() {
        // Clearing first keeps the list at exactly two entries if the view is created again.
        fragments.clear();
        // Both pages use the same circle id and differ only in the second argument.
        fragments.add(TalkGenericFragment.newInstance(circleId, 2, false));
        fragments.add(TalkGenericFragment.newInstance(circleId, -1, false));
        FragmentListAdapter adapter = new FragmentListAdapter(
                requireActivity(),
                fragments
        );
        // With two pages, a limit of 1 keeps the other page alive, so switching tabs does not
        // rebuild it.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        // Swipes are off, so the page changes only through onClick, which keeps the tab styling in
        // step.
        viewPager.setUserInputEnabled(false);
    }

    /**
     * Picks the largest whole unit and drops the remainder. For example, 90000 gives 1天
     * (90000/86400), 7200 gives 2时, 150 gives 2分, and anything under 60 gives 稍.
     */
    public final String formatRemainingTime(int seconds) {
        StringBuilder builder = new StringBuilder();
        if (seconds >= 86400) {
            return builder.append(seconds / 86400).append("天").toString();
        } else if (seconds >= 3600) {
            return builder.append(seconds / 3600).append("时").toString();
        } else if (seconds >= 60) {
            return builder.append(seconds / 60).append("分").toString();
        } else {
            return builder.append("稍").toString();
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Message 0 is sent only by the user-info callback, after the fields are set.
        if (msg.what == 0) {
            if (!TextUtils.isEmpty(userName)) {
                nameView.setText(userName);
            }
            if (remainingSeconds > 0) {
                timeView.setText(String.format("头像和昵称将于%s后刷新", formatRemainingTime(remainingSeconds)));
            }
            if (!TextUtils.isEmpty(avatarUrl)) {
                // Loads the avatar cropped to a circle, falling back to the default head drawable
                // if the load fails.
                Glide.with(requireContext())
                        .load(avatarUrl)
                        .error(R.drawable.png_generic_head_defalts)
                        .apply(GlideOptionsUtils.CircleImageOptions())
                        .into(headView);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.release_mine_talk_circle) {
            // Skips the restyle when page 0 is already shown, so repeated taps do nothing.
            if (viewPager.getCurrentItem() != 0) {
                releaseButton.setBackgroundResource(R.drawable.button_circle_talk_mine);
                releaseButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.fontColor_black1));
                interactButton.setBackgroundResource(R.color.transparent);
                interactButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.fontColor_black3));
                viewPager.setCurrentItem(0, true);
            }
        } else if (id == R.id.interact_mine_talk_circle) {
            // Same guard for page 1: the restyle and page change happen only when switching.
            if (viewPager.getCurrentItem() != 1) {
                releaseButton.setBackgroundResource(R.color.transparent);
                releaseButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.fontColor_black3));
                interactButton.setBackgroundResource(R.drawable.button_circle_talk_mine);
                interactButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.fontColor_black1));
                viewPager.setCurrentItem(1, true);
            }
        }
    }

    // ---------- Fragment 生命周期 ----------

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_circle_tools_talk_mine, container, false);
        // 获取传递的参数
        if (getArguments() != null) {
            circleId = getArguments().getInt("circleId", UserSession.circleId);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before initPager uses viewPager, and the request comes last so
        // handleMessage finds its views ready.
        initViews();
        initPager();
        requestUserInfo();
    }
}
