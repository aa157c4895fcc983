package com.ei.location.bo;

import android.content.Context;

import com.ei.ar.AR;
import com.ei.controls.fragments.templates.EIARFragment;

/**
 * A point of interest shown by the augmented reality view. The application subclasses it to give
 * the view drawn for the POI and the text shown when the POI is locked.
 * <p>
 * POIUtils fills the projected position (metres east and north, in the same frame as POIUser) and
 * the distance to the user at each location update; AR fills the screen fields from the heading.
 * </p>
 */
public abstract class POI
{
	/**
	 * The view drawn for a POI: createGUI builds it on the main thread, and it must be an
	 * android.view.View, since SurfacePOI draws it over the camera preview.
	 */
	public interface POIDisplayer
	{
		/**
		 * Called after each location update, so the view can show the new distance.
		 */
		void updateLayoutForDistance();
	}

	public final double latitude, longitude;

	/** Distance to the user, in metres. */
	public int distance = 0;
	public boolean isDisplayable = false;
	/** Position in metres in the projected frame (x grows eastward, y northward). */
	public int projectedX = 0, projectedY = 0;
	/** 0 when the POI is in front of the user, 1 when it is behind. */
	public int beforeOrBehind = 0;
	/** 0 when the POI is on the left of the view axis, 1 when it is on the right. */
	public int leftOrRight = 0;
	/** Fraction of the half width of the screen between its centre and the POI. */
	public double screenX = 0;
	/** Fraction of the half height of the screen between its centre and the POI. */
	public float screenY = 0;
	public AR ar = null;
	public POIDisplayer displayer = null;

	public POI(final double latitude, final double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Builds {@link #displayer}. Called on the main thread, once each time the POI list is given
	 * to the AR view.
	 */
	public abstract void createGUI(EIARFragment fragment);

	/**
	 * @return the text shown when the user locks this POI.
	 */
	public abstract String getLockText(Context context);
}
