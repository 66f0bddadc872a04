package com.android.HandySmartTv.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON messages sent between the devices.
 */
public class JsonFactory {

	/**
	 * @return an empty request.
	 */
	public static JSONObject createRequest() {
		// Has no "method" key; the caller adds the fields.
		return new JSONObject();
	}

	/**
	 * @param method method of the request.
	 * @return a request with "method".
	 */
	public static JSONObject createRequest(String method) {
		JSONObject request = new JSONObject();
		addParams(request, "method", method);
		return request;
	}

	/**
	 * @param method method of the response.
	 * @return a response with "method".
	 */
	public static JSONObject createResponse(String method) {
		JSONObject response = new JSONObject();
		addParams(response, "method", method);
		return response;
	}

	/**
	 * Puts the value (a String, int, long or boolean); a null value removes the key.
	 */
	public static void addParams(JSONObject jsonObject, String key, Object value) {
		try {
			// A JSONException comes from a null key or a NaN or infinite number; it is printed and
			// the object keeps its previous content.
			jsonObject.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the values as a JSON array.
	 */
	public static void addArrayParams(JSONObject jsonObject, String key, String[] values) {
		JSONArray array = new JSONArray();
		// values must not be null, or the loop throws NullPointerException.
		for (String value : values) {
			array.put(value);
		}
		try {
			jsonObject.put(key, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
