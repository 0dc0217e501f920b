package com.jalrarix.core.util.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectException;
import com.jalrarix.core.reflect.ReflectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's preferences (the default preferences file, so every instance sees the same values).
 * Lists are kept as JSON arrays and objects as JSON text.
 */
public class SharedPreferencesUtil {

	private final SharedPreferences prefs;

	public SharedPreferencesUtil(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null
				? context.getApplicationContext() : context);
	}

	public SharedPreferences getSharedPreferences() {
		return prefs;
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void clean(String key) {
		prefs.edit().remove(key).commit();
	}

	/** Removes every key whose name contains part. */
	public void cleanContain(String part) {
		SharedPreferences.Editor e = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			if (key.contains(part)) {
				e.remove(key);
			}
		}
		e.commit();
	}

	/** The stored array, empty when there is none. */
	public JSONArray getList(String key) throws JSONException {
		String s = prefs.getString(key, null);
		return s == null ? new JSONArray() : new JSONArray(s);
	}

	/** The stored items copied into prototype's class; an empty list when there are none. */
	@SuppressWarnings("unchecked")
	public <T> List<T> getListWithCast(T prototype, String key) throws ReflectException, JSONException {
		JSONArray a = getList(key);
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < a.length(); i++) {
			list.add((T) ReflectUtil.copy(prototype.getClass(), a.getJSONObject(i)));
		}
		return list;
	}

	public <T extends SharedPreferencesDTO<T>> void addListItem(String key, T item) {
		try {
			JSONArray a = getList(key);
			a.put(new JSONObject(item));
			putString(key, a.toString());
		} catch (JSONException e) {
			putString(key, new JSONArray().put(item).toString());
		}
	}

	public <T extends SharedPreferencesDTO<T>> boolean hasListItem(String key, T item) {
		try {
			for (T t : getListWithCast(item, key)) {
				if (item.isSame(t)) {
					return true;
				}
			}
		} catch (ReflectException | JSONException e) {
		}
		return false;
	}

	/** Removes every stored item that isSame(item); unreadable lists are dropped. */
	@SuppressWarnings("unchecked")
	public <T extends SharedPreferencesDTO<T>> void removeListItem(String key, T item) {
		try {
			JSONArray a = getList(key);
			JSONArray kept = new JSONArray();
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				if (!item.isSame((T) ReflectUtil.copy(item.getClass(), o))) {
					kept.put(o);
				}
			}
			putString(key, kept.toString());
		} catch (ReflectException | JSONException e) {
			clean(key);
		}
	}

	/** Stores obj's fields as JSON text. */
	public void putObject(String key, Object obj) {
		if (obj == null) {
			clean(key);
		} else {
			putString(key, new JSONObject(obj).toString());
		}
	}

	/** The stored object, or null when key is absent. */
	public <T> T getObject(String key, Class<T> clazz) throws SharedPreferenceException {
		String s = prefs.getString(key, null);
		if (s == null) {
			return null;
		}
		try {
			return ReflectUtil.copy(clazz, new JSONObject(s));
		} catch (ReflectException | JSONException e) {
			throw new SharedPreferenceException("cannot read " + key, e);
		}
	}
}
