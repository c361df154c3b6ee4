package app.touch;

import android.graphics.PointF;
import android.view.View;

import app.refresh.BoundsChecker;

/**
 * When delegate is set, both checks go to it, and touchPoint and strictMode are ignored.
 */
public class TouchBoundsChecker implements BoundsChecker {
    public PointF touchPoint;
    public BoundsChecker delegate;
    public boolean strictMode = true;

    @Override
    public boolean containsTouch(View view) {
        return delegate != null ? delegate.containsTouch(view)
                : TouchUtils.isInside(view, touchPoint);
    }

    @Override
    public boolean containsTouchStrict(View view) {
        return delegate != null ? delegate.containsTouchStrict(view)
                : TouchUtils.isInside(view, touchPoint, strictMode);
    }
}
