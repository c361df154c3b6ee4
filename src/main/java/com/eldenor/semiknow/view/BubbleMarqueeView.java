/*
 * Scrolls a row of translucent dark rounded bubbles, each holding one styled text, leftward across
 * a transparent SurfaceView drawn on top. setTexts stores the texts and calls prepareWidths, which
 * measures one slot per text and duplicates the list until the slots cover the view width. A
 * Choreographer frame callback moves xOffset by speed, wraps it at totalWidth and calls drawFrame.
 * drawFrame clears the locked surface and draws the list twice, starting at -xOffset.
 * surfaceCreated starts the loop, surfaceDestroyed and pause stop it, and surfaceChanged sets the
 * vertical centre.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：气泡文字跑马灯view
 */

public class BubbleMarqueeView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CXC_BubbleMarqueeView";

    private final Choreographer choreographer;
    private SurfaceHolder holder;
    private final TextPaint textPaint;
    private final Paint bgPaint;
    /**
     * texts and widths are index-aligned; drawFrame reads widths.get(idx) as the slot width of
     * texts.get(idx).
     */
    private final List<SpannableStringBuilder> texts;
    private final List<Float> widths;

    // 滚动控制
    private boolean isRunning = false;
    /**
     * After each frame's wrap it stays in [0, totalWidth).
     */
    private float xOffset = 0f;
    private float speed = 2.5f;
    /**
     * Half the surface height, 0 until surfaceChanged runs.
     */
    private float verticalCenter;
    private float totalWidth = 0f;

    // 样式参数，可按需调整
    private float paddingH = 40f;            // 每段文字左右内边距
    private float paddingV = 12f;            // 上下内边距（气泡高度 = 文字高度 + 2*paddingV）
    private float radius = 50f;             // 圆角半径
    private float gap = 40f;                 // 两段气泡间隙

    public BubbleMarqueeView(Context context) {
        this(context, null);
    }

    public BubbleMarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        choreographer = Choreographer.getInstance();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        texts = new ArrayList<>();
        widths = new ArrayList<>();
        init();
    }

    private void init() {
        this.paddingH = 40f;           // 左右内边距
        this.paddingV = 12f;           // 上下内边距
        this.radius = 50f;             // 圆角大小 50
        this.gap = 40f;                // 气泡间间距 40
        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.fixedSize_least));
        textPaint.setTextAlign(Paint.Align.LEFT);
        bgPaint.setStyle(Paint.Style.FILL);
    }

    private void prepareWidths() {
        widths.clear();
        totalWidth = 0f;
        if (texts.isEmpty()) return;

        for (SpannableStringBuilder spans : texts) {
            if (spans == null) continue;
            float textW = Layout.getDesiredWidth(spans, textPaint);
            // The slot includes the gap, which drawFrame takes off the bubble's right edge.
            // Example: text 100 px gives a 220 px slot and a 180 px bubble.
            float w = textW + paddingH * 2 + gap;
            widths.add(w);
            totalWidth += w;
        }

        // 如果文字总宽度小于view宽度，则重复文字直到文字总宽度大于view宽度
        float viewWidth = getWidth() > 0 ? getWidth() : 1000f;
        // Each pass doubles both lists; repCount starts at 2 and the break comes once it passes
        // 10, so there are at most nine doublings. Example: one 220 px slot against 1000 px
        // doubles three times, to 8 slots and 1760 px.
        int repCount = 2;
        while (totalWidth < viewWidth) {
            List<Float> copyWidths = new ArrayList<>(widths);
            widths.addAll(copyWidths);
            totalWidth *= 2;
            List<SpannableStringBuilder> copyTexts = new ArrayList<>();
            for (SpannableStringBuilder s : texts) {
                copyTexts.add(new SpannableStringBuilder(s));
            }
            texts.addAll(copyTexts);
            if (++repCount > 10) break; // 限制重复次数，避免死循环
        }
    }

    public void pause() {
        isRunning = false;
        choreographer.removeFrameCallback(frameCallback);
    }

    public void resume() {
        // The guard keeps a second callback from being posted while one is already looping.
        if (!isRunning) {
            isRunning = true;
            choreographer.postFrameCallback(frameCallback);
        }
    }

    public void setSpeed(float pxPerFrame) {
        this.speed = pxPerFrame;
    }

    /**
     * Null entries are dropped and the scroll restarts from the first bubble.
     */
    public void setTexts(List<SpannableStringBuilder> newTexts) {
        texts.clear();
        if (newTexts != null) {
            for (SpannableStringBuilder s : newTexts) {
                if (s != null) texts.add(s);
            }
        }
        xOffset = 0;
        prepareWidths();
    }

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!isRunning) return;
            // Each frame moves xOffset by speed once. With 2.5 that is 2.5 px, about 150 px a
            // second at 60 fps.
            xOffset += speed;
            // Subtracting instead of resetting to 0 keeps the leftover distance, so the wrap does
            // not jump.
            if (xOffset >= totalWidth) xOffset -= totalWidth;
            drawFrame();
            choreographer.postFrameCallback(this);
        }
    };

    private void drawFrame() {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas == null) return;
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            float currentX = -xOffset;
            // The second copy starts at totalWidth - xOffset, which is above 0. Once totalWidth
            // reaches the view width, the two copies together leave no blank space.
            int total = texts.size() * 2; // 重复两遍形成连续效果
            for (int i = 0; i < total; i++) {
                int idx = i % texts.size();
                SpannableStringBuilder spans = texts.get(idx);
                if (spans == null) continue;
                float itemW = widths.get(idx);
                // --- 绘制气泡背景 ---
                float left = currentX;
                float right = currentX + itemW - gap; // 减 gap 让气泡之间有间隔
                // Layout width is the text width plus the gap, so the text fits on one line; the
                // layout is rebuilt for every bubble on every frame.
                StaticLayout layout = StaticLayout.Builder.obtain(spans, 0, spans.length(), textPaint, (int) (itemW - paddingH * 2))
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setLineSpacing(0, 1)
                        .setIncludePad(false)
                        .build();
                // Bubble height follows the laid-out text height and is centred on verticalCenter.
                float bgHeight = layout.getHeight() + paddingV * 2;
                float top = verticalCenter - bgHeight / 2;
                float bottom = verticalCenter + bgHeight / 2;
                bgPaint.setColor(Color.parseColor("#33000000")); // 半透明黑色背景
                canvas.drawRoundRect(left, top, right, bottom, radius, radius, bgPaint);
                // --- 绘制文字 ---
                float textLeft = currentX + paddingH;
                float textTop = verticalCenter - layout.getHeight() / 2f;
                canvas.save();
                canvas.translate(textLeft, textTop);
                layout.draw(canvas);
                canvas.restore();
                currentX += itemW;
            }
        } catch (Exception e) {
            // Any drawing error is logged and that frame is skipped; the loop keeps going.
            LogUtils.e(TAG, "Exception: " + e.getMessage());
        } finally {
            // Posts only a canvas that was actually locked.
            if (canvas != null) holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        prepareWidths();
        isRunning = true;
        // Removing first prevents a second callback if resume already queued one.
        choreographer.removeFrameCallback(frameCallback);
        choreographer.postFrameCallback(frameCallback);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        verticalCenter = height / 2f;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isRunning = false;
        choreographer.removeFrameCallback(frameCallback);
    }
}
