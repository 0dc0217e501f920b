/*
 * Exercises the case features through the real screens, with the designer logged in and home
 * opened on the publish form at page 2. Helpers fill that form, follow the community, type, style
 * and picture screens it starts, and read the workbench lists on home page 0. Each step waits on a
 * named condition through check before asserting, because server answers arrive in the background.
 * Cases published with status item02 are listed on workbench page 0 and those with item01 on page
 * 1. The tests cover listing, paging, albums, section uploads, deletion, editing and every check
 * the form makes.
 */
package com.jalrarix.bdecoration.jobs;

import static com.jalrarix.bdecoration.AppTestSupport.texts;
import static com.jalrarix.bdecoration.AppTestSupport.toast;
import static com.jalrarix.bdecoration.jobs.CaseScreens.check;
import static com.jalrarix.bdecoration.jobs.CaseScreens.tap;
import static com.jalrarix.bdecoration.jobs.CaseScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalrarix.bdecoration.AppTestSupport;
import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.BaseStyle;
import com.jalrarix.bdecoration.model.CateImage;
import com.jalrarix.bdecoration.model.DecorationImage;
import com.jalrarix.bdecoration.ui.HomeActivity;
import com.jalrarix.bdecoration.ui.housecase.BaseLstActivity;
import com.jalrarix.bdecoration.ui.housecase.CaseData;
import com.jalrarix.bdecoration.ui.housecase.CaseDetailActivity;
import com.jalrarix.bdecoration.ui.housecase.SpacePartLstActivity;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.bdecoration.ui.housecase.CommunityLstActivity;
import com.jalrarix.bdecoration.ui.housecase.PicEditLstActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cases of the workbench and the publish form. Robolectric draws a text line 41px high, so the screen is a tall one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CaseJobsTest {
	private final CaseScreens screens = new CaseScreens();
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetServer();
		AppTestSupport.loginDesigner();
		// External storage is marked mounted before home is built, for the picture sections the
		// tests open from it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home = screens.start(HomeActivity.class, new Intent());
		((ViewPager) home.findViewById(R.id.vp_home)).setCurrentItem(2, false);
		CaseScreens.idle();
	}

	View form() {
		// The fragment at index 2 is the publish form shown on home page 2. Every form helper
		// reads through it, so it tracks the current view.
		return home.getSupportFragmentManager().getFragments().get(2).getView();
	}

	String row(int id) {
		return text(form().findViewById(id));
	}

	void submit() {
		form().findViewById(R.id.right_button).performClick();
	}

	CommunityLstActivity community() {
		form().findViewById(R.id.community_title_layout).performClick();
		return screens.follow(CommunityLstActivity.class);
	}

	/**
	 * The count is of laid-out children, so a search that finds nothing still gives 1, the
	 * no-result line.
	 */
	static ListView search(CommunityLstActivity cl, String keyword, int rows) throws Exception {
		AppTestSupport.type(cl, R.id.district_search_edit, keyword);
		ListView lv = (ListView) cl.findViewById(R.id.district_list);
		check(keyword, () -> lv.getChildCount() == rows);
		return lv;
	}

	BaseLstActivity picker(int row) {
		form().findViewById(row).performClick();
		return screens.follow(BaseLstActivity.class);
	}

	/**
	 * Waits until the grid has laid out the item, taps it and confirms. Confirming with a choice
	 * finishes the picker, and close then leaves it.
	 */
	void pick(BaseLstActivity a, int item) throws Exception {
		GridView g = (GridView) a.findViewById(R.id.title_lst);
		check("items", () -> g.getChildCount() > item);
		g.performItemClick(g.getChildAt(item), item, item);
		a.findViewById(R.id.right_button).performClick();
		assertTrue(a.isFinishing());
		screens.close();
	}

	/**
	 * item is the view id of an option in the status chooser: item01 or item02.
	 */
	void status(int item) {
		form().findViewById(R.id.state_title_layout).performClick();
		tap(item);
	}

	/** Opens a picture section (a row of the form or of the space list) and adds camera photos to it. */
	void photos(Runnable open, int count) throws Exception {
		open.run();
		PicEditLstActivity a = screens.follow(PicEditLstActivity.class);
		GridView g = (GridView) a.findViewById(R.id.pic_listview);
		for (int n = 1; n <= count; n++) {
			check("grid", () -> g.getChildCount() > 0);
			// The first child holds the add-picture button and is tapped for each new photo.
			g.getChildAt(0).findViewById(R.id.house_image01).performClick();
			// A width of 64 * n gives each photo a different size, so every upload is a distinct
			// picture.
			CaseScreens.camera(a, 64 * n);
			// The cover section keeps a single cell. Other sections show the add cell plus one
			// cell per photo, so the second design photo makes 3 cells. The wait lasts until the
			// last cell's picture has an img_ip, meaning its upload answered.
			int cells = a.getIntent().getStringExtra("title").contains("封面") ? 1 : n + 1;
			check("uploaded", () -> g.getAdapter().getCount() == cells && ((DecorationImage) g.getAdapter().getItem(cells - 1)).getImg_ip() != null);
		}
		screens.back();
	}

	/** Fills the whole form as a user does and submits it. */
	void publish(String title, String price, int type, int status) throws Exception {
		AppTestSupport.type(home, R.id.case_title_et, title);
		AppTestSupport.type(home, R.id.price_title_et, price);
		// The keyword matches one community, and its row is tapped.
		search(community(), "滨湖", 1).performItemClick(null, 0, 0);
		screens.close();
		// type is an index into the house-type grid; the style is always the first one.
		pick(picker(R.id.house_type_layout), type);
		pick(picker(R.id.style_title_layout), 0);
		status(status);
		photos(() -> form().findViewById(R.id.cover_title_layout).performClick(), 1);
		// The count is read before submitting, so only a toast shown by this submit can end the
		// wait, not an earlier one with the same text.
		int before = ShadowToast.shownToastCount();
		submit();
		check("published", () -> ShadowToast.shownToastCount() > before && "案例发布成功.".equals(toast()));
	}

	ViewPager workbench(int page) {
		((ViewPager) home.findViewById(R.id.vp_home)).setCurrentItem(0, false);
		ViewPager vp = (ViewPager) home.findViewById(R.id.designerpm_vp);
		vp.setCurrentItem(page, false);
		CaseScreens.idle();
		return vp;
	}

	PullToRefreshListView cases(int page) {
		// The list is taken from the pager adapter's fragment for that page.
		return (PullToRefreshListView) ((FragmentPagerAdapter) workbench(page).getAdapter()).getItem(page).getView().findViewById(R.id.listview);
	}

	static int rows(PullToRefreshListView l) {
		// Counts adapter rows, not cases. The paging test shows a row holding two cases.
		return l.getRefreshableView().getAdapter().getCount();
	}

	/** Taps the first case of a list and opens its album. */
	CaseDetailActivity open(PullToRefreshListView l) throws Exception {
		check("rows", () -> l.getRefreshableView().getChildCount() > 0);
		// layout01 in the first row opens that row's first case.
		l.getRefreshableView().getChildAt(0).findViewById(R.id.layout01).performClick();
		CaseDetailActivity d = screens.follow(CaseDetailActivity.class);
		// The album pager has an adapter only once the case detail has loaded.
		check("album", () -> ((ViewPager) d.findViewById(R.id.photo_pager)).getAdapter() != null);
		return d;
	}

	@Test
	public void publishedCaseIsListedAndShowsItsAlbum() throws Exception {
		// Two design photos, then one photo for the first space, before anything else on the form
		// is filled.
		photos(() -> form().findViewById(R.id.design_title_layout).performClick(), 2);
		assertEquals("设计图已选择", row(R.id.design_title_val));
		form().findViewById(R.id.space_title_layout).performClick();
		SpacePartLstActivity spaces = screens.follow(SpacePartLstActivity.class);
		ListView sl = (ListView) spaces.findViewById(R.id.title_lst);
		check("spaces", () -> sl.getChildCount() > 1);
		assertEquals("客厅", ((TextView) sl.getChildAt(0).findViewById(R.id.house_title)).getText());
		photos(() -> sl.performItemClick(sl.getChildAt(0), 0, 0), 1);
		// The flag marks spaces that have pictures: it shows for the first space and stays hidden
		// for the second.
		assertEquals(View.VISIBLE, sl.getChildAt(0).findViewById(R.id.title_flag).getVisibility());
		assertEquals(View.GONE, sl.getChildAt(1).findViewById(R.id.title_flag).getVisibility());
		screens.back();
		assertEquals("空间图片已选择", row(R.id.space_title_val));
		// House type at index 2, price 12.00, status item02, so the case goes to workbench page 0.
		publish("滨湖三室", "12.00", 2, R.id.item02);
		// After publishing, the form is reset to its empty hints.
		assertEquals("", row(R.id.case_title_et));
		assertEquals("请选择所在小区(必填)", row(R.id.community_title_val));
		assertEquals("编辑设计图", row(R.id.design_title_val));
		PullToRefreshListView done = cases(0);
		check("listed", () -> rows(done) == 1 && done.getRefreshableView().getChildCount() == 1);
		// A price of 12.00 is listed as 12 with the unit.
		assertEquals("滨湖世纪城\n三室\n12万\n", texts(done.getRefreshableView()));
		assertEquals(0, rows(cases(1)));
		CaseDetailActivity d = open(cases(0));
		assertEquals("1", d.getIntent().getStringExtra("type"));
		// The album holds three pictures, two design and one space; the cover is not among them.
		// The counter runs per section.
		assertEquals("1/3", text(d, R.id.title));
		assertEquals("设计图 1/2", text(d, R.id.space_count_tv));
		assertEquals("设计图\n客厅\n", texts(d.findViewById(R.id.space_layout)));
		((ViewPager) d.findViewById(R.id.photo_pager)).setCurrentItem(2, false);
		assertEquals("3/3", text(d, R.id.title));
		assertEquals("客厅 1/1", text(d, R.id.space_count_tv));
		ViewPager pages = (ViewPager) d.findViewById(R.id.photo_pager);
		// On the last page the pager keeps two page views, that page and its neighbour. Each must
		// show a loaded bitmap, not the case_detail placeholder.
		check("pictures", () -> {
			for (int i = 0; i < pages.getChildCount(); i++) {
				Drawable p = ((ImageView) pages.getChildAt(i)).getDrawable();
				if (!(p instanceof BitmapDrawable) || shadowOf(((BitmapDrawable) p).getBitmap()).getCreatedFromResId() == R.drawable.case_detail) {
					return false;
				}
			}
			return pages.getChildCount() == 2;
		});
	}


	/** Each upload lands in the section of the screen it was made on: after a second section's screen, a second cover, a space with no picture list yet. */
	@Test
	public void uploadsLandInTheirOwnSection() throws Exception {
		// The case data is held by the application, so every section screen writes into this same
		// object.
		CaseData c = DecorationApplication.getInstance().getCasePublish();
		form().findViewById(R.id.design_title_layout).performClick();
		PicEditLstActivity design = screens.follow(PicEditLstActivity.class);
		// A cover screen is started on top of the design screen, so two picture screens are open
		// at once.
		design.startActivity(new Intent(design, PicEditLstActivity.class).putExtra("title", "上传封面图片"));
		PicEditLstActivity cover = screens.follow(PicEditLstActivity.class);
		int toasts = ShadowToast.shownToastCount();
		// Both covers are taken from the add cell before either upload answers, as the grid shows it until then.
		View add = PictureJobsTest.cell(cover, 0);
		for (int w : new int[] { 64, 128 }) {
			add.performClick();
			CaseScreens.camera(cover, w);
		}
		// Each cover upload answers with one toast.
		check("covers", () -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals(1, PictureJobsTest.cells(cover));
		// The single cover cell holds the very object the case data keeps as its thumbnail.
		assertSame(c.getC_thumb(), ((GridView) cover.findViewById(R.id.pic_listview)).getAdapter().getItem(0));
		screens.back();
		// After leaving the cover screen, isFrom is back at the design screen's section, 1, so the
		// next upload from that screen lands there.
		assertEquals(1, PicEditLstActivity.isFrom);
		PictureJobsTest.cell(design, 0).performClick();
		CaseScreens.camera(design, 64);
		check("design", () -> ShadowToast.shownToastCount() == toasts + 3);
		// The design upload counts only in the design list, not as a cover.
		assertEquals(1, c.getDesignImgs().size());
		screens.back();
		form().findViewById(R.id.space_title_layout).performClick();
		SpacePartLstActivity spaces = screens.follow(SpacePartLstActivity.class);
		ListView sl = (ListView) spaces.findViewById(R.id.title_lst);
		check("spaces", () -> sl.getChildCount() > 1);
		// A space entry with no picture list is added for the first space; the upload creates its
		// list with one picture.
		CateImage none = new CateImage();
		none.setC_id(((BaseStyle) sl.getAdapter().getItem(0)).getId());
		c.getSpaceImg().add(none);
		photos(() -> sl.performItemClick(sl.getChildAt(0), 0, 0), 1);
		assertEquals(1, none.getImgs().size());
	}

	@Test
	public void caseListsPageByStatusWithPullUpAndDown() throws Exception {
		// Nine cases with status item02 priced 1.50 to 9.50, then one with item01.
		for (int i = 1; i <= 9; i++) {
			publish("案例" + i, i + ".50", 0, R.id.item02);
		}
		publish("在建", "8", 0, R.id.item01);
		PullToRefreshListView done = cases(0);
		ListView lv = done.getRefreshableView();
		// Each row holds two cases, newest first. The first page's 8 cases fill 4 rows, and row 0
		// has the cases priced 9.50 and 8.50.
		check("page 1", () -> rows(done) == 4 && lv.getChildCount() > 0);
		assertEquals("滨湖世纪城\n一室\n9.50万\n滨湖世纪城\n一室\n8.50万\n", texts(lv.getChildAt(0)));
		// The last row must be shown before the pull-up counts as at the end.
		lv.setSelection(3);
		check("at the end", () -> lv.getLastVisiblePosition() == 3);
		// Pulling up 300px loads the next page. The ninth case comes in as a fifth row ending with
		// the case priced 1.50.
		CaseScreens.pull(done, -300);
		check("page 2", () -> rows(done) == 5);
		lv.setSelection(4);
		check("at the end", () -> lv.getLastVisiblePosition() == 4);
		assertTrue(texts(lv.getChildAt(lv.getChildCount() - 1)).endsWith("1.50万\n"));
		CaseScreens.pull(done, -300);
		// A further pull finds nothing more, shows the no-more toast and keeps the 5 rows.
		check("no more", () -> "没有更多了".equals(toast()));
		assertEquals(5, rows(done));
		int toasts = ShadowToast.shownToastCount();
		// Coming back from a detail reloads the first page, 4 rows again, and shows no toast.
		open(done);
		screens.back();
		check("page 1 on return", () -> rows(done) == 4);
		assertEquals(toasts, ShadowToast.shownToastCount());
		lv.setSelection(0);
		// Pull-down starts only at the very top, so the first row must sit at top 0.
		check("at the top", () -> lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() == 0);
		CaseScreens.pull(done, 300);
		check("page 1 again", () -> rows(done) == 4);
		PullToRefreshListView building = cases(1);
		check("building", () -> rows(building) == 1 && building.getRefreshableView().getChildCount() == 1);
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo online = ((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network, tapping a case shows only the network-failure toast and starts
		// nothing.
		net.setActiveNetworkInfo(null);
		building.getRefreshableView().getChildAt(0).findViewById(R.id.layout01).performClick();
		assertEquals("网络链接失败.", toast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		net.setActiveNetworkInfo(online);
		CaseDetailActivity d = open(building);
		// A case with status item01 opens with type 0, and its album holds just the cover.
		assertEquals("0", d.getIntent().getStringExtra("type"));
		assertEquals("1/1", text(d, R.id.title));
		assertEquals("封面图 1/1", text(d, R.id.space_count_tv));
	}

	@Test
	public void deletedCaseLeavesTheList() throws Exception {
		publish("旧案例", "20", 0, R.id.item02);
		PullToRefreshListView done = cases(0);
		CaseDetailActivity d = open(done);
		Intent again = d.getIntent();
		// right_button asks for confirmation before deleting.
		d.findViewById(R.id.right_button).performClick();
		assertEquals("确定要删除吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.dialog_message)));
		tap(R.id.dialog_button_ok);
		check("deleted", () -> "案例删除成功.".equals(toast()));
		assertTrue(d.isFinishing());
		screens.close();
		check("gone", () -> rows(done) == 0);
		// The saved intent reopens the deleted case. Loading it shows the not-found toast, and
		// deleting again fails and leaves the screen open.
		CaseDetailActivity stale = screens.start(CaseDetailActivity.class, again);
		check("not found", () -> "案例不存在".equals(toast()));
		stale.findViewById(R.id.right_button).performClick();
		tap(R.id.dialog_button_ok);
		check("failed", () -> "删除失败，请稍后重试".equals(toast()));
		assertFalse(stale.isFinishing());
	}

	@Test
	public void editedCaseIsLoadedSavedAndListed() throws Exception {
		// One design photo is added before publishing, with house type index 3 and status item01,
		// so the case lands on page 1.
		photos(() -> form().findViewById(R.id.design_title_layout).performClick(), 1);
		publish("改前", "20", 3, R.id.item01);
		CaseDetailActivity d = open(cases(1));
		// right_button_two opens the form as the CasePublishFragment tag inside the detail screen.
		d.findViewById(R.id.right_button_two).performClick();
		CaseScreens.idle();
		View edit = d.getSupportFragmentManager().findFragmentByTag("CasePublishFragment").getView();
		check("loaded", () -> "改前".equals(text(edit.findViewById(R.id.case_title_et))));
		// The loaded form lists every field of the case up to the construction-node section, where
		// the comparison stops.
		assertEquals("编辑案例\n提交\n案例标题\n改前\n所在小区\n滨湖世纪城\n具体位置\n安徽 合肥 包河区\n案例户型\n四室\n案例风格\n现代简约\n案例总价\n20\n万\n"
				+ "案例状态\n在建工地\n封面图片\n封面图已选择\n设计图\n设计图已选择\n", texts(edit).substring(0, texts(edit).indexOf("施工节点")));
		edit.findViewById(R.id.community_title_layout).performClick();
		// While editing, the community row starts nothing.
		assertEquals(null, shadowOf(d).getNextStartedActivity());
		// Back while editing asks to confirm; cancelling keeps the screen open.
		d.onBackPressed();
		assertEquals("确定要放弃编辑此案例吗？", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)));
		tap(R.id.dialog_button_cancel);
		assertFalse(d.isFinishing());
		AppTestSupport.type(d, R.id.price_title_et, "35.5");
		edit.findViewById(R.id.state_title_layout).performClick();
		tap(R.id.item02);
		// Saving with a new price and status item02 moves the case from page 1 to page 0 and keeps
		// its design picture.
		edit.findViewById(R.id.right_button).performClick();
		check("saved", () -> "案例修改成功.".equals(toast()));
		assertTrue(d.isFinishing());
		screens.close();
		PullToRefreshListView done = cases(0);
		check("listed", () -> rows(done) == 1 && done.getRefreshableView().getChildCount() == 1);
		assertEquals("滨湖世纪城\n四室\n35.5万\n", texts(done.getRefreshableView()));
		check("moved", () -> rows(cases(1)) == 0);
		CaseDetailActivity saved = open(done);
		assertEquals("设计图 1/1", text(saved, R.id.space_count_tv));
	}

	@Test
	public void publishFormAndItsPickersShowEachCheck() throws Exception {
		// The toasts are listed in the order the form checks its fields. Each submit shows the
		// first check that fails, and the matching branch fixes that field, so the next submit
		// reaches the next check.
		String[] toasts = { "请输入案例标题", "请选择所在小区", "请选择案例户型", "请选择案例风格", "请输入案例总价", "案例总价不能以.开头", "案例总价最大为9999.99万",
				"案例总价只支持两位小数.", "请选择案例状态", "请上传封面图片" };
		for (String expected : toasts) {
			submit();
			assertEquals(expected, toast());
			switch (expected) {
			case "请输入案例标题":
				AppTestSupport.type(home, R.id.case_title_et, "南京两室");
				break;
			case "请选择所在小区":
				CommunityLstActivity cl = community();
				((TextView) cl.findViewById(R.id.district_search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
				assertEquals("搜索内容不能为空", toast());
				// A keyword with no match gives a single message row, and tapping it does not
				// finish the screen.
				ListView none = search(cl, "不存在的小区", 1);
				assertEquals("没有找到相关小区\n", texts(none));
				none.performItemClick(none.getChildAt(0), 0, 0);
				assertFalse(cl.isFinishing());
				ListView found = search(cl, "南京", 2);
				assertEquals("翠屏新城\n江苏 南京 江宁区\n金地湖城大境\n江苏 南京 浦口区\n", texts(found));
				((TextView) cl.findViewById(R.id.district_search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
				// SERIAL_EXECUTOR runs its tasks one at a time in order, so once this marker has
				// run, every task queued before it has run too. After idle, the repeated search
				// still leaves 2 rows, not doubled.
				AtomicBoolean searched = new AtomicBoolean();
				AsyncTask.SERIAL_EXECUTOR.execute(() -> searched.set(true));
				check("searched again", searched::get);
				CaseScreens.idle();
				assertEquals(2, found.getAdapter().getCount());
				found.performItemClick(found.getChildAt(1), 1, 1);
				screens.close();
				assertEquals("金地湖城大境", row(R.id.community_title_val));
				assertEquals("江苏 南京 浦口区", row(R.id.location_title_val));
				break;
			case "请选择案例户型":
				BaseLstActivity types = picker(R.id.house_type_layout);
				check("types", () -> ((GridView) types.findViewById(R.id.title_lst)).getChildCount() == 6);
				// Confirming with nothing chosen shows a toast and keeps the picker open.
				types.findViewById(R.id.right_button).performClick();
				assertEquals("请选择户型", toast());
				pick(types, 1);
				assertEquals("二室", row(R.id.house_type_val));
				BaseLstActivity again = picker(R.id.house_type_layout);
				GridView g = (GridView) again.findViewById(R.id.title_lst);
				// Reopened, the picker marks the chosen item with white text, and confirming
				// unchanged keeps the value.
				check("chosen", () -> g.getChildCount() == 6 && ((TextView) g.getChildAt(1).findViewById(R.id.house_tv)).getCurrentTextColor() == Color.WHITE);
				again.findViewById(R.id.right_button).performClick();
				screens.close();
				assertEquals("二室", row(R.id.house_type_val));
				break;
			case "请选择案例风格":
				BaseLstActivity styles = picker(R.id.style_title_layout);
				check("styles", () -> ((GridView) styles.findViewById(R.id.title_lst)).getChildCount() == 7);
				styles.findViewById(R.id.right_button).performClick();
				assertEquals("请选择装修风格", toast());
				pick(styles, 3);
				assertEquals("美式", row(R.id.style_title_val));
				break;
			case "请输入案例总价":
				// The price steps: ".5" trips the leading-dot check, 10000 the 9999.99 maximum,
				// 12.345 the two-decimal rule, and 12.34 passes.
				AppTestSupport.type(home, R.id.price_title_et, ".5");
				break;
			case "案例总价不能以.开头":
				AppTestSupport.type(home, R.id.price_title_et, "10000");
				break;
			case "案例总价最大为9999.99万":
				AppTestSupport.type(home, R.id.price_title_et, "12.345");
				break;
			case "案例总价只支持两位小数.":
				AppTestSupport.type(home, R.id.price_title_et, "12.34");
				break;
			case "请选择案例状态":
				status(R.id.item01);
				assertEquals("在建工地", row(R.id.state_title_val));
				break;
			default:
				// The last check is the missing cover, so nothing was published and the page 1
				// list stays empty.
				assertEquals(0, rows(cases(1)));
			}
		}
	}
}
