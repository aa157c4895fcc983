package com.ei.location.bo;

/**
 * Position of the user in the projected frame of the POIs, in metres (x grows eastward, y
 * northward). POIUtils updates it at each location update.
 */
public class POIUser
{
	public int currentLocationX = 0, currentLocationY = 0;
}
