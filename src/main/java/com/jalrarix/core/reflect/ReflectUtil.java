/*
 * Builds beans from JSON by reflection. copy creates the instance through its no-arg constructor,
 * even a private one. Then, for each non-static, non-final field up the class chain that has a
 * JSON member of the same name, it converts the value and sets it. convert chooses by the field's
 * declared type: string, number or boolean, typed collection, nested bean, or pass-through.
 * toPrimitive does the numeric coercions. A value that does not fit is skipped, except non-numeric
 * text for a numeric field, which throws.
 */
package com.jalrarix.core.reflect;

import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Copies JSON into beans, field by field (matched by name).
 */
public class ReflectUtil {

	/**
	 * A new clazz (no-arg constructor) whose fields take the JSON members of the same name.
	 * Missing or null members keep the field's default.
	 */
	public static <T> T copy(Class<T> clazz, JSONObject json) throws ReflectException {
		T bean;
		try {
			Constructor<T> c = clazz.getDeclaredConstructor();
			// Lets private constructors work; a class with no no-arg constructor, such as a
			// non-static inner class, fails here.
			c.setAccessible(true);
			bean = c.newInstance();
		} catch (Exception e) {
			throw new ReflectException("cannot instantiate " + clazz.getName(), e);
		}
		// Subclass fields come first; a superclass field with the same name is also filled from
		// the same member.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Fields with no member of their name keep whatever value construction gave them.
				if (Modifier.isStatic(m) || Modifier.isFinal(m) || !json.has(f.getName())) {
					continue;
				}
				Object v = convert(f.getType(), f.getGenericType(), json.opt(f.getName()), f.getName());
				// A null result, from JSON null or a value of the wrong shape, leaves the field as
				// constructed.
				if (v == null) {
					continue;
				}
				try {
					f.setAccessible(true);
					f.set(bean, v);
				} catch (Exception e) {
					throw new ReflectException("cannot set " + clazz.getName() + "." + f.getName(), e);
				}
			}
		}
		return bean;
	}

	private static Object convert(Class<?> type, Type generic, Object v, String name) throws ReflectException {
		if (v == null) {
			return null;
		}
		if (type == String.class) {
			// Any JSON value fits a String field: 12 gives "12", and an object gives its JSON
			// text.
			return v.toString();
		}
		if (type == Object.class) {
			return v;
		}
		if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
			// Primitive types, Number subclasses and Boolean all go through toPrimitive.
			return toPrimitive(type, v, name);
		}
		if (Collection.class.isAssignableFrom(type)) {
			if (!(v instanceof JSONArray)) {
				// A member that is not an array leaves a collection field unset.
				return null;
			}
			// The element type comes from the declared generic, so List<VersionInfo> gives
			// VersionInfo. A raw List or a wildcard gives Object, and the elements stay as the
			// wrapped raw values.
			Type et = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : Object.class;
			Class<?> ec = et instanceof Class ? (Class<?>) et
					: et instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) et).getRawType() : Object.class;
			JSONArray a = (JSONArray) v;
			// Always an ArrayList, so a List or Collection field takes it, but setting a Set field
			// fails in copy. Null elements stay as null entries.
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++) {
				list.add(convert(ec, et, a.opt(i), name));
			}
			return list;
		}
		if (v instanceof JSONObject) {
			// A nested object is copied recursively into the field's declared type.
			return copy(type, (JSONObject) v);
		}
		// Any other value is kept only if it already has the field's type, such as a JSONArray for
		// a JSONArray field.
		if (type.isInstance(v)) {
			return v;
		}
		return null;
	}

	private static Object toPrimitive(Class<?> type, Object v, String name) throws ReflectException {
		if (type == boolean.class || type == Boolean.class) {
			if (v instanceof Boolean) {
				return v;
			}
			String s = v.toString().trim();
			// Text counts as true when it is "true" in any case or any nonzero number, such as "1"
			// or "2.5"; "yes" and "0" give false.
			return "true".equalsIgnoreCase(s) || (isNumber(s) && Double.parseDouble(s) != 0);
		}
		String s = v.toString().trim();
		if (!(v instanceof Number)) {
			// Blank text leaves a numeric field unset instead of failing.
			if (s.length() == 0) {
				return null;
			}
			if (!isNumber(s)) {
				throw new ReflectException("field " + name + " is numeric, got \"" + s + "\"");
			}
		}
		// The casts below truncate toward zero, so "3.7" gives an int field 3 and "-3.7" gives -3.
		double d = v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(s);
		if (type == int.class || type == Integer.class) {
			// Out-of-range values clamp to Integer.MAX_VALUE or MIN_VALUE, and NaN gives 0.
			return (int) d;
		}
		if (type == long.class || type == Long.class) {
			// Skips the trip through double where it can: integral Numbers use longValue and
			// digit-only text uses parseLong, so 9007199254740993 stays exact. Doubles and decimal
			// text are truncated.
			return v instanceof Number && !(v instanceof Double) ? ((Number) v).longValue()
					: s.matches("-?\\d+") ? Long.parseLong(s) : (long) d;
		}
		if (type == float.class || type == Float.class) {
			return (float) d;
		}
		if (type == short.class || type == Short.class) {
			return (short) d;
		}
		if (type == byte.class || type == Byte.class) {
			return (byte) d;
		}
		if (type == double.class || type == Double.class) {
			return d;
		}
		// Other Number types, such as BigDecimal, give null, so the field stays unset.
		return null;
	}

	/**
	 * Accepts whatever Double.parseDouble accepts, including "NaN", "1e3" and a trailing d or f.
	 */
	private static boolean isNumber(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
