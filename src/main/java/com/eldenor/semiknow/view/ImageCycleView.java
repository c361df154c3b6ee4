/*
 * A banner that shows a list of image URLs in a ViewPager, with a row of indicator views in which
 * the selected entry is drawn wider. setImageResources builds the indicators and an
 * ImageCycleAdapter, which hands image loading and clicks to the caller's ImageCycleViewListener.
 * startImageCycle then advances one page every 8 seconds on the main thread until pushImageCycle
 * stops it. The page-change listener keeps mImageIndex and the indicators in step with both timed
 * and manual page changes, so the timer carries on from the page the user swiped to.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.BaseUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageCycleView extends LinearLayout {
	/**
	 * Field initializers run after the LinearLayout constructor returns, so getContext() is
	 * already set when these dp sizes are converted to pixels.
	 */
	private final int indicatorWidthPressed = BaseUtils.dip2px(getContext(),24);
    private final int indicatorWidthNormal = BaseUtils.dip2px(getContext(),10);
    private final int indicatorHeight = BaseUtils.dip2px(getContext(),4);
    private final int indicatorPadding = BaseUtils.dip2px(getContext(),5);

	private ViewPager mAdvPager;

	private int mImageIndex = 0;
	/**
	 * Holds one indicator view per image; it stays null until setImageResources, and the timer
	 * task does nothing while it is null.
	 */
	private View[] mViews;
	private LinearLayout indicatorContainer;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Advances one page and wraps to 0 after the last. After advancing it schedules itself again.
	 */
	private final Runnable mImageTimerTask = () -> {
			if (mViews != null) {
				mImageIndex++;
				if (mImageIndex == mViews.length) {
					mImageIndex = 0;
				}
				mAdvPager.setCurrentItem(mImageIndex);
				startImageTimerTask();
			}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageCycleView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.view_image_cycle, this);
		mAdvPager = findViewById(R.id.pager_cycle_image);
		mAdvPager.addOnPageChangeListener(new GuidePageChangeListener());

		indicatorContainer = findViewById(R.id.tool_cycle_image);
	}

	private void startImageTimerTask() {
		// Removing any pending post first keeps at most one timer task queued, even when start is
		// called repeatedly.
		stopImageTimerTask();
		mainHandler.postDelayed(mImageTimerTask, 8000);
	}

	private void stopImageTimerTask() {
		mainHandler.removeCallbacks(mImageTimerTask);
	}

	public void pushImageCycle() {
		stopImageTimerTask();
	}

	public void setImageResources(List<String> imageUrlList, ImageCycleViewListener imageCycleViewListener) {
		indicatorContainer.removeAllViews();

		int count = imageUrlList.size();


		mViews = new View[count];
		for (int i = 0; i < count; i++) {
			mViews[i] = new View(getContext());

			mViews[i].setPadding(0,0,indicatorPadding,0);

			// The first indicator starts selected, matching page 0 of the new adapter.
			if (i == 0) {
				mViews[i].setLayoutParams(new LayoutParams(indicatorWidthPressed,indicatorHeight));
				mViews[i].setBackgroundResource(R.drawable.png_post_banner_dot_pressed);
			} else {
				mViews[i].setLayoutParams(new LayoutParams(indicatorWidthNormal,indicatorHeight));
				mViews[i].setBackgroundResource(R.drawable.png_post_banner_dot_normal);
			}
			indicatorContainer.addView(mViews[i]);
		}
		// A single image needs no indicator; INVISIBLE rather than GONE keeps the row's space.
		indicatorContainer.setVisibility(count == 1 ? View.INVISIBLE : View.VISIBLE);

		ImageCycleAdapter advAdapter = new ImageCycleAdapter(getContext(), imageUrlList, imageCycleViewListener);
		mAdvPager.setAdapter(advAdapter);
	}

	/**
	 * If this is called before setImageResources, the first tick finds mViews null and does not
	 * reschedule, so cycling stops after that tick.
	 */
	public void startImageCycle() {
		startImageTimerTask();
	}

	public interface ImageCycleViewListener {
		void displayImage(String imageURL, AppCompatImageView imageView);
		void onImageClick(int position, View imageView);
	}

	public final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		private GuidePageChangeListener() {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Storing the selected page lets the timer continue from a manually swiped page
			// instead of from its own count.
			mImageIndex = position;
			mViews[position].setLayoutParams(new LayoutParams(indicatorWidthPressed,indicatorHeight));
			mViews[position].setBackgroundResource(R.drawable.png_post_banner_dot_pressed);
			for (int i = 0; i < mViews.length; i++) {
				if (position !=i) {
					mViews[i].setLayoutParams(new LayoutParams(indicatorWidthNormal,indicatorHeight));
					mViews[i].setBackgroundResource(R.drawable.png_post_banner_dot_normal);
				}
			}
		}
	}


	public static class ImageCycleAdapter extends PagerAdapter {

		private final Context mContext;
		private final List<String> mAdList;
		/**
		 * 图片点击事件接口
		 */
		private final ImageCycleViewListener mImageCycleViewListener;

		/**
		 * 容器闲置View缓存
		 */
		private final ArrayList<AppCompatImageView> mImageViewCacheList;

		public ImageCycleAdapter(Context context,
				List<String> imageUrlList,
				ImageCycleViewListener imageCycleViewListener) {
			mContext = context;
			mAdList = imageUrlList;
			mImageCycleViewListener = imageCycleViewListener;
			mImageViewCacheList = new ArrayList<AppCompatImageView>();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removed pages are kept in the cache for reuse by instantiateItem.
			AppCompatImageView view = (AppCompatImageView)object;
			container.removeView(view);
			mImageViewCacheList.add(view);
		}

		@Override
		public int getCount() {
			return mAdList.size();
		}

		@Override
        public Object instantiateItem(ViewGroup container, final int position) {
			String imageUrl = mAdList.get(position);
			AppCompatImageView imageView = null;
			if (mImageViewCacheList.isEmpty()) {
				imageView = new AppCompatImageView(mContext);
				imageView.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				// Reused views keep the layout params and scale type they were given when created.
				imageView = mImageViewCacheList.remove(0);
			}
			// 设置图片点击监听
			imageView.setOnClickListener(v -> mImageCycleViewListener.onImageClick(position, v));
			imageView.setTag(imageUrl);
			container.addView(imageView);
			// Loading is left to the listener, which receives the URL and the view each time a
			// page is created or reused.
			mImageCycleViewListener.displayImage(imageUrl, imageView);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the view itself, so an identity comparison
			// is enough.
			return view == object;
		}
	}
}
