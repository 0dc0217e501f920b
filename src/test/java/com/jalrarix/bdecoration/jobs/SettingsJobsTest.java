/*
 * Checks the settings page of the home screen, and the standalone SettingsActivity, against the
 * running app and server. It covers the push toggle, the version check, cache clearing, feedback,
 * the about and agreement pages, recommended apps and logout. Every test starts with the server
 * reset and the designer logged in. home() builds a fresh HomeActivity, settings() switches it to
 * tab 4 and returns that page's view, and open() clicks a button and builds whatever activity the
 * click started. page() fetches server URLs directly, so a test can check what the server stored
 * or serves.
 */
package com.jalrarix.bdecoration.jobs;

import static com.jalrarix.bdecoration.AppTestSupport.await;
import static com.jalrarix.bdecoration.AppTestSupport.texts;
import static com.jalrarix.bdecoration.AppTestSupport.toast;
import static com.jalrarix.bdecoration.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrarix.androidpn.client.PullServiceManager;
import com.jalrarix.bdecoration.AppTestSupport;
import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.tool.LoginManager;
import com.jalrarix.bdecoration.ui.HomeActivity;
import com.jalrarix.bdecoration.ui.LoginActivity;
import com.jalrarix.bdecoration.ui.setting.AboutActivity;
import com.jalrarix.bdecoration.ui.setting.AppRecommendActivity;
import com.jalrarix.bdecoration.ui.setting.FeedbackActivity;
import com.jalrarix.bdecoration.ui.setting.ProtocolActivity;
import com.jalrarix.bdecoration.ui.setting.SettingsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab of the home screen, the pages it opens, and SettingsActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	private DecorationApplication app;
	/**
	 * An explicit HomeActivity intent, reused so every home screen in a test is built the same
	 * way.
	 */
	private Intent homeIntent;
	/**
	 * Set by home() as a side effect, so a test can reach the last built screen after chaining
	 * settings(home()).
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetServer();
		app = AppTestSupport.loginDesigner();
		homeIntent = new Intent(app, HomeActivity.class);
	}

	@After
	public void allowDownloads() {
		// Undoes the denyNetworkDownloads(true) of the cache test; ImageLoader is a shared
		// instance, so the flag would otherwise reach later tests.
		ImageLoader.getInstance().denyNetworkDownloads(false);
	}

	private HomeActivity home() {
		return home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
	}

	/** The settings tab of a home screen, opened by its indicator button. */
	private static View settings(HomeActivity h) {
		((ViewGroup) h.findViewById(R.id.indicator_home)).getChildAt(4).performClick();
		// FragmentPagerAdapter tags each fragment "android:switcher:" plus the pager id and the
		// item index, so this finds the fragment for page 4 once the click has shown it.
		return h.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_home + ":4").getView();
	}

	private Activity open(Activity from, View button) throws Exception {
		button.performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		// The started intent's component names the class to build, so one helper serves every
		// button; asSubclass throws if that class is not an Activity.
		Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		// An always-true await, used only to give the new page's startup work time to run before
		// the caller checks it.
		await(() -> true);
		return a;
	}

	private static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole response body as UTF-8; try-with-resources closes the stream.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void pushToggleIsKeptAndReadBackAndStopsOrStartsThePushClient() throws Exception {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		PullServiceManager running = app.getPullServiceManager();
		assertTrue(await(running::isConnected));
		CheckBox push = (CheckBox) settings(home()).findViewById(R.id.push_msg);
		// The box starts checked because push is enabled, and one click both turns the setting off
		// and disconnects the running client.
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(app.isEnablePushNotification());
		assertFalse(running.isConnected());
		// A new home screen reads the stored setting back, so its box is unchecked; clicking it
		// starts a new client that connects.
		CheckBox again = (CheckBox) settings(home()).findViewById(R.id.push_msg);
		assertFalse(again.isChecked());
		again.performClick();
		assertTrue(await(() -> app.getPullServiceManager() != null && app.getPullServiceManager().isConnected()));
		// Removed here as well, because this test started a client.
		app.removePullServiceManager();
	}

	@Test
	public void versionCheckSaysCurrentOrOffersUpdate() throws Exception {
		View s = settings(home());
		// Shows the installed version name, which is 1.0 here.
		assertEquals("当前版本：1.0", text(s, R.id.cur_verson));
		s.findViewById(R.id.check_verson).performClick();
		assertTrue(await(() -> "当前已是最新版本".equals(toast())));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Lowering the installed version name to 0.9 makes the server's 1.0 newer, so the check
		// shows an update dialog instead of the toast.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		s.findViewById(R.id.check_verson).performClick();
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.0\n修复已知问题", shadowOf(d).getMessage().toString());
		// Confirming the dialog opens the download link with ACTION_VIEW.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> shadowOf(home).peekNextStartedActivity() != null));
		Intent update = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("http://app.decoration-service.example/download/b_decoration.apk", update.getDataString());
	}

	@Test
	public void clearingCacheEmptiesItAndShowsNewSize() throws Exception {
		ImageLoader.getInstance().denyNetworkDownloads(true); // no avatar lands in the cache meanwhile
		// Writes 2048 bytes into an img folder under the cache directory.
		File f = new File(app.getCacheDir(), "img/a.jpg");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[2048]);
		}
		View s = settings(home());
		// 2048 bytes show as 2.00KB (2048 / 1024 = 2, with two decimals); after clearing, the size
		// reads 0B and the file is gone.
		assertEquals("2.00KB", text(s, R.id.more_clear_cache_count));
		s.findViewById(R.id.clear_cache).performClick();
		assertTrue(await(() -> "缓存已清理".equals(toast())));
		assertEquals("0B", text(s, R.id.more_clear_cache_count));
		assertFalse(f.exists());

		ShadowToast.reset();
		// A second home screen is destroyed after its clearing starts, to show that the done
		// message still produces the toast once the screen is gone.
		ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
		settings(left.get()).findViewById(R.id.clear_cache).performClick();
		Thread.sleep(500); // the clearing thread is done; its message waits for the main looper
		left.pause().stop().destroy();
		assertTrue(await(() -> "缓存已清理".equals(toast())));
	}

	@Test
	public void feedbackReachesServer() throws Exception {
		final Activity fb = open(home(), settings(home).findViewById(R.id.feedback));
		assertTrue(fb instanceof FeedbackActivity);
		// The feedback is typed with spaces around it; the server record shows it trimmed.
		type(fb, R.id.et_feedback, "  希望增加案例排序  ");
		type(fb, R.id.et_mobile, "13912345678");
		fb.findViewById(R.id.right_button).performClick();
		assertTrue(await(fb::isFinishing));
		assertEquals("提交成功，感谢您的反馈", toast());
		// The stored entry holds user id 10001, the phone, the trimmed content and the app name.
		assertEquals("[{\"u_id\":\"10001\",\"tel\":\"13912345678\",\"content\":\"希望增加案例排序\",\"app\":\"b_decoration\"}]",
				page("http://api.decoration-service.example/stub/feedbacks"));
	}

	@Test
	public void feedbackChecksContentAndPhoneAndAsksBeforeLeaving() throws Exception {
		FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Content of spaces only is refused, and the field is emptied.
		type(fb, R.id.et_feedback, "   ");
		fb.findViewById(R.id.right_button).performClick();
		assertEquals("请输入反馈内容", toast());
		assertEquals("", text(fb, R.id.et_feedback));
		type(fb, R.id.et_feedback, "好用");
		// A 7-digit phone is refused; the message asks for 11 digits.
		type(fb, R.id.et_mobile, "1391234");
		fb.findViewById(R.id.right_button).performClick();
		assertEquals("请输入正确的11位手机号码", toast());
		await(() -> true);
		// Neither refused submit reached the server, whose list stays empty.
		assertEquals("[]", page("http://api.decoration-service.example/stub/feedbacks"));

		// Back asks for confirmation first: cancel keeps the screen open, and ok finishes it.
		fb.onBackPressed();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(texts(tip.getWindow().getDecorView()).contains("反馈内容还未提交，确定要退出吗？"));
		tip.findViewById(R.id.dialog_button_cancel).performClick();
		assertFalse(fb.isFinishing());
		fb.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(fb.isFinishing());
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void aboutAndAgreementOpen() throws Exception {
		View s = settings(home());
		Activity about = open(home, s.findViewById(R.id.about));
		assertTrue(about instanceof AboutActivity);
		// The page title leads the collected texts, followed by a newline.
		assertTrue(texts(about.getWindow().getDecorView()).startsWith("关于我们\n"));
		Activity protocol = open(home, s.findViewById(R.id.app_protocol));
		assertTrue(protocol instanceof ProtocolActivity);
		String shown = texts(protocol.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("用户协议\n") && shown.contains(app.getString(R.string.text_protocol_content)));
	}

	@Test
	public void recommendedAppsPageOpensAndSendsLinksOut() throws Exception {
		Activity rec = open(home(), settings(home).findViewById(R.id.app_recomment));
		assertTrue(rec instanceof AppRecommendActivity);
		assertEquals("应用推荐", text(rec, R.id.title));
		WebView web = (WebView) rec.findViewById(R.id.webview);
		// Opened from the home screen, the page loads the list for app=b_decoration.
		String url = "http://app.provider.example/client/?app=b_decoration&type=android";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(page(url).contains("b_decoration"));
		// Links clicked in the page return true and are sent out as ACTION_VIEW intents instead of
		// loading in the WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.provider.example/app/1"));
		Intent out = shadowOf(rec).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://app.provider.example/app/1", out.getDataString());
		// With checkActivities(true), starting an intent that nothing handles fails, yet the
		// market link is still reported as handled.
		shadowOf(app).checkActivities(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.app"));

		// Built without an intent, the page falls back to the community list on another host.
		Activity plain = Robolectric.buildActivity(AppRecommendActivity.class).setup().get();
		String def = shadowOf((WebView) plain.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("http://app.portal.example/client/?app=community&type=android", def);
		assertTrue(page(def).contains("community"));
	}

	@Test
	public void settingsActivityOffersTheSettingsAndLogsOut() throws Exception {
		// A home screen must exist so the logout below has one to finish.
		home();
		SettingsActivity sa = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("设置", text(sa, R.id.title));
		assertEquals("当前版本：1.0", text(sa, R.id.cur_verson));
		// This screen's toggle writes the same push setting as the home tab.
		sa.findViewById(R.id.push_msg).performClick();
		assertFalse(app.isEnablePushNotification());
		sa.findViewById(R.id.check_verson).performClick();
		assertTrue(await(() -> "当前已是最新版本".equals(toast())));
		assertTrue(open(sa, sa.findViewById(R.id.feedback)) instanceof FeedbackActivity);
		assertTrue(open(sa, sa.findViewById(R.id.about)) instanceof AboutActivity);
		assertTrue(open(sa, sa.findViewById(R.id.app_protocol)) instanceof ProtocolActivity);
		Activity rec = open(sa, sa.findViewById(R.id.app_recomment));
		// Opened from SettingsActivity, the recommended apps page shows the community list.
		assertTrue(page(shadowOf((WebView) rec.findViewById(R.id.webview)).getLastLoadedUrl()).contains("community"));

		sa.findViewById(R.id.logout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要退出登录吗？"));
		confirm.findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(sa.isFinishing());
		assertFalse(LoginManager.isLogin());
		// Logout also finishes the home screen built at the start.
		assertTrue(await(home::isFinishing));

		// Once logged out, the logout button asks for login with request code 1; after a
		// successful login the result is fed back and the button reads as logout again.
		SettingsActivity out = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		out.findViewById(R.id.logout).performClick();
		Intent login = shadowOf(out).getNextStartedActivity();
		assertEquals(1, shadowOf(out).getNextStartedActivityForResult().requestCode);
		LoginActivity form = AppTestSupport.login(login, AppTestSupport.DESIGNER_PHONE, AppTestSupport.DESIGNER_PASSWORD);
		assertTrue(await(form::isFinishing));
		// Opened for a result, the login screen finishes with RESULT_OK instead of starting home.
		assertNull(shadowOf(form).getNextStartedActivity());
		shadowOf(out).receiveResult(login, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("退出登录", text(out, R.id.logout));
	}
}
