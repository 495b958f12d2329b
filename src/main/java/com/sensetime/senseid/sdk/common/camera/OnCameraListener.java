package com.sensetime.senseid.sdk.common.camera;

import com.sensetime.senseid.sdk.common.type.Size;

/** Receives the camera's frames and errors */
public interface OnCameraListener {

    /** Called with each NV21 preview frame and the preview size */
    void onCameraDataFetched(byte[] data, Size size);

    /** Called when the camera can not be used */
    void onError(CameraError error);
}
