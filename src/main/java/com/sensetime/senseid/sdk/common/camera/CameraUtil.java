package com.sensetime.senseid.sdk.common.camera;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.SurfaceHolder;

import com.sensetime.senseid.sdk.common.type.Size;

/**
 * CameraUtil
 * Opens the chosen camera when the preview surface is created and hands each NV21 frame on
 */
@SuppressWarnings("deprecation")
public class CameraUtil implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private int cameraId = -1;
    private boolean usingFrontCamera = false;
    private int cameraOrientation = 0;
    private int displayRotation = 0;
    private Size requiredPreviewSize = null;
    private Size previewSize = null;
    private Camera camera = null;
    private OnCameraListener listener = null;

    /**
     * Picks the camera, sizes the view and waits for its surface; opens nothing yet
     */
    public void setPreviewView(CameraPreviewView view, boolean useFrontCameraIfExists, Size requiredPreviewSize, Size displaySize, int displayRotation) {
        int front = -1;
        int back = -1;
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
        this.cameraId = (useFrontCameraIfExists && front >= 0) || back < 0 ? front : back;
        this.usingFrontCamera = this.cameraId >= 0 && this.cameraId == front;
        this.requiredPreviewSize = requiredPreviewSize;
        this.displayRotation = displayRotation;
        view.setDisplaySize(displaySize);
        view.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (this.cameraId < 0) {
                throw new IllegalStateException("no camera");
            }
            this.camera = Camera.open(this.cameraId);
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(this.cameraId, info);
            this.cameraOrientation = info.orientation;

            Camera.Parameters parameters = this.camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (best == null || distance(size) < distance(best)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
            this.camera.setParameters(parameters);
            this.previewSize = new Size(best.width, best.height);

            // Android's documented formula; Surface.ROTATION_n stands for n * 90 degrees.
            int degrees = this.displayRotation * 90;
            int orientation = this.usingFrontCamera
                    ? (360 - (info.orientation + degrees) % 360) % 360
                    : (info.orientation - degrees + 360) % 360;
            this.camera.setDisplayOrientation(orientation);
            this.camera.setPreviewDisplay(holder);
            this.camera.setPreviewCallback(this);
            this.camera.startPreview();
        } catch (Exception e) {
            if (this.camera != null) {
                this.camera.release();
                this.camera = null;
            }
            this.previewSize = null;
            if (this.listener != null) {
                this.listener.onError(CameraError.OPEN_CAMERA_FAILED);
            }
        }
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - this.requiredPreviewSize.getWidth()) + Math.abs(size.height - this.requiredPreviewSize.getHeight());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.camera != null) {
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        OnCameraListener current = this.listener;
        if (current != null) {
            current.onCameraDataFetched(data, this.previewSize);
        }
    }

    /**
     * Sets the listener of frames and errors; null detaches it
     */
    public void setOnCameraListener(OnCameraListener listener) {
        this.listener = listener;
    }

    /**
     * @return the camera's CameraInfo.orientation
     */
    public int getCameraOrientation() {
        return this.cameraOrientation;
    }

    /**
     * @return true when the picked camera faces front
     */
    public boolean isUsingFrontCamera() {
        return this.usingFrontCamera;
    }

    /**
     * @return the preview size, null until the camera is open
     */
    public Size getPreviewSize() {
        return this.previewSize;
    }
}
