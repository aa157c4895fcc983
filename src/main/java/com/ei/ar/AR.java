/*
 * Turns orientation readings into a smoothed heading and inclination, and location fixes into a
 * localised state. It then places each point of interest as a fraction of the half screen from
 * centre and focuses the one nearest the centre. Sensor and location callbacks both end in
 * computeDisplay. onResume must run before updatePOIs, onLocationChanged or onPause, which use the
 * overlay surface it creates. The Radar shares the heading, the focus and the POI list.
 */
package com.ei.ar;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ei.compatibility.EIReflect;
import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUser;
import com.ei.location.bo.POIUtils;
import com.ei.tools.LayoutTools;

import java.util.ArrayList;

public class AR {
	Thread refresh;
	public int cameraAngle = 50;

	int width = 0;
	public int halfWidth = width / 2;
	int height = 0;
	public int halfHeight = height / 2;

	private int angleFromNorth = 0;

	boolean above = true;
	int inclination = 0;

	private int averager = 0;
	private int angleAverager = 0;
	private int inclinationAverager = 0;
	private final int numberOfAverageIteration = 4;

	/**
	 * A change of 90 degrees or less waits one extra averaging cycle before it can apply;
	 * canComputeDisplay records that a new heading or inclination was accepted.
	 */
	private boolean oneInclinationValueSkipped = false, oneAngleValueSkipped = false, canComputeDisplay = false;

	private AbstractCameraPreview cameraView;
	private final EIARFragment fragment;
	private View currentActivityView;

	/**
	 * In metres, as Location.getAccuracy reports them; fixes with a worse accuracy clear
	 * isLocalised.
	 */
	public int locationAccuracyThreshold = 100;

	public POIUser user = null;

	public int radius = 3000, maxRadius = 10000;

	/**
	 * Starts true, so onARLocalised fires only after a poor fix has first cleared it.
	 */
	public boolean isLocalised = true;

	public ArrayList<? extends POI> pois = new ArrayList<POI>();

	public POI focusedPOI = null;

	public Radar radar = null;

	public boolean isAPoiLocked = false;
	private final double divPI = Math.PI / 180;
	/**
	 * tan(25 degrees), about 0.466; computed once at construction, so later changes to cameraAngle
	 * do not alter it.
	 */
	private final double tanAOV = Math.tan((cameraAngle / 2) * divPI);

	public ARListener listener;
	private final String unlockNotification;

	int refreshTime = 80;
	final float density;
	private final Handler mainHandler;
	private final Display display;
	private int localisationAccuracy;
	boolean allowFocusedPOI = false;
	boolean allowInclination = true;
	public boolean allow3DEffect = true;
	public boolean userAlreadyWarned = false;
	private int futureInclination;
	private int futureAngle;
	public boolean isDisplayingArrow = false;
	SurfacePOI surface = null;

	private final Runnable updatePOILayout = new Runnable() {
		@Override
		public void run() {
			for (POI aPOI : pois)
				addPOIToDisplay(aPOI);
			try {
				updateDataLocation();
			} catch (Exception e) {
				// ignored
			}
		}
	};

	public AR(final EIARFragment fragment, final ARListener listener, final POIUser user, final boolean with3DEffect) {

		this.fragment = fragment;
		this.listener = listener;
		this.user = user;
		this.allow3DEffect = with3DEffect;
		unlockNotification = fragment.getUnlockString();
		density = fragment.getEIResources().getDisplayMetrics().density;
		mainHandler = new Handler();

		display = fragment.getEIActivity().getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		// the view is used in landscape: width is always the larger dimension
		if (height > width) {
			final int tempSize = width;
			width = height;
			height = tempSize;
		}
		height -= LayoutTools.getStatusBarHeightInPx(fragment.getEIActivity());

		halfWidth = width / 2;
		halfHeight = height / 2;

		radar = new Radar(fragment, user, pois, radius);

	}

	public void onResume(final EIARFragment fragment) {

		// Kept so onPause can restore the content that the camera preview replaces below.
		currentActivityView = ((ViewGroup) fragment.getEIActivity().getView()).getChildAt(0);

		surface = new SurfacePOI(fragment, this);
		// Only the POI surface is a media overlay, so it draws above the camera preview added
		// underneath it.
		EIReflect.setZOrderMediaOverlay(true, surface);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			cameraView = new CameraPreview(fragment);
		else
			cameraView = new Camera2Preview(fragment);
		EIReflect.setZOrderMediaOverlay(false, cameraView);

		fragment.getEIActivity().setContentView(cameraView);
		fragment.getEIActivity().addContentView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		surface.setKeepScreenOn(true);

	}

	public void onPause(final EIARFragment fragment) {
		surface.onPause();
		if (cameraView != null)
			cameraView.releaseCamera();

		fragment.getEIActivity().setContentView(currentActivityView);

	}

