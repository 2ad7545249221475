/*
 * Animation listener that sets its view to GONE when the animation ends, but only while the owning
 * FragmentCompare reports isAlive; start and repeat events do nothing.
 */
package ru.galnero.differences.fivedef;

import android.view.View;
import android.view.animation.Animation;

public class HideOnAnimationEndListener implements Animation.AnimationListener
{
	public final View view;
	public final FragmentCompare fragment;

	public HideOnAnimationEndListener(FragmentCompare fragment, View view)
	{
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		if (fragment.isAlive())
		{
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
