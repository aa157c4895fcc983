package com.ei.views;

/**
 * Views that apply a text appearance per drawable state (default, pressed, focus, error, disabled, selected).
 */
public interface EIStyleStateInterface
{
	/**
	 * Applies the text appearance matching the current drawable state.
	 */
	void refreshStyleState();
}
