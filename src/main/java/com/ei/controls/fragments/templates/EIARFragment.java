package com.ei.controls.fragments.templates;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.ar.AR;
import com.ei.ar.ARListener;
import com.ei.controls.fragments.EIFragment;
import com.ei.location.EILocationProvider;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUser;
import com.ei.location.bo.POIUtils;

import java.util.ArrayList;

/**
 * Fragment showing the augmented reality view: while it is resumed, the camera preview and the
 * POIs drawn over it replace the content of the activity, and the orientation sensors and the
 * location updates drive the AR view.
 * <p>
 * Subclasses give the radar look, the texts, react to ARListener.onARLocalised and give their
 * POIs with {@link #updatePOIs(ArrayList)} once the fragment is resumed.
 * </p>
 */
public abstract class EIARFragment extends EIFragment implements ARListener, SensorEventListener, EILocationProvider.EILocationObserver
{
	private AR ar = null;
	private SensorManager sensorManager = null;

	public abstract String getUnlockString();

	/**
	 * Called at most once per AR view, when the POIs are drawn too slowly.
	 */
	public abstract void onLowFPS();

	public abstract Drawable getRadarDrawable();

	public abstract int getSonarColor();

	public abstract int getRadarDotColor();

	public abstract int getRadarDotFocusedColor();

	public AR getAR()
	{
		return ar;
	}

	/**
	 * Gives the POIs to the AR view and places them at once from the last known location. Must be
	 * called while the fragment is resumed.
	 */
	public void updatePOIs(final ArrayList<? extends POI> pois)
	{
		ar.updatePOIs(pois);
		final Location location = EILocationProvider.getInstance(getEIActivity()).getLastLocation();
		if (location != null)
			ar.onLocationChanged(location);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ar = new AR(this, this, new POIUser(), true);
		sensorManager = (SensorManager) getEIActivity().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * The AR view replaces the content of the activity, so the fragment has no view of its own.
	 */
	@Override
	public View onCreateMainView(final LayoutInflater inflater, final ViewGroup container)
	{
		return null;
	}

	@Override
	protected int getErrorReloadLayoutId()
	{
		return NO_ERROR_LAYOUT;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ar.onResume(this);
		POIUtils.setAR(ar);
		registerSensor(Sensor.TYPE_ORIENTATION);
		registerSensor(Sensor.TYPE_ACCELEROMETER);
		// Registered last: the provider gives its last location at once, and the AR view needs its
		// surface for it.
		EILocationProvider.getInstance(getEIActivity()).addObserver(this);
	}

	@SuppressWarnings("deprecation")
	private void registerSensor(final int type)
	{
		final Sensor sensor = sensorManager.getDefaultSensor(type);
		if (sensor != null)
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onPause()
	{
		EILocationProvider.getInstance(getEIActivity()).removeObserver(this);
		sensorManager.unregisterListener(this);
		ar.onPause(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(final SensorEvent event)
	{
		ar.onSensorChanged(event);
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy)
	{
		// Nothing here
	}

	@Override
	public void onLocationChanged(final Location location)
	{
		ar.onLocationChanged(location);
	}

	@Override
	public void onProviderDisabled(final String provider)
	{
		// Nothing here
	}

	@Override
	public void onProviderEnabled(final String provider)
	{
		// Nothing here
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras)
	{
		// Nothing here
	}
}
