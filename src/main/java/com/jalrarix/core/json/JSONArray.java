/*
 * Wraps Android's org.json.JSONArray behind this package's checked JSONException. Elements come
 * back through JSONObject.wrapValue, so nested arrays and objects return as the wrapper types and
 * JSON null returns as Java null.
 */
package com.jalrarix.core.json;

/**
 * org.json-style array over Android's org.json.
 */
public class JSONArray {

	/**
	 * Package-private so JSONObject can unwrap it when nesting arrays.
	 */
	org.json.JSONArray arr;

	public JSONArray() {
		arr = new org.json.JSONArray();
	}

	public JSONArray(String json) throws JSONException {
		if (json == null) {
			// Null text is reported as the same checked error as malformed text.
			throw new JSONException("null json text");
		}
		try {
			arr = new org.json.JSONArray(json);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Shares the given array rather than copying it, so a change made through either one is seen
	 * by both.
	 */
	static JSONArray wrap(org.json.JSONArray a) {
		JSONArray j = new JSONArray();
		j.arr = a;
		return j;
	}

	public int length() {
		return arr.length();
	}

	/** The element at i: String, Number, Boolean, JSONObject, JSONArray, or null. */
	public Object opt(int i) {
		return JSONObject.wrapValue(arr.opt(i));
	}

	public JSONObject getJSONObject(int i) throws JSONException {
		try {
			return JSONObject.wrap(arr.getJSONObject(i));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/** Appends a value; a bean is converted as by {@link JSONObject#JSONObject(Object)}. */
	public JSONArray put(Object value) {
		arr.put(JSONObject.toJsonValue(value));
		return this;
	}

	@Override
	public String toString() {
		return arr.toString();
	}
}
