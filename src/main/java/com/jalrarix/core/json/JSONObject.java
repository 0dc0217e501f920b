/*
 * Wraps Android's org.json.JSONObject and converts in both directions. Text is parsed by the
 * String constructor. Values are read through opt, which rewraps nested values and maps JSON null
 * to Java null. Beans become JSON through toJsonValue and toOrgObject, which walk fields by
 * reflection. JSONArray shares the package-private obj and the static helpers, so the two wrappers
 * pass raw org.json values to each other.
 */
package com.jalrarix.core.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * org.json-style object over Android's org.json. Nested values come back wrapped as
 * {@link JSONObject} / {@link JSONArray}.
 */
public class JSONObject {

	org.json.JSONObject obj;

	private JSONObject() {
	}

	public JSONObject(String json) throws JSONException {
		if (json == null) {
			throw new JSONException("null json text");
		}
		try {
			obj = new org.json.JSONObject(json);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/** Builds from the bean's fields (its own and inherited, not static or transient), recursing into beans and lists. */
	public JSONObject(Object bean) {
		// Given a JSONObject, reuses its obj instead of reflecting over the wrapper's own field.
		obj = bean instanceof JSONObject ? ((JSONObject) bean).obj : toOrgObject(bean);
	}

	static JSONObject wrap(org.json.JSONObject o) {
		JSONObject j = new JSONObject();
		j.obj = o;
		return j;
	}

	/**
	 * Wraps the two container types, turns NULL into null, and passes anything else through
	 * unchanged.
	 */
	static Object wrapValue(Object v) {
		if (v instanceof org.json.JSONObject) {
			return wrap((org.json.JSONObject) v);
		}
		if (v instanceof org.json.JSONArray) {
			return JSONArray.wrap((org.json.JSONArray) v);
		}
		return v == org.json.JSONObject.NULL ? null : v;
	}

	/**
	 * Scalars pass through and wrappers unwrap. Characters and enums become their text,
	 * collections become arrays element by element, and anything else, maps included, becomes an
	 * object.
	 */
	static Object toJsonValue(Object v) {
		if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) {
			return v;
		}
		if (v instanceof JSONObject) {
			return ((JSONObject) v).obj;
		}
		if (v instanceof JSONArray) {
			return ((JSONArray) v).arr;
		}
		if (v instanceof Character || v instanceof Enum) {
			return v.toString();
		}
		if (v instanceof Collection) {
			org.json.JSONArray a = new org.json.JSONArray();
			for (Object o : (Collection<?>) v) {
				a.put(toJsonValue(o));
			}
			return a;
		}
		return toOrgObject(v);
	}

	private static org.json.JSONObject toOrgObject(Object bean) {
		org.json.JSONObject o = new org.json.JSONObject();
		try {
			if (bean instanceof Map) {
				for (Map.Entry<?, ?> e : ((Map<?, ?>) bean).entrySet()) {
					// Keys go through String.valueOf, so the key 1 becomes "1"; putOpt drops
					// entries whose value is null.
					o.putOpt(String.valueOf(e.getKey()), toJsonValue(e.getValue()));
				}
				return o;
			}
			// Walks from the bean's class up to, but not into, Object; a null bean starts at
			// Object and yields {}.
			for (Class<?> c = bean == null ? Object.class : bean.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					// A name already written is skipped, so when names repeat, the subclass field,
					// met first, is kept unless its value was null.
					if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || o.has(f.getName())) {
						continue;
					}
					f.setAccessible(true);
					// Recursing through toJsonValue turns nested beans and lists into nested
					// objects and arrays.
					o.putOpt(f.getName(), toJsonValue(f.get(bean)));
				}
			}
		} catch (Exception e) {
			// Reflection and org.json failures, such as a NaN double, come out unchecked as
			// IllegalArgumentException.
			throw new IllegalArgumentException("cannot convert " + bean.getClass().getName() + " to JSON", e);
		}
		return o;
	}

	public boolean has(String key) {
		return obj.has(key);
	}

	/** The value under key: String, Number, Boolean, JSONObject, JSONArray, or null. */
	public Object opt(String key) {
		return wrapValue(obj.opt(key));
	}

	public String getString(String key) throws JSONException {
		try {
			// A number comes back as its text; a missing key throws JSONException.
			return obj.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return JSONArray.wrap(obj.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		return obj.toString();
	}
}
