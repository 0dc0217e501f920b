/*
 * Walks the app's start path and prints each screen's shown texts under a "===" header: the login
 * form, the toast the login left, then the screens the login intent leads to. A failed login stops
 * after the toast. If the next screen is the guide, it is paged to index 3, its begin button is
 * tapped, and the screen that button starts is printed too.
 */
package com.jalrarix.bdecoration;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalrarix.bdecoration.ui.GuideActivity;
import com.jalrarix.bdecoration.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here (the README's start command; not part of the test suite):
 * the launcher's login form, then a seeded account logged in through it, the first-run guide, then the home screen.
 * -Dphone= and -Dpassword= choose the account (default: the seeded designer).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.out.println("=== " + login.getClass().getSimpleName() + "\n" + AppTestSupport.texts(login.getWindow().getDecorView()));
		// System properties fall back to the designer account, so running with no options logs in
		// as the designer.
		Intent next = AppTestSupport.login(System.getProperty("phone", AppTestSupport.DESIGNER_PHONE),
				System.getProperty("password", AppTestSupport.DESIGNER_PASSWORD));
		System.out.println("=== " + AppTestSupport.toast());
		if (next == null) {
			return;
		}
		Activity screen = show(next);
		if (screen instanceof GuideActivity) {
			((ViewPager) screen.findViewById(R.id.vp_home)).setCurrentItem(3, false);
			// An always-true condition makes await idle the main looper once, so the page change
			// settles before the touchables are read.
			AppTestSupport.await(() -> true);
			for (View b : screen.getWindow().getDecorView().getTouchables()) {
				if (b.getId() == R.id.btn_begin && b.isShown()) {
					b.performClick();
				}
			}
			show(shadowOf(screen).getNextStartedActivity());
		}
	}

	private static Activity show(Intent intent) throws Exception {
		// The class named in the intent's component is loaded and built with that same intent, so
		// any screen the app starts can be shown this way.
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		AppTestSupport.await(() -> true);
		System.out.println("=== " + a.getClass().getSimpleName() + "\n" + AppTestSupport.texts(a.getWindow().getDecorView()));
		return a;
	}
}
