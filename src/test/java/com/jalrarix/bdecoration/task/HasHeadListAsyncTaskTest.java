/*
 * Tests the list-loading task's paging. Each load() forces a refresh or a load-more, answers
 * through an overridden background step, and records the page requested and the rows passed on a
 * refresh. The RefreshInfo and adapter persist across the loads within a test, so every step
 * builds on the page and rows left by the one before. answer() and honors() build the envelopes,
 * and NOW is shared with HasHeadAsyncTaskTest.
 */
package com.jalrarix.bdecoration.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.model.UserHonor;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HasHeadListAsyncTaskTest {
	/**
	 * Runs a task's background step on the calling thread, so it finishes inside executeOnExecutor
	 * and only the result delivery on the main looper is left to idle.
	 */
	static final Executor NOW = new Executor() {
		public void execute(Runnable r) {
			r.run();
		}
	};

	/** The envelope as HttpApi builds it from the server's JSON; data is raw JSON, "" or absent (null). */
	static HasHeadResult answer(int result, String msg, String data) {
		// For example, answer(1, "ok", "") gives {"result":1,"msg":"ok","data":""} and a null data
		// leaves the key out; ReflectUtil.copy then fills the envelope.
		String json = "{\"result\":" + result + ",\"msg\":\"" + msg + "\""
				+ (data == null ? "" : ",\"data\":" + (data.isEmpty() ? "\"\"" : data)) + "}";
		try {
			return ReflectUtil.copy(HasHeadResult.class, new JSONObject(json));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String honors(String... ids) {
		StringBuilder sb = new StringBuilder("[");
		for (String id : ids)
			sb.append(sb.length() > 1 ? "," : "").append("{\"h_id\":\"").append(id).append("\"}");
		return sb.append("]").toString();
	}

	final Application app = RuntimeEnvironment.getApplication();
	final PullToRefreshListView listView = new PullToRefreshListView(app, null);
	final RefreshInfo info = new RefreshInfo();
	/**
	 * getView returns null because these tests read only counts and items, never rendered rows.
	 */
	final BaseListAdapter<UserHonor> adapter = new BaseListAdapter<UserHonor>(app) {
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	};
	int requestedPage;
	List<UserHonor> refreshed;

	/** Runs one load with the given answer (an exception is thrown instead of answered). */
	void load(boolean refresh, final Object answer) {
		info.refresh = refresh;
		new HasHeadListAsyncTask<UserHonor>(app, listView, info, adapter, new UserHonor()) {
			public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException {
				// Captures the page the task set before its request, so the advance is visible
				// even when it is rolled back afterwards.
				requestedPage = info.page;
				if (answer instanceof NetworkUnavailableException)
					throw (NetworkUnavailableException) answer;
				return (HasHeadResult) answer;
			}

			protected void onAfterRefresh(List<UserHonor> list) {
				refreshed = list;
			}
		}.executeOnExecutor(NOW);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pagesStepForwardAndBack() {
		load(true, answer(1, "", honors("a", "b")));
		// A refresh requests page 1 and replaces the rows; each load-more then asks for the next
		// page.
		assertEquals(1, requestedPage);
		assertEquals(2, adapter.getCount());
		assertEquals("a", refreshed.get(0).getH_id());

		load(false, answer(1, "", honors("c")));
		assertEquals(2, requestedPage);
		assertEquals(3, adapter.getCount());
		assertEquals("c", adapter.getItem(2).getH_id());

		load(false, answer(1, "", "[]"));
		// The empty page is requested as 3, but the page drops back to 2 and the rows stay at 3,
		// so the next load asks for 3 again; a failed answer and a network error roll back the
		// same way.
		assertEquals(3, requestedPage);
		assertEquals(2, info.page);
		assertEquals(3, adapter.getCount());

		load(false, answer(0, "服务器忙", null));
		assertEquals(3, requestedPage);
		assertEquals(2, info.page);
		assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());

		load(false, new NetworkUnavailableException("off"));
		assertEquals(2, info.page);
		assertEquals(3, adapter.getCount());

		load(false, answer(1, "", honors("d")));
		assertEquals(3, requestedPage);
		assertEquals(4, adapter.getCount());

		// A refresh after all this resets the page to 1 and keeps only the new row.
		load(true, answer(1, "", honors("e")));
		assertEquals(1, info.page);
		assertEquals(1, adapter.getCount());
		assertEquals("e", refreshed.get(0).getH_id());
	}

	@Test
	public void failedRefreshKeepsRowsAndPage() {
		load(true, answer(1, "", honors("a")));
		load(false, answer(1, "", honors("b")));
		// A refresh that fails on the network keeps page 2 and both rows, and onAfterRefresh still
		// receives two rows.
		load(true, new NetworkUnavailableException("off"));
		assertEquals(2, info.page);
		assertEquals(2, refreshed.size());
		assertEquals(2, adapter.getCount());
	}

	@Test
	public void withoutListViewHandsOverItemsOrNull() {
		final Object[] got = { "unset" };
		HasHeadListWithoutListviewAsyncTask.DealListResultListener<UserHonor> l =
				new HasHeadListWithoutListviewAsyncTask.DealListResultListener<UserHonor>() {
					public void dealResult(List<UserHonor> result) {
						got[0] = result;
					}
				};
		// Without a list view, empty data still hands over an empty list, while result 2 hands
		// over nothing and toasts msg even though it carries data.
		run(l, answer(1, "", ""));
		assertEquals(0, ((List<?>) got[0]).size());
		got[0] = null;
		run(l, answer(2, "无权限", honors("x")));
		assertNull(got[0]);
		assertEquals("无权限", ShadowToast.getTextOfLatestToast());
	}

	void run(HasHeadListWithoutListviewAsyncTask.DealListResultListener<UserHonor> l, final HasHeadResult r) {
		new HasHeadListWithoutListviewAsyncTask<UserHonor>(app, new UserHonor(), l) {
			public HasHeadResult onDoInBackgroup() {
				return r;
			}
		}.executeOnExecutor(NOW);
		ShadowLooper.idleMainLooper();
	}
}
