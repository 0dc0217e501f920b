/*
 * Runs Robolectric activity controllers as a back stack so a test can walk from screen to screen.
 * start pushes a first screen. follow builds whatever the top screen just launched and stops the
 * screen below it. close and back pop the top screen, hand its result to the screen below when
 * that screen asked for one, and restart the screen below. Two deques, one of controllers and one
 * of request intents, are always pushed and popped together, so their heads match. Static helpers
 * wait on the main looper, read texts, tap dialog buttons, play the camera and send touch
 * gestures.
 */
package com.jalrarix.bdecoration.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The stack of screens a test walks through, as the system would run it: a started screen pauses the one below, a finished one resumes it and hands back its result. */
class CaseScreens {
	/**
	 * The head is the visible screen; push, peek and pop all work on it.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	/**
	 * Holds one entry per controller, in the same order: the intent used for a launch for a
	 * result, or an empty Intent with no component for a plain launch, which tells close to
	 * deliver nothing.
	 */
	private final Deque<Intent> requests = new ArrayDeque<Intent>();

	static void idle() {
		// Moves the paused main looper on by 20 ms, running the tasks and frames due in that
		// window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the main looper (with its frames, so views get laid out) until the condition holds. */
	static boolean until(Callable<Boolean> c) throws Exception {
		// Gives the condition 20 seconds of wall-clock time; each round runs 20 ms of looper time
		// and then sleeps 20 ms, so background threads can move on between checks.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (c.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	static void check(String what, Callable<Boolean> c) throws Exception {
		if (!until(c)) {
			throw new AssertionError("timed out: " + what);
		}
	}

	static String text(View v) {
		// The view must be a TextView, or the cast throws.
		return ((TextView) v).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	/** Taps a button of the dialog on top. */
	static void tap(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Chooses the camera in the open picture dialog; the camera writes a photo of the given width into the file the app named. */
	static void camera(Activity a, int width) throws Exception {
		tap(R.id.btn_take_pic);
		Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
		// The launch was recorded in both queues, so the plain queue is drained too; otherwise a
		// later follow would pick up the camera intent.
		shadowOf(a).getNextStartedActivity();
		// The output location is read as a file path from the EXTRA_OUTPUT Uri.
		File out = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writes a black JPEG of width by 48 pixels into that file before the result arrives.
		ImageIO.write(new BufferedImage(width, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
	}

	/** A finger pull on a view: down, a move by dy, up. */
	static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// All four events share one timestamp; DOWN lands at y = 200 and the rest at 200 + dy,
			// so dy = 300 drags the finger from 200 to 500.
			MotionEvent e = MotionEvent.obtain(t, t, a, 100, 200 + (a == MotionEvent.ACTION_DOWN ? 0 : dy), 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	<A extends Activity> A start(Class<A> cls, Intent intent) {
		// setup() takes the new screen through create, start and resume, so it is visible.
		ActivityController<A> c = Robolectric.buildActivity(cls, intent).setup();
		stack.push(c);
		// The empty request has no component, so closing this screen delivers no result.
		requests.push(new Intent());
		idle();
		return c.get();
	}

	Activity current() {
		return stack.peek().get();
	}

	@SuppressWarnings("unchecked")
	<A extends Activity> A top() {
		return (A) stack.peek().get();
	}

	/** Opens the screen (of the given class) that the top one just started, pausing the top one. */
	<A extends Activity> A follow(Class<A> cls) {
		ShadowActivity from = shadowOf(current());
		// Peeks first to learn whether the launch asked for a result, then drains both queues so
		// the next follow sees only later launches.
		ShadowActivity.IntentForResult r = from.peekNextStartedActivityForResult();
		Intent intent = from.getNextStartedActivity();
		if (r != null) {
			from.getNextStartedActivityForResult();
		}
		assertNotNull("no screen started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The screen below is paused and stopped before the new one is created; close restarts it
		// later.
		stack.peek().pause().stop();
		ActivityController<A> c = Robolectric.buildActivity(cls, intent).setup();
		stack.push(c);
		// Only a launch for a result keeps its intent, whose component lets close route the result
		// back.
		requests.push(r != null ? intent : new Intent());
		idle();
		return c.get();
	}

	/** The top screen has finished (or is left with back): it goes, and the one below gets its result and resumes. */
	<A extends Activity> A close() {
		ActivityController<? extends Activity> c = stack.pop();
		Intent request = requests.pop();
		Activity a = c.get();
		ShadowActivity s = shadowOf(a);
		// The finished screen is torn down completely before the screen below hears of it; its
		// result code and data are then read from its shadow.
		c.pause().stop().destroy();
		if (request.getComponent() != null) {
			shadowOf(current()).receiveResult(request, s.getResultCode(), s.getResultIntent());
		}
		// The result is received before restart and resume, so the lower screen handles it before
		// it is back in front.
		stack.peek().restart().resume();
		idle();
		return top();
	}

	/** Presses back on the top screen; when it finishes, it is closed. */
	<A extends Activity> A back() {
		current().onBackPressed();
		idle();
		// Back may leave the screen open, for example when it only closes a panel; the stack is
		// then left untouched.
		return current().isFinishing() ? close() : top();
	}
}
