/*
 * Drives a license-then-handle setup through subclass hooks and sends scoring requests over the
 * network. checkLicense moves the library from IDLE to INITIALIZED when initLicense succeeds.
 * createHandle then moves it from INITIALIZED to PREPARED when createHandleMethod succeeds, or
 * back to IDLE when it fails, so the two must be called in that order. The subclass keeps the
 * state behind getLibraryState and changeLibraryStatus. doNetworkCheck builds a JSON body from a
 * ContentType and sends it with the stored key and secret.
 */
package com.sensetime.senseid.sdk.common;

import android.text.TextUtils;

import com.sensetime.senseid.sdk.common.network.HttpResult;
import com.sensetime.senseid.sdk.common.network.HttpUtils;
import com.sensetime.senseid.sdk.common.type.ContentType;
import com.sensetime.senseid.sdk.common.type.LibraryStatus;
import com.sensetime.senseid.sdk.common.type.ResultCode;

/**
* 包含除了主动检测以外SDK的通用处理
**/
public abstract class FinanceLibrary {

	/**
	 * Native return codes; of these, this class reads CV_OK, CV_E_FAIL, CV_E_FILE_NOT_FOUND,
	 * CV_E_INVALID_APPID and CV_E_AUTH_EXPIRE.
	 */
	protected static final int CV_OK                            	= 0;
	protected static final int CV_E_INVALIDARG                  	= -1;
	protected static final int CV_E_HANDLE                      	= -2;
	protected static final int CV_E_OUTOFMEMORY                 	= -3;
	protected static final int CV_E_FAIL                        	= -4;
	protected static final int CV_E_DELNOTFOUND                 	= -5;
	protected static final int CV_E_INVALID_PIXEL_FORMAT		 	= -6;
	protected static final int CV_E_FILE_NOT_FOUND				 	= -7;
	protected static final int CV_E_INVALID_FILE_FORMAT			 	= -8;
	protected static final int CV_E_FILE_EXPIRE			 			= -9;
	protected static final int CV_E_INVALID_AUTH				 	= -13;
	protected static final int CV_E_INVALID_APPID				 	= -14;
	protected static final int CV_E_AUTH_EXPIRE					 	= -15;
	protected static final int CV_E_UUID_MISMATCH               	= -16;
	protected static final int CV_E_ONLINE_AUTH_CONNECT_FAIL 		= -17;
	protected static final int CV_E_ONLINE_AUTH_TIMEOUT  			= -18;
	protected static final int CV_E_ONLINE_AUTH_INVALID 		 	= -19;
	protected static final int CV_E_LICENSE_IS_NOT_ACTIVABLE 		= -20;
	protected static final int CV_E_ACTIVE_FAIL                 	= -21;
	protected static final int CV_E_ACTIVE_CODE_INVALID    		 	= -22;

	protected static final int CV_E_UNSUPPORTED  		 			= -1000;

	/**
	 * Cleared before each synchronous request; if it is true when requestSync returns, the result
	 * is dropped and onNetworkFinished is not called.
	 */
	protected boolean mAbortRequest =false;
	/**
	 * Passed as given, possibly null, to both the synchronous and asynchronous requests.
	 */
	protected String mApiKey=null;
	protected String mApiSecret=null;

