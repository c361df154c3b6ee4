package ui.back;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.BackEventCompat;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.R;
import com.google.android.material.animation.AnimationUtils;

/**
 * Helper class to scale a view with the progress of the edge back gesture. When the back is
 * committed, the view slides off the screen toward the side of its horizontal gravity.
 */
public class BackProgressSideHelper extends BackProgressBase {

  /**
   * Extra horizontal growth, in pixels, reached at full progress when the swipe comes from the
   * view's anchored side.
   */
  public final float shrinkDistanceX;
  /**
   * Horizontal shrink, in pixels, reached at full progress when the swipe comes from the other
   * side.
   */
  public final float growDistanceX;
  /**
   * Vertical shrink, in pixels, reached at full progress.
   */
  public final float distanceY;

  public BackProgressSideHelper(View view) {
    super(view);
    Resources res = view.getResources();
    shrinkDistanceX = res.getDimension(R.dimen.m3_back_progress_side_container_max_scale_x_distance_shrink);
    growDistanceX = res.getDimension(R.dimen.m3_back_progress_side_container_max_scale_x_distance_grow);
    distanceY = res.getDimension(R.dimen.m3_back_progress_side_container_max_scale_y_distance);
  }

  /** Starts tracking the given side back event. */
  public void startBack(BackEventCompat event) {
    super.onBackStarted(event);
  }

  /** Update the progress of the side back event. */
  public void updateBackProgress(BackEventCompat event, int horizontalGravity) {
    // A null result means there is no tracked event, so the view is left untouched.
    if (super.updateBackEvent(event) == null) {
      return;
    }
    // Any swipe edge other than EDGE_LEFT counts as the right edge.
    boolean isLeftEdge = event.getSwipeEdge() == BackEventCompat.EDGE_LEFT;
    applyProgress(event.getProgress(), isLeftEdge, horizontalGravity);
  }

