/*
 * Fills a slanted four-sided shape with rounded corners and a vertical gradient behind a
 * LinearLayout's children. init sets up the paint, the path, a 4dp corner radius and a 6dp slant.
 * onSizeChanged rebuilds the gradient and the path for each new size, and onDraw fills that path.
 * The top edge is shifted right by the slant and the bottom edge left, so the shape leans right.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * 自定义控件
 * 自定义一个叫 ParallelogramLayout 的 LinearLayout
 * 这个布局设置为平行四边形的样式
 */
public class ParallelogramLayout extends LinearLayout {
    private Path path;
    private Paint paint;
    private float cornerRadius; // 圆角半径
    private float slant; // 四边左右凸起大小

    public ParallelogramLayout(Context context) {
        super(context);
        init(context);
    }

    public ParallelogramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ParallelogramLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // ViewGroups skip onDraw by default; without this call the shape is never painted.
        setWillNotDraw(false); // 必须调用该方法才能调用onDraw方法

        // 初始化画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        // 初始化路径
        path = new Path();
        // Sizes are given in dp and converted to pixels with the screen density.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        slant = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the background and before the children, which the ViewGroup draws later, so
        // the shape sits behind them.
        canvas.drawPath(path, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Worked example at density 2, width 100 px and height 40 px: the radius is 8 and the
        // slant is 12. The top edge runs from 20 to 92 and the right side slants from (100,8) to
        // (88,32). The bottom edge runs from 80 back to 8, and the left side climbs from (0,32) to
        // (12,8).
        super.onSizeChanged(w, h, oldw, oldh);
        // Set the gradient from top to bottom
        Shader shader = new LinearGradient(0, 0, 0, h, 0xfff7fbff, 0xffebf5ff, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        // Define the parallelogram path with bevels
        path.reset();
        // 从左上角的起始点开始
        path.moveTo(slant + cornerRadius, 0);
        // 上边线
        path.lineTo(w - cornerRadius, 0);
        // 右上角圆角
        path.quadTo(w, 0, w, cornerRadius);
        // 右边线
        path.lineTo(w - slant, h - cornerRadius);
        // 右下角圆角
        path.quadTo(w - slant, h, w - slant - cornerRadius, h);
        // 底边线
        path.lineTo(cornerRadius, h);
        // 左下角圆角
        path.quadTo(0, h, 0, h - cornerRadius);
        // 左边线
        path.lineTo(slant, cornerRadius); // Starting point of left bevel
        // 左上角圆角
        path.quadTo(slant, 0, slant + cornerRadius, 0);
        // 关闭路径
        path.close();

    }
}
