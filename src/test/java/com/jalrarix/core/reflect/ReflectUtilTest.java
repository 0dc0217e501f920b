/*
 * Checks how ReflectUtil.copy fills bean fields from a JSONObject by matching keys to field names,
 * covering number conversion, nested beans, lists and JSON kept as raw text, and checks that a
 * bean serialized by JSONObject copies back.
 */
package com.jalrarix.core.reflect;

import static org.junit.Assert.*;

import android.app.Application;

import com.jalrarix.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReflectUtilTest {

	public static class Img {
		String url;
		int w;
	}

	public static class Reply {
		int result;
		long time;
		double price;
		boolean hot;
		String data;
		String list;
		Img cover;
		List<Img> imgs;
		String untouched = "keep";
	}

	@Test
	public void copiesNestedBeansListsNumbersAndRawJson() throws Exception {
		Reply r = ReflectUtil.copy(Reply.class, new JSONObject("{\"result\":\"1\",\"time\":1400000000123,\"price\":\"2.5\","
				+ "\"hot\":1,\"data\":{\"a\":[1,2]},\"list\":[{\"b\":1}],\"cover\":{\"url\":\"u\",\"w\":\"30\"},"
				+ "\"imgs\":[{\"url\":\"x\",\"w\":1},{\"url\":\"y\"}],\"other\":5}"));
		// The texts "1" and "2.5" are parsed into number fields, 1 becomes true, the long keeps a
		// value beyond the int range, and an object or array given to a String field keeps its
		// JSON text.
		assertEquals(1, r.result);
		assertEquals(1400000000123L, r.time);
		assertEquals(2.5, r.price, 0);
		assertTrue(r.hot);
		assertEquals("{\"a\":[1,2]}", r.data);
		assertEquals("[{\"b\":1}]", r.list);
		assertEquals("u", r.cover.url);
		assertEquals(30, r.cover.w);
		assertEquals(2, r.imgs.size());
		// The second image has no w and still copies; the unknown key other is ignored, and
		// untouched, absent from the JSON, keeps its initializer.
		assertEquals("y", r.imgs.get(1).url);
		assertEquals("keep", r.untouched);
	}

	@Test(expected = ReflectException.class)
	public void nonNumericTextForANumberFails() throws Exception {
		// Text that is not a number fails with ReflectException instead of becoming 0.
		ReflectUtil.copy(Reply.class, new JSONObject("{\"result\":\"ok\"}"));
	}

	@Test
	public void beanToJsonAndBackKeepsNestedLists() throws Exception {
		Reply r = new Reply();
		r.result = 3;
		r.cover = new Img();
		r.cover.url = "c";
		r.imgs = new ArrayList<Img>();
		r.imgs.add(r.cover);
		Reply back = ReflectUtil.copy(Reply.class, new JSONObject(new JSONObject(r).toString()));
		assertEquals(3, back.result);
		assertEquals("c", back.imgs.get(0).url);
		// data was null on the bean and comes back null.
		assertNull(back.data);
	}
}
