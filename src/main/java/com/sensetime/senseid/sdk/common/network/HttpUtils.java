/*
 * Sends one form-encoded POST per check to a fixed URL and turns the outcome into an HttpResult.
 * requestSync builds the body from the key, the secret, the content and any number of data fields,
 * each UTF-8 URL-encoded. It maps status 200 to OK with the body, 401 to ERROR_API_KEY_SECRET, and
 * every other status to ERROR_SERVER with the error body if there is one. Timeouts become
 * ERROR_TIMEOUT and other I/O failures ERROR_SERVER, so network faults come back as results rather
 * than exceptions.
 */
package com.sensetime.senseid.sdk.common.network;

import com.sensetime.senseid.sdk.common.type.ResultCode;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Posts network checks to the service at the caller's address */
public class HttpUtils {

	/**
	 * Used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT_MILLIS = 10000;

	private final String mUrl;

	/** A client of the check service at url */
	public HttpUtils(String url) {
		mUrl = url;
	}

	/** Posts the form on this thread and maps the answer to a ResultCode */
	public HttpResult requestSync(String apiKey, String apiSecret, String content, String... inputData) {
		StringBuilder form = new StringBuilder("api_key=" + encode(apiKey) + "&api_secret=" + encode(apiSecret) + "&content=" + encode(content));
		// Each extra value becomes its own repeated field: two values give &data=a&data=b, and
		// none gives no data field.
		for (String data : inputData) {
			form.append("&data=").append(encode(data));
		}

		HttpURLConnection connection = null;
		try {
			// A malformed mUrl makes new URL throw MalformedURLException, an IOException, which
			// maps to ERROR_SERVER.
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));

			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				return new HttpResult(ResultCode.OK, new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			}
			// getErrorStream can return null when the server sent no body; the response is then
			// null.
			InputStream error = connection.getErrorStream();
			return new HttpResult(status == HttpURLConnection.HTTP_UNAUTHORIZED ? ResultCode.ERROR_API_KEY_SECRET : ResultCode.ERROR_SERVER,
					error == null ? null : new String(error.readAllBytes(), StandardCharsets.UTF_8));
		} catch (SocketTimeoutException e) {
			return new HttpResult(ResultCode.ERROR_TIMEOUT, null);
		} catch (IOException e) {
			return new HttpResult(ResultCode.ERROR_SERVER, null);
		} finally {
			// Runs on every path, including the early returns above.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Runs requestSync on a new thread and drops its result */
	public void requestAsync(String apiKey, String apiSecret, String content, String... inputData) {
		// The HttpResult is dropped, so only the server sees the outcome of this call.
		new Thread(() -> requestSync(apiKey, apiSecret, content, inputData)).start();
	}

	private static String encode(String value) {
		// The Charset overload throws no UnsupportedEncodingException, so there is none to catch.
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
