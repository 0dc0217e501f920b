/*
 * Runs HttpAPIAdapter against a local HttpServer that is started before and stopped after each
 * test and logs every request's method, raw query and body into seen. The path decides the reply:
 * /fail answers 500, /bad answers non-JSON text, and any other path answers a success envelope
 * whose data is an array. The tests check how parameters are sent and which exception each failure
 * raises.
 */
package com.jalrarix.core.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.jalrarix.core.bean.VersionInfo;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpAPIAdapterTest {

	private HttpServer server;
	private String base;
	private final List<String> seen = new ArrayList<String>();
	/**
	 * Overridden to return null; no test here calls it.
	 */
	private final HttpAPIAdapter api = new HttpAPIAdapter(RuntimeEnvironment.getApplication()) {
		@Override
		public VersionInfo getAppNewVersion() {
			return null;
		}
	};

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
					+ new String(readAll(ex.getRequestBody()), "UTF-8"));
			byte[] body = (path.equals("/bad") ? "<html>" : "{\"result\":1,\"data\":[{\"g\":1}]}").getBytes("UTF-8");
			ex.sendResponseHeaders(path.equals("/fail") ? 500 : 200, body.length);
			OutputStream o = ex.getResponseBody();
			o.write(body);
			o.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		return com.jalrarix.core.util.store.IOUtil.toByteArray(in);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getAndPostSendParamsAndParseTheReply() throws Exception {
		List<NameValuePair> p = Arrays.<NameValuePair>asList(new BasicNameValuePair("name", "张 三"));
		CommonResultInfo r = api.getWithObject(base + "/ok", p, new CommonResultInfo());
		assertEquals(1, r.getResult());
		// data is an array in the reply but arrives as its raw JSON text.
		assertEquals("[{\"g\":1}]", r.getData());
		api.postWithObject(base + "/ok", p, new CommonResultInfo());
		// GET sends the parameter UTF-8 percent-encoded in the query, with a plus for the space
		// and an empty body; POST sends the same encoding as its body, with no query, which is
		// logged as null.
		assertEquals("GET name=%E5%BC%A0+%E4%B8%89 ", seen.get(0));
		assertEquals("POST null name=%E5%BC%A0+%E4%B8%89", seen.get(1));
	}

	@Test
	public void failuresMapToTheirExceptions() throws Exception {
		try {
			api.getWithObject(base + "/fail", null, new CommonResultInfo());
			fail();
		} catch (HtppApiException e) {
		}
		try {
			api.getWithObject(base + "/bad", null, new CommonResultInfo());
			fail();
		} catch (HttpParseException e) {
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			api.getWithObject(base + "/ok", null, new CommonResultInfo());
			fail();
		} catch (NetworkUnavailableException e) {
		}
		// The missing network is detected before any request is sent, so only the /fail and /bad
		// requests reached the server.
		assertEquals(2, seen.size());
	}
}
