/*
 * Image carousel in which a ViewPager fills this frame and each ImageInfo becomes one full-size
 * ImageView page, drawn through the supplied listener or ImageLoaderUtils. Auto cycling is a
 * single runnable on a main-thread handler: it advances one page every 3 seconds, wraps to the
 * first page, and reposts itself. restartCycle removes any pending post before scheduling, so
 * repeated loadData or setAutoCycle calls never stack timers. Page taps report that page's
 * ImageInfo to the click listener.
 */
package com.renlarex.wifi.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lib.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：每个ImageInfo一页，可自动轮播
 */
public class ImageCycleView extends FrameLayout {

	// 自动轮播间隔
	private static final long CYCLE_DELAY = 3000;

	private ViewPager mViewPager;
	private final List<ImageInfo> mInfos = new ArrayList<ImageInfo>();
	private ImageCycleViewListener mImageListener;
	private OnPageClickListener mOnPageClickListener;
	private boolean isAutoCycle = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mCycleRunnable = new Runnable() {
		@Override
		public void run() {
			int count = mInfos.size();
			// With one page or none there is nothing to advance to, and the chain of reposts ends
			// here.
			if (!isAutoCycle || count <= 1) {
				return;
			}
			// 到最后一页后回到第一页
			mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
			mHandler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context) {
		super(context);
		init(context);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 加载轮播数据
	 * @param list 图片信息
	 * @param listener 图片显示方式，为null时用ImageLoaderUtils加载
	 */
	public void loadData(List<ImageInfo> list, ImageCycleViewListener listener) {
		mInfos.clear();
		if (list != null) {
			mInfos.addAll(list);
		}
		mImageListener = listener;
		// A new adapter makes the pager build every page from the new list rather than keep old
		// pages.
		mViewPager.setAdapter(new CyclePagerAdapter());
		restartCycle();
	}

	/**
	 * 开始/停止自动轮播
	 */
	public void setAutoCycle(boolean autoCycle) {
		isAutoCycle = autoCycle;
		restartCycle();
	}

	public void setOnPageClickListener(OnPageClickListener listener) {
		mOnPageClickListener = listener;
	}

	private void restartCycle() {
		mHandler.removeCallbacks(mCycleRunnable);
		if (isAutoCycle && mInfos.size() > 1) {
			mHandler.postDelayed(mCycleRunnable, CYCLE_DELAY);
		}
	}

	private void displayImage(ImageInfo info, ImageView imageView) {
		if (mImageListener != null) {
			// A listener receives image through toString, or null. Without a listener, image is
			// cast to String and used as the url.
			mImageListener.displayImage(info.image == null ? null : info.image.toString(), imageView);
		} else {
			ImageLoaderUtils.getImageLoader().load(imageView, (String) info.image);
		}
	}

	private class CyclePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView, which instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageInfo info = mInfos.get(position);
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnPageClickListener != null) {
						mOnPageClickListener.onClick(v, info);
					}
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			displayImage(info, imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removed pages are discarded; instantiateItem builds a fresh ImageView when a page
			// returns.
			container.removeView((View) object);
		}
	}

	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);
	}

	public interface OnPageClickListener {
		void onClick(View imageView, ImageInfo imageInfo);
	}

	/**
	 * Carrier for one page. image is the picture source, and text and value are left to callers,
	 * who get them back through the click listener.
	 */
	public static class ImageInfo {
		public Object image;
		public String text;
		public Object value;

		public ImageInfo(Object image, String text, Object value) {
			this.image = image;
			this.text = text;
			this.value = value;
		}
	}
}
