package com.ei.views.listener;

/**
 * Told when a view's size changes.
 */
public interface EISizeChangedListener
{
	/**
	 * @param height the new height of the view, in pixels
	 */
	void onSizeChanged(int height);
}
