/*
 * Shows the post page for one hotspot keyword taken from the launching intent: a collapsing header
 * with the keyword as title and the post and view counts, and a two-page pager of post lists built
 * for that keyword. onCreate reads the keyword first, then binds views, builds the pager and
 * starts the stats request. That order matters because the titles, the pager and the request all
 * use fields set by the earlier steps. The stats callback stores the counts in fields and posts
 * message 0, which handleMessage turns into the two count labels. Tab clicks and a page-change
 * callback keep the tab labels and the pager in step.
 */
package com.eldenor.semiknow.core.hotspot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.loss.LossActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.eldenor.semiknow.utils.WindowUtils;
import com.eldenor.semiknow.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.FragmentListAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.post.hotspot.HotspotPostFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PostHotspotActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the two pager fragments in tab order: index 0 belongs to the hot tab views and index 1
     * to the new tab views, matching the indexes used by onClick and onPageSelected.
     */
    private List fragments = new ArrayList();
    private String keyword;
    private ViewPager2 viewPager;
    private AppCompatTextView postCountText, browseCountText;
    private AppCompatTextView hotPressedText, hotNormalText;
    private View hotIndicator;
    private AppCompatTextView newPressedText, newNormalText;
    private View newIndicator;
    /**
     * Filled by the stats response; they stay 0 when the response lacks content or data.
     */
    private int postCount = 0, pageviewCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotspot_post);
        WindowUtils.setLightStatusBars(this, false);
        edgeToEdge();

        // May be null when the extra is absent; bindViews then leaves the layout's titles as they
        // are, but the same value still goes into the request map and both fragments.
        keyword = getIntent().getStringExtra("keyword");
        setupAppBarListener();
        // Must run before setupViewPager, which uses the viewPager and tab label fields assigned
        // here.
        bindViews();
        setupViewPager();
        loadHotspotStats();
    }

    private void setupAppBarListener() {
        AppBarLayout appBarLayout = findViewById(R.id.appBar_hotspot_post);
        LinearLayout topBar = findViewById(R.id.topBar_hotspot_post);
        // Fades the compact top bar in over the second half of the collapse: with a scroll range
        // of 400 and an offset of -300 the ratio is 0.75, so the alpha is (0.75 - 0.5) / 0.5 =
        // 0.5.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            int totalHeight = appBarLayout1.getTotalScrollRange();
            float ratio = Math.abs(verticalOffset) * 1.0f / totalHeight;
            // At or below half collapsed the bar is hidden and fully transparent, and the
            // visibility check avoids repeating these calls on every offset change.
            if (ratio <= 0.5) {
                if (topBar.getVisibility() != View.INVISIBLE) {
                    topBar.setVisibility(View.INVISIBLE);
                    topBar.setAlpha(0);
                }
                return;
            }
            if (topBar.getVisibility() != View.VISIBLE) {
                topBar.setVisibility(View.VISIBLE);
            }
            topBar.setAlpha((ratio - 0.5f) / 0.5f);
        });
    }

    private void loadHotspotStats() {
        // The loading dialog shown here is dismissed in onFinish.
        LoadingManager.show(PostHotspotActivity.this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, String> maps = new HashMap<>();
        maps.put("keyword", keyword);
        RequestHelper.post(PostHotspotActivity.this, holder, maps, ServerUrls.tagDetailUrl, "CXC_PostHotspot");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject response = new JSONObject(res);
                    // Only code 200 is read further; any other code closes this screen and opens
                    // LossActivity without a transition animation.
                    if (response.optInt("code") == 200) {
                        JSONObject data = response.optJSONObject("content");
                        // Missing content or data returns without posting the message, so the
                        // count labels keep their layout text.
                        if (data == null) {
                            return;
                        }

                        data = data.optJSONObject("data");
                        if (data == null) {
                            return;
                        }
                        postCount = data.optInt("total");
                        pageviewCount = data.optInt("pageview");

                        // Message 0 is the case handleMessage handles by writing both counts.
                        handler.sendEmptyMessage(0);
                    } else {
                        finish();
                        Intent intent = new Intent(PostHotspotActivity.this, LossActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PostHotspot", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    private void bindViews() {
        findViewById(R.id.back_hotspot_post).setOnClickListener(this);
        MarqueeTextView titleTopBar = findViewById(R.id.titleTopBar_hotspot_post);
        AppCompatTextView title = findViewById(R.id.title_hotspot_post);
        postCountText = findViewById(R.id.numPost_hotspot_post);
        browseCountText = findViewById(R.id.numBrowse_hotspot_post);
        hotPressedText = findViewById(R.id.hotPressed_hotspot_post);
        hotNormalText = findViewById(R.id.hotNormal_hotspot_post);
        // Only the unselected labels are clickable; the pressed label and indicator mark the
        // current page instead.
        hotNormalText.setOnClickListener(this);
        hotIndicator = findViewById(R.id.hotIndicator_hotspot_post);
        newPressedText = findViewById(R.id.newPressed_hotspot_post);
        newNormalText = findViewById(R.id.newNormal_hotspot_post);
        newNormalText.setOnClickListener(this);
        newIndicator = findViewById(R.id.newIndicator_hotspot_post);
        viewPager = findViewById(R.id.viewpager2_hotspot_post);

        if (!TextUtils.isEmpty(keyword)) {
            titleTopBar.setText(keyword);
            title.setText(keyword);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_hotspot_post) {
            finish();
        } else if (id == R.id.hotNormal_hotspot_post) {
            // Changing the page fires onPageSelected, which swaps the label and indicator
            // visibility.
            viewPager.setCurrentItem(0);
        } else if (id == R.id.newNormal_hotspot_post) {
            viewPager.setCurrentItem(1);
        }
    }

    private void setupViewPager() {
        fragments.add(HotspotPostFragment.newInstance(0, keyword));
        fragments.add(HotspotPostFragment.newInstance(1, keyword));
        FragmentListAdapter adapter = new FragmentListAdapter(this, fragments);
        // A limit of 2 keeps both pages created while either one is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Each position shows its own pressed label and indicator and restores the other
                // tab's normal label; any other position leaves the views unchanged.
                switch (position) {
                    case 0:
                        hotPressedText.setVisibility(View.VISIBLE);
                        hotNormalText.setVisibility(View.INVISIBLE);
                        hotIndicator.setVisibility(View.VISIBLE);
                        newPressedText.setVisibility(View.INVISIBLE);
                        newNormalText.setVisibility(View.VISIBLE);
                        newIndicator.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        hotPressedText.setVisibility(View.INVISIBLE);
                        hotNormalText.setVisibility(View.VISIBLE);
                        hotIndicator.setVisibility(View.INVISIBLE);
                        newPressedText.setVisibility(View.VISIBLE);
                        newNormalText.setVisibility(View.INVISIBLE);
                        newIndicator.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    public void edgeToEdge() {
        Space paddingView = findViewById(R.id.space_hotspot_post);
        // Passes the edge-to-edge container id and the padding space to the base class helper.
        applyInsetsWithAssist(R.id.edgeToEdge_hotspot_post, paddingView, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Both counts go through NumberFormatUtils before display.
                postCountText.setText(NumberFormatUtils.getTenThousandOfANumber(postCount));
                browseCountText.setText(NumberFormatUtils.getTenThousandOfANumber(pageviewCount));
                break;
        }
        return false;
    }
}
