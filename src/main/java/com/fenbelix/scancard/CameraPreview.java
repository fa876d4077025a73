/*
 * A SurfaceView that configures a caller-supplied legacy Camera when built and attaches the
 * preview to its surface once that surface exists. The constructor chooses a preview size at least
 * 720 pixels high, a continuous or auto focus mode and maximum JPEG quality, then writes them in a
 * single setParameters call. surfaceCreated hands the surface to the camera, rotates the display
 * 90 degrees and resizes the view to the rotated aspect ratio. Starting, stopping and releasing
 * the camera are left to the caller.
 */
package com.fenbelix.scancard;

import android.content.Context;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * A basic Camera preview class
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mHolder;
    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        // deprecated setting
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // 720 is the minimum preview height wanted, and getMatchedSize falls back to the tallest
        // size when none reaches it.
        Camera.Size size = getMatchedSize(mCamera.getParameters().getSupportedPreviewSizes(), 720);
        Camera.Parameters params = mCamera.getParameters();
        params.setPreviewSize(size.width, size.height);
        List<String> modes = params.getSupportedFocusModes();
        // Focus preference is continuous picture, then continuous video, then auto; if none is
        // supported, the camera's default mode stays.
        if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        params.setJpegQuality(100);
        mCamera.setParameters(params);
    }

    /**
     * Returns the supported size with the smallest height still at least height, preferring the
     * smaller width on ties; if none qualifies, it returns the tallest size, the first seen on
     * ties. With a target of 720, from 1920x1080, 1280x720 and 960x720 it picks 960x720, and from
     * 640x480 and 320x240 it picks 640x480. An empty list throws at sizes.get(0).
     */
    private Camera.Size getMatchedSize(List sizes, int height) {
        Camera.Size matched = null;
        Iterator iter = sizes.iterator();
        while (iter.hasNext()) {
            Camera.Size size = (Camera.Size) iter.next();
            if (size.height < height)
                continue;
            if (matched == null)
                matched = size;
            else if (matched.height > size.height)
                matched = size;
            else if (matched.height == size.height && matched.width > size.width)
                matched = size;
        }
        if (matched == null) {
            matched = (Camera.Size) sizes.get(0);
            iter = sizes.iterator();
            while (iter.hasNext()) {
                Camera.Size size = (Camera.Size) iter.next();
                if (size.height > matched.height)
                    matched = size;
            }
        }
        return matched;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            // With the display rotated, the camera's width runs along the screen's height.
            mCamera.setDisplayOrientation(90);
            Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
            int preWidth = getWidth();
            // The view height is its width scaled by the camera's width-to-height ratio: a
            // 1280x720 preview in a 720-pixel-wide view gives 720*1280/720 = 1280.
            int preHeight = preWidth * previewSize.width / previewSize.height;
            // FrameLayout params centre the view, which ScanManager places in a FrameLayout.
            android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(preWidth, preHeight, Gravity.CENTER);
            setLayoutParams(params);
        } catch (IOException e) {
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }
}
