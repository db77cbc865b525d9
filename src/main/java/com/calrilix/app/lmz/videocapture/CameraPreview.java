/*
 * Shows a Camera's live preview on a SurfaceView. setCamera registers this view as the surface
 * callback, attaches the camera to the holder and starts the preview; afterwards the preview
 * restarts when the surface is created and stops when it is destroyed.
 */
package com.calrilix.app.lmz.videocapture;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** A basic Camera preview class */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceHolder mHolder;
    private Camera mcamera;

	/**
	 * Stores the camera but does not register the surface callback, which happens only in
	 * setCamera.
	 */
	public CameraPreview(Context context, Camera camera) {
		super(context);
		mcamera=camera;
		init(context);
	}

	/**
	 * Used from XML layouts; the camera stays null until setCamera supplies one.
	 */
	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {

	}
	
	public void setCamera(Camera camera){
		mHolder=getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
		mcamera=camera;
		
		try {
			mcamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mcamera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("CameraPreview", "surfaceCreated");
		try {
			mcamera.setPreviewDisplay(holder);
			mcamera.startPreview();
		} catch (Exception e) {
			Log.d("CameraPreview", "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("CameraPreview", "surfaceDestroyed");
		try {
			// Errors from stopping the preview are ignored so surface teardown continues.
			mcamera.stopPreview();
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("CameraPreview", "surfaceChanged");
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
	}
}
