/*
 * Slides a view down into place or up out of sight with a TranslateAnimation whose length grows
 * with the view's height. setVisible and setGone build an offset equal to the view height and pass
 * it to visible or gone, which set the duration and start the animation. Each call tags the view
 * "1" (shown) or "0" (hidden) so a repeated request for a state it already has is skipped. A
 * hidden view becomes GONE only when its animation ends.
 */
package com.lidroid.xutils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 
 * 视图动画工具类
 * 
 */
public class AnimationUtils {

	/**
	 * 默认元素高度
	 */
	public static final int DEFSIZE = 64;

	// 单次平滑移动clickCount * durationMillis
	private static final long durationMillis = 200;

	/**
	 * 移动到可视位置
	 * 
	 * @param v
	 */
	public static void setVisible(View v) {

		// Starts one view height above its place and ends there; a height of 0, as before layout,
		// falls back to DEFSIZE.
		visible(new TranslateAnimation(0, 0, v.getHeight() == 0 ? -DEFSIZE : -v
				.getHeight(), 0), v);
	}

	/**
	 * 向上移动到隐藏位置
	 * 
	 * @param v
	 */
	public static void setGone(View v) {
		gone(new TranslateAnimation(0, 0, 0, v.getHeight() == 0 ? -DEFSIZE : -v
				.getHeight()), v);
	}

	/**
	 * 视图平滑移动
	 * 
	 * @param animation
	 * @param view
	 */
	public static void visible(Animation animation, final View view) {
		try {
			view.clearAnimation();
			final View parent = (View) view.getParent();

			// Already shown: skip, so a repeat call does not replay the slide.
			if ("1".equals(view.getTag()) && view.getVisibility() == View.VISIBLE && parent.getVisibility() == View.VISIBLE) {
				return;
			}

			// The parent is made visible first, or the child would stay unseen inside it.
			parent.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);

			// fillAfter holds the view at its final position after the animation.
			animation.setFillAfter(true);
			// One 200 ms step per 64 px of height, clamped to 1..5 steps; a 150 px view gives 150
			// >>> 6 = 2, so 400 ms.
			int clickCount = (view.getHeight() >>> 6);
			if (clickCount < 1) {
				clickCount = 1;
			} else if (clickCount > 5) { // 最大为平滑时间1秒
				clickCount = 5;
			}

			long duration = durationMillis * clickCount;
			animation.setDuration(duration);
			view.startAnimation(animation);
		} finally {
			// Runs on the early return too, so the tag always records the last requested state.
			view.setTag("1");
		}
	}

	/**
	 * 视图平滑隐藏
	 * 
	 * @param animation
	 * @param view
	 */
	public static void gone(Animation animation, final View view) {
		try {
			view.clearAnimation();

			if ("0".equals(view.getTag()) && view.getVisibility() == View.GONE) {
				return;
			}

			int clickCount = (view.getHeight() >>> 6);
			if (clickCount < 1) {
				clickCount = 1;
			} else if (clickCount > 5) { // 最大为平滑时间1秒
				clickCount = 5;
			}
			long duration = durationMillis * clickCount;

			animation.setDuration(duration);
			// No fill, because the view is set to GONE at the end anyway.
			animation.setFillAfter(false);

			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ViewGroup parent = (ViewGroup) view.getParent();
					// The parent is hidden too only when this view is its single child, so
					// siblings stay visible.
					if (parent != null && parent.getChildCount() == 1) {
						parent.setVisibility(View.GONE);
					}

					view.setVisibility(View.GONE); // 真正隐藏View
				}
			});

			view.startAnimation(animation);
		} finally {
			view.setTag("0");
		}

	}
}
