/*
 * Draws a filled shape in the warn colour: a rounded rectangle whose top edge steps up along a
 * diagonal from a lower left part to a higher right part. The path is rebuilt from the width on
 * every size change and painted as is in onDraw.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.eldenor.semiknow.R;

import androidx.core.content.ContextCompat;

public class CustomTriangleShape extends View {
    /**
     * Width from the last size change; every path coordinate scales from it, and the view height
     * is never used.
     */
    private int width;
    private Paint paint;
    private Path path;
    /**
     * Called by each constructor: sets up an anti-aliased fill paint and an empty path that stays
     * empty until the first size change.
     */
    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.warn));
        paint.setStyle(Paint.Style.FILL);

        path = new Path();
    }

    public CustomTriangleShape(Context context) {
        super(context);
        init(context);
    }

    public CustomTriangleShape(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTriangleShape(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * For width 200 the corner radius is 10, the left top edge sits at y 30, the diagonal climbs
     * from (60,30) to (80,0), the right top edge runs at y 0 and the bottom sits at y 140.
     */
    private void updatePath() {
        path.reset();
        float radius = width * 0.05f;
        float bottomY = width * 0.7f;
        float startY = width * 0.15f;
        float triangleStartX = width * 0.3f;
        float triangleSideLength = width * 0.10f;
        float pt1X = triangleStartX;
        float pt1Y = startY;

        float pt2X = pt1X + triangleSideLength;
        float pt2Y = 0;

        float pt3X = width - radius;
        float pt3Y = 0;

        // 画右上角扇体
        path.moveTo(pt1X,pt1Y);
        path.lineTo(pt2X,pt2Y);
        path.lineTo(pt3X,pt3Y);
        // With forceMoveTo false, each arcTo first draws a line from the current point to the
        // arc's start, so the corners join the straight edges.
        path.arcTo(width - radius * 2,pt3Y,width,pt3Y + radius * 2,270,90,false);
        // 画右下角扇体
        path.lineTo(width,bottomY - radius);
        path.arcTo(width - radius * 2,bottomY - radius * 2, width,bottomY,0,90,false);
        // 画左下角扇体
        path.lineTo(radius,bottomY);
        path.arcTo(0,bottomY - radius * 2, radius * 2,bottomY,90,90,false);
        // 画左上角扇体
        path.lineTo(0,startY + radius);
        path.arcTo(0,startY,radius * 2,startY + radius * 2,180,90,false);

        // Runs the left top edge back to the foot of the diagonal, so the outline is one loop.
        path.lineTo(pt1X,pt1Y);

        path.close();

    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path,paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        updatePath();
    }
}