	public void onSensorChanged(final SensorEvent event) {
		// Accelerometer events only set above from the sign of the z value, which decides whether
		// computeVerticalPosition moves POIs down or up from the centre.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
			saveAndComputeOrientation(event.values);
		else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			if (event.values[2] > 0f)
				above = false;
			else
				above = true;

	}

	private void saveAndComputeOrientation(final float values[]) {
		if (averager < numberOfAverageIteration) {
			// Azimuth shifted by a quarter turn and wrapped into 0..359: 300 becomes 30.
			int angle = ((int) values[0] + 90) % 360;
			// Each reading is moved by whole turns to within 180 degrees of the readings so far, so
			// readings around north average near north: 358 and 2 give 0, not 180.
			if (averager > 0)
				angle += Math.round((angleAverager / (float) averager - angle) / 360) * 360;
			angleAverager = angleAverager + angle;
			inclinationAverager = inclinationAverager + (int) values[2];
			averager++;
		} else {
			averager = 0;
			futureInclination = inclinationAverager / numberOfAverageIteration;
			// Jumps over 90 apply at once; smaller changes are skipped on one cycle and checked
			// against the 4-degree threshold on the next. E.g. inclination 10 and two averages of
			// 15: the first is skipped, the second applied.
			if (Math.abs(futureInclination - inclination) <= 90 && !oneInclinationValueSkipped)
				oneInclinationValueSkipped = true;
			else {
				oneInclinationValueSkipped = false;
				if (Math.abs(futureInclination - inclination) >= 4) {
					inclination = futureInclination;
					canComputeDisplay = true;
				}
				futureInclination = 0;
			}
			// The added 360 keeps negative averages in range: unwrapped readings 1, -1, -2, -2
			// average -1, giving 359.
			futureAngle = (angleAverager / numberOfAverageIteration + 360) % 360;
			if (Math.abs(futureAngle - angleFromNorth) <= 90 && !oneAngleValueSkipped)
				oneAngleValueSkipped = true;
			else {
				oneAngleValueSkipped = false;
				if (Math.abs(futureAngle - angleFromNorth) >= 3) {
					canComputeDisplay = true;
					angleFromNorth = futureAngle;
					if (radar != null)
						radar.anglefromNorth = angleFromNorth;
				}
				futureAngle = 0;
			}
			angleAverager = 0;
			inclinationAverager = 0;
		}
		if (canComputeDisplay) {
			canComputeDisplay = false;
			computeDisplay();
		}
	}

	public void onLocationChanged(final Location location) {
		if (location.hasAccuracy()) {
			localisationAccuracy = (int) location.getAccuracy();
			POIUtils.updateUserLocation(location);
			surface.updatePOIs(pois);
			radar.updatePOIs(pois);
			if (localisationAccuracy <= locationAccuracyThreshold) {
				if (!isLocalised) {
					listener.onARLocalised();
					isLocalised = true;
				}
				if (pois != null && !pois.isEmpty())
					updateDataLocation();
			} else
				isLocalised = false;
		}
	}

	private void updateDataLocation() {
		// Any exception ends the pass silently, leaving later POIs and the display as they were.
		try {
			for (POI aPOI : pois)
				aPOI.displayer.updateLayoutForDistance();
			computeDisplay();
		} catch (Exception e) {
			// ignored
		}
	}

	private void computeDisplay() {

		final double angleFromNorthInRad = Math.toRadians(angleFromNorth);
		final double cosAngleFromNorth = Math.cos(angleFromNorthInRad);
		final double sinAngleFromNorth = Math.sin(angleFromNorthInRad);

		// Rotating by the heading makes x the position across the view and y the depth along it;
		// POIs get the same rotation.
		final int xUserNewFrame = (int) (user.currentLocationX * cosAngleFromNorth - user.currentLocationY * sinAngleFromNorth);
		final int yUserNewFrame = (int) (user.currentLocationX * sinAngleFromNorth + user.currentLocationY * cosAngleFromNorth);

		POI futureFocusedPOI = null;

		// Starting at 1 lets only POIs with screenX below 1, inside the angle of view, become the
		// focus; the one nearest the centre wins, the earlier one on ties.
		double currentMinX = 1;
		int yNewFrame;

		for (POI aPOI : pois) {
			if (aPOI.distance >= radius) {
				aPOI.isDisplayable = false;
				continue;
			}

			// computes the horizontal display
			computeHorizontalDisplay(aPOI, xUserNewFrame, cosAngleFromNorth, sinAngleFromNorth);

			// is the POI in front of or behind the user? POIs behind the user
			// must not be displayed.
			yNewFrame = (int) (aPOI.projectedX * sinAngleFromNorth + aPOI.projectedY * cosAngleFromNorth);
			if (yNewFrame > yUserNewFrame)
				aPOI.beforeOrBehind = 0;
			else
				aPOI.beforeOrBehind = 1;

			// computes the vertical display
			computeVerticalDisplay(aPOI);

			// only POIs in front of the user are displayable
			if (aPOI.beforeOrBehind == 0)
				aPOI.isDisplayable = true;
			else
				aPOI.isDisplayable = false;

			// replace the focused POI if required
			if (aPOI.isDisplayable && currentMinX > aPOI.screenX) {
				currentMinX = aPOI.screenX;
				futureFocusedPOI = aPOI;
			}

		}

		// A locked focus is kept; otherwise the previous focus stays when no POI qualified.
		if (!isAPoiLocked && futureFocusedPOI != null) {
			focusedPOI = futureFocusedPOI;
			if (radar != null)
				radar.updateFocusedPOI(focusedPOI);
		}

		// Without any focus, the last POI becomes the focus, and the radar is not told.
		if (focusedPOI == null && pois.size() != 0)
			focusedPOI = pois.get(pois.size() - 1);
	}

