/*
 * Drives one camera for one preview surface. setPreviewView picks the camera id and registers this
 * object as the surface's callback, so the camera opens in surfaceCreated and is released in
 * surfaceDestroyed. Opening picks the supported preview size nearest the requested one, sets the
 * display orientation from the camera's mounting and the display rotation, and starts the preview
 * with this object as the frame callback. Each frame then goes to the listener with the chosen
 * preview size, and a failure to open is reported through onError.
 */
package com.sensetime.senseid.sdk.common.camera;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.SurfaceHolder;

import com.sensetime.senseid.sdk.common.type.Size;

/** Opens the chosen camera when the preview surface is created and hands each NV21 frame on */
@SuppressWarnings("deprecation")
public class CameraUtil implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Index passed to Camera.open; -1 when the device has no camera, which surfaceCreated turns
     * into an error.
     */
    private int cameraId;
    private boolean usingFrontCamera;
    private int cameraOrientation;
    private int displayRotation;
    private Size requiredPreviewSize;
    private Size previewSize;
    private Camera camera;
    private OnCameraListener listener;

    /** Picks the camera and sizes the view; the camera opens with the view's surface */
    public void setPreviewView(CameraPreviewView view, boolean useFrontCameraIfExists, Size requiredPreviewSize, Size displaySize, int displayRotation) {
        // -1 marks that no camera of that facing was seen; any facing other than front counts as
        // back.
        int front = -1, back = -1;
        CameraInfo info = new CameraInfo();
        // Counting down leaves the first camera of each facing.
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                front = i;
            } else {
                back = i;
            }
        }
        // Front is chosen when it is asked for and present, or when there is no back camera at
        // all. With front 1 and back 0: asking for front gives 1, not asking gives 0. With no
        // cameras both are -1, so cameraId is -1.
        cameraId = (useFrontCameraIfExists && front >= 0) || back < 0 ? front : back;
        // The cameraId >= 0 test keeps this false when there is no camera, where -1 == front would
        // otherwise be true.
        usingFrontCamera = cameraId >= 0 && cameraId == front;
        this.requiredPreviewSize = requiredPreviewSize;
        this.displayRotation = displayRotation;
        view.setDisplaySize(displaySize);
        // surfaceCreated reads the fields set above, so they must be in place before the camera
        // can open.
        view.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Throwing sends the no-camera case through the catch, so the listener gets
            // OPEN_CAMERA_FAILED.
            if (cameraId < 0) {
                throw new IllegalStateException("no camera");
            }
            camera = Camera.open(cameraId);
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            cameraOrientation = info.orientation;

            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            // The strict compare keeps the earliest of equally near sizes. An empty list leaves
            // best null, so setPreviewSize throws and the catch reports the failure.
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (best == null || distance(size) < distance(best)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);

            // Android's documented formula; Surface.ROTATION_n stands for n * 90 degrees.
            int degrees = displayRotation * 90;
            // For a back camera at 90 with rotation 0: (90 - 0 + 360) % 360 = 90. For a front
            // camera at 270 with rotation 0: (270 + 0) % 360 = 270, then 360 - 270 = 90; the front
            // branch mirrors the angle.
            camera.setDisplayOrientation(usingFrontCamera
                    ? (360 - (info.orientation + degrees) % 360) % 360
                    : (info.orientation - degrees + 360) % 360);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
            // Assigned only after the preview starts, so it stays null when opening fails.
            previewSize = new Size(best.width, best.height);
        } catch (Exception e) {
            // Frees a camera that opened before the failure and nulls it, so surfaceDestroyed
            // skips it.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            if (listener != null) {
                listener.onError(CameraError.OPEN_CAMERA_FAILED);
            }
        }
    }

    /**
     * Sum of the width and height gaps. For a 640x480 request, 800x600 scores 160 + 120 = 280 and
     * 352x288 scores 288 + 192 = 480.
     */
    private int distance(Camera.Size size) {
        return Math.abs(size.width - requiredPreviewSize.getWidth()) + Math.abs(size.height - requiredPreviewSize.getHeight());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame reaches the listener after
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (listener != null) {
            listener.onCameraDataFetched(data, previewSize);
        }
    }

    /** Sets the listener of frames and errors; null detaches it */
    public void setOnCameraListener(OnCameraListener listener) {
        this.listener = listener;
    }

    /** @return the camera's CameraInfo.orientation */
    public int getCameraOrientation() {
        // 0 until surfaceCreated succeeds.
        return cameraOrientation;
    }

    /** @return true when the picked camera faces front */
    public boolean isUsingFrontCamera() {
        return usingFrontCamera;
    }

    /** @return the preview size, null until the camera is open */
    public Size getPreviewSize() {
        return previewSize;
    }
}
