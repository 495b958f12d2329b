/*
 * Checks CameraActivity's camera handling through ExampleActivity under Robolectric, using
 * ExampleTest's start, addCamera, frame and LastCamera helpers. It covers finishing with a result
 * code when the permission or the camera is missing. It covers the one-frame slot that
 * getPreviewData takes from, where later frames are dropped until the held one is taken and
 * pausing stops storing. It also covers the choice of the back camera and the nearest preview
 * size.
 */
package com.sensetime.senseid.sdk.common.app;

import static com.sensetime.senseid.sdk.common.app.ExampleTest.*;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LastCamera.class)
public class CameraActivityTest {

    @Test
    public void endsWithoutPermissionOrCamera() {
        ExampleActivity denied = start(false).get();
        assertTrue(denied.isFinishing());
        assertEquals(CameraActivity.RESULT_CODE_NO_PERMISSIONS, shadowOf(denied).getResultCode());
        // No camera was added, so cameraId is -1 and surfaceCreated reports OPEN_CAMERA_FAILED.
        // The activity is expected to end with RESULT_CODE_CAMERA_ERROR.
        ExampleActivity noCamera = start(true).get();
        assertTrue(noCamera.isFinishing());
        assertEquals(CameraActivity.RESULT_CODE_CAMERA_ERROR, shadowOf(noCamera).getResultCode());
    }

    @Test
    public void keepsOneFrameUntilTaken() {
        addCamera(0, CAMERA_FACING_BACK, 90);
        ActivityController<ExampleActivity> controller = start(true);
        ShadowCamera camera = shadowOf(LastCamera.last);
        camera.invokePreviewCallback(frame(1));
        // Frame 2 arrives while frame 1 is held; the next assert shows it is dropped, not swapped
        // in.
        camera.invokePreviewCallback(frame(2));
        assertArrayEquals(frame(1), controller.get().getPreviewData());
        // Taking frame 1 emptied the slot, so frame 3 is kept.
        camera.invokePreviewCallback(frame(3));
        assertArrayEquals(frame(3), controller.get().getPreviewData());
        controller.pause();
        // After pause, an arriving frame is not stored.
        camera.invokePreviewCallback(frame(4));
        assertNull(controller.get().getPreviewData());
    }

    @Test
    public void picksBackCameraAndNearestSize() {
        addCamera(0, CAMERA_FACING_BACK, 90);
        ShadowCamera.ShadowParameters sizes = shadowOf(Camera.open(0).getParameters());
        sizes.initSupportedPreviewSizes();
        sizes.addSupportedPreviewSize(352, 288);
        sizes.addSupportedPreviewSize(800, 600);
        sizes.addSupportedPreviewSize(1280, 720);
        ExampleActivity activity = start(true).get();
        // Only a back camera exists, so the front preference falls back to it.
        assertFalse(activity.isUsingFrontCamera());
        // Against the 640x480 request the distances are 480 for 352x288, 280 for 800x600 and 640 +
        // 240 = 880 for 1280x720, so 800x600 wins.
        assertEquals(800, activity.getPreviewSize().getWidth());
        assertEquals(600, activity.getPreviewSize().getHeight());
    }
}
