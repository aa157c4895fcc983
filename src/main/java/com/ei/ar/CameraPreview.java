package com.ei.ar;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.ei.controls.fragments.templates.EIARFragment;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview with android.hardware.Camera, for the versions before Lollipop. The back camera
 * is opened when the surface is created and released when it is destroyed or when AR pauses.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends AbstractCameraPreview
{
	private Camera camera = null;

	public CameraPreview(final EIARFragment fragment)
	{
		super(fragment);
		// Needed before Honeycomb, where the camera pushes its own buffers to the surface.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder)
	{
		try
		{
			camera = Camera.open();
			if (camera != null)
				camera.setPreviewDisplay(holder);
		}
		catch (IOException e)
		{
			releaseCamera();
		}
		catch (RuntimeException e)
		{
			// The camera is missing, used by another application or not allowed.
			camera = null;
		}
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height)
	{
		if (camera == null)
			return;
		camera.stopPreview();
		final Camera.Parameters parameters = camera.getParameters();
		final Camera.Size size = getBestPreviewSize(parameters.getSupportedPreviewSizes(), width, height);
		if (size != null)
			parameters.setPreviewSize(size.width, size.height);
		camera.setParameters(parameters);
		camera.startPreview();
	}

	/**
	 * @return the largest preview size fitting in the surface, or the smallest one when none fits.
	 */
	private static Camera.Size getBestPreviewSize(final List<Camera.Size> sizes, final int width, final int height)
	{
		Camera.Size best = null, smallest = null;
		for (Camera.Size size : sizes)
		{
			if (size.width <= width && size.height <= height && (best == null || size.width * size.height > best.width * best.height))
				best = size;
			if (smallest == null || size.width * size.height < smallest.width * smallest.height)
				smallest = size;
		}
		return best != null ? best : smallest;
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder)
	{
		releaseCamera();
	}

	@Override
	public void releaseCamera()
	{
		if (camera != null)
		{
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
