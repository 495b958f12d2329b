package com.sensetime.senseid.sdk.common.network;

import com.sensetime.senseid.sdk.common.type.ResultCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
* Posts network checks to the service at the caller's address
**/
public class HttpUtils {

	private static final int TIMEOUT_MILLIS = 10000;

	private final String mUrl;

	/**
	* @param url address of the check service
	**/
	public HttpUtils(String url) {
		mUrl = url;
	}

	/**
	* Posts the form on this thread and maps the answer to a ResultCode
	**/
	public HttpResult requestSync(String apiKey, String apiSecret, String content, String... inputData) {
		StringBuilder form = new StringBuilder();
		addField(form, "api_key", apiKey);
		addField(form, "api_secret", apiSecret);
		addField(form, "content", content);
		for (String data : inputData) {
			addField(form, "data", data);
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}

			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				return new HttpResult(ResultCode.OK, read(connection.getInputStream()));
			}
			ResultCode code = status == HttpURLConnection.HTTP_UNAUTHORIZED ? ResultCode.ERROR_API_KEY_SECRET : ResultCode.ERROR_SERVER;
			return new HttpResult(code, read(connection.getErrorStream()));
		} catch (SocketTimeoutException e) {
			return new HttpResult(ResultCode.ERROR_TIMEOUT, null);
		} catch (IOException e) {
			return new HttpResult(ResultCode.ERROR_SERVER, null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	* Runs requestSync on a new thread and drops its result
	**/
	public void requestAsync(String apiKey, String apiSecret, String content, String... inputData) {
		new Thread(() -> requestSync(apiKey, apiSecret, content, inputData)).start();
	}

	private static void addField(StringBuilder form, String name, String value) {
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
