/*
 * Runs an AR fragment inside a menu activity on Robolectric, with location fixes pushed through
 * the shadow location manager and orientation events through the shadow sensor manager. The first
 * test checks localisation, POI distances, visibility and the radar dots; the second checks that
 * headings on both sides of north average near north; the third checks that a location observer
 * can remove itself from inside its own callback.
 */
package com.ei.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.EILocationProvider;
import com.ei.location.bo.POI;
import com.ei.smm.controls.activities.SMMMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An AR fragment, fed two POIs and the user location through the location manager, facing north
 * (no orientation sensor event).
 */
@RunWith(RobolectricTestRunner.class)
public class ARFragmentTest
{
	/**
	 * The user's fixed position; both POIs and every fed fix share this longitude.
	 */
	private static final double LATITUDE = 48.8566, LONGITUDE = 2.3522;
	/** Metres in one degree of latitude. */
	private static final double METRES_PER_DEGREE = 111195;

	/**
	 * Clears the static provider instance so each test starts without the one a previous test left
	 * there.
	 */
	@After
	public void tearDown()
	{
		EILocationProvider.instance = null;
	}

	@Test
	public void placesPOIsAroundTheLocalisedUser()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		final TestARFragment fragment = Robolectric.buildActivity(SMMMenuActivity.class).setup().get().addOrReplaceSingleFragment(TestARFragment.class, false);
		// Runs the main-thread work queued while the fragment was added, so it is set up before
		// POIs are given.
		shadowOf(Looper.getMainLooper()).idle();

		// 500 / 111195 is about 0.0045 degrees, so this POI lies about 500 m north and the next
		// about 1000 m south.
		final TestPOI ahead = new TestPOI(LATITUDE + 500 / METRES_PER_DEGREE, LONGITUDE);
		final TestPOI behind = new TestPOI(LATITUDE - 1000 / METRES_PER_DEGREE, LONGITUDE);
		fragment.updatePOIs(new ArrayList<TestPOI>(Arrays.asList(ahead, behind)));
		shadowOf(Looper.getMainLooper()).idle();

		// a coarse fix first, then a GPS fix within the accuracy threshold
		final long time = System.currentTimeMillis();
		// 0.005 degrees is about 556 m north of the user, reported with 500 m accuracy; neither
		// the AR view nor the fragment counts as localised after it.
		feed(LocationManager.NETWORK_PROVIDER, LATITUDE + 0.005, 500, time);
		assertFalse(fragment.getAR().isLocalised);
		assertFalse(fragment.isLocalised);
		feed(LocationManager.GPS_PROVIDER, LATITUDE, 10, time + 1000);
		assertTrue(fragment.isLocalised);

		// Each POI's distance must match Android's own distanceBetween within 2 m, about 500 m and
		// 1000 m here.
		assertEquals(distance(ahead), ahead.distance, 2);
		assertEquals(distance(behind), behind.distance, 2);
		// The displayer's text comes from updateLayoutForDistance, so this proves the POI was told
		// its new distance.
		assertEquals(ahead.distance + " m", ((TextView) ahead.displayer).getText().toString());
		// Facing north, the POI to the north can be shown and the one to the south cannot.
		assertTrue(ahead.isDisplayable);
		assertFalse(behind.isDisplayable);

		// a radar of 800 m draws only the POI ahead, as the focused one
		final Radar radar = fragment.getAR().radar;
		// With an 800 m radius only the POI about 500 m away falls inside; the one about 1000 m
		// away lies outside.
		radar.updateRadius(800);
		radar.sonar = 18;
		final ArrayList<Integer> dots = new ArrayList<Integer>();
		// The canvas records the paint colour of each drawn point instead of drawing it.
		radar.doDraw(new Canvas(Bitmap.createBitmap(1000, 200, Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawPoint(final float x, final float y, final Paint paint)
			{
				dots.add(paint.getColor());
			}
		});
		// One dot, in the focused colour RED; a BLUE entry would mean an unfocused dot.
		assertEquals(Arrays.asList(Color.RED), dots);
	}

	@Test
	public void aHeadingAroundNorthAveragesNearNorth()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// The orientation sensor is added before the fragment is built, so the fragment finds it
		// when it starts.
		shadowOf(sensors).addSensor(orientation);
		final TestARFragment fragment = Robolectric.buildActivity(SMMMenuActivity.class).setup().get().addOrReplaceSingleFragment(TestARFragment.class, false);
		shadowOf(Looper.getMainLooper()).idle();