  /**
   * Reverses the scale applied to the view and its children so the view no longer appears
   * scaled.
   */
  public void resetScale() {
    // Nothing is animated unless a back event is being tracked.
    if (super.getBackEvent() == null) {
      return;
    }
    AnimatorSet backAnimatorSet = new AnimatorSet();
    backAnimatorSet.playTogether(
        ObjectAnimator.ofFloat(view, View.SCALE_X, 1f),
        ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f));
    // Children are animated back on Y only.
    if (view instanceof ViewGroup) {
      ViewGroup contentView = (ViewGroup) view;
      for (int i = 0; i < contentView.getChildCount(); i++) {
        backAnimatorSet.playTogether(ObjectAnimator.ofFloat(contentView.getChildAt(i), View.SCALE_Y, 1f));
      }
    }
    backAnimatorSet.setDuration(duration);
    backAnimatorSet.start();
  }

  public final boolean hasGravity(int gravity, int flag) {
    // Relative START/END bits are resolved against the view's layout direction first; every bit of
    // flag must be set.
    return (Gravity.getAbsoluteGravity(gravity, view.getLayoutDirection()) & flag) == flag;
  }

  /**
   * Transforms the view to reflect the progress a (swipe) back gesture from left or right.
   *
   * @param progress The fraction of progress.
   * @param isLeftEdge True if the back event comes from the left edge.
   * @param horizontalGravity Horizontal gravity of the window.
   */
  public void applyProgress(float progress, boolean isLeftEdge, int horizontalGravity) {
    progress = transformProgress(progress);

    // True for left gravity. The pivot then sits on the left edge, so the view stays pinned to
    // that side while it scales.
    boolean isLeftGravity = hasGravity(horizontalGravity, Gravity.LEFT);
    // transform from Left to Right or Right to Left
    boolean transform = isLeftEdge == hasGravity(horizontalGravity, Gravity.LEFT);

    int width = view.getWidth();
    int height = view.getHeight();

    // A zero size would turn the divisions below into infinities.
    if (width <= 0 || height <= 0) {
      // Do not apply progress when the view is not ready with a non zero size.
      return;
    }

    // Pixel distances become scale deltas, e.g. 24px on a 240px wide view gives 0.1.
    float differenceX = growDistanceX / width;
    float shrinkX = shrinkDistanceX / width;
    float differenceY = distanceY / height;
    view.setPivotX(isLeftGravity ? 0f : width);
    float transformedX = transform ? differenceX : -shrinkX;
    float scaleX = AnimationUtils.lerp(0f, transformedX, progress);
    float scaleY = 1 - AnimationUtils.lerp(0f, differenceY, progress);
    // Skip the frame rather than write NaN scales to the view.
    if (Float.isNaN(scaleX) || Float.isNaN(scaleY)) {
      return;
    }
    view.setScaleX(1 + scaleX);
    view.setScaleY(scaleY);
    if (view instanceof ViewGroup) {
      ViewGroup contentView = (ViewGroup) view;
      for (int i = 0; i < contentView.getChildCount(); i++) {
        View child = contentView.getChildAt(i);
        child.setPivotX(isLeftGravity ? width - child.getRight() + child.getWidth() : -child.getLeft());
        // Pivot Y on the parent's top edge, in child coordinates.
        child.setPivotY(-child.getTop());
        // Counter the parent's uneven scale so the children keep their proportions.
        float groupScaleX = 1f;
        if (transform) {
          // Only a growing parent is countered on X; a shrinking parent leaves children at 1 on X.
          groupScaleX = 1f - scaleX;
        }
        float groupScaleY = 1f;
        // Guards the division below against a zero Y scale.
        if (scaleY != 0f) {
          // E.g. scaleX 0.1, scaleY 0.95, groupScaleX 0.9 gives 1.1 / 0.95 * 0.9, about 1.042.
          groupScaleY = 1f * ((1 + scaleX) / scaleY) * groupScaleX;
        }
        if (Float.isNaN(groupScaleX) || Float.isNaN(groupScaleY)) {
          continue;
        }
        child.setScaleX(groupScaleX);
        child.setScaleY(groupScaleY);
      }
    }
  }

  /**
   * Transforms the view to reflect the final back navigation commit. The view slides toward the
   * left edge when its horizontal gravity is left, otherwise toward the right edge.
   *
   * @param event The back event being committed.
   * @param horizontalGravity Horizontal gravity of the window.
   * @param animatorListener {@link Animator.AnimatorListener} that is called for the commit
   *     animator. This will handle side effects after commit.
   * @param updateListener {@link ValueAnimator.AnimatorUpdateListener} that is called for every
   *     frame of the commit animation. This allows the receiver to calculate alpha/scale/delta
   *     values and apply them to other views to sync with the commit animation.
   */
  public void commitBack(
    BackEventCompat event,
    int horizontalGravity,
    @Nullable Animator.AnimatorListener animatorListener,
    @Nullable ValueAnimator.AnimatorUpdateListener updateListener) {
    boolean isLeftEdge = event.getSwipeEdge() == BackEventCompat.EDGE_LEFT;
    boolean isLeftGravity = hasGravity(horizontalGravity, Gravity.LEFT);
    // Moves the view fully past its edge: scaled width plus margin, e.g. 300 * 0.9 + 16 = 286,
    // negative for left gravity.
    float endValue =
      isLeftGravity ? -(view.getWidth() * view.getScaleX() + getSideMargin(true)) :
        view.getWidth() * view.getScaleX() + getSideMargin(false);
    ObjectAnimator animator =
      ObjectAnimator.ofFloat(view, View.TRANSLATION_X, endValue);
    if (updateListener != null) {
      animator.addUpdateListener(updateListener);
    }
    animator.setInterpolator(new FastOutSlowInInterpolator());
    animator.setDuration(AnimationUtils.lerp(maxDuration, minDuration, event.getProgress()));
    // Clear transform after the end of the animation to avoid a flash on frame.
    animator.addListener(
      new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // Translation and scale are reset together so the view starts untransformed next time.
          view.setTranslationX(0);
          applyProgress(0f, isLeftEdge, horizontalGravity);
        }
      });

    // Added after the reset listener, so the caller's onAnimationEnd runs after the view is reset.
    if (animatorListener != null) {
      animator.addListener(animatorListener);
    }
    animator.start();
  }

  /**
   * Returns 0 when the layout params carry no margins.
   */
  public final int getSideMargin(boolean isLeftMargin) {
    ViewGroup.LayoutParams lp = view.getLayoutParams();
    if (lp instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
      if (isLeftMargin) {
        return mlp.leftMargin;
      }
      return mlp.rightMargin;
    }
    return 0;
  }
}
