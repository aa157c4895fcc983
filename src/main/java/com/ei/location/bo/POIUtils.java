package com.ei.location.bo;

import android.location.Location;

import com.ei.ar.AR;

/**
 * Projects locations into a flat frame in metres (x grows eastward, y northward) around the
 * latitude of the user, and keeps the user and the POIs of the AR view shown in that frame.
 */
public final class POIUtils
{
	/** Mean radius of the Earth, in metres. */
	private static final double EARTH_RADIUS = 6371009;

	private static AR ar = null;

	private POIUtils()
	{
	}

	/**
	 * Sets the AR view whose user and POIs are updated by {@link #updateUserLocation(Location)}.
	 */
	public static void setAR(final AR ar)
	{
		POIUtils.ar = ar;
	}

	/**
	 * Moves the user of the AR view to the location, then projects each POI again in the frame
	 * of that location and computes its distance to the user.
	 */
	public static void updateUserLocation(final Location location)
	{
		// East-west distances shrink with the cosine of the latitude; the one of the user is used
		// for the whole frame, which is exact enough within the radar range.
		final double metresPerDegreeY = EARTH_RADIUS * Math.PI / 180;
		final double metresPerDegreeX = metresPerDegreeY * Math.cos(Math.toRadians(location.getLatitude()));

		final POIUser user = ar.user;
		user.currentLocationX = (int) Math.round(location.getLongitude() * metresPerDegreeX);
		user.currentLocationY = (int) Math.round(location.getLatitude() * metresPerDegreeY);

		for (POI aPOI : ar.pois)
		{
			aPOI.projectedX = (int) Math.round(aPOI.longitude * metresPerDegreeX);
			aPOI.projectedY = (int) Math.round(aPOI.latitude * metresPerDegreeY);
			aPOI.distance = (int) Math.round(Math.hypot(aPOI.projectedX - user.currentLocationX, aPOI.projectedY - user.currentLocationY));
		}
	}
}
