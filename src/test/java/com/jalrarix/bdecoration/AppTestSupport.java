/*
 * Helpers the job tests share, all run on the main looper of the Robolectric test thread. Anything
 * the app finishes through that looper is only seen after await has idled it. login builds the
 * login form, types the account, taps login and waits for the form to finish or show a toast.
 * loginDesigner wraps that for the designer account, and texts flattens a view tree into lines
 * that tests compare whole.
 */
package com.jalrarix.bdecoration;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.ui.LoginActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the job tests share: the seeded accounts of stubs/ApiServer.java, waiting while the main looper runs, logging in through the launcher. */
public final class AppTestSupport {
	public static final String DESIGNER_PHONE = "13800000001", DESIGNER_PASSWORD = "design123", DESIGNER_ID = "10001";
	public static final String MANAGER_PHONE = "13800000002", MANAGER_PASSWORD = "manager123";
	public static final String COMPANY_PHONE = "13800000003", COMPANY_PASSWORD = "company123";

	/** Puts the stand-in server back to its seed, so each test class starts from the same data. */
	public static void resetServer() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.decoration-service.example/stub/reset").openConnection();
		// Reading the response code makes the request actually go out; the body is never read.
		c.getResponseCode();
		c.disconnect();
	}

	/**
	 * Polls for up to 15 seconds. Each round runs pending main-looper work, checks the condition,
	 * then sleeps 50 ms so background work can post its result. On timeout it returns false rather
	 * than throwing, so each caller decides whether that fails the test.
	 */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through the launcher's form, as a user does; returns the intent it went on with. */
	public static Intent login(String phone, String password) throws Exception {
		// getNextStartedActivity is null when login started no screen, as with a wrong password.
		// loginDesigner turns that null into a failure that quotes the last toast.
		return shadowOf(login(null, phone, password)).getNextStartedActivity();
	}

	/** Logs in through the login form opened with the given intent; returns the form once it answered. */
	public static LoginActivity login(Intent intent, String phone, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.login_name, phone);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login).performClick();
		// A finishing form means login went on to the next screen, and any toast means the form
		// answered with a message; either one ends the wait.
		if (!await(() -> login.isFinishing() || ShadowToast.shownToastCount() > 0)) {
			throw new AssertionError("login did not finish");
		}
		return login;
	}

	/** Logs the designer in, with the guide already seen. */
	public static DecorationApplication loginDesigner() throws Exception {
		DecorationApplication app = (DecorationApplication) RuntimeEnvironment.getApplication();
		app.setFirst();
		if (login(DESIGNER_PHONE, DESIGNER_PASSWORD) == null) {
			throw new AssertionError("designer not logged in: " + toast());
		}
		return app;
	}

	/** The texts a screen shows, one per line, in layout order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not shown hides its whole subtree, so neither its own text nor its
		// children's is collected.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence h = ((TextView) v).getHint();
			// Non-empty text wins over the hint. An empty field is listed by its hint in square
			// brackets, so empty inputs still appear as one line each.
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			} else if (h != null && h.length() > 0) {
				sb.append('[').append(h).append("]\n");
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private AppTestSupport() {
	}
}
