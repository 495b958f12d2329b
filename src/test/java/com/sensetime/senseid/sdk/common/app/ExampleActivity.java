/*
 * A minimal camera screen. It shows a CameraPreviewView with a fixed id, finishes with
 * RESULT_CODE_NO_PERMISSIONS when the camera permission is missing, and otherwise hands the view
 * to CameraActivity's camera setup.
 */
package com.sensetime.senseid.sdk.common.app;

import android.Manifest;
import android.os.Bundle;

import com.sensetime.senseid.sdk.common.camera.CameraPreviewView;
import com.sensetime.senseid.sdk.common.type.Size;

/** Example camera screen, as a caller writes one. */
public class ExampleActivity extends CameraActivity {
    /**
     * The id lets initCameraView and the tests find the preview view.
     */
    static final int PREVIEW_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraPreviewView preview = new CameraPreviewView(this);
        preview.setId(PREVIEW_ID);
        // The view is attached before the permission check, so the tests' findViewById still finds
        // it after a denied start.
        setContentView(preview);
        if (!checkPermission(Manifest.permission.CAMERA)) {
            setResult(RESULT_CODE_NO_PERMISSIONS);
            finish();
            return;
        }
        // Asks for the front camera when one exists; the tests expect the 640x480 preview size
        // given here.
        initCameraView(PREVIEW_ID, true, new Size(640, 480), new Size(480, 640));
    }
}
