/*
 * Runs the whole example under Robolectric. The camera side goes through ExampleActivity; then
 * ExampleLibrary does a licence and model init and one network check against a local CheckServer.
 * LastCamera records each opened camera so the tests can drive its preview callback, and addCamera
 * registers shadow cameras. start builds the activity and calls surfaceCreated on each callback of
 * the fake holder, because that is where CameraUtil opens the camera. Results are printed and
 * compared with fixed strings.
 */
package com.sensetime.senseid.sdk.common.app;

import static android.hardware.Camera.CameraInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sensetime.senseid.sdk.common.ExampleLibrary;
import com.sensetime.senseid.sdk.common.network.HttpResult;
import com.sensetime.senseid.sdk.common.type.ResultCode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

import java.io.File;

import server.CheckServer;

/** Runs the example with Robolectric as its host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleTest.LastCamera.class)
public class ExampleTest {
    /** Keeps the camera that open(id) returns, since ShadowCamera keeps none. */
    @Implements(Camera.class)
    public static class LastCamera extends ShadowCamera {
        /**
         * Reset on every open, so it holds the most recent camera; the tests read it after start.
         */
        static Camera last;

        @Implementation
        protected static Camera open(int cameraId) {
            return last = ShadowCamera.open(cameraId);
        }
    }

    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // Registers the info that Camera.getCameraInfo(id) reports for this id.
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Sets ExampleActivity up, with the camera permission granted or not, and creates its surface. */
    static ActivityController<ExampleActivity> start(boolean granted) {
        if (granted) {
            // Without the grant, checkPermission fails and the activity finishes in onCreate.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // The holder keeps the added callbacks; the loop calls surfaceCreated on each so
        // CameraUtil opens its camera.
        FakeSurfaceHolder holder = (FakeSurfaceHolder) controller.get().<SurfaceView>findViewById(ExampleActivity.PREVIEW_ID).getHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return controller;
    }

    static byte[] frame(int value) {
        // NV21 size for 640x480 is 640*480 luma bytes plus half as many chroma bytes, 460800 in
        // all. Only the first byte tells frames apart.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        frame[0] = (byte) value;
        return frame;
    }

    @Test
    public void runsTheExample() throws Exception {
        addCamera(0, CAMERA_FACING_BACK, 90);
        // Both facings exist and ExampleActivity prefers front, so camera 1 with orientation 270
        // is picked.
        addCamera(1, CAMERA_FACING_FRONT, 270);
        ExampleActivity activity = start(true).get();
        // Frame 2 arrives while frame 1 is held, so getPreviewData returns frame 1.
        shadowOf(LastCamera.last).invokePreviewCallback(frame(1));
        shadowOf(LastCamera.last).invokePreviewCallback(frame(2));
        byte[] data = activity.getPreviewData();
        String camera = activity.isUsingFrontCamera() + " " + activity.getCameraOrientation() + " "
                + activity.getPreviewSize().getWidth() + "x" + activity.getPreviewSize().getHeight();
        System.out.println("camera (front, orientation, preview): " + camera);
        assertEquals("true 270 640x480", camera);
        assertArrayEquals(frame(1), data);

        CheckServer server = new CheckServer("key", "secret");
        ExampleLibrary library = new ExampleLibrary(server.getUrl(), "key", "secret");
        // ExampleLibrary's initLicense refuses any licence file that exists, so init stops at the
        // licence and never creates the handle.
        ResultCode code = library.init(File.createTempFile("license", ".lic").getPath(), File.createTempFile("model", null).getPath());
        String init = code + " " + activity.convertResultCode(code);
        System.out.println("init (code, result code): " + init);
        assertEquals("ERROR_CHECK_LICENSE_FAIL 8", init);

        // The check runs even after the failed init; check returns once the request has finished.
        HttpResult result = library.check(data, 90);
        server.stop();
        System.out.println("check: " + result.getResultCode() + " " + result.getResponse());
        assertEquals(ResultCode.OK, result.getResultCode());
        // The frame goes out as one data field, so the server counts 1.
        assertEquals(1, new JSONObject(result.getResponse()).getInt("data_count"));
    }
}
