/*
 * Drives CommonAsyncTask under Robolectric to check two paths. A value returned from
 * onDoInBackgroup, including null, reaches onAfterDoInBackgroup unchanged. Each of the three
 * declared exceptions instead shows its own toast and never reaches the callback. Every case goes
 * through run, which builds an anonymous task, executes it, waits for the background result and
 * then drains the main looper, so any main-thread delivery or toast has happened before the
 * assertions read delivered or ShadowToast.
 */
package com.jalrarix.core.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonAsyncTaskTest {

	private final List<Object> delivered = new ArrayList<Object>();

	private void run(final Exception thrown, final String result) throws Exception {
		CommonAsyncTask<String> task = new CommonAsyncTask<String>(RuntimeEnvironment.getApplication()) {
			@Override
			public String onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
				if (thrown instanceof NetworkUnavailableException) {
					throw (NetworkUnavailableException) thrown;
				}
				if (thrown instanceof HttpParseException) {
					throw (HttpParseException) thrown;
				}
				// Any other non-null exception is cast to HtppApiException; the tests only pass
				// the three declared types, so the cast always succeeds here.
				if (thrown != null) {
					throw (HtppApiException) thrown;
				}
				return result;
			}

			@Override
			public void onAfterDoInBackgroup(String r) {
				delivered.add(r);
			}
		};
		task.execute();
		// get only waits for the background work. The main-looper idle after it runs the
		// main-thread step, and without it delivered and the toast would still be unset when the
		// test checks them.
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void resultIncludingNullIsPassedOn() throws Exception {
		run(null, "ok");
		run(null, null);
		assertEquals(2, delivered.size());
		assertEquals("ok", delivered.get(0));
		assertNull(delivered.get(1));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void exceptionShowsItsToastAndSkipsTheCallback() throws Exception {
		run(new NetworkUnavailableException("off"), null);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		run(new HttpParseException("bad"), null);
		assertEquals("数据解析失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		run(new HtppApiException("500"), null);
		assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		// One shared list that stays empty across three failing runs shows that no failure path
		// calls onAfterDoInBackgroup.
		assertTrue(delivered.isEmpty());
	}
}
