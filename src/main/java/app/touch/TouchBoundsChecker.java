/*
 * Decides whether the refresh layout may start refresh or load-more. A delegate, when set, answers
 * both. Otherwise SmartUtil judges the view from the last touchPoint, and strictMode applies only
 * to load-more.
 */
package app.touch;

import android.graphics.PointF;
import android.view.View;

import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;
import com.scwang.smart.refresh.layout.util.SmartUtil;

public class TouchBoundsChecker implements ScrollBoundaryDecider {
    public PointF touchPoint;
    public ScrollBoundaryDecider delegate;
    public boolean strictMode = true;

    @Override
    public boolean canRefresh(View view) {
        return delegate != null ? delegate.canRefresh(view)
                : SmartUtil.canRefresh(view, touchPoint);
    }

    @Override
    public boolean canLoadMore(View view) {
        return delegate != null ? delegate.canLoadMore(view)
                : SmartUtil.canLoadMore(view, touchPoint, strictMode);
    }
}
