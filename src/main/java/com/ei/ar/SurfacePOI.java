package com.ei.ar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Transparent surface laid over the camera preview. While the surface exists, a thread draws every
 * refreshTime ms the displayable POIs at the place AR computes, the farthest first, an arrow
 * toward the focused POI when it is out of sight, and the radar.
 * <p>
 * Touching a POI locks it (touching the locked POI again unlocks it); touching the radar starts a
 * sonar sweep.
 * </p>
 */
public class SurfacePOI extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	/** Number of slow frames in a row after which the frame rate is reported as too low. */
	private static final int SLOW_FRAMES_BEFORE_WARNING = 25;

	private final AR ar;
	private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path arrow = new Path();
	private final Comparator<POI> farthestFirst = new Comparator<POI>()
	{
		@Override
		public int compare(final POI first, final POI second)
		{
			return second.distance - first.distance;
		}
	};
	/** Guarded by itself: written on the main thread, read by the drawing thread. */
	private final ArrayList<POI> pois = new ArrayList<POI>();
	private Thread drawingThread = null;
	private volatile boolean isDrawing = false;

	public SurfacePOI(final EIARFragment fragment, final AR ar)
	{
		super(fragment.getEIActivity());
		this.ar = ar;
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		getHolder().addCallback(this);
		arrowPaint.setColor(fragment.getRadarDotFocusedColor());
		arrowPaint.setStyle(Paint.Style.FILL);
	}

	public void updatePOIs(final ArrayList<? extends POI> pois)
	{
		synchronized (this.pois)
		{
			this.pois.clear();
			this.pois.addAll(pois);
			Collections.sort(this.pois, farthestFirst);
		}
	}

	/**
	 * Stops the drawing thread.
	 */
	public void onPause()
	{
		stopDrawing();
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder)
	{
		isDrawing = true;
		drawingThread = new Thread(this, "SurfacePOI");
		drawingThread.start();
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height)
	{
		// Nothing here: positions come from AR, which knows the screen size.
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder)
	{
		stopDrawing();
	}

	private void stopDrawing()
	{
		isDrawing = false;
		if (drawingThread != null)
		{
			try
			{
				drawingThread.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			drawingThread = null;
		}
	}

	@Override
	public void run()
	{
		int slowFrames = 0;
		while (isDrawing)
		{
			final long start = System.currentTimeMillis();
			final Canvas canvas = getHolder().lockCanvas();
			if (canvas != null)
			{
				try
				{
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					doDraw(canvas);
				}
				finally
				{
					getHolder().unlockCanvasAndPost(canvas);
				}
			}
			final long elapsed = System.currentTimeMillis() - start;
			slowFrames = elapsed > ar.refreshTime ? slowFrames + 1 : 0;
			if (slowFrames == SLOW_FRAMES_BEFORE_WARNING)
				post(new Runnable()
				{
					@Override
					public void run()
					{
						ar.onLowFPS();
					}
				});
			if (elapsed < ar.refreshTime)
			{
				try
				{
					Thread.sleep(ar.refreshTime - elapsed);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
	}

	private void doDraw(final Canvas canvas)
	{
		if (ar.isLocalised)
		{
			synchronized (pois)
			{
				for (POI aPOI : pois)
				{
					final View view = (View) aPOI.displayer;
					if (aPOI.isDisplayable && view != null)
					{
						layoutIfNeeded(view);
						final float scale = getScale(aPOI);
						canvas.save();
						canvas.translate(ar.computeHorizontalPosition(aPOI) - view.getWidth() * scale / 2, ar.computeVerticalPosition(aPOI) - view.getHeight() * scale / 2);
						canvas.scale(scale, scale);
						view.draw(canvas);
						canvas.restore();
					}
				}
			}
			drawArrow(canvas);
		}
		ar.radar.doDraw(canvas);
	}

	/**
	 * With the 3D effect, a POI shrinks with its distance, down to half its size at the radius.
	 */
	private float getScale(final POI aPOI)
	{
		if (!ar.allow3DEffect)
			return 1f;
		return 1f - Math.min(1f, (float) aPOI.distance / ar.radius) / 2;
	}

	private static void layoutIfNeeded(final View view)
	{
		if (view.getWidth() == 0 || view.isLayoutRequested())
		{
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
	}

	/**
	 * Draws, on the side where it lies, an arrow toward the focused POI when it is not on screen.
	 */
	private void drawArrow(final Canvas canvas)
	{
		final POI focused = ar.focusedPOI;
		ar.isDisplayingArrow = focused != null && (!focused.isDisplayable || focused.screenX > 1);
		if (!ar.isDisplayingArrow)
			return;
		final float size = 24 * ar.density;
		final float tipX = focused.leftOrRight == 0 ? size : 2 * ar.halfWidth - size;
		final float baseX = focused.leftOrRight == 0 ? 2 * size : 2 * ar.halfWidth - 2 * size;
		arrow.reset();
		arrow.moveTo(tipX, ar.halfHeight);
		arrow.lineTo(baseX, ar.halfHeight - size / 2);
		arrow.lineTo(baseX, ar.halfHeight + size / 2);
		arrow.close();
		canvas.drawPath(arrow, arrowPaint);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		final float x = event.getX(), y = event.getY();
		final Radar radar = ar.radar;
		if (x >= radar.translate && x <= radar.translate + radar.radarWidth && y <= radar.radarHeight)
		{
			ar.doRadar();
			return true;
		}
		final POI touched = findTouchedPOI(x, y);
		if (touched == null)
			return true;
		if (ar.isAPoiLocked && ar.focusedPOI == touched)
		{
			ar.isAPoiLocked = false;
			ar.unlockNotification();
		}
		else
			ar.lockPoi(touched);
		return true;
	}

	/**
	 * @return the nearest displayable POI drawn under the point, or null.
	 */
	private POI findTouchedPOI(final float x, final float y)
	{
		POI touched = null;
		synchronized (pois)
		{
			// drawn farthest first, so the last hit is the one on top
			for (POI aPOI : pois)
			{
				final View view = (View) aPOI.displayer;
				if (!aPOI.isDisplayable || view == null)
					continue;
				final float scale = getScale(aPOI);
				final float halfWidth = view.getWidth() * scale / 2, halfHeight = view.getHeight() * scale / 2;
				final int centerX = ar.computeHorizontalPosition(aPOI), centerY = ar.computeVerticalPosition(aPOI);
				if (Math.abs(x - centerX) <= halfWidth && Math.abs(y - centerY) <= halfHeight)
					touched = aPOI;
			}
		}
		return touched;
	}
}
