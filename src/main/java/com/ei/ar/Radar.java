/*
 * Draws a circular minimap of points of interest along the top edge, offset so its right side
 * meets the longer display dimension. Each frame rotates POI offsets from the user by the heading
 * that AR copies into anglefromNorth. It scales those offsets so that radius maps to half the
 * image width, then plots them, with the focused POI in its own paint. After enableSonar, an
 * expanding ring is drawn for 18 frames, and only POIs inside it appear.
 */
package com.ei.ar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Display;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUser;
import com.ei.tools.DrawableTools;

import java.util.ArrayList;

public class Radar {
	POI focusedPOI = null;
	Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint dotFocusedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint sonarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint radarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public boolean sonarEnable = true;

	POIUser user;
	ArrayList<? extends POI> pois;
	private final Bitmap radarImage;
	final int radarWidth;
	final int radarHeight;
	final int translate;
	int radius = 3000;

	float anglefromNorth = 0, r;
	int sonar = 0;
	private float cx = 0, cy = 0, cx2 = 0, cy2 = 0, angle = 0;
	private double cosAngle = 0, sinAngle = 0;

	public Radar(final EIARFragment context, final POIUser user, final ArrayList<? extends POI> pois, final int radius) {

		this.user = user;
		this.pois = new ArrayList<POI>(pois);
		this.radius = radius;
		radarImage = DrawableTools.convertDrawableToBitmap(context.getRadarDrawable());

		radarWidth = radarImage.getWidth();
		radarHeight = radarImage.getHeight();

		final float density = context.getEIResources().getDisplayMetrics().density;
		sonarPaint.setColor(context.getSonarColor());
		sonarPaint.setStyle(Paint.Style.STROKE);
		sonarPaint.setStrokeWidth(4 * density);

		dotPaint.setColor(context.getRadarDotColor());
		dotPaint.setStyle(Paint.Style.STROKE);
		dotPaint.setStrokeWidth(3 * density);

		dotFocusedPaint.setColor(context.getRadarDotFocusedColor());
		dotFocusedPaint.setStyle(Paint.Style.STROKE);
		dotFocusedPaint.setStrokeWidth(3 * density);

		final Display display = context.getEIActivity().getWindowManager().getDefaultDisplay();
		if (display.getWidth() > display.getHeight())
			translate = display.getWidth() - radarWidth;
		else
			translate = display.getHeight() - radarWidth;

		// Radar radius in pixels; the centre is taken from the width on both axes, so the image is
		// treated as square.
		r = radarWidth / 2;

	}

	public void updatePOIs(final ArrayList<? extends POI> pois) {
		this.pois = new ArrayList<POI>(pois);
	}

	public void updateRadius(final int radius) {
		this.radius = radius;
	}

	void updateFocusedPOI(final POI newPOI) {
		focusedPOI = newPOI;
	}

	void enableSonar() {
		sonarEnable = true;
		sonar = 0;
	}

	public void doDraw(final Canvas canvas) {
		computeSinCos();

		// save and restore keep the translation from leaking into later drawing on the canvas.
		canvas.save();
		canvas.translate(translate, 0);
		canvas.drawBitmap(radarImage, 0, 0, radarPaint);

		sonar++;

		// The ring grows by r/18 per frame. E.g. with r 100, at frame 9 the ring radius is 52, so
		// a POI 1500 of 3000 away, plotted at 50, already shows. From frame 18 on, every POI
		// within radius shows.
		if (sonar < 18) {
			canvas.drawCircle(r, r, sonar * r / 18 + 2, sonarPaint);
		} else
			sonarEnable = false;

		for (POI aPOI : pois) {

			if (aPOI.distance < radius)
				if (!sonarEnable || ((float) aPOI.distance / radius) * r < sonar * r / 18 + 2) {

					cx2 = ((float) (aPOI.projectedX - user.currentLocationX) / radius) * r;
					// The y difference is reversed because canvas y grows downward, so larger
					// projectedY values plot higher.
					cy2 = ((float) (user.currentLocationY - aPOI.projectedY) / radius) * r;

					if (focusedPOI != null && focusedPOI == aPOI) {
						computeRotation(cx2, cy2);
						canvas.drawPoint(cx, cy, dotFocusedPaint);
					} else {
						computeRotation(cx2, cy2);
						canvas.drawPoint(cx, cy, dotPaint);
					}
				}

		}
		canvas.restore();
	}

	private void computeSinCos() {
		// One heading snapshot per frame, shared by every dot.
		angle = anglefromNorth;
		cosAngle = Math.cos(Math.toRadians(angle));
		sinAngle = Math.sin(Math.toRadians(angle));
	}

	private void computeRotation(final float x, final float y) {
		// Rotates the scaled offset by the heading, then moves it to the image centre; e.g.
		// heading 90 turns a point 50 above centre into one 50 left of it.
		cx = (float) ((x * cosAngle) + (y * sinAngle));
		cy = (float) ((y * cosAngle) - (x * sinAngle));
		cx += radarWidth / 2;
		cy += radarWidth / 2;

	}
}