	/**
	*check license
	* @param licensePath path to license.lic file
	* @return ResultCode
	**/
	protected ResultCode checkLicense(String licensePath) {
		// A null or empty path is rejected before the state check, so the state is left unchanged.
		if (TextUtils.isEmpty(licensePath)) {
			return ResultCode.ERROR_LICENSE_FILE_NOT_FOUND;
		}

		// Only IDLE is accepted, so a second call after a success returns ERROR_WRONG_STATE
		// because the state is then INITIALIZED.
		if(getLibraryState() != LibraryStatus.IDLE){
			return ResultCode.ERROR_WRONG_STATE;
		}

		int ret=CV_E_FAIL;
		if ( CV_OK != (ret = initLicense(licensePath)) && -256 != ret) { // -256 is treated as success as well
			
			// Any failure returns here and leaves the state at IDLE; for example -15 maps to
			// ERROR_LICENSE_EXPIRE, while an unlisted code such as -13 maps to
			// ERROR_CHECK_LICENSE_FAIL.
			switch (ret) {
			    case CV_E_FILE_NOT_FOUND:
			    	return ResultCode.ERROR_LICENSE_FILE_NOT_FOUND;
			    case CV_E_INVALID_APPID:
			    	return ResultCode.ERROR_LICENSE_PACKAGE_NAME_MISMATCH;
			    case CV_E_AUTH_EXPIRE:
			    	return ResultCode.ERROR_LICENSE_EXPIRE;
			    default:
			    	return ResultCode.ERROR_CHECK_LICENSE_FAIL;
			}
		}

		changeLibraryStatus(LibraryStatus.INITIALIZED);

		return ResultCode.OK;
	}

	/**
	*create SDK instance
	* @param modelPath path to model file
	* @return ResultCode
	**/
	protected ResultCode createHandle(String modelPath) {
		if (TextUtils.isEmpty(modelPath)) {
			return ResultCode.ERROR_MODEL_FILE_NOT_FOUND;
		}

		// Requires a successful checkLicense first; from IDLE or PREPARED this returns
		// ERROR_WRONG_STATE.
		if(getLibraryState() != LibraryStatus.INITIALIZED){
			return ResultCode.ERROR_WRONG_STATE;
		}

		int ret;
		if(CV_OK == (ret=createHandleMethod(modelPath))){
			changeLibraryStatus(LibraryStatus.PREPARED);
			return ResultCode.OK;
		}

		// Any failure drops back to IDLE, so checkLicense must succeed again before createHandle
		// can be retried.
		changeLibraryStatus(LibraryStatus.IDLE);

		if(CV_E_FILE_NOT_FOUND == ret){
			return ResultCode.ERROR_MODEL_FILE_NOT_FOUND;
		}
		
		return ResultCode.ERROR_CHECK_MODEL_FAIL;
	}

	/**
	* create Json object and send request
	* @param contentType
	* @param score
	* @param requestType 1 sends the request synchronously, anything else asynchronously
	* @param inputData
	**/
	protected void doNetworkCheck(ContentType contentType, long score, int requestType, String...inputData) {
		// The asynchronous path skips the abort reset, notifyNetworkBegin and onNetworkFinished;
		// whatever handles its result lies inside HttpUtils.
		if(requestType!=1){
			getHttpUtils().requestAsync(mApiKey, mApiSecret, contentType.generateContentJson(score, requestType).toString(), inputData);
			return;
		}

		mAbortRequest=false;

		// The begin notice fires before the blocking call, so listeners see it before any result.
		notifyNetworkBegin();
		HttpResult result=getHttpUtils().requestSync(mApiKey, mApiSecret, contentType.generateContentJson(score, requestType).toString(), inputData);
		if(mAbortRequest){//已停止
			return;
		}

		onNetworkFinished(result,contentType);
	}

	/*
	* 改变状态
	*/
    protected abstract void changeLibraryStatus(LibraryStatus status);

    /*
    * 获取状态
    */
    protected abstract LibraryStatus getLibraryState();

	/*
	* 联网完成后的通知
	*/
	protected abstract void onNetworkFinished(HttpResult  result,ContentType contentType);

	/*
	* 联网开始前的通知
	*/
	protected abstract void notifyNetworkBegin();

	/*
	* 初始化license方法
	* @param licensePath
	*/
	protected abstract int initLicense(String licensePath);

	/*
	* createHandle方法
	* @param String modelPath 模型路径
	*/
	protected abstract int createHandleMethod(String modelPath);

	/*
	* 释放与别的模块的关系
	*/
	protected abstract void releaseReferences();

	/*
	* 获取HttpUtils
	*/
	protected abstract HttpUtils getHttpUtils();

}
