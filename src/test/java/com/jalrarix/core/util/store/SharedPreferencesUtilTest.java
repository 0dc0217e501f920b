/*
 * Exercises SharedPreferencesUtil through two instances built on the same application context.
 * Values written through a are read back through b, which shows the state lives in the stored
 * preferences and not in either instance. One test covers the string-keyed list helpers; the other
 * covers object round trips, including a nested Key, and removal of every key containing a prefix.
 */
package com.jalrarix.core.util.store;

import static org.junit.Assert.*;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferencesUtilTest {

	public static class Key extends SharedPreferencesDTO<Key> {
		String word;
		Key inner;

		public Key() {
		}

		Key(String word) {
			this.word = word;
		}

		@Override
		public boolean isSame(Key other) {
			// Items compare by word alone, and word must be non-null or this throws.
			return word.equals(other.word);
		}
	}

	private final SharedPreferencesUtil a = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
	private final SharedPreferencesUtil b = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());

	@Test
	public void listItemsAreAddedFoundAndRemovedAcrossInstances() throws Exception {
		// An unknown key reads as an empty list, not null.
		assertTrue(a.getListWithCast(new Key(), "k").isEmpty());
		assertFalse(a.hasListItem("k", new Key("x")));
		a.addListItem("k", new Key("x"));
		a.addListItem("k", new Key("y"));
		a.addListItem("k", new Key("x"));
		assertTrue(b.hasListItem("k", new Key("y")));
		// Afterwards only y remains. The size-1 checks hold whether the repeated x was never
		// stored or both copies were removed.
		b.removeListItem("k", new Key("x"));
		List<Key> left = a.getListWithCast(new Key(), "k");
		assertEquals(1, left.size());
		assertEquals("y", left.get(0).word);
		assertEquals(1, a.getList("k").length());
	}

	@Test
	public void objectsRoundTripAndAbsentIsNull() throws Exception {
		assertNull(a.getObject("o", Key.class));
		Key k = new Key("w");
		k.inner = new Key("i");
		a.putObject("o", k);
		Key back = b.getObject("o", Key.class);
		assertEquals("w", back.word);
		assertEquals("i", back.inner.word);
		a.putString("apicache_1", "v");
		a.putString("z", "v");
		a.cleanContain("apicache_");
		assertNull(b.getString("apicache_1", null));
		assertEquals("v", b.getString("z", null));
	}
}
