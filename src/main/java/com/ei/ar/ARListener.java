package com.ei.ar;

/**
 * Callbacks of the AR view.
 */
public interface ARListener
{
	/**
	 * Called when the accuracy of the location comes back within AR.locationAccuracyThreshold.
	 */
	void onARLocalised();
}
