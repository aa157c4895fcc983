package com.ei.ar;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.SurfaceHolder;

import com.ei.controls.fragments.templates.EIARFragment;

import java.util.Collections;

/**
 * Camera preview with camera2, from Lollipop on. When the surface is created, the back camera is
 * chosen and the surface is given the size of the largest preview stream that fits in the view;
 * once the surface has that size, the camera is opened and a repeating preview request is sent to
 * the surface. The camera is closed when the surface is destroyed or when AR pauses.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Preview extends AbstractCameraPreview
{
	private final CameraManager cameraManager;
	/** Camera callbacks come on the main thread, like the surface ones. */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Back camera, null when there is none or once the camera is released. */
	private String cameraId = null;
	private Size previewSize = null;
	private CameraDevice camera = null;
	private CameraCaptureSession session = null;
	private boolean isOpening = false;

	private final CameraDevice.StateCallback cameraCallback = new CameraDevice.StateCallback()
	{
		@Override
		public void onOpened(final CameraDevice device)
		{
			isOpening = false;
			// Released while it was opening.
			if (cameraId == null)
			{
				device.close();
				return;
			}
			camera = device;
			startPreview();
		}

		@Override
		public void onDisconnected(final CameraDevice device)
		{
			isOpening = false;
			device.close();
			camera = null;
		}

		@Override
		public void onError(final CameraDevice device, final int error)
		{
			onDisconnected(device);
		}
	};

	public Camera2Preview(final EIARFragment fragment)
	{
		super(fragment);
		cameraManager = (CameraManager) fragment.getEIActivity().getSystemService(Context.CAMERA_SERVICE);
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder)
	{
		cameraId = null;
		previewSize = null;
		try
		{
			for (String id : cameraManager.getCameraIdList())
			{
				final CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
				final Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
				final StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
				if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK && map != null)
				{
					previewSize = getBestPreviewSize(map.getOutputSizes(SurfaceHolder.class), getWidth(), getHeight());
					cameraId = previewSize != null ? id : null;
					break;
				}
			}
		}
		catch (CameraAccessException e)
		{
			cameraId = null;
		}
		if (cameraId != null)
			holder.setFixedSize(previewSize.getWidth(), previewSize.getHeight());
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height)
	{
		// The session can only be configured once the surface has the size of a camera stream.
		if (cameraId == null || camera != null || isOpening || width != previewSize.getWidth() || height != previewSize.getHeight())
			return;
		try
		{
			isOpening = true;
			cameraManager.openCamera(cameraId, cameraCallback, handler);
		}
		catch (CameraAccessException | SecurityException e)
		{
			// The camera is used by another application or the permission is missing.
			isOpening = false;
		}
	}

	private void startPreview()
	{
		try
		{
			camera.createCaptureSession(Collections.singletonList(mHolder.getSurface()), new CameraCaptureSession.StateCallback()
			{
				@Override
				public void onConfigured(final CameraCaptureSession newSession)
				{
					if (camera == null)
					{
						newSession.close();
						return;
					}
					session = newSession;
					try
					{
						final CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
						request.addTarget(mHolder.getSurface());
						request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
						session.setRepeatingRequest(request.build(), null, handler);
					}
					catch (CameraAccessException | IllegalStateException e)
					{
						releaseCamera();
					}
				}

				@Override
				public void onConfigureFailed(final CameraCaptureSession failedSession)
				{
					releaseCamera();
				}
			}, handler);
		}
		catch (CameraAccessException e)
		{
			releaseCamera();
		}
	}

	/**
	 * @return the largest size fitting in the view, or the smallest one when none fits.
	 */
	private static Size getBestPreviewSize(final Size[] sizes, final int width, final int height)
	{
		Size best = null, smallest = null;
		if (sizes == null)
			return null;
		for (Size size : sizes)
		{
			final int area = size.getWidth() * size.getHeight();
			if (size.getWidth() <= width && size.getHeight() <= height && (best == null || area > best.getWidth() * best.getHeight()))
				best = size;
			if (smallest == null || area < smallest.getWidth() * smallest.getHeight())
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
		cameraId = null;
		if (session != null)
		{
			session.close();
			session = null;
		}
		if (camera != null)
		{
			camera.close();
			camera = null;
		}
	}
}