	private void computeHorizontalDisplay(final POI aPOI, final int xUserNewFrame, final double cosAngleFromNorth, final double sinAngleFromNorth) {

		// rotate the screen to project the POI on the new X axis of the phone.
		final int xNewFrame = (int) (aPOI.projectedX * cosAngleFromNorth - aPOI.projectedY * sinAngleFromNorth);

		// get the distance between the POI and the position of the phone on the
		// new X Axis.
		final int distanceFromX = Math.abs(xNewFrame - xUserNewFrame);

		// get the distance from the user to the POI along the view axis
		final double bissectorLength = Math.sqrt(aPOI.distance * aPOI.distance - distanceFromX * distanceFromX);

		// get the half width of the angle of view at that distance
		final double bissectorAOVLength = tanAOV * bissectorLength;

		// get the fraction of the half width of the screen where the POI should
		// be displayed
		aPOI.screenX = distanceFromX / bissectorAOVLength;

		// is the Poi to the left or the right of the view?
		if (xNewFrame > xUserNewFrame)
			aPOI.leftOrRight = 1;
		else
			aPOI.leftOrRight = 0;
	}

	private void computeVerticalDisplay(final POI aPOI) {
		// Every POI gets the same value: inclination 90 gives 0 (centre), 45 gives 1, and 0 or any
		// negative gives 2. When inclination is disabled, screenY keeps its old value.
		if (allowInclination)
			if (inclination >= 0)
				aPOI.screenY = (90 - inclination) / (float) 45;
			else
				aPOI.screenY = 2f;
	}

	int computeHorizontalPosition(final POI aPOI) {
		// Continuing the example at width 1920: 960 + 0.67 * 960 gives x = 1603 for a POI on the
		// right.
		int x = halfWidth;

		if (aPOI.leftOrRight == 0)
			x = (int) (x - aPOI.screenX * halfWidth);
		else
			x = (int) (x + aPOI.screenX * halfWidth);

		return x;
	}

	int computeVerticalPosition(final POI aPOI) {

		int y = halfHeight;

		// E.g. halfHeight 500 and screenY 1: y = 1000 when above, 0 otherwise.
		if (allowInclination)
			if (above)
				y = (int) (y + halfHeight * aPOI.screenY);
			else
				y = (int) (y - halfHeight * aPOI.screenY);

		return y;
	}

	private void addPOIToDisplay(final POI aPOI) {

		aPOI.createGUI(fragment);

		aPOI.displayer.updateLayoutForDistance();
	}

	public void lockNotification(final POI aPOI) {
		Toast.makeText(fragment.getEIActivity(), aPOI.getLockText(fragment.getEIActivity()), Toast.LENGTH_LONG).show();
	}

	public void unlockNotification() {
		Toast.makeText(fragment.getEIActivity(), unlockNotification, Toast.LENGTH_LONG).show();
	}

	public void doRadar() {
		if (!radar.sonarEnable)
			radar.enableSonar();
	}

	/**
	 * Clearing the lock lets computeDisplay choose the focus again; the radar then holds this same
	 * list object, not a copy.
	 */
	public void updatePOIs(final ArrayList<? extends POI> pois) {
		isAPoiLocked = false;
		initializePOI(pois);
		if (radar != null)
			radar.pois = pois;

	}

	private void initializePOI(final ArrayList<? extends POI> pois) {
		this.pois = pois;
		int maxDistance = 0;
		for (POI aPOI : this.pois) {
			maxDistance = Math.max(maxDistance, aPOI.distance);
			aPOI.ar = this;
		}
		// GUI creation runs later on the handler's thread; surface exists only once onResume has
		// run.
		mainHandler.post(updatePOILayout);
		surface.updatePOIs(pois);
	}

	/**
	 * Within this class, only updatePOIs clears the lock.
	 */
	public void lockPoi(final POI aPOI) {
		if (radar != null)
			radar.focusedPOI = aPOI;
		focusedPOI = aPOI;
		isAPoiLocked = true;
		lockNotification(aPOI);
	}

	public void onLowFPS() {
		if (!userAlreadyWarned) {
			fragment.onLowFPS();
			userAlreadyWarned = true;
		}

	}
}
