/*
 * Exercises the manager's honor list, reached from the user info screen, under Robolectric against
 * a reset server that starts with two honors. setUp reports storage as mounted, logs in, clicks
 * the honor entry and builds the list activity from the intent that click started, keeping its
 * controller and inner list. One test deletes through a long-press confirm dialog; the other adds
 * an honor through the add screen, with a photo the test writes where the camera intent asks. Both
 * then pause and resume the list to check the result holds, and both check the last broadcast's
 * action.
 */
package com.jalrarix.bdecoration.jobs;

import static com.jalrarix.bdecoration.AppTestSupport.await;
import static com.jalrarix.bdecoration.AppTestSupport.texts;
import static com.jalrarix.bdecoration.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalrarix.bdecoration.AppTestSupport;
import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.ui.user.UserHonorActivity;
import com.jalrarix.bdecoration.ui.user.UserHonorAddActivity;
import com.jalrarix.bdecoration.ui.user.UserInfoActivity;
import com.jalrarix.bdecoration.ui.util.Constant;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The manager's honors (two seeded), listed, deleted and added. */
@RunWith(RobolectricTestRunner.class)
public class HonorJobsTest {
	DecorationApplication app;
	ActivityController<UserHonorActivity> honors;
	ListView list;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetServer();
		app = (DecorationApplication) RuntimeEnvironment.getApplication();
		// Reported as mounted before any screen is built; the add test later writes its photo to a
		// file path the app picks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppTestSupport.login(AppTestSupport.MANAGER_PHONE, AppTestSupport.MANAGER_PASSWORD);
		UserInfoActivity hub = Robolectric.buildActivity(UserInfoActivity.class, new Intent(app, UserInfoActivity.class)).setup().get();
		hub.findViewById(R.id.user_honor).performClick();
		// The controller is kept so the tests can pause and resume the list.
		honors = Robolectric.buildActivity(UserHonorActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
		list = ((PullToRefreshListView) honors.get().findViewById(R.id.listview_user_honor)).getActureListView();
	}

	/**
	 * Waits until exactly n rows are laid out, then returns all their texts; with the two seeded
	 * honors this is each title followed by a newline.
	 */
	String rows(int n) throws Exception {
		assertTrue(await(() -> list.getChildCount() == n));
		return texts(list);
	}

	String lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Throws IndexOutOfBoundsException if no broadcast has been sent.
		return sent.get(sent.size() - 1).getAction();
	}

	Dialog longPress(int position) {
		// Each call long-presses the laid-out row and requires a new confirm dialog with the
		// delete prompt.
		list.getChildAt(position).performLongClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("您确定要删除吗"));
		return d;
	}

	@Test
	public void longPressDeletesHonorAfterConfirmation() throws Exception {
		assertTrue(texts(honors.get().getWindow().getDecorView()).startsWith("我的荣誉\n添加\n"));
		assertEquals("优秀项目经理\n安全施工标兵\n", rows(2));
		ImageView img = (ImageView) list.getChildAt(0).findViewById(R.id.img_userhonor_list_img);
		assertTrue(await(() -> ProfileJobsTest.avatarWidth(img) == 96));
		// Cancel comes first and then a fresh long-press confirms; the single remaining row
		// afterwards shows that only the confirmed press deleted anything.
		longPress(0).findViewById(R.id.dialog_button_cancel).performClick();
		longPress(0).findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(await(() -> "删除成功".equals(toast())));
		assertEquals("安全施工标兵\n", rows(1));
		assertEquals(Constant.HONOR_EDIT, lastBroadcast());
		// After a pause and resume the list still shows just one row, so the deletion was not only
		// local to the shown rows.
		honors.pause().resume();
		assertEquals("安全施工标兵\n", rows(1));
	}

	@Test
	public void addedHonorWithPictureAndTitleIsListed() throws Exception {
		rows(2);
		honors.get().findViewById(R.id.right_button).performClick();
		UserHonorAddActivity add = Robolectric.buildActivity(UserHonorAddActivity.class, shadowOf(honors.get()).getNextStartedActivity()).setup().get();
		// Without a picture, even a valid title is refused.
		assertEquals("请上传荣誉图片", submit(add, "装修金奖"));
		add.findViewById(R.id.img_user_honor).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_pic).performClick();
		Intent camera = shadowOf(add).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test acts as the camera: it writes a 320x240 JPEG at quality 90 into the path given
		// in EXTRA_OUTPUT, then returns RESULT_OK.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// A title of only spaces is refused and the screen stays open.
		assertEquals("请输入荣誉名称", submit(add, "  "));
		assertFalse(add.isFinishing());
		File moved = new File(shot.getPath() + ".moved");
		assertTrue(shot.renameTo(moved)); // the picture is gone from storage: the upload fails
		submit(add, "装修金奖");
		// The newest dialog after submitting is the progress dialog, which must be dismissed once
		// the upload fails.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(await(() -> "图片压缩失败,请勿上传过高质量的图片".equals(toast())));
		assertFalse(progress.isShowing());
		assertTrue(moved.renameTo(shot));
		// Putting the file back and using a padded title succeeds; the list later shows the title
		// without the spaces, in first place.
		submit(add, " 装修金奖 ");
		assertTrue(await(() -> add.isFinishing()));
		assertEquals("荣誉添加成功", toast());
		assertEquals(Constant.HONOR_EDIT, lastBroadcast());
		honors.pause().resume();
		assertEquals("装修金奖\n优秀项目经理\n安全施工标兵\n", rows(3));
	}

	static String submit(Activity add, String title) {
		AppTestSupport.type(add, R.id.et_user_honor_title, title);
		// Clears earlier toasts so an old message cannot be taken for the result of this click.
		ShadowToast.reset();
		add.findViewById(R.id.right_button).performClick();
		return toast();
	}
}
