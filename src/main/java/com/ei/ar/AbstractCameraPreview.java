/*
 * Base SurfaceView for the camera previews. The fragment constructor registers the view as its own
 * SurfaceHolder callback, so subclasses receive surface creation and destruction; AR.onPause calls
 * releaseCamera.
 */
package com.ei.ar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ei.controls.fragments.templates.EIARFragment;

public abstract class AbstractCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	protected final SurfaceHolder mHolder;
	protected final EIARFragment arFragment;

	@SuppressWarnings("unused")
	public AbstractCameraPreview(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		arFragment = null;
		mHolder = null;
		// Always throws, so the view can only be built in code with a fragment.
		throw new RuntimeException("CameraPreview can not be used in xml layouts");
	}

	public AbstractCameraPreview(final EIARFragment context) {
		super(context.getEIActivity());
		arFragment = context;

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);

	}

	public abstract void releaseCamera();
}
