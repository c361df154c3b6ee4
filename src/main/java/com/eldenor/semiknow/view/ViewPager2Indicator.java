/*
 * Draws a row of rounded bars, one per item of a ViewPager2's adapter, with the current page's bar
 * wider and in the theme colour. attachToViewPager reads the item count and current page and
 * registers a page callback that updates the highlighted position; refresh must be called after
 * the adapter changes, because the count is not tracked otherwise. onMeasure and onDraw both walk
 * the same count and position, so both depend on the values set by attach or refresh.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.eldenor.semiknow.R;

import androidx.core.content.ContextCompat;

/**
 * 功能描述: 自定义ViewPager2指示器
 */
public class ViewPager2Indicator extends View {

    //指示器与ViewPager2 关联
    private ViewPager2 boundViewPager2;

    //指示器总数
    private int mIndicatorCount = 0;
    //当前选中位置
    private int mCurrentPosition = 0;

    //未选中宽度
    private final int mNormalWidth = dp2px(9);
    //选中宽度
    private final int mSelectedWidth = dp2px(18);
    //指示器高度
    private final int mIndicatorHeight = dp2px(4);
    //指示器之间间距
    private final int mIndicatorSpacing = dp2px(4);

    private final Paint mUnselectedPaint;
    private final Paint mSelectedPaint;
    private final RectF mRectF;

    public ViewPager2Indicator(Context context) {
        this(context, null);
    }

    public ViewPager2Indicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPager2Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUnselectedPaint.setColor(ContextCompat.getColor(context, R.color.shape_bg));
        mUnselectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedPaint.setColor(ContextCompat.getColor(context, R.color.generic_theme));
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mRectF = new RectF();
    }

    private int dp2px(float dp) {
        // Rounds to the nearest pixel, e.g. 9 dp at density 2.75 gives 24.75 + 0.5 = 25.25,
        // truncated to 25.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private ViewPager2.OnPageChangeCallback mPageChangeCallback;

    /**
     * 关联 ViewPager2    在ViewPager2绑定adapter的地方 调用下面这个方法
     * 指示器与ViewPager2 关联
     *
     * @param _viewPager2 ViewPager2
     */
    public void attachToViewPager(ViewPager2 _viewPager2) {
        //是否曾经关联过ViewPager2  有，先移除之前的监听
        if (this.boundViewPager2 != null && this.mPageChangeCallback != null) {
            // Prevents the old pager from still driving this indicator after switching.
            this.boundViewPager2.unregisterOnPageChangeCallback(this.mPageChangeCallback);
        }

        this.boundViewPager2 = _viewPager2;
        // With no adapter the count is 0, so nothing is drawn and measuring falls back to the
        // default View sizing.
        this.mIndicatorCount = _viewPager2.getAdapter() != null ? _viewPager2.getAdapter().getItemCount() : 0;
        // Starts at the pager's current item.
        this.mCurrentPosition = _viewPager2.getCurrentItem();

        // 注册页面变化回调
        this.mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                // Only a redraw is needed: as long as exactly one bar is selected, the total width
                // stays the same.
                invalidate();
            }
        };
        _viewPager2.registerOnPageChangeCallback(this.mPageChangeCallback);  //添加页面改变监听

        // Requests a new measure because the item count, and so the width, may have changed.
        requestLayout();
        invalidate();
    }

    // 解除与ViewPager2的关联
    public void detachFromViewPager(ViewPager2 _viewPager2) {
        if (this.mPageChangeCallback != null) {
            // Unregisters from the pager passed in, not necessarily the bound one; the count and
            // position keep their last values, so the bars remain drawn.
            _viewPager2.unregisterOnPageChangeCallback(this.mPageChangeCallback);
            this.mPageChangeCallback = null;
        }
        // After this, refresh returns early until attachToViewPager is called again.
        this.boundViewPager2 = null;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        // Bars start at the left edge and are centred vertically in whatever height the view gets.
        float currentX = 0;
        for (int i = 0; i < mIndicatorCount; i++) {
            //设置指示器宽度
            int width = i == mCurrentPosition ? mSelectedWidth : mNormalWidth;
            //更新指示器宽度
            mRectF.set(currentX, centerY - (mIndicatorHeight / 2f), currentX + width,
                    centerY + (mIndicatorHeight / 2f));
            //绘制指示器
            canvas.drawRoundRect(mRectF, dp2px(4), dp2px(4), i == mCurrentPosition ? mSelectedPaint : mUnselectedPaint);
            //指示器x轴起点间距
            currentX += width + mIndicatorSpacing;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //没有指示器时
        if (mIndicatorCount <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = 0;
        for (int i = 0; i < mIndicatorCount; i++) {
            // Example: 3 items with page 1 selected gives 9 + 4 + 18 + 4 + 9 = 44 dp; no spacing
            // is added after the last bar.
            width += i == mCurrentPosition ? mSelectedWidth : mNormalWidth;
            if (i < mIndicatorCount - 1) {
                width += mIndicatorSpacing;
            }
        }
        //设置测量尺寸
        setMeasuredDimension(width, mIndicatorHeight);
    }

    /**
     * 刷新数据  如果ViewPager2绑定的adapter更新后，刷新指示器数据就调用这个方法
     */
    public void refresh() {
        if (boundViewPager2 == null)
            return;
        // Re-reads the adapter because attachToViewPager only captured the count at that time.
        mIndicatorCount = boundViewPager2.getAdapter() != null ? boundViewPager2.getAdapter().getItemCount() : 0;
        mCurrentPosition = boundViewPager2.getCurrentItem();
        requestLayout();
        invalidate();
    }
}
