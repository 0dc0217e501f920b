/*
 * Exercises the user-profile screens under Robolectric against a freshly reset server. Each
 * activity is built with Robolectric.buildActivity, and the screen a tap started is read from the
 * previous activity's shadow instead of being launched. hub() logs in and opens the profile hub;
 * fromHub() taps one of its rows and opens the started screen with that exact intent. Results the
 * framework would deliver from the camera, the crop action and the style picker are fed back by
 * hand with receiveResult. Persistence is checked with relogin(), which clears the app's user and
 * logs in again before values are read back.
 */
package com.jalrarix.bdecoration.jobs;

import static com.jalrarix.bdecoration.AppTestSupport.await;
import static com.jalrarix.bdecoration.AppTestSupport.texts;
import static com.jalrarix.bdecoration.AppTestSupport.toast;
import static com.jalrarix.bdecoration.jobs.CaseScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.bdecoration.AppTestSupport;
import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.constants.App.UserInfoReqCode;
import com.jalrarix.bdecoration.model.Contact;
import com.jalrarix.bdecoration.model.MultiStyle;
import com.jalrarix.bdecoration.ui.dialog.ChoosePicDialog;
import com.jalrarix.bdecoration.ui.im.IMActivity;
import com.jalrarix.bdecoration.ui.personalInfo.PersonalInfoActivity;
import com.jalrarix.bdecoration.ui.personalInfo.StyleGridActivity;
import com.jalrarix.bdecoration.ui.user.AttentionMeActivity;
import com.jalrarix.bdecoration.ui.user.ModifyPassActivity;
import com.jalrarix.bdecoration.ui.user.UserHonorActivity;
import com.jalrarix.bdecoration.ui.user.UserInfoActivity;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile hub, the avatar, the password, the personal/business info and the followers. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	/** The seeded designer 10004 who has not filled in any business info yet. */
	static final String NEWBIE_PHONE = "13800000004", NEWBIE_PASSWORD = "newbie123";
	/**
	 * Set in setUp. Tests read the logged-in user from it, and relogin clears that user.
	 */
	DecorationApplication app;

	@Before
	public void setUp() throws Exception {
		// Each test starts from a reset server, so password and profile changes made in one test
		// do not reach the next. Storage is mounted because the avatar chooser refuses to open
		// without it.
		AppTestSupport.resetServer();
		app = (DecorationApplication) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() runs create, start, resume and visible, so the returned activity's views are
		// laid out before the test reads them.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Intent next(Activity a) {
		// getNextStartedActivity consumes the intent, so a later call returns the following start,
		// or null if there is none.
		return shadowOf(a).getNextStartedActivity();
	}

	UserInfoActivity hub(String phone, String password) throws Exception {
		// Logging in comes before opening, so the hub is created with that account as the current
		// user.
		AppTestSupport.login(phone, password);
		return open(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
	}

	/** Logs in, opens the profile hub and taps one of its rows. */
	<T extends Activity> T fromHub(String phone, String password, int row, Class<T> screen) throws Exception {
		UserInfoActivity hub = hub(phone, password);
		hub.findViewById(row).performClick();
		// The intent the hub started is reused rather than rebuilt, so any extras the hub added
		// reach the opened screen.
		return open(screen, next(hub));
	}

	/** Logs out and in again through the launcher's form; returns what it toasted. */
	String relogin(String phone, String password) throws Exception {
		// Toasts are reset first so the returned text is this login's result, for example the
		// success or wrong-credentials message.
		ShadowToast.reset();
		// Clearing the user makes the login install a new user object instead of leaving the one
		// edited earlier in the test.
		app.setUser(null);
		AppTestSupport.login(phone, password);
		return toast();
	}

	/** The width of the bitmap an image view shows: the stand-in's pictures are 96 wide, the app's placeholder is not. */
	static int avatarWidth(ImageView v) {
		// A non-bitmap drawable or a missing bitmap counts as width 0, so the width checks stay
		// false until a decoded picture is shown.
		Bitmap b = v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
		return b == null ? 0 : b.getWidth();
	}

	@Test
	public void hubShowsCompanyAndOpensRows() throws Exception {
		UserInfoActivity hub = hub(AppTestSupport.COMPANY_PHONE, AppTestSupport.COMPANY_PASSWORD);
		ImageView avatar = (ImageView) hub.findViewById(R.id.user_avatar);
		assertTrue(await(() -> avatarWidth(avatar) == 96));
		String t = texts(hub.getWindow().getDecorView());
		assertTrue(t, t.startsWith("公司资料\n安居装饰公司\n13800000003\n"));
		assertTrue(t, t.contains("公司信息\n公司荣誉\n修改密码\n关注我的人"));
		// rows and screens are parallel arrays: tapping rows[i] must start screens[i]. next()
		// consumes each start, so every check sees only its own tap.
		int[] rows = { R.id.user_info, R.id.user_honor, R.id.modify_password, R.id.focus_me };
		Class<?>[] screens = { PersonalInfoActivity.class, UserHonorActivity.class, ModifyPassActivity.class, AttentionMeActivity.class };
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next(hub).getComponent().getClassName());
		}
		// With storage removed, tapping the avatar toasts, and no ChoosePicDialog is the latest
		// dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		hub.findViewById(R.id.user_avatar_container).performClick();
		assertEquals("未检测到存储卡，无法选择图片", toast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ChoosePicDialog);
		// A company account sees company labels, including 12 years of experience and a
		// company-intro heading.
		hub.findViewById(R.id.user_info).performClick();
		t = texts(open(PersonalInfoActivity.class, next(hub)).getWindow().getDecorView());
		assertTrue(t, t.startsWith("公司信息\n修改\n  公司信息\n公司名称:\n安居装饰公司\n") && t.contains("行业经验:\n12\n") && t.contains("  公司简介\n"));
	}

	@Test
	public void pickedAndCroppedPictureBecomesAvatar() throws Exception {
		UserInfoActivity hub = hub(AppTestSupport.MANAGER_PHONE, AppTestSupport.MANAGER_PASSWORD);
		// The avatar URL before the change, compared at the end to prove it was replaced.
		String before = app.getCurrentUser().getU_avatar();
		String t = texts(hub.getWindow().getDecorView());
		assertTrue(t, t.startsWith("个人资料\n李项目\n13800000002\n") && t.contains("个人信息\n个人荣誉\n"));
		ImageView avatar = (ImageView) hub.findViewById(R.id.user_avatar);
		assertTrue(await(() -> avatarWidth(avatar) == 96));
		hub.findViewById(R.id.user_avatar_container).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		assertTrue(choose.isShowing());
		// The capture intent carries EXTRA_OUTPUT. The test writes a 400×300 JPEG to that path
		// itself before returning RESULT_OK, which is what the camera would do.
		choose.findViewById(R.id.btn_take_pic).performClick();
		Intent camera = next(hub);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(hub).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The capture result leads to a crop request on the same file that asks for a 230-wide
		// output. The crop result returns a 230×230 bitmap in the data extra.
		Intent crop = next(hub);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(shot.getPath(), crop.getData().getPath());
		assertEquals(230, crop.getIntExtra("outputX", 0));
		shadowOf(hub).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(230, 230, Bitmap.Config.ARGB_8888)));
		// The first back press after the crop does not finish the hub. Only after the success
		// toast and the new avatar does a second back press finish it.
		hub.onBackPressed();
		assertFalse(hub.isFinishing());
		assertTrue(await(() -> "头像上传成功".equals(toast()) && avatarWidth(avatar) != 96));
		hub.onBackPressed();
		assertTrue(hub.isFinishing());
		String after = app.getCurrentUser().getU_avatar();
		// The avatar is now a new upload URL, and logging in again returns the same URL, so the
		// server kept it.
		assertTrue(after, after.startsWith("http://api.decoration-service.example/upload/") && !after.equals(before));
		assertEquals("登录成功", relogin(AppTestSupport.MANAGER_PHONE, AppTestSupport.MANAGER_PASSWORD));
		assertEquals(after, app.getCurrentUser().getU_avatar());
	}

	ModifyPassActivity passwordForm() throws Exception {
		return fromHub(AppTestSupport.MANAGER_PHONE, AppTestSupport.MANAGER_PASSWORD, R.id.modify_password, ModifyPassActivity.class);
	}

	/**
	 * Fills the old, new and confirm fields in that order, focusing each one first. It then resets
	 * toasts, taps the title bar's right button and returns the resulting toast, or null if none
	 * was shown. fields needs at least three entries.
	 */
	static String submit(Activity a, String... fields) {
		int[] ids = { R.id.et_old_password, R.id.et_new_password, R.id.et_ensure_new_password };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).requestFocus();
			// Focus is set on the view and on the shadow so that the activity's current focus is
			// the field being typed into.
			shadowOf(a).setCurrentFocus(a.findViewById(ids[i]));
			AppTestSupport.type(a, ids[i], fields[i]);
		}
		ShadowToast.reset();
		a.findViewById(R.id.right_button).performClick();
		return toast();
	}

	@Test
	public void passwordChangedWithOldOneLogsInWithNewOne() throws Exception {
		ModifyPassActivity form = passwordForm();
		assertEquals("修改密码", ((TextView) form.findViewById(R.id.title)).getText().toString());
		// The new password is typed with surrounding spaces and the confirmation without them, yet
		// the change succeeds and newpass1 then logs in, so the spaces are trimmed before
		// comparison.
		submit(form, "manager123", " newpass1 ", "newpass1");
		assertTrue(await(() -> form.isFinishing()));
		assertEquals("修改密码成功", toast());
		assertEquals("手机号或密码错误", relogin(AppTestSupport.MANAGER_PHONE, AppTestSupport.MANAGER_PASSWORD));
		assertEquals("登录成功", relogin(AppTestSupport.MANAGER_PHONE, "newpass1"));
	}

	@Test
	public void passwordFormChecksEachField() throws Exception {
		ModifyPassActivity form = passwordForm();
		// Each submit triggers one check, in order: blank old password (a single space counts as
		// blank), empty new password, fewer than 6 characters, empty confirmation, mismatch, wrong
		// old password.
		assertEquals("请输入旧密码", submit(form, " ", "newpass1", "newpass1"));
		assertEquals("请输入新密码", submit(form, "manager123", "", "newpass1"));
		assertEquals("请输入6-16位新密码", submit(form, "manager123", "12345", "12345"));
		assertEquals("请再次输入新密码", submit(form, "manager123", "newpass1", ""));
		assertEquals("您两次输入的新密码不一致，请重新输入", submit(form, "manager123", "newpass1", "newpass2"));
		// A mismatch clears both new-password fields.
		assertEquals("", ((TextView) form.findViewById(R.id.et_new_password)).getText().toString());
		assertEquals("", ((TextView) form.findViewById(R.id.et_ensure_new_password)).getText().toString());
		assertEquals("您输入的旧密码不正确,请重新输入", submit(form, "manager12", "newpass1", "newpass1"));
		// The display row ticks the checkbox and switches the new-password field to visible text.
		form.findViewById(R.id.display_password).performClick();
		assertTrue(((CheckBox) form.findViewById(R.id.cb_display_password)).isChecked());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((TextView) form.findViewById(R.id.et_new_password)).getInputType());
		assertFalse(form.isFinishing());
		// None of the failed submits changed the password, so the original still logs in.
		assertEquals("登录成功", relogin(AppTestSupport.MANAGER_PHONE, AppTestSupport.MANAGER_PASSWORD));
	}

	/** Opens a picker row of the info form, taps the grid's items at positions, taps "完成" and hands its result back. */
	static String pick(PersonalInfoActivity form, int row, int... positions) throws Exception {
		form.findViewById(row).performClick();
		Intent i = next(form);
		StyleGridActivity picker = open(StyleGridActivity.class, i);
		GridView grid = (GridView) picker.findViewById(R.id.style_grid);
		// Positions are child indexes, so the taps wait until the grid has laid out children.
		assertTrue(await(() -> grid.getChildCount() > 0));
		for (int p : positions) {
			grid.performItemClick(grid.getChildAt(p), p, p);
		}
		ShadowToast.reset();
		picker.findViewById(R.id.right_button).performClick();
		// The result is handed back, with the picker's own code and intent against the intent that
		// started it, only when the picker finished. Otherwise the refusal toast, such as the
		// at-least-one message, is what returns.
		if (picker.isFinishing()) {
			shadowOf(form).receiveResult(i, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		}
		return toast();
	}

	/** Taps "提交" and confirms; returns the toast shown. */
	static String save(PersonalInfoActivity form) throws Exception {
		ShadowToast.reset();
		form.findViewById(R.id.right_button).performClick();
		// Submitting always shows the confirm dialog first, even when validation then fails,
		// because the missing-field toasts in the later test also arrive through this path after
		// OK.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("确认提交吗"));
		confirm.findViewById(R.id.dialog_button_ok).performClick();
		await(() -> toast() != null);
		return toast();
	}

	@Test
	public void businessInfoEditedWithPickersReadsBackChanged() throws Exception {
		PersonalInfoActivity form = fromHub(AppTestSupport.MANAGER_PHONE, AppTestSupport.MANAGER_PASSWORD, R.id.user_info, PersonalInfoActivity.class);
		String t = texts(form.getWindow().getDecorView());
		// The manager's seeded values: 8 years, Anhui Hefei, main style 中式 with 美式 as other, main
		// space 厨房 with 卫生间 as other. This account has no fee row.
		assertTrue(t, t.contains("李项目\n编号:\n10002\n从业经验:\n8\n年\n所在城市:\n安徽  合肥\n擅长风格:\n中式\n其他风格:\n 美式\n"
				+ "擅长空间:\n厨房\n其他空间:\n 卫生间\n"));
		assertFalse(t, t.contains("收费标准"));
		// Fields stay read-only until the right button switches the form into edit mode and
		// relabels that button 提交.
		assertFalse(form.findViewById(R.id.exp_et).isFocusable());
		form.findViewById(R.id.right_button).performClick();
		assertEquals("提交", text(form, R.id.right_button));
		// Picking position 2 replaces the main style with 欧式 and shows no toast.
		assertEquals(null, pick(form, R.id.skilled_style_layout, 2));
		assertEquals("欧式", text(form, R.id.skilled_style_tv));
		// Position 5 is added to the preselected 卫生间, giving a space-separated list with a
		// trailing space.
		pick(form, R.id.other_space_layout, 5);
		assertEquals("卫生间 书房 ", text(form, R.id.other_space_tv));
		AppTestSupport.type(form, R.id.exp_et, "9");
		// After a successful save the form leaves edit mode, and the app's user holds the new
		// experience value.
		assertEquals("修改成功", save(form));
		assertEquals("修改", text(form, R.id.right_button));
		assertEquals("9", app.getCurrentUser().getU_experience());
		// A second edit picks position 0 but is abandoned through the leave dialog, so the user
		// keeps 欧式 and relogin shows only the first save's changes.
		form.findViewById(R.id.right_button).performClick();
		pick(form, R.id.skilled_style_layout, 0);
		form.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("欧式", app.getCurrentUser().getU_skilled_style().getName());
		assertEquals("登录成功", relogin(AppTestSupport.MANAGER_PHONE, AppTestSupport.MANAGER_PASSWORD));
		t = texts(open(PersonalInfoActivity.class, new Intent(app, PersonalInfoActivity.class)).getWindow().getDecorView());
		assertTrue(t, t.contains("\n9\n年\n所在城市:\n安徽  合肥\n擅长风格:\n欧式\n其他风格:\n 美式\n擅长空间:\n厨房\n其他空间:\n 卫生间 书房\n"));
	}

	@Test
	public void infoFormAndPickerCheckEachChoice() throws Exception {
		// The newbie account has no business info, so the form shows the fee row and every
		// required choice starts empty.
		PersonalInfoActivity form = fromHub(NEWBIE_PHONE, NEWBIE_PASSWORD, R.id.user_info, PersonalInfoActivity.class);
		assertTrue(texts(form.getWindow().getDecorView()).contains("收费标准:"));
		form.findViewById(R.id.right_button).performClick();
		// Pressing back while editing asks first, and cancel keeps the form open.
		form.onBackPressed();
		Dialog leave = ShadowDialog.getLatestDialog();
		assertTrue(texts(leave.getWindow().getDecorView()).contains("当前资料正在编辑中,确认要不保存就离开吗?"));
		leave.findViewById(R.id.dialog_button_cancel).performClick();
		assertFalse(form.isFinishing());
		// save reports the first missing field in this order: experience, main style, other style,
		// main space, other space.
		assertEquals("请填写从业经验", save(form));
		AppTestSupport.type(form, R.id.exp_et, "2");
		assertEquals("请选择擅长风格", save(form));
		// A picker confirmed with nothing tapped refuses with a toast and returns no result.
		assertEquals("请选择至少一项", pick(form, R.id.skilled_style_layout));
		pick(form, R.id.skilled_style_layout, 0);
		form.findViewById(R.id.skilled_style_layout).performClick();
		// An empty edit_result list resets the main-style label to 请选择, so save asks for the main
		// style again.
		shadowOf(form).receiveResult(next(form), UserInfoReqCode.REQ_SKILLED_STYLE, new Intent().putExtra("edit_result", new ArrayList<MultiStyle>()));
		assertEquals("请选择", text(form, R.id.skilled_style_tv));
		assertEquals("请选择擅长风格", save(form));
		pick(form, R.id.skilled_style_layout, 0);
		assertEquals("请选择其他风格", save(form));
		pick(form, R.id.other_style_layout, 1, 2);
		// Two taps give both names in position order, each followed by a space.
		assertEquals("中式 欧式 ", text(form, R.id.other_style_tv));
		assertEquals("请选择擅长空间", save(form));
		pick(form, R.id.skilled_space_layout, 0);
		assertEquals("请选择其他空间", save(form));
		// Confirming the leave dialog finishes the form without saving.
		form.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(form.isFinishing());
	}

	/** On a screen that shows one row of the picker, the preselected 厨房 (row 2) is out of view; the checked 餐厅's view is reused below. */
	@Test
	@Config(qualifiers = "w320dp-h100dp")
	public void pickerWithPreselectionOutOfViewTakesATap() throws Exception {
		PersonalInfoActivity form = fromHub(AppTestSupport.MANAGER_PHONE, AppTestSupport.MANAGER_PASSWORD, R.id.user_info, PersonalInfoActivity.class);
		form.findViewById(R.id.right_button).performClick();
		form.findViewById(R.id.skilled_space_layout).performClick();
		StyleGridActivity picker = open(StyleGridActivity.class, next(form));
		GridView grid = (GridView) picker.findViewById(R.id.style_grid);
		// The 100dp-tall screen lays out three grid children; child 2 is tapped before the grid
		// scrolls to position 7. Once 7 is the last visible position, the two shown items are 阳台
		// and 儿童房, and both must render in item_green.
		assertTrue(await(() -> grid.getChildCount() == 3));
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		grid.setSelection(7);
		assertTrue(await(() -> grid.getLastVisiblePosition() == 7));
		assertEquals("阳台\n儿童房\n", texts(grid));
		for (int i = 0; i < 2; i++) {
			assertEquals(picker.getResources().getColor(R.color.item_green), ((TextView) grid.getChildAt(i).findViewById(R.id.house_tv)).getCurrentTextColor());
		}
	}

	GridView followers(String phone, String password) throws Exception {
		AttentionMeActivity a = fromHub(phone, password, R.id.focus_me, AttentionMeActivity.class);
		assertEquals("关注我的人", text(a, R.id.title));
		// Returns the inner GridView of the pull-to-refresh wrapper, which holds the adapter, the
		// footer and the empty view.
		return ((PullToRefreshGridView) a.findViewById(R.id.pull_gridview)).getRefreshableView();
	}

	@Test
	public void followersGridPagesAndTapOpensChat() throws Exception {
		GridView grid = followers(AppTestSupport.DESIGNER_PHONE, AppTestSupport.DESIGNER_PASSWORD);
		Activity a = (Activity) grid.getContext();
		// The first page holds 20 followers, highest-numbered first.
		assertTrue(await(() -> grid.getCount() == 20 && grid.getChildCount() > 0));
		assertTrue(texts(grid).startsWith("业主24\n业主23\n"));
		// The footer is the parent of R.id.more, and tapping it loads the next page, bringing the
		// count to 24.
		View footer = (View) a.findViewById(R.id.more).getParent();
		assertTrue(footer.isShown());
		footer.performClick();
		assertTrue(await(() -> grid.getCount() == 24));
		grid.setSelection(23);
		assertTrue(await(() -> grid.getLastVisiblePosition() == 23));
		// Adapter position 21 becomes a child index by subtracting the first visible position,
		// because getChildAt counts only laid-out children.
		int p = 21 - grid.getFirstVisiblePosition();
		assertEquals("陈先生", ((TextView) grid.getChildAt(p).findViewById(R.id.text_attention_me_name)).getText().toString());
		grid.performItemClick(grid.getChildAt(p), 21, 21);
		// Peeking waits for the chat start without consuming it, so next() below still returns
		// that intent.
		assertTrue(await(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent chat = next(a);
		assertEquals(IMActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent identifies the contact through the YOU extra and also carries the
		// Contact object itself.
		assertEquals("20003|zxb_c", chat.getStringExtra("YOU"));
		assertEquals("陈先生", ((Contact) chat.getSerializableExtra("intent_contact_user")).getC_name());
		assertTrue(texts(open(IMActivity.class, chat).getWindow().getDecorView()).startsWith("用户-陈先生\n"));
	}

	@Test
	public void noFollowersShowsEmptyView() throws Exception {
		GridView grid = followers(AppTestSupport.COMPANY_PHONE, AppTestSupport.COMPANY_PASSWORD);
		// The company account has no followers, so the grid's empty view is shown with its no-data
		// text.
		assertTrue(await(() -> grid.getEmptyView() != null && grid.getEmptyView().isShown()));
		assertTrue(texts(grid.getEmptyView()).contains("暂无数据"));
	}
}
