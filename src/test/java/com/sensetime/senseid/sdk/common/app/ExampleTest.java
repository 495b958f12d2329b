package com.sensetime.senseid.sdk.common.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sensetime.senseid.sdk.common.ExampleLibrary;
import com.sensetime.senseid.sdk.common.network.HttpResult;
import com.sensetime.senseid.sdk.common.type.ResultCode;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;

import server.CheckServer;

/** Runs the example with Robolectric as its host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleTest.LastCamera.class)
public class ExampleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Keeps the camera that open(id) returns, since ShadowCamera keeps none. */
    @Implements(Camera.class)
    public static class LastCamera extends ShadowCamera {
        static Camera last;

        @Implementation
        protected static Camera open(int cameraId) {
            last = ShadowCamera.open(cameraId);
            return last;
        }
    }

    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Sets ExampleActivity up, with the camera permission granted or not, and opens its camera. */
    static ExampleActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        SurfaceView view = activity.findViewById(ExampleActivity.PREVIEW_ID);
        if (view != null && granted) {
            ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        return activity;
    }

    static byte[] frame(int value) {
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) value);
        return frame;
    }

    @Test
    public void runsTheExample() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        ExampleActivity activity = start(true);
        byte[] first = frame(1);
        shadowOf(LastCamera.last).invokePreviewCallback(first);
        shadowOf(LastCamera.last).invokePreviewCallback(frame(2));
        byte[] data = activity.getPreviewData();
        System.out.println("camera: front " + activity.isUsingFrontCamera() + ", orientation " + activity.getCameraOrientation()
                + ", preview " + activity.getPreviewSize().getWidth() + "x" + activity.getPreviewSize().getHeight()
                + ", frame of " + data.length + " bytes");
        assertTrue(activity.isUsingFrontCamera());
        assertEquals(270, activity.getCameraOrientation());
        assertEquals(640, activity.getPreviewSize().getWidth());
        assertEquals(480, activity.getPreviewSize().getHeight());
        assertArrayEquals(first, data);

        CheckServer server = new CheckServer("key", "secret");
        try {
            ExampleLibrary library = new ExampleLibrary(server.getUrl(), "key", "secret");
            ResultCode code = library.init(folder.newFile("license.lic").getPath(), folder.newFile("model").getPath());
            System.out.println("init: " + code + ", result code " + activity.convertResultCode(code));
            assertEquals(ResultCode.ERROR_CHECK_LICENSE_FAIL, code);
            assertEquals(CameraActivity.RESULT_CODE_CHECK_LICENSE_FAIL, activity.convertResultCode(code));

            HttpResult result = library.check(data, 90);
            System.out.println("check: " + result.getResultCode() + " " + result.getResponse());
            assertEquals(ResultCode.OK, result.getResultCode());
            JSONObject answer = new JSONObject(result.getResponse());
            assertEquals(1, answer.getInt("data_count"));
            assertEquals("SILENT_LIVENESS", answer.getJSONObject("content").getString("content_type"));
        } finally {
            server.stop();
        }
    }
}
