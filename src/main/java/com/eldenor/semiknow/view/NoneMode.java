/*
 * Shows a placeholder screen for when there is nothing to display, in one of two forms: a data
 * panel with an icon, a tip and an optional reconnect text, or an intent panel with its own
 * reconnect button. Every constructor inflates view_none_mode into this frame and looks up the
 * child views, so the setters work right after construction. The show methods make the frame
 * visible and swap which panel is visible. hindNoneMode hides the whole frame and leaves the
 * panels as they were, so each show call sets both panels again.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;

public class NoneMode extends FrameLayout {
    private LinearLayout dataContainer;
    private AppCompatImageView dataIcon;
    private AppCompatTextView dataTip;
    private AppCompatTextView dataReconnect;
    private LinearLayout intentContainer;
    private AppCompatTextView intentReconnect;

    public NoneMode(Context context) {
        super(context);
        init(context);
    }

    public NoneMode(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoneMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NoneMode(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this frame and the
        // findViewById calls below find them.
        layoutInflater.inflate(R.layout.view_none_mode, this, true);
        dataContainer = findViewById(R.id.dataContainer_mode_none);
        dataIcon = findViewById(R.id.iconData_mode_none);
        dataTip = findViewById(R.id.tipData_mode_none);
        dataReconnect = findViewById(R.id.reconnectData_mode_none);
        intentContainer = findViewById(R.id.intentContainer_mode_none);
        intentReconnect = findViewById(R.id.reconnectIntent_mode_none);
    }

    /**
     * 展示数据异常无连接显示
     */
    public void showDataNoneMode() {
        setVisibility(VISIBLE);
        dataContainer.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden panel's space in the frame.
        intentContainer.setVisibility(INVISIBLE);
    }

    /**
     * 展示设备异常无连接显示
     */
    public void showIntentNoneMode() {
        setVisibility(VISIBLE);
        dataContainer.setVisibility(INVISIBLE);
        intentContainer.setVisibility(VISIBLE);
    }

    /**
     * 隐藏无连接模式
     */
    public void hindNoneMode() {
        // GONE takes the frame out of layout; the panels' own visibility is not touched.
        setVisibility(GONE);
    }

    /**
     * 展示数据异常无连接显示
     */
    public void showDataNoneMode(int icon, String tip) {
        setVisibility(VISIBLE);
        // The icon is set as the view's background, not as its image drawable.
        dataIcon.setBackgroundResource(icon);
        dataTip.setText(tip);
        dataContainer.setVisibility(VISIBLE);
        intentContainer.setVisibility(INVISIBLE);
    }

    /**
     * 重新连接按钮的文案和事件
     *
     * @param msg     重新连接的文案信息
     * @param onClick 重新连接的事件
     */
    public void setNoneDataClick(String msg, OnClickListener onClick) {
        dataReconnect.setText(msg);
        dataReconnect.setOnClickListener(onClick);
        // The view is made visible here, together with its text and listener, so a caller never
        // has to show it separately.
        dataReconnect.setVisibility(VISIBLE);
    }

    /**
     * 一个无连接下的 图标 和 文案
     *
     * @param icon 图标
     * @param tip  文案
     */
    public void setNoneDataMode(int icon, String tip) {
        dataIcon.setBackgroundResource(icon);
        dataTip.setText(tip);
    }

    /**
     * 一个无连接下的 图标 和 文案
     *
     * @param icon 图标
     * @param tip  文案
     * @param imgWidth 图标宽度
     * @param imgHeight 图标高度
     */
    public void setNoneDataMode(int icon, String tip, int imgWidth, int imgHeight) {
        ViewGroup.LayoutParams lp = dataIcon.getLayoutParams();
        // imgWidth and imgHeight are dimension resource ids, not pixels; getDimensionPixelSize
        // turns them into pixel sizes for the current screen.
        lp.width = getContext().getResources().getDimensionPixelSize(imgWidth);
        lp.height = getContext().getResources().getDimensionPixelSize(imgHeight);
        dataIcon.setLayoutParams(lp);
        dataIcon.setBackgroundResource(icon);
        dataTip.setText(tip);
    }

    /**
     * 设备异常无连接时重新连接的事件
     *
     * @param onClick 重新连接的事件
     */
    public void setNoneIntentClick(OnClickListener onClick) {
        intentReconnect.setOnClickListener(onClick);
    }
}
