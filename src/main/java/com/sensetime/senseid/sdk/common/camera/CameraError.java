package com.sensetime.senseid.sdk.common.camera;

/**
 * CameraError
 * Errors reported to OnCameraListener
 */
public enum CameraError {
    OPEN_CAMERA_FAILED
}
