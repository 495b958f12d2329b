/*
 * Copies camera frames into the single shared preview buffer of CameraActivity and closes the
 * activity when the camera reports an error. Both this listener and getPreviewData lock
 * previewLock. previewDataReady marks an unread frame, so frames that arrive before it is taken
 * are dropped.
 */
package com.sensetime.senseid.sdk.common.app;

import com.sensetime.senseid.sdk.common.camera.CameraError;
import com.sensetime.senseid.sdk.common.camera.OnCameraListener;
import com.sensetime.senseid.sdk.common.type.Size;

/**
 * CameraDataListener
 * Data listener
 */
final class CameraDataListener implements OnCameraListener{
    private CameraActivity activity = null;

    CameraDataListener(CameraActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onCameraDataFetched(byte[] data, Size size) {
        synchronized (this.activity.previewLock) {
            if (data == null || data.length <= 0) {
                return;
            }
            if (this.activity.previewData == null) {
                // Sized once for NV21 at width*height*3/2, for example 640x480 gives 460800 bytes.
                this.activity.previewData = new byte[size.getWidth() * size.getHeight() * 3 / 2];
            }
            if (!this.activity.previewDataReady) {
                System.arraycopy(data, 0, this.activity.previewData, 0, data.length);
                this.activity.previewDataReady = true;
            }
        }
    }

    @Override
	public final void onError(CameraError error){	
       // Reports camera failure to the caller as result code 3.
       this.activity.setResult(CameraActivity.RESULT_CODE_CAMERA_ERROR);
       this.activity.finish();
	}
}
