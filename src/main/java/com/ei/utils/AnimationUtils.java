package com.ei.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class AnimationUtils
{
	/**
	 * Duration of short animations, in milliseconds.
	 */
	public static final long SHORT_DURATION = 200L;

	/**
	 * Animates the layout height of the view from its current height to targetHeight. A duration
	 * of 0 snaps to the target.
	 *
	 * @param listener may be null
	 */
	public static void animateViewHeight(final View view, int targetHeight, long duration, Animator.AnimatorListener listener)
	{
		ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), targetHeight);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.height = (Integer) animation.getAnimatedValue();
				view.setLayoutParams(params);
			}
		});
		if (listener != null)
		{
			animator.addListener(listener);
		}
		animator.start();
	}
}
