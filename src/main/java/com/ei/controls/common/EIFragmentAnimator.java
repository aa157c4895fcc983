package com.ei.controls.common;

import android.support.annotation.AnimRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.AnimationUtils;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.controls.fragments.EIFragment;

/**
 * Animations of a fragment transaction (enter, exit, pop enter, pop exit), and the "no-op"
 * animations that keep a nested fragment on screen while its parent is still animating.
 */
public class EIFragmentAnimator
{
	/** No-op animations, sorted by duration (see NO_ANIM_DURATIONS). */
	private static final int[] NO_ANIMS = { R.anim.ei_no_anim_150, R.anim.ei_no_anim_300, R.anim.ei_no_anim_500, R.anim.ei_no_anim_1000 };
	private static final long[] NO_ANIM_DURATIONS = { 150, 300, 500, 1000 };

	private final int enter, exit, popEnter, popExit;

	public EIFragmentAnimator(@AnimRes int enter, @AnimRes int exit, @AnimRes int popEnter, @AnimRes int popExit)
	{
		this.enter = enter;
		this.exit = exit;
		this.popEnter = popEnter;
		this.popExit = popExit;
	}

	/**
	 * @return the shortest no-op animation lasting at least duration ms (the longest one beyond)
	 */
	public static int getOptimalNoAnim(long duration)
	{
		for (int i = 0; i < NO_ANIMS.length; i++)
		{
			if (NO_ANIM_DURATIONS[i] >= duration)
			{
				return NO_ANIMS[i];
			}
		}
		return NO_ANIMS[NO_ANIMS.length - 1];
	}

	/**
	 * Keeps the nested fragments leaving in this transaction on screen for at least
	 * {@link EIFragment#getNestedFragmentMinimumRetentionTime()} of the parent fragment.
	 */
	public static void applyMinDurationNestedTransaction(FragmentTransaction ft, EIFragment fragment)
	{
		long retention = fragment.getNestedFragmentMinimumRetentionTime();
		if (retention > 0)
		{
			int noAnim = getOptimalNoAnim(retention);
			ft.setCustomAnimations(0, noAnim, 0, noAnim);
		}
	}

	/**
	 * Sets the animations on the transaction; an {@link EIFragment} entering with it records the
	 * duration of its pop exit, read by its own nested fragments when it is popped.
	 */
	public void applyToTransaction(FragmentTransaction ft, Fragment fragment)
	{
		ft.setCustomAnimations(enter, exit, popEnter, popExit);
		if (fragment instanceof EIFragment)
		{
			((EIFragment) fragment).setOutAnimationDuration(getDuration(popExit));
		}
	}

	public long getMaxAnimationDuration()
	{
		return Math.max(Math.max(getDuration(enter), getDuration(exit)), Math.max(getDuration(popEnter), getDuration(popExit)));
	}

	private static long getDuration(int anim)
	{
		return anim == 0 ? 0 : AnimationUtils.loadAnimation(EIApplication.getResourcesContext(), anim).computeDurationHint();
	}
}
