/*
 * Wraps a click listener so that each accepted click is debounced per view id, recorded and then
 * passed on. The record is a map of the context class name, resource entry name, text and time.
 * Debounce times and pending events are static, so every tracker shares them. Every tenth recorded
 * event triggers a batch log and clears the list.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClickEventTracker implements View.OnClickListener {
    public final View.OnClickListener delegate; // 原有点击回调

    // 待批量输出的事件缓存
    public static final List<Map<String, Object>> pendingEvents = new ArrayList<>();
    // 防抖间隔（单位：毫秒）
    private static final long DEBOUNCE_INTERVAL = 500;
    // 存储 View 的最后点击时间（防抖）
    public static final Map<Integer, Long> lastClickTimes = new HashMap<>();

    public ClickEventTracker(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // Rejected clicks are neither recorded nor forwarded.
        if (!isDebounced(v)) {
            recordEvent(v);
            if (delegate != null) {
                delegate.onClick(v);
            }
        }
    }

    public final boolean isDebounced(View v) {
        int id = v.getId();
        long currentTime = System.currentTimeMillis();
        // Views without an id all share View.NO_ID here, so they debounce one another.
        Long lastClickTime = lastClickTimes.get(id);

        // A first click compares against 0 and always passes. Clicks at 1000 and 1300 ms are 300
        // apart, so the second is dropped. Dropped clicks don't update the stored time, so a click
        // at 1600 (600 after 1000) passes.
        if (currentTime - (lastClickTime != null ? lastClickTime : 0) < DEBOUNCE_INTERVAL) {
            return true; // 防抖触发
        }

        lastClickTimes.put(id, currentTime);
        return false;
    }

    public final void recordEvent(View v) {
        Context context = v.getContext();// 获取当前 Context 的类名
        String activityName = context != null ? context.getClass().getSimpleName() : "unknown_activity";

        String viewId;
        try {
            viewId = v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            viewId = "unknown_id";
        }
        // 动态获取 View 上的文本内容
        String text = "unknown_view";
        if (v instanceof AppCompatTextView) {
            text = ((AppCompatTextView) v).getText().toString();
        } else if (v instanceof AppCompatButton) {
            text = ((AppCompatButton) v).getText().toString();
        } else if (v instanceof AppCompatImageView) {
            text = "ImageView";
        } else if (v instanceof ViewGroup) {
            text = "ViewGroup";
        }

        // 构建点击事件数据
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("activity", activityName);
        eventData.put("view_id", viewId);
        eventData.put("text", text);
        eventData.put("timestamp", System.currentTimeMillis());

        pendingEvents.add(eventData);

        LogUtils.d("CXC_ClickEventLogger", "点击事件（埋点）："+ eventData);

        // 当累计 10 条事件时，批量输出
        if (pendingEvents.size() >= 10) {
            flushEvents();
        }
    }

    /**
     * 输出缓存的事件日志并清空缓存
     */
    public final void flushEvents() {
        LogUtils.d("CXC_ClickEventLogger", "批量上报点击事件（埋点）："+ pendingEvents);
        pendingEvents.clear(); // 清空事件缓存
    }
}
