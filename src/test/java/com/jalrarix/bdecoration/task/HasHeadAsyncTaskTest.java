/*
 * Checks how HasHeadAsyncTask hands a server envelope to its listener. run() overrides the
 * background step to return a prepared answer, executes it on the inline executor and idles the
 * main looper so the result can arrive. A success reaches the listener even with empty data, while
 * a failure or a null answer never does.
 */
package com.jalrarix.bdecoration.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.jalrarix.bdecoration.interfaces.DealResultListener;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.model.UserHonor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HasHeadAsyncTaskTest {
	/**
	 * calls counts listener invocations across both runs in a test, and got holds the last result.
	 */
	int calls;
	UserHonor got;

	void run(final HasHeadResult r) {
		Application app = RuntimeEnvironment.getApplication();
		new HasHeadAsyncTask<UserHonor>(app, new DealResultListener<UserHonor>() {
			public void dealResult(UserHonor result) {
				calls++;
				got = result;
			}
		}, new UserHonor()) {
			public HasHeadResult onDoInBackgroup() {
				return r;
			}
		}.executeOnExecutor(HasHeadListAsyncTaskTest.NOW);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void successCallsListenerEvenWithoutData() {
		run(HasHeadListAsyncTaskTest.answer(1, "ok", ""));
		assertEquals(1, calls);
		// Empty data gives null rather than an empty honor, and object data is parsed into the
		// UserHonor.
		assertNull(got);
		run(HasHeadListAsyncTaskTest.answer(1, "ok", "{\"h_id\":\"7\",\"h_name\":\"奖\"}"));
		assertEquals(2, calls);
		assertEquals("奖", got.getH_name());
	}

	@Test
	public void failureToastsMsgOnly() {
		run(HasHeadListAsyncTaskTest.answer(0, "原密码错误", null));
		assertEquals(0, calls);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		// A null answer must neither call the listener nor throw.
		run(null);
		assertEquals(0, calls);
	}
}
