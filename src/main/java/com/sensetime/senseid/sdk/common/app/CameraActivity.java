package com.sensetime.senseid.sdk.common.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sensetime.senseid.sdk.common.camera.CameraUtil;
import com.sensetime.senseid.sdk.common.type.ResultCode;
import com.sensetime.senseid.sdk.common.type.Size;

/**
 * CameraActivity
 * Activity with camera
 */
@SuppressWarnings("unused")
public abstract class CameraActivity extends Activity {

    /**
     * RESULT_CODE_NO_PERMISSIONS
     * Not given any permissions
     */
    public static final int RESULT_CODE_NO_PERMISSIONS = 2;
    /**
     * RESULT_CODE_CAMERA_ERROR
     * has camera error
     */
    public static final int RESULT_CODE_CAMERA_ERROR = 3;
    /**
     * RESULT_CODE_LICENSE_FILE_NOT_FOUND
     * license file not found
     */
    public static final int RESULT_CODE_LICENSE_FILE_NOT_FOUND = 4;
    /**
     * RESULT_CODE_WRONG_STATE
     * wrong library status
     */
    public static final int RESULT_CODE_WRONG_STATE = 5;
    /**
     * RESULT_CODE_LICENSE_EXPIRE
     * license expired
     */
    public static final int RESULT_CODE_LICENSE_EXPIRE = 6;
    /**
     * RESULT_CODE_LICENSE_PACKAGE_NAME_MISMATCH
     * license's package name mismatch
     */
    public static final int RESULT_CODE_LICENSE_PACKAGE_NAME_MISMATCH = 7;
    /**
     * RESULT_CODE_CHECK_LICENSE_FAIL
     * check license failed, which means there's error in license file
     */
    public static final int RESULT_CODE_CHECK_LICENSE_FAIL = 8;
    /**
     * RESULT_CODE_TIMEOUT
     * timeout
     */
    public static final int RESULT_CODE_TIMEOUT = 9;
    /**
     * RESULT_CODE_CHECK_MODEL_FAIL
     * check model failed, which means there's error in model file
     */
    public static final int RESULT_CODE_CHECK_MODEL_FAIL = 10;
    /**
     * RESULT_CODE_MODEL_FILE_NOT_FOUND
     * model file not found
     */
    public static final int RESULT_CODE_MODEL_FILE_NOT_FOUND = 11;
    /**
     * RESULT_CODE_ERROR_API_KEY_SECRET
     * invalid api key or secret
     */
    public static final int RESULT_CODE_ERROR_API_KEY_SECRET = 12;
    /**
     * RESULT_CODE_NO_LISTENER_SET
     * no listener set
     */
    public static final int RESULT_CODE_NO_LISTENER_SET = 13;
    /**
     * RESULT_CODE_SERVER
     * error comes from server
     */
    public static final int RESULT_CODE_SERVER = 14;
    /**
     * RESULT_CODE_DETECT_FAIL
     * local error
     */
    public static final int RESULT_CODE_DETECT_FAIL = 15;
    /**
     * RESULT_CODE_FACE_STATE
     * no face or more than one face
     */
    public static final int RESULT_CODE_FACE_STATE = 16;


    /**
     * previewDataReady and previewData are shared with CameraDataListener and are only read or
     * written while holding previewLock.
     */
    boolean previewDataReady = false;
    byte[] previewData = null;
    final Object previewLock = new Object();
    private CameraUtil cameraUtil = null;

