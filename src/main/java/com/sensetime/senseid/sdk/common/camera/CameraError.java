package com.sensetime.senseid.sdk.common.camera;

/** Errors reported to OnCameraListener */
public enum CameraError {
    /**
     * The only error; surfaceCreated sends it for any failure, including when there is no camera.
     */
    OPEN_CAMERA_FAILED
}
