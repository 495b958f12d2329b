package com.sensetime.senseid.sdk.common;

import android.util.Base64;

import com.sensetime.senseid.sdk.common.network.HttpResult;
import com.sensetime.senseid.sdk.common.network.HttpUtils;
import com.sensetime.senseid.sdk.common.type.ContentType;
import com.sensetime.senseid.sdk.common.type.LibraryStatus;
import com.sensetime.senseid.sdk.common.type.ResultCode;

import java.io.File;

/**
 * Example detection library, as a caller writes one. Its native engine is a plain stand-in:
 * initLicense refuses every licence, createHandleMethod accepts a model file that exists.
 */
public class ExampleLibrary extends FinanceLibrary {
    private final HttpUtils httpUtils;
    private LibraryStatus status = LibraryStatus.IDLE;
    private HttpResult lastResult;

    /** A library that posts its checks to url with this key and secret. */
    public ExampleLibrary(String url, String apiKey, String apiSecret) {
        mApiKey = apiKey;
        mApiSecret = apiSecret;
        httpUtils = new HttpUtils(url);
    }

    /** Checks the licence, then creates the handle. */
    public ResultCode init(String licensePath, String modelPath) {
        ResultCode code = checkLicense(licensePath);
        // createHandle runs only when checkLicense returns OK.
        return code == ResultCode.OK ? createHandle(modelPath) : code;
    }

    /** Posts a frame and its score synchronously; returns the answer that onNetworkFinished got. */
    public HttpResult check(byte[] frame, long score) {
        // Relies on requestType 1 running on this thread and calling onNetworkFinished before it
        // returns. NO_WRAP keeps the Base64 on one line.
        doNetworkCheck(ContentType.SILENT_LIVENESS, score, 1, Base64.encodeToString(frame, Base64.NO_WRAP));
        // Null when the result was dropped, since notifyNetworkBegin cleared it.
        return lastResult;
    }

    @Override
    protected int initLicense(String licensePath) {
        // An existing file gives CV_E_INVALID_AUTH and a missing one gives CV_E_FILE_NOT_FOUND, so
        // no licence is ever accepted.
        return new File(licensePath).exists() ? CV_E_INVALID_AUTH : CV_E_FILE_NOT_FOUND;
    }

    @Override
    protected int createHandleMethod(String modelPath) {
        return new File(modelPath).exists() ? CV_OK : CV_E_FILE_NOT_FOUND;
    }

    @Override
    protected void changeLibraryStatus(LibraryStatus status) {
        this.status = status;
    }

    @Override
    protected LibraryStatus getLibraryState() {
        return status;
    }

    @Override
    protected void onNetworkFinished(HttpResult result, ContentType contentType) {
        lastResult = result;
    }

    @Override
    protected void notifyNetworkBegin() {
        // Clearing here lets check tell a dropped answer apart from the previous one.
        lastResult = null;
    }

    @Override
    protected void releaseReferences() {
        lastResult = null;
    }

    @Override
    protected HttpUtils getHttpUtils() {
        return httpUtils;
    }
}
