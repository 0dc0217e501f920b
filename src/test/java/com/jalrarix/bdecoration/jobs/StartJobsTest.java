/*
 * Follows a user from first start to logout: the guide on first login, the LoginActivity form
 * checks and server answers, the five home tabs, logout from settings, and the JavaScript bridge
 * that web pages call. Tests log in and then build each next screen from the intent the previous
 * one started, through start(), which also checks the target class. Before each test the server is
 * reset and the application fetched. The app's first-run flag decides whether a login leads to the
 * guide or straight to home.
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
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrarix.bdecoration.AppTestSupport;
import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.js.House365JavascriptInterface;
import com.jalrarix.bdecoration.tool.LoginManager;
import com.jalrarix.bdecoration.ui.GuideActivity;
import com.jalrarix.bdecoration.ui.HomeActivity;
import com.jalrarix.bdecoration.ui.LoginActivity;
import com.jalrarix.im.client.IMManager;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** First-run guide, login, the home tabs, logout, and the web pages' JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	private DecorationApplication app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetServer();
		app = (DecorationApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Asserts the route before building the activity, so a wrong target fails on the class names
	 * rather than on a later cast.
	 */
	static <T extends Activity> T start(Intent next, Class<T> expected) {
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	@Test
	public void firstLoginShowsGuideWhoseLastPageOpensHomeAndLaterStartsSkipIt() throws Exception {
		assertTrue(app.isFirst());
		// The first successful login, while isFirst is true, leads to the guide and clears the
		// first-run flag.
		GuideActivity guide = start(AppTestSupport.login(AppTestSupport.DESIGNER_PHONE, AppTestSupport.DESIGNER_PASSWORD), GuideActivity.class);
		assertFalse(app.isFirst());
		ViewPager vp = (ViewPager) guide.findViewById(R.id.vp_home);
		assertEquals(4, vp.getAdapter().getCount());
		assertTrue(texts(guide.getWindow().getDecorView()).contains("发布案例，展示您的装修作品"));
		// The begin button stays hidden until the last of the 4 pages.
		assertFalse(guide.findViewById(R.id.btn_begin).isShown());
		vp.setCurrentItem(3, false);
		await(() -> true);
		assertTrue(((ViewGroup) guide.findViewById(R.id.indicator)).getChildAt(3).isSelected());
		View begin = null;
		// Only a btn_begin that is shown counts; hidden views with the same id are skipped, and
		// the last shown match wins.
		for (View b : guide.getWindow().getDecorView().getTouchables()) {
			if (b.getId() == R.id.btn_begin && b.isShown()) {
				begin = b;
			}
		}
		assertEquals("开始体验", ((TextView) begin).getText().toString());
		begin.performClick();
		assertTrue(guide.isFinishing());
		start(shadowOf(guide).getNextStartedActivity(), HomeActivity.class);

		// Later logins skip the guide.
		app.setUser(null);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(AppTestSupport.DESIGNER_PASSWORD, ((EditText) login.findViewById(R.id.login_password)).getText().toString());
		login.findViewById(R.id.login).performClick();
		assertTrue(await(login::isFinishing));
		start(shadowOf(login).getNextStartedActivity(), HomeActivity.class);
	}

	@Test
	public void loginFormChecksThenServerAnswerThenKeepsUserAndLogsImIn() throws Exception {
		// Marks the first run as done, so the successful login in this test opens HomeActivity
		// instead of the guide.
		app.setFirst();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View button = login.findViewById(R.id.login);
		// The checks run in order: empty phone, malformed phone, empty password; a wrong password
		// then gets the server's refusal and the form stays open.
		button.performClick();
		assertEquals("请输入手机号码", toast());
		type(login, R.id.login_name, "1380000");
		button.performClick();
		assertEquals("请输入正确的手机号码", toast());
		type(login, R.id.login_name, AppTestSupport.DESIGNER_PHONE);
		button.performClick();
		assertEquals("请输入密码", toast());
		type(login, R.id.login_password, "wrong1");
		button.performClick();
		assertTrue(await(() -> "手机号或密码错误".equals(toast())));
		assertFalse(login.isFinishing());
		assertFalse(LoginManager.isLogin());
		login.findViewById(R.id.clear_password).performClick();
		assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());

		type(login, R.id.login_password, AppTestSupport.DESIGNER_PASSWORD);
		button.performClick();
		assertTrue(await(login::isFinishing));
		assertEquals("登录成功", toast());
		start(shadowOf(login).getNextStartedActivity(), HomeActivity.class);
		assertEquals(AppTestSupport.DESIGNER_PHONE, app.getUsername());
		assertEquals(AppTestSupport.DESIGNER_PASSWORD, app.getPassword());
		assertEquals(AppTestSupport.DESIGNER_ID, app.getCurrentUser().getU_id());
		// The IM account name is the user id 10001 joined to the zxb_b_d suffix by "|".
		assertEquals("10001|zxb_b_d", IMManager.getIMManager().getPullAccount().getUsername());
		assertTrue(await(() -> IMManager.getIMManager().isConnectedWithCheckPackage()));

		// A later launcher start goes straight on while logged in.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(again.isFinishing());
		start(shadowOf(again).getNextStartedActivity(), HomeActivity.class);
	}

	@Test
	public void loginFromOtherScreenReturnsToIt() throws Exception {
		// With fromOther set, a successful login finishes without starting anything, which returns
		// to the calling screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("fromOther", true))
				.setup().get();
		type(login, R.id.login_name, AppTestSupport.COMPANY_PHONE);
		type(login, R.id.login_password, AppTestSupport.COMPANY_PASSWORD);
		login.findViewById(R.id.login).performClick();
		assertTrue(await(login::isFinishing));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(LoginManager.isLogin());
		// The company account gets user id 10003 with the zxb_b_c suffix.
		assertEquals("10003|zxb_b_c", IMManager.getIMManager().getPullAccount().getUsername());
	}

	@Test
	public void eachTabShowsItsPage() throws Exception {
		AppTestSupport.loginDesigner();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.indicator_home);
		ViewPager vp = (ViewPager) home.findViewById(R.id.vp_home);
		String[] labels = { "工作台", "消息", "发布", "通讯录", "设置" };
		String[] pages = { "擅长风格:现代简约", "个人消息", "发布案例", "分组管理", "退出登录" };
		// Tabs are clicked from last to first because page 0 already shows at the start, so going
		// backwards makes every click change the page.
		for (int i = labels.length - 1; i >= 0; i--) {
			RadioButton tab = (RadioButton) tabs.getChildAt(i);
			assertEquals(labels[i], tab.getText().toString());
			tab.performClick();
			await(() -> true);
			assertEquals(i, vp.getCurrentItem());
			assertTrue(tab.isChecked());
			// Each page must show its expected text; for example, tab 4 shows the logout button.
			String shown = texts(((FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView());
			assertTrue(shown, shown.contains(pages[i]));
		}
	}

	@Test
	public void logoutFromSettingsClearsUserImAndNotificationsAndShowsEmptyPassword() throws Exception {
		AppTestSupport.loginDesigner();
		assertTrue(await(() -> IMManager.getIMManager().isConnectedWithCheckPackage()));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted beforehand so the test can see that logout cancels every notification.
		nm.notify(1, new Notification());
		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.indicator_home);
		tabs.getChildAt(4).performClick();
		View logout = home.findViewById(R.id.logout);

		logout.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要退出登录吗？"));
		// Cancelling leaves the user logged in and the home screen open.
		confirm.findViewById(R.id.dialog_button_cancel).performClick();
		assertTrue(LoginManager.isLogin());
		assertFalse(home.isFinishing());

		logout.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(home.isFinishing());
		assertFalse(LoginManager.isLogin());
		assertNull(app.getCurrentUser());
		assertEquals("", app.getPassword());
		assertFalse(IMManager.getIMManager().isConnectedWithCheckPackage());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		Intent next = shadowOf(home).getNextStartedActivity();
		// The login screen is started with FLAG_ACTIVITY_CLEAR_TOP, and it keeps the phone but
		// shows an empty password.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		LoginActivity login = start(next, LoginActivity.class);
		assertFalse(login.isFinishing());
		assertEquals(AppTestSupport.DESIGNER_PHONE, ((EditText) login.findViewById(R.id.login_name)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());

	}

	@Test
	public void javascriptBridgeAnswersWebPages() throws Exception {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// The bridge is built before login, so isLogin and the device info first show the
		// logged-out state.
		House365JavascriptInterface js = new House365JavascriptInterface(page, app);
		assertFalse(js.isLogin());
		assertFalse(js.getDeviceInfo().contains("u_id="));
		AppTestSupport.loginDesigner();
		assertTrue(js.isLogin());
		String info = js.getDeviceInfo();
		// Once logged in, the info is a query string of device id, user id, phone, city, version,
		// client, api key and channel; only the prefix up to app_channel= is compared.
		assertTrue(info, info.startsWith("deviceid=" + app.getSavedDeviceId() + "&u_id=10001&phone=13800000001&city=hf&v=1.0&client=b_decoration&api_key=android&app_channel="));

		// An empty link starts nothing, and a URL is opened with ACTION_VIEW.
		js.linkTo("");
		assertNull(shadowOf(page).getNextStartedActivity());
		js.linkTo("http://app.provider.example/page?a=1");
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.provider.example/page?a=1", view.getDataString());

		final AtomicInteger logins = new AtomicInteger();
		// The call before setOnLoginListener has no listener to count, so only the second login
		// reaches it and the count is 1.
		js.login();
		js.setOnLoginListener(logins::incrementAndGet);
		js.login();
		assertEquals(1, logins.get());

		assertNull(js.getValue("k"));
		// A second setValue for the same key replaces the first.
		js.setValue("k", "v1");
		js.setValue("k", "v2");
		assertEquals("v2", js.getValue("k"));

		// The copied text is trimmed before it lands on the clipboard.
		js.copyToClipboard("  13800000001 ");
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("13800000001", cm.getPrimaryClip().getItemAt(0).getText().toString());
		app.setUser(null);
		assertFalse(js.isLogin());
		for (Method m : House365JavascriptInterface.class.getDeclaredMethods()) {
			// Every declared method except setOnLoginListener must carry @JavascriptInterface, and
			// setOnLoginListener must not; only annotated methods can be called from page
			// JavaScript.
			assertEquals(m.getName(), !m.getName().equals("setOnLoginListener"), m.isAnnotationPresent(JavascriptInterface.class));
		}
	}
}