    /**
     * checkPermission
     *
     * @param permissions permissions to be checked
     * @return true : all Permissions are granted
     */
    protected boolean checkPermission(String... permissions) {
        // An empty or null list counts as all granted.
        if (permissions == null || permissions.length <= 0) {
            return true;
        }
        // Below API 23 permissions are granted at install time, so there is nothing to check at
        // runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (PackageManager.PERMISSION_GRANTED != this.checkSelfPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * initCameraView
     * init camera view
     *
     * @param id                            view id
     * @param if_use_front_camera_if_exists is use front camera
     * @param required_preview_size         required preview size
     * @param display_size                  display size
     */
    protected void initCameraView(int id, boolean if_use_front_camera_if_exists, Size required_preview_size, Size display_size) {
        // Must be called before the getters below, which fall back to 0, false or null while no
        // CameraUtil exists.
        cameraUtil = new CameraUtil();
        cameraUtil.setPreviewView(findViewById(id), if_use_front_camera_if_exists, required_preview_size, display_size, getWindowManager().getDefaultDisplay().getRotation());

        cameraUtil.setOnCameraListener(new CameraDataListener(this));
    }

    /**
     * getPreviewData
     * get image data from CameraPreviewView, specifically, it's NV21 format YUV data
     *
     * @return NV21 format YUV data
     */
    protected byte[] getPreviewData() {
        synchronized (this.previewLock) {
            // Returns null until the listener has stored a frame that has not been taken yet.
            if (this.previewData == null || !this.previewDataReady) {
                return null;
            }
            // The caller gets its own copy, so the shared buffer can be refilled by the camera
            // without changing the returned frame.
            byte[] data = new byte[this.previewData.length];
            if (this.previewDataReady) {
                System.arraycopy(this.previewData, 0, data, 0, this.previewData.length);
                // Clearing the flag lets CameraDataListener write the next frame; frames that
                // arrive while the flag is set are dropped.
                this.previewDataReady = false;
                return data;
            }
            return null;
        }
    }

    /**
     * Maps ResultCode values to the RESULT_CODE_* ints of this class; any value not listed here,
     * including OK, gives -1.
     */
    protected int convertResultCode(ResultCode resultCode) {
        switch (resultCode) {
            case ERROR_LICENSE_FILE_NOT_FOUND:
                return RESULT_CODE_LICENSE_FILE_NOT_FOUND;
            case ERROR_WRONG_STATE:
                return RESULT_CODE_WRONG_STATE;
            case ERROR_LICENSE_EXPIRE:
                return RESULT_CODE_LICENSE_EXPIRE;
            case ERROR_LICENSE_PACKAGE_NAME_MISMATCH:
                return RESULT_CODE_LICENSE_PACKAGE_NAME_MISMATCH;
            case ERROR_CHECK_LICENSE_FAIL:
                return RESULT_CODE_CHECK_LICENSE_FAIL;
            case ERROR_CHECK_MODEL_FAIL:
                return RESULT_CODE_CHECK_MODEL_FAIL;
            case ERROR_MODEL_FILE_NOT_FOUND:
                return RESULT_CODE_MODEL_FILE_NOT_FOUND;
            case ERROR_API_KEY_SECRET:
                return RESULT_CODE_ERROR_API_KEY_SECRET;
            case ERROR_NO_LISTENER_SET:
                return RESULT_CODE_NO_LISTENER_SET;
            case ERROR_TIMEOUT:
                return RESULT_CODE_TIMEOUT;
            case ERROR_SERVER:
                return RESULT_CODE_SERVER;
            case ERROR_DETECT_FAIL:
                return RESULT_CODE_DETECT_FAIL;
            case ERROR_FACE_STATE:
                return RESULT_CODE_FACE_STATE;

            default:
                return -1;
        }
    }

    protected int getCameraOrientation() {
        if (this.cameraUtil == null) {
            return 0;
        }
        return this.cameraUtil.getCameraOrientation();
    }

    protected boolean isUsingFrontCamera() {
        if (this.cameraUtil == null) {
            return false;
        }
        return this.cameraUtil.isUsingFrontCamera();
    }

    protected Size getPreviewSize() {
        if (this.cameraUtil == null) {
            return null;
        }
        return this.cameraUtil.getPreviewSize();
    }

    /**
     * Detaching the listener stops frames from being written into previewData while the activity
     * is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.cameraUtil != null) {
            this.cameraUtil.setOnCameraListener(null);
        }
    }
}
