package com.android.HandySmartTv.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads pages from the TV's web server.
 */
public class HttpClient {

	/**
	 * Sends a GET request. Blocks: call it on a background thread.
	 *
	 * @param url address of the page.
	 * @return the body as a String, or the Exception caught.
	 */
	public static Object getHtml(String url) {
		// Callers tell the outcome by the type: a String is the body, an Exception the failure.
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the server names.
			return new String(body.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return e;
		} finally {
			if (connection != null) {
				// Runs on success and on failure; in is closed only when reading completes.
				connection.disconnect();
			}
		}
	}
}