		// headings of 355, 359, 11 and 15 degrees (azimuth + 90), then the averaging event; twice,
		// since a first small turn is held back once
		final float[] azimuths = { 265, 269, 281, 285, 0 };
		// i % 5 replays the five azimuths, giving ten events in all.
		for (int i = 0; i < 10; i++)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { azimuths[i % 5], 0, 0 }).build());
		// Taken across north, 355, 359, 11 and 15 are -5, -1, 11 and 15, whose mean is 20 / 4 = 5;
		// a plain mean of 355, 359, 11 and 15 would give 185.
		assertEquals(5, fragment.getAR().radar.anglefromNorth, 0);
	}

	@Test
	public void anObserverCanStopOnItsFirstFix()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		final EILocationProvider provider = EILocationProvider.getInstance(RuntimeEnvironment.getApplication());
		final ArrayList<Location> fixes = new ArrayList<Location>();
		// The observer removes itself while being notified, so this also runs removal from inside
		// the provider's callback.
		provider.addObserver(new EILocationProvider.EILocationObserver()
		{
			@Override
			public void onLocationChanged(final Location location)
			{
				fixes.add(location);
				provider.removeObserver(this);
			}

			@Override
			public void onProviderDisabled(final String name)
			{
			}

			@Override
			public void onProviderEnabled(final String name)
			{
			}

			@Override
			public void onStatusChanged(final String name, final int status, final Bundle extras)
			{
			}
		});
		feed(LocationManager.GPS_PROVIDER, LATITUDE, 10, System.currentTimeMillis());
		// A second fix about 111 m further north; it must not reach the removed observer.
		feed(LocationManager.GPS_PROVIDER, LATITUDE + 0.001, 10, System.currentTimeMillis() + 1000);
		assertEquals(1, fixes.size());
	}

	/**
	 * Builds a fix for the given provider, stamps it with the current elapsed-realtime clock
	 * besides the given wall time, and delivers it; the final idle runs the posted callbacks so
	 * asserts right after a call see their effects.
	 */
	private static void feed(final String provider, final double latitude, final float accuracy, final long time)
	{
		final Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(LONGITUDE);
		location.setAccuracy(accuracy);
		location.setTime(time);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		final LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reference distance in metres from the user's fixed position, computed by
	 * Location.distanceBetween into results[0].
	 */
	private static float distance(final POI poi)
	{
		final float[] results = new float[1];
		Location.distanceBetween(LATITUDE, LONGITUDE, poi.latitude, poi.longitude, results);
		return results[0];
	}

	/**
	 * Records onARLocalised and gives the sonar, dot and focused dot three distinct colours, so
	 * the radar assert can tell them apart.
	 */
	public static class TestARFragment extends EIARFragment
	{
		boolean isLocalised = false;

		@Override
		public void onARLocalised()
		{
			isLocalised = true;
		}

		@Override
		public String getUnlockString()
		{
			return "unlocked";
		}

		@Override
		public void onLowFPS()
		{
		}

		@Override
		public Drawable getRadarDrawable()
		{
			final GradientDrawable radar = new GradientDrawable();
			// Gives the drawable an intrinsic size of 150 by 150 pixels; a GradientDrawable
			// without one reports -1.
			radar.setSize(150, 150);
			return radar;
		}

		@Override
		public int getSonarColor()
		{
			return Color.GREEN;
		}

		@Override
		public int getRadarDotColor()
		{
			return Color.BLUE;
		}

		@Override
		public int getRadarDotFocusedColor()
		{
			return Color.RED;
		}
	}

	static class TestPOI extends POI
	{
		TestPOI(final double latitude, final double longitude)
		{
			super(latitude, longitude);
		}

		@Override
		public void createGUI(final EIARFragment fragment)
		{
			// Each POI is shown by a view that prints its distance.
			displayer = new DistanceView(fragment.getEIActivity(), this);
		}

		@Override
		public String getLockText(final Context context)
		{
			return "locked";
		}
	}

	static class DistanceView extends TextView implements POI.POIDisplayer
	{
		private final POI poi;

		DistanceView(final Context context, final POI poi)
		{
			super(context);
			this.poi = poi;
		}

		@Override
		public void updateLayoutForDistance()
		{
			// Produces the "<distance> m" text that the first test compares against.
			setText(poi.distance + " m");
		}
	}
}
