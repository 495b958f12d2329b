package com.sensetime.senseid.sdk.common.type;

import org.json.JSONException;
import org.json.JSONObject;

/** Kind of detection whose result a network check sends */
public enum ContentType {
	SILENT_LIVENESS;

	/** @return the request's content: content_type, score and request_type */
	public JSONObject generateContentJson(long score, int requestType) {
		JSONObject json = new JSONObject();
		try {
			// Example: generateContentJson(90, 1) holds content_type SILENT_LIVENESS, score 90 and
			// request_type 1.
			json.put("content_type", name()).put("score", score).put("request_type", requestType);
		} catch (JSONException e) {
			// only thrown for a null name, and these names are fixed
		}
		return json;
	}
}
