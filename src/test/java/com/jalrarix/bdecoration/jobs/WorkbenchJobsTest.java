/*
 * Drives the home screen's workbench through its UI after logging in as a designer, a company or a
 * manager, and checks the header text, the four tab-to-page links, the introduction page with its
 * honors and the paged evaluation list. Each test first resets AppTestSupport's server state;
 * open() then logs in and starts HomeActivity, while tab() and page() read the radio group and the
 * pager so that a click can be matched to the page it shows. One test hosts the comment and
 * introduction fragments without a pager to check loading and the release of a connectivity
 * receiver.
 */
package com.jalrarix.bdecoration.jobs;

import static com.jalrarix.bdecoration.AppTestSupport.texts;
import static com.jalrarix.bdecoration.AppTestSupport.toast;
import static com.jalrarix.bdecoration.jobs.CaseScreens.check;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrarix.bdecoration.AppTestSupport;
import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.ui.HomeActivity;
import com.jalrarix.bdecoration.ui.designpm.DesignPmCommentFragment;
import com.jalrarix.bdecoration.ui.designpm.DesignPmPersonalIntroductionFragment;
import com.jalrarix.bdecoration.ui.user.UserHonorAddActivity;
import com.jalrarix.bdecoration.ui.user.UserInfoActivity;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The workbench tab, its header and its introduction and evaluation pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class WorkbenchJobsTest {
	/**
	 * Starts and closes the screens under test; the honor test relies on close() to leave
	 * UserHonorAddActivity once it has finished.
	 */
	private final CaseScreens screens = new CaseScreens();
	/**
	 * Set by open() or by the role test, and read by tab() and page(); null until a test starts
	 * the home screen.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		// The reset matters because introductionShowsProfileAndAddedHonor adds an honor, while it
		// and pagesShownBeforeCreationLoadOnceCreated both count honors.
		AppTestSupport.resetServer();
	}

	/**
	 * The order matters: setFirst and login run before HomeActivity starts, so the screen is built
	 * for the logged-in user; otherRoleGetsAButtonForEachPage repeats these steps by hand so it
	 * can change the role in between.
	 */
	void open(String phone, String password) throws Exception {
		DecorationApplication.getInstance().setFirst();
		AppTestSupport.login(phone, password);
		home = screens.start(HomeActivity.class, new Intent());
	}

	View tab(int i) {
		// The children of designerpm_group are the four tabs in page order, so tab(i) pairs with
		// pager item i.
		return ((ViewGroup) home.findViewById(R.id.designerpm_group)).getChildAt(i);
	}

	int page() {
		return ((ViewPager) home.findViewById(R.id.designerpm_vp)).getCurrentItem();
	}

	@Test
	public void headerShowsTheUserAndOpensUserInfo() throws Exception {
		open(AppTestSupport.DESIGNER_PHONE, AppTestSupport.DESIGNER_PASSWORD);
		// The expected prefix is the flattened text of the header and tab row: title, role, style,
		// space and city, then four number-and-label pairs and the four tab titles; the pages' own
		// text after it is ignored.
		String header = "工作台\n角色:设计师\n擅长风格:现代简约\n擅长空间:客厅\n城市:合肥\n24\n关注\n12\n咨询\n3\n成交\n56\n访客\n完工案例\n在建工地\n个人介绍\n用户评价\n";
		String shown = texts((View) home.findViewById(R.id.designerpm_vp).getParent());
		assertTrue(shown, shown.startsWith(header));
		ImageView avatar = (ImageView) home.findViewById(R.id.designerpm_avatar);
		// The avatar passes only as a bitmap that was not created from avatar_normal, so the
		// default placeholder alone fails.
		check("avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
				&& shadowOf(((BitmapDrawable) avatar.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.avatar_normal);
		// Walking from tab 3 down to tab 0 makes every click move away from the page shown before,
		// so each assertion proves that the click itself changed the pager.
		for (int i = 3; i >= 0; i--) {
			tab(i).performClick();
			assertEquals(i, page());
		}
		home.findViewById(R.id.designerpm_info_layout).performClick();
		// Tapping the user block must start UserInfoActivity, and the intent is read back from the
		// home activity's shadow.
		assertEquals(UserInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void companyPagesUseCompanyWording() throws Exception {
		open(AppTestSupport.COMPANY_PHONE, AppTestSupport.COMPANY_PASSWORD);
		// A company account swaps the role line and the third tab's title for company wording, and
		// its introduction lists company fields in place of personal ones.
		assertEquals("角色:装饰公司", CaseScreens.text(home, R.id.role_or_fee));
		assertEquals("公司介绍", ((TextView) tab(2)).getText().toString());
		tab(2).performClick();
		String intro = texts(home.findViewById(R.id.designpm_personal_introduction_layout));
		assertTrue(intro, intro.startsWith("公司信息\n公司名称:\n安居装饰公司\n编号:\n10003\n行业经验:\n12年\n所在省份:\n江苏\n所在城市:\n南京\n"));
		assertTrue(intro, intro.contains("公司简介\n一站式家装服务，设计施工一体化。\n公司荣誉\n"));
	}

	@Test
	public void introductionShowsProfileAndAddedHonor() throws Exception {
		open(AppTestSupport.DESIGNER_PHONE, AppTestSupport.DESIGNER_PASSWORD);
		tab(2).performClick();
		String intro = texts(home.findViewById(R.id.designpm_personal_introduction_layout));
		// The whole personal introduction is compared, including the other-style and other-space
		// lines, where each entry follows a leading space.
		assertEquals("个人信息\n姓名:\n张设计\n编号:\n10001\n从业经验:\n5年\n所在省份:\n安徽\n所在城市:\n合肥\n擅长领域\n擅长风格:\n现代简约\n其他风格:\n 中式 欧式\n"
				+ "擅长空间:\n客厅\n其他空间:\n 卧室 书房\n个人简介\n专注现代简约住宅设计，擅长小户型空间规划。\n个人荣誉\n", intro);
		ViewGroup honors = (ViewGroup) home.findViewById(R.id.designpm_personal_info_images);
		// No honor exists before the add, which depends on the reset in setUp.
		assertEquals(0, honors.getChildCount());
		// Storage is reported as mounted before the add screen opens and takes its camera picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserHonorAddActivity add = screens.start(UserHonorAddActivity.class, new Intent());
		add.findViewById(R.id.img_user_honor).performClick();
		CaseScreens.camera(add, 80);
		AppTestSupport.type(add, R.id.et_user_honor_title, "年度优秀设计师");
		add.findViewById(R.id.right_button).performClick();
		// Saving finishes the add screen; only after it is closed is the home page expected to
		// show the new honor, whose only text is its title.
		check("added", () -> add.isFinishing());
		screens.close();
		check("honor shown", () -> honors.getChildCount() == 1);
		assertEquals("年度优秀设计师\n", texts(honors));
	}

	@Test
	public void otherRoleGetsAButtonForEachPage() throws Exception {
		DecorationApplication.getInstance().setFirst();
		AppTestSupport.login(AppTestSupport.DESIGNER_PHONE, AppTestSupport.DESIGNER_PASSWORD);
		// The role changes after login but before HomeActivity starts, so the screen is built for
		// role 4 while keeping the designer's data.
		DecorationApplication.getInstance().getCurrentUser().setU_role("4");
		home = screens.start(HomeActivity.class, new Intent());
		((ViewPager) home.findViewById(R.id.designerpm_vp)).setCurrentItem(3);
		// Moving the pager directly must check the matching tab, the reverse of the click
		// direction tested above.
		assertTrue(((RadioButton) tab(3)).isChecked());
		// For this role the third tab keeps the personal-introduction title.
		assertEquals("个人介绍", ((TextView) tab(2)).getText().toString());
	}

	/** As a pager does when it restores its pages: each is marked visible before it is created. */
	@Test
	public void pagesShownBeforeCreationLoadOnceCreated() throws Exception {
		AppTestSupport.login(AppTestSupport.MANAGER_PHONE, AppTestSupport.MANAGER_PASSWORD);
		// A bare FragmentActivity hosts the fragments, so no pager takes part in creating them.
		FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
		Fragment comments = new DesignPmCommentFragment(), intro = new DesignPmPersonalIntroductionFragment();
		// With both hints set up front, the check requires each fragment to load once its view
		// exists: 3 comments and 2 honors for the manager account.
		comments.setUserVisibleHint(true);
		intro.setUserVisibleHint(true);
		fm.beginTransaction().add(android.R.id.content, comments).add(android.R.id.content, intro).commit();
		fm.executePendingTransactions();
		ListView lv = ((PullToRefreshListView) comments.getView().findViewById(R.id.designpm_comment_list)).getRefreshableView();
		ViewGroup honors = (ViewGroup) intro.getView().findViewById(R.id.designpm_personal_info_images);
		check("loaded", () -> lv.getAdapter().getCount() == 3 && honors.getChildCount() == 2);
		Intent net = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Counts the connectivity receivers while the introduction fragment is live, before a
		// detach, attach and remove cycle.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(net).size();
		fm.beginTransaction().detach(intro).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(intro).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().remove(intro).commit();
		fm.executePendingTransactions();
		// Exactly one receiver must be gone after removal; a duplicate registration left by the
		// reattach would leave the count unchanged.
		assertEquals(receivers - 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(net).size());
	}

	/**
	 * Renders row i with no recycled view and joins name, grade, date and content with single
	 * spaces; trim() only drops the space after the content.
	 */
	String comment(ListView lv, int i) {
		View v = lv.getAdapter().getView(i, null, lv);
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.designpm_comment_item_name, R.id.designpm_comment_item_grade, R.id.designpm_comment_item_date, R.id.designpm_comment_item_content }) {
			sb.append(((TextView) v.findViewById(id)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void evaluationsShowGradesAndPage() throws Exception {
		open(AppTestSupport.DESIGNER_PHONE, AppTestSupport.DESIGNER_PASSWORD);
		tab(3).performClick();
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.designpm_comment_list);
		ListView lv = list.getRefreshableView();
		// The first page holds 20 rows; rows 0, 2, 3 and 4 check each grade label in the rendered
		// text.
		check("page 1", () -> lv.getAdapter().getCount() == 20);
		assertEquals("王先生 [好评] 2024-06-01 08:30 设计很用心，方案改了几次都很耐心。", comment(lv, 0));
		assertEquals("陈先生 [中评] 2024-05-30 08:30 整体还行，工期稍微拖了几天。", comment(lv, 2));
		assertEquals("刘女士 [差评] 2024-05-29 08:30 收费偏高，细节处理不到位。", comment(lv, 3));
		assertEquals("13900000005 [好评] 2024-05-28 08:30 设计很用心，方案改了几次都很耐心。", comment(lv, 4));
		// The load-more footer is the last child of the pull-to-refresh view itself, not of the
		// inner list.
		View footer = list.getChildAt(list.getChildCount() - 1);
		footer.performClick();
		// Page 2 adds 3 rows, so 20 + 3 = 23; a further click finds nothing, shows the no-more
		// toast, hides the footer and keeps the 23 rows.
		check("page 2", () -> lv.getAdapter().getCount() == 23);
		footer.performClick();
		check("no more", () -> "没有更多了".equals(toast()));
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(23, lv.getAdapter().getCount());
		// Waits for laid-out rows before pulling; a 300 pull then refreshes back to the 20-row
		// first page and shows the footer again.
		check("at the top", () -> lv.getChildCount() > 0);
		CaseScreens.pull(list, 300);
		check("page 1 again", () -> lv.getAdapter().getCount() == 20 && footer.getVisibility() == View.VISIBLE);
	}
}
