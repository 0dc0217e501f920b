/*
 * Checks under Robolectric that the app runs its own Application class. It also checks that the
 * launcher's login form opens and stays open, with the login button and password field shown and
 * the name field empty.
 */
package com.jalrarix.bdecoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as its users start it: the Application, then the launcher showing the login form. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsLoginForm() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof DecorationApplication);
		// setup() runs create, start and resume, so the window is attached and isShown can answer
		// true.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.login).isShown());
		assertEquals("", ((EditText) login.findViewById(R.id.login_name)).getText().toString());
		assertTrue(login.findViewById(R.id.login_password).isShown());
	}
}
