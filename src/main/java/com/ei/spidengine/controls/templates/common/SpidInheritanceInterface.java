package com.ei.spidengine.controls.templates.common;

/**
 * Implemented by the Spid templates: a subclass tells whether it displays a SpidView or uses the
 * template as a plain fragment.
 */
public interface SpidInheritanceInterface
{
	/**
	 * @return true when the fragment displays the SpidView of its arguments
	 */
	boolean willDisplayASpidView();
}
