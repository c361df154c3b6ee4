/*
 * Implements the swipe by scrolling the whole group. The content is laid out from 0 to the row
 * width and the menu just past the right edge, so a scrollX between 0 and the menu width uncovers
 * the menu. onInterceptTouchEvent claims a horizontal drag past the touch slop, and onTouchEvent
 * then follows the finger. Release passes the end position to smoothTo, which records stateCache
 * and starts a 200 ms Scroller. computeScroll advances that Scroller each frame.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row whose first child is the content and whose second child is a menu hidden to its
 * right. Dragging the row to the left uncovers the menu (only while left swipes are allowed); on
 * release it opens when more than half of the menu shows and closes otherwise. A tap on the content
 * of an open row closes it.
 */
public class EasySwipeMenuLayout extends ViewGroup {
    /** The menu is hidden. */
    public static final int STATE_CLOSE = 0;
    /** The right menu is open. */
    public static final int STATE_RIGHT_OPEN = 1;

    private final Scroller scroller;
    private final int touchSlop;
    private boolean canLeftSwipe = true;
    /**
     * Set by smoothTo to the target state, so it already reports that state while the row is still
     * animating.
     */
    private int stateCache = STATE_CLOSE;
    /**
     * downX and downY are where the gesture began, used for the slop and direction checks; lastX
     * is the previous move position, used for incremental scrolling.
     */
    private float downX, downY, lastX;
    /**
     * True once a horizontal drag has been claimed in this gesture; reset on each down and on
     * release.
     */
    private boolean dragging;

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanLeftSwipe(boolean canLeftSwipe) {
        this.canLeftSwipe = canLeftSwipe;
        // Turning swipes off animates an open row shut.
        if (!canLeftSwipe && getScrollX() != 0) {
            smoothTo(0);
        }
    }

    /**
     * STATE_CLOSE or STATE_RIGHT_OPEN, as the row last settled.
     */
    public int getStateCache() {
        return stateCache;
    }

    private View menu() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int menuWidth() {
        View menu = menu();
        // A GONE or missing menu has width 0, so the row cannot open.
        return menu == null || menu.getVisibility() == GONE ? 0 : menu.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            // With an UNSPECIFIED width the spec size carries no meaning, so the row takes the
            // content's width.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = content.getMeasuredWidth();
            }
            height = content.getMeasuredHeight();
        }
        View menu = menu();
        if (menu != null) {
            LayoutParams lp = menu.getLayoutParams();
            // A menu with a positive layout width gets exactly that width, while MATCH_PARENT or
            // WRAP_CONTENT is capped at the row width. Its height is forced to the content height.
            int menuWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            menu.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // Only the content sets the row's size; the menu lies outside it.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            content.layout(0, 0, width, content.getMeasuredHeight());
        }
        View menu = menu();
        if (menu != null) {
            // The menu starts at x = width, past the right edge, and is revealed by scrolling the
            // group, not by moving the menu.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // With width 1000 and scrollX 300, the content shows for x < 700. A down there is
            // intercepted, and the up that follows closes the row; a down at x 800 still reaches
            // the menu's children.
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A new touch stops a running settle animation where it is, so the finger takes
                // over from the current position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // A tap on the content of an open row only closes it.
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // The drag is claimed only when it is more horizontal than vertical and past the
                // slop, and only if swipes are allowed or the row is already open, so it can still
                // be closed. The parent is then asked not to intercept the rest of the gesture.
                if ((canLeftSwipe || getScrollX() > 0) && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    lastX = ev.getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Moving the finger left raises scrollX: from scrollX 50, a move from x 300 to
                    // 260 gives a target of 90. The result is clamped to 0..menuWidth; with swipes
                    // off, the upper bound is the current scrollX, so the row can only close.
                    int target = (int) (getScrollX() + (lastX - ev.getX()));
                    scrollTo(Math.max(0, Math.min(canLeftSwipe ? menuWidth() : getScrollX(), target)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // The row opens fully only past half the menu. For a 200 px menu, scrollX 101
                    // opens it to 200, while 100 closes it.
                    smoothTo(canLeftSwipe && getScrollX() > menuWidth() / 2 ? menuWidth() : 0);
                } else {
                    // An up without a drag, such as the intercepted tap on open content, closes
                    // the row.
                    smoothTo(0);
                }
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return true;
        }
    }

    private void smoothTo(int x) {
        // The state comes from the target and is set before the animation runs.
        stateCache = x > 0 ? STATE_RIGHT_OPEN : STATE_CLOSE;
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame scrolls to its current x and requests another frame;
        // this stops once the animation finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }
}
