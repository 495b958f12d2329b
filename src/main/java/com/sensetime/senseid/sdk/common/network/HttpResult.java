package com.sensetime.senseid.sdk.common.network;

import com.sensetime.senseid.sdk.common.type.ResultCode;

/** Answer of a network check: its ResultCode and the body the service sent */
public class HttpResult {

	/**
	 * Both fields are final. HttpUtils passes a null body on timeouts and I/O failures.
	 */
	private final ResultCode mResultCode;
	private final String mResponse;

	/** An answer with this result and body (or null) */
	public HttpResult(ResultCode resultCode, String response) {
		mResultCode = resultCode;
		mResponse = response;
	}

	/** @return result of the request */
	public ResultCode getResultCode() {
		return mResultCode;
	}

	/** @return body of the answer, or null */
	public String getResponse() {
		return mResponse;
	}
}
