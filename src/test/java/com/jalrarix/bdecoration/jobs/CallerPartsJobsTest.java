/*
 * Drives parts of the app directly, each as its caller would, with the server reset and the
 * designer logged in for every test. A plain FragmentActivity hosts fragments, dialogs and custom
 * views, and small nested classes fill in the subclasses and adapter those parts need. The calls
 * list records, in order, every loader, dismiss and check-box callback, so a test can assert which
 * callbacks ran and how often. Some tests reach the application's search history, the bitmap
 * caches and HttpApi without any screen.
 */
package com.jalrarix.bdecoration.jobs;

import static com.jalrarix.bdecoration.AppTestSupport.await;
import static com.jalrarix.bdecoration.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.bdecoration.AppTestSupport;
import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.api.HttpApi;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.Calbums;
import com.jalrarix.bdecoration.model.Case;
import com.jalrarix.bdecoration.model.Category;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.model.KeyItemArray;
import com.jalrarix.bdecoration.model.UploadFileResult;
import com.jalrarix.bdecoration.ui.adapter.SearchPopupViewAdapter;
import com.jalrarix.bdecoration.ui.cache.BitmapLruCache;
import com.jalrarix.bdecoration.ui.cache.ImageCache;
import com.jalrarix.bdecoration.ui.cache.LruCacheManager;
import com.jalrarix.bdecoration.ui.cache.SoftReferenceCacheManager;
import com.jalrarix.bdecoration.ui.dialog.ChoosePicDialog;
import com.jalrarix.bdecoration.ui.dialog.KeywordSearchDialog;
import com.jalrarix.bdecoration.ui.filter.MaxDigitsFilter;
import com.jalrarix.bdecoration.ui.fragment.DecorationListFragment;
import com.jalrarix.bdecoration.ui.fragment.PicturePageFragment;
import com.jalrarix.bdecoration.ui.fragment.PublishFragment;
import com.jalrarix.bdecoration.ui.fragment.RefreshListFragment;
import com.jalrarix.bdecoration.ui.picture.AlbumInitHelper;
import com.jalrarix.bdecoration.ui.picture.BaseEditPictureActivity;
import com.jalrarix.bdecoration.ui.picture.ImageItem;
import com.jalrarix.bdecoration.ui.picture.PictureViewPagerActivity;
import com.jalrarix.bdecoration.ui.systemmessage.SystemMessageDetailActivity;
import com.jalrarix.bdecoration.ui.systemmessage.SystemMessageListActivity;
import com.jalrarix.bdecoration.ui.view.ConditionCheckBox;
import com.jalrarix.bdecoration.ui.view.EditUploadPhoto;
import com.jalrarix.bdecoration.ui.view.ExpandableTextView;
import com.jalrarix.bdecoration.ui.view.NumberEditText;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Screens, parts and server calls that nothing in the app reaches yet, used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class CallerPartsJobsTest {
	/**
	 * The logged-in application; the search history and HttpApi checks use it directly.
	 */
	private DecorationApplication app;
	private FragmentActivity host;
	/**
	 * JUnit builds a new test object for each test method, so this list starts empty in every
	 * test.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// The reset comes before login, so each test starts from the same server data. For
		// example, the one case published in apiCallsWithoutScreenAnswer makes the designer's
		// product count "1".
		AppTestSupport.resetServer();
		app = AppTestSupport.loginDesigner();
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	/**
	 * Each row is a new TextView showing its item, so counts, getItem and item taps can be checked
	 * without any layout resource.
	 */
	public static class Rows extends BaseListAdapter<String> {
		public Rows(android.content.Context c) {
			super(c);
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			TextView t = new TextView(context);
			t.setText(getItem(position));
			return t;
		}
	}

	/**
	 * DecorationListFragment asks for its title through initTitleName. Each test sets title
	 * itself, and the hidden instance leaves it null.
	 */
	public static class Titled extends DecorationListFragment<String> {
		String title;

		@Override
		public String initTitleName() {
			return title;
		}
	}

	/**
	 * Empty hooks are enough to build a BaseEditPictureActivity, which EditUploadPhoto needs as
	 * its host.
	 */
	public static class PictureHost extends BaseEditPictureActivity {
		@Override
		protected void preparedCreate(android.os.Bundle b) {
		}

		@Override
		protected void initView() {
		}

		@Override
		protected void initData() {
		}
	}

	/**
	 * A header refresh records name and replaces the adapter's rows with a, b and c, so a count of
	 * 3 shows this loader fed that adapter. A footer refresh does nothing.
	 */
	private PullToRefreshBase.OnRefreshListener loader(final BaseListAdapter<String> rows, final String name) {
		return new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				calls.add(name);
				rows.clear();
				rows.addAll(Arrays.asList("a", "b", "c"));
				rows.notifyDataSetChanged();
			}

			@Override
			public void onFooterRefresh() {
			}
		};
	}

	private void add(Fragment f) {
		// executePendingTransactions runs the commit at once. The fragment's view therefore
		// exists, and any load done at creation has run, before the next assert.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
	}

	private static byte[] png(int color) throws Exception {
		// An 8x6 picture in one color. Its width of 8 is what the decode check expects, and
		// different colors give different PNG bytes for the upload comparison.
		Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private File file(String name, byte[] bytes) throws Exception {
		// Files go under the application's own files directory and are overwritten when the same
		// name is used again.
		File f = new File(app.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
		}
		return f;
	}

	@Test
	public void systemMessageListActivityListsAndOpensDetail() throws Exception {
		SystemMessageListActivity a = Robolectric.buildActivity(SystemMessageListActivity.class).setup().get();
		final ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listview)).getActureListView();
		// The list loads from the server in the background, so the test waits for it; the seeded
		// messages give 20 rows.
		assertTrue(await(() -> lv.getAdapter().getCount() == 20));
		assertEquals("系统消息", ((TextView) a.findViewById(R.id.title)).getText().toString());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("平台服务协议更新通知", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// The row view's own click opens the detail and passes the first message's id as the mid
		// extra.
		row.performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(SystemMessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("30022", detail.getStringExtra("mid"));
	}

	private KeywordSearchDialog search(int type) {
		// Each type keeps its own history. Every dismissal that carries a keyword appends it to
		// calls, which records both the search order and the trimming.
		KeywordSearchDialog d = new KeywordSearchDialog(host, "", type).setOnKeywordSearchDialogDismissListener(calls::add);
		d.show();
		return d;
	}

	private static void find(KeywordSearchDialog d, String keyword) {
		((EditText) d.findViewById(R.id.ed_keyword_search)).setText(keyword);
		d.findViewById(R.id.search).performClick();
	}

	@Test
	public void keywordSearchKeepsAndClearsHistoryPerType() throws Exception {
		KeywordSearchDialog d = search(7);
		assertEquals("请输入商户名关键字", ((EditText) d.findViewById(R.id.ed_keyword_search)).getHint().toString());
		// A blank keyword only shows a toast: the dialog stays open and nothing reaches calls.
		find(d, "  ");
		assertEquals("请输入搜索关键字", toast());
		assertTrue(d.isShowing());
		// The keyword reaches calls without its surrounding spaces, and the dialog closes.
		find(d, " 沙发 ");
		assertFalse(d.isShowing());
		find(search(7), "灯具");
		find(search(7), "沙发");
		d = search(7);
		ListView history = (ListView) d.findViewById(R.id.listview);
		// Three searches with two distinct keywords leave two history rows. The keyword searched
		// last comes first, so the other one sits at index 1.
		assertEquals(2, history.getCount());
		assertEquals("灯具", history.getAdapter().getItem(1));
		// Tapping a history row searches that keyword again, which adds the fourth entry to calls.
		history.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("沙发", "灯具", "沙发", "灯具"), calls);
		// Type 1 has no history yet, so its list gets no adapter at all rather than an empty one.
		assertNull(((ListView) search(1).findViewById(R.id.listview)).getAdapter());
		d = search(7);
		// Clearing empties the open list, and a dialog opened afterwards has no adapter again.
		d.findViewById(R.id.clear_serach_history).performClick();
		assertEquals(0, ((ListView) d.findViewById(R.id.listview)).getCount());
		assertNull(((ListView) search(7).findViewById(R.id.listview)).getAdapter());

		// Twelve adds with a repeated. The re-added a moves behind b, so when eleven distinct
		// keywords pass the cap of 10, the oldest entry, b, is dropped. That leaves a and then c
		// at the front.
		for (String k : new String[] { "a", "b", "a", "c", "d", "e", "f", "g", "h", "i", "j", "k" }) {
			KeyItemArray item = new KeyItemArray();
			item.setKeyword(k);
			app.addKeySearchHistroy(item, "case");
		}
		List<KeyItemArray> kept = app.getKeySearchHistory("case");
		assertEquals(10, kept.size());
		assertEquals("a", kept.get(0).getKeyword());
		assertEquals("c", kept.get(1).getKeyword());
		// An entry is deleted by passing the stored item back, leaving nine.
		app.delKeyHistory(kept.get(1), "case");
		assertEquals(9, app.getKeySearchHistory("case").size());
		app.cleanKeySearchHistroy("case");
		assertTrue(app.getKeySearchHistory("case").isEmpty());

		SearchPopupViewAdapter pop = new SearchPopupViewAdapter(host, SearchPopupViewAdapter.TYPE_GRADE);
		for (String n : new String[] { "客厅", "卧室" }) {
			Category c = new Category();
			c.setName(n);
			pop.getList().add(c);
		}
		// The row at the chosen grade gets a light grey ColorDrawable background; other rows keep
		// a background that is not a ColorDrawable.
		pop.setGrade(1);
		// The history list only serves as the parent view for getView.
		View r0 = pop.getView(0, null, history), r1 = pop.getView(1, null, history);
		assertEquals("卧室", ((TextView) r1.findViewById(R.id.h_name)).getText().toString());
		assertEquals(0xFFDDDDDD, ((ColorDrawable) r1.getBackground()).getColor());
		assertFalse(r0.getBackground() instanceof ColorDrawable);
	}

	@Test
	public void listFragmentsLoadAtCreationOrWhenShownAndReportTaps() throws Exception {
		RefreshListFragment<String> r = new RefreshListFragment<String>();
		Rows rows = new Rows(host);
		r.setAdapter(rows);
		r.setOnRefreshListener(loader(rows, "refresh"));
		final int[] tapped = { -1 };
		r.setOnItemClickListener((f, v, pos, id) -> tapped[0] = pos);
		// A RefreshListFragment loads as soon as it is added, so its loader has already run once
		// when add returns.
		add(r);
		assertEquals(Arrays.asList("refresh"), calls);
		ListView lv = r.getRefreshListview().getActureListView();
		assertEquals(3, lv.getCount());
		// The tapped position goes to the fragment's listener unchanged, and getItemData maps
		// position 1 back to b.
		lv.performItemClick(null, 1, 1);
		assertEquals("b", r.getItemData(tapped[0]));
		// Index 3 is past the three rows and gives null instead of throwing.
		assertNull(r.getItemData(3));
		r.clearContent();
		assertEquals(0, lv.getCount());

		RefreshListFragment<String> later = new RefreshListFragment<String>();
		later.setAdapter(new Rows(host));
		// With the first refresh turned off, adding loads nothing, so calls stays at one entry
		// until onHeadRefresh runs the loader on demand.
		later.setDontNeedFirstRefresh(true);
		later.setOnRefreshListener(loader(later.getListAdapter(), "later"));
		add(later);
		assertEquals(1, calls.size());
		later.onHeadRefresh();
		assertEquals(3, later.getRefreshListview().getActureListView().getCount());

		Titled shown = new Titled();
		shown.title = "最新案例";
		shown.setAdapter(new Rows(host));
		shown.setOnRefreshListener(loader(shown.getListAdapter(), "shown"));
		shown.setOnItemClickListener((f, v, pos, id) -> tapped[0] = pos);
		add(shown);
		// The title row shows whatever initTitleName returned.
		assertEquals("最新案例", ((TextView) shown.getView().findViewById(R.id.title)).getText().toString());
		shown.setUserVisibleHint(true);
		shown.setNeedRefresh(true);
		shown.setUserVisibleHint(true);
		ListView slv = shown.getRefreshListview().getActureListView();
		slv.performItemClick(null, 2, 2);
		assertEquals("c", shown.getItemData(tapped[0]));

		Titled hidden = new Titled();
		hidden.setAdapter(new Rows(host));
		hidden.setOnRefreshListener(loader(hidden.getListAdapter(), "hidden"));
		hidden.setVisiableRefreshDate();
		add(hidden);
		assertEquals(View.GONE, hidden.getView().findViewById(R.id.title).getVisibility());
		// The calls list at the end shows shown loading twice, and hidden, which never has
		// setNeedRefresh, loading once however many times it is made visible.
		hidden.setUserVisibleHint(false);
		hidden.setUserVisibleHint(true);
		hidden.setUserVisibleHint(true);
		// bare is never added. Its hint given before it has a listener records nothing, and the
		// hint after records a single load.
		Titled bare = new Titled();
		bare.setNeedRefresh(true);
		bare.setUserVisibleHint(true);
		bare.setOnRefreshListener(loader(new Rows(host), "bare"));
		bare.setUserVisibleHint(true);
		assertEquals(Arrays.asList("refresh", "later", "shown", "shown", "hidden", "bare"), calls);

		PublishFragment publish = new PublishFragment();
		add(publish);
		// PublishFragment only has to show its publish label once added.
		assertEquals("发布", ((TextView) publish.getView().findViewById(R.id.test_tv)).getText().toString());
	}

	@Test
	public void inputWidgetsKeepTheirRules() throws Exception {
		EditText digits = new EditText(host);
		// Digits typed one at a time: 0, 9, 9, 9 and x end as 99. The leading 0, the 9 that would
		// make 999 above 100, and the letter are all refused.
		digits.setFilters(new InputFilter[] { new MaxDigitsFilter(100) });
		for (String s : new String[] { "0", "9", "9", "9", "x" }) {
			digits.getText().append(s);
		}
		assertEquals("99", digits.getText().toString());
		// Replacing the whole text with 7 passes, as 7 is within 100.
		digits.getText().replace(0, 2, "7");
		assertEquals("7", digits.getText().toString());

		ConditionCheckBox box = new ConditionCheckBox(host);
		box.setConditionListener(new ConditionCheckBox.ConditionListener() {
			@Override
			public void beforeCheckedListener() {
				calls.add("ask check");
			}

			@Override
			public void beforeNotCheckListener() {
				calls.add("ask uncheck");
			}
		});
		// After setChecked(true, true), a click leaves the box checked though performClick still
		// reports it handled. After a plain setChecked(true), a click unchecks it. Across both
		// clicks the listener is asked only once, before unchecking.
		box.setChecked(true, true);
		assertTrue(box.performClick());
		assertTrue(box.isChecked());
		box.setChecked(true);
		box.performClick();
		assertFalse(box.isChecked());
		assertEquals(Arrays.asList("ask uncheck"), calls);

		NumberEditText counted = new NumberEditText(host);
		// No attribute set is passed to this constructor, so the private field is reached by
		// reflection.
		java.lang.reflect.Field max = NumberEditText.class.getDeclaredField("maxLength");
		max.setAccessible(true);
		max.set(counted, 5); // what the layout's maxLength="5" attribute sets
		EditText in = (EditText) counted.findViewById(R.id.et);
		TextView left = (TextView) counted.findViewById(R.id.tv);
		// The counter shows what is left of 5. Two CJK characters leave 3, then three Latin
		// letters leave 1, so a Latin letter counts for less than a CJK one. Once it reads 0, the
		// next letter is refused and the text stays as it was.
		in.getText().append("你好");
		assertEquals("3", left.getText().toString());
		in.getText().append("abc");
		assertEquals("1", left.getText().toString());
		in.getText().append("你x");
		assertEquals("0", left.getText().toString());
		in.getText().append("y");
		assertEquals("你好abc你x", in.getText().toString());
	}

	/**
	 * Builds the view with its title taken from an attribute and one line of text per requested
	 * line. It then measures at 480px wide, lays out and dispatches pre-draw, so the line check
	 * that runs before drawing sees real line counts.
	 */
	private ExpandableTextView expandable(int lines) {
		ExpandableTextView x = new ExpandableTextView(host, Robolectric.buildAttributeSet().addAttribute(R.attr.text_title, "简介").build());
		host.setContentView(x);
		StringBuilder text = new StringBuilder("第1行");
		for (int i = 2; i <= lines; i++) {
			text.append("\n第").append(i).append("行");
		}
		x.setContent(text);
		x.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		x.layout(0, 0, 480, x.getMeasuredHeight());
		x.getViewTreeObserver().dispatchOnPreDraw();
		return x;
	}

	@Test
	public void photoGridAndExpandableTextKeepTheirRules() throws Exception {
		// Six lines show the more button and keep the long text hidden; tapping the more icon
		// swaps the short text for the long one. Two lines need no button and show the long text
		// at once.
		ExpandableTextView x = expandable(6);
		assertEquals("简介", ((TextView) x.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, x.findViewById(R.id.bt_more).getVisibility());
		assertEquals(View.GONE, x.findViewById(R.id.tv_desc_long).getVisibility());
		x.findViewById(R.id.bt_more_ico).performClick();
		assertEquals(View.VISIBLE, x.findViewById(R.id.tv_desc_long).getVisibility());
		assertEquals(View.GONE, x.findViewById(R.id.tv_desc_short).getVisibility());
		x = expandable(2);
		assertEquals(View.GONE, x.findViewById(R.id.bt_more).getVisibility());
		assertEquals(View.VISIBLE, x.findViewById(R.id.tv_desc_long).getVisibility());
		// With no attributes and no layout pass, setContent still puts the text into the long
		// view.
		x = new ExpandableTextView(host);
		x.setContent("一行");
		assertEquals("一行", ((TextView) x.findViewById(R.id.tv_desc_long)).getText().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PictureHost pictures = Robolectric.buildActivity(PictureHost.class).setup().get();
		EditUploadPhoto grid = new EditUploadPhoto(pictures);
		pictures.setContentView(grid);
		AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.edit_upload_photo_grid);
		// An empty grid has one cell, the add cell.
		assertEquals(1, cells.getCount());
		List<ImageItem> three = new ArrayList<ImageItem>();
		for (int i = 0; i < 4; i++) {
			ImageItem item = new ImageItem();
			item.setImagePath("/sdcard/DCIM/p" + i + ".jpg");
			three.add(item);
		}
		ImageItem fourth = three.remove(3);
		// Three pictures plus the add cell make 4 cells, and the add cell at position 3 has no
		// item.
		grid.updateGridByList(three);
		assertEquals(4, cells.getCount());
		assertNull(cells.getItemAtPosition(3));
		// Tapping the add cell opens ChoosePicDialog. Tapping a picture starts
		// PictureViewPagerActivity with that picture's position as POSITION.
		cells.performItemClick(null, 3, 3);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ChoosePicDialog);
		cells.performItemClick(null, 1, 1);
		Intent edit = shadowOf(pictures).getNextStartedActivity();
		assertEquals(PictureViewPagerActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra(PictureViewPagerActivity.POSITION, -1));
		// The pager reads AlbumInitHelper's chosen list, so that list gets the same three pictures
		// before the pager is built.
		AlbumInitHelper.init();
		AlbumInitHelper.getChoosedPicList().addAll(three);
		FragmentActivity pager = Robolectric.buildActivity(PictureViewPagerActivity.class, edit).setup().get();
		// After p1 is removed and the adapter notified, no live page may still show p1: each
		// fragment must be null, detached or for another path.
		AlbumInitHelper.getChoosedPicList().remove(1);
		((ViewPager) pager.findViewById(R.id.vp_pager)).getAdapter().notifyDataSetChanged();
		for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
			assertTrue(f == null || f.isDetached() || !"/sdcard/DCIM/p1.jpg".equals(f.getArguments().getString(PicturePageFragment.PATH)));
		}
		// The chosen list is static, so it is cleared to keep it from carrying into other tests.
		AlbumInitHelper.clearChooseList();
		three.add(fourth);
		// With four pictures the grid still has 4 cells and the last is the fourth picture, so the
		// add cell goes away once the grid is full.
		grid.updateGridByList(three);
		assertEquals(4, cells.getCount());
		assertSame(fourth, cells.getItemAtPosition(3));
	}

	@Test
	public void bitmapCachesFallBackToSoftReferences() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a path that is no picture decodes to null, as on a device
		Bitmap a = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// Sized for exactly one 10x10 ARGB bitmap, 400 bytes, so putting b evicts a.
		BitmapLruCache small = new BitmapLruCache(a.getRowBytes() * a.getHeight());
		small.put("cache-a", a);
		small.put("cache-b", b);
		SoftReferenceCacheManager soft = SoftReferenceCacheManager.getSoftReferenceCacheManager();
		// The evicted a moves to the soft-reference cache. b is still in the LRU cache and is not
		// found there.
		assertSame(a, soft.getBitmapFromCache("cache-a"));
		assertNull(soft.getBitmapFromCache("cache-b"));

		ImageCache cache = BitmapLruCache.getBitmapLruCache();
		// ImageCache finds a in the soft cache and takes it out of that cache, as the next line
		// shows.
		assertSame(a, cache.getBitmap("cache-a"));
		assertNull(soft.getBitmapFromCache("cache-a"));
		// putBitmap leaves an existing key alone: cache-a still gives a, not b.
		cache.putBitmap("cache-a", b);
		assertSame(a, cache.getBitmap("cache-a"));
		// Removing a key from the LRU cache recycles its bitmap, and afterwards no layer returns
		// cache-a.
		LruCacheManager.getLruCacheManager().removeBitmapFromLruCache("cache-a");
		assertTrue(a.isRecycled());
		assertNull(cache.getBitmap("cache-a"));

		File f = file("decoded.png", png(0xFFFF0000));
		// A key that is a file path, with no cached bitmap, is decoded from the file; its width of
		// 8 comes from png.
		assertEquals(8, cache.getBitmap(f.getPath()).getWidth());
	}

	@Test
	public void apiCallsWithoutScreenAnswer() throws Exception {
		HttpApi api = (HttpApi) app.getApi();
		// getCaseType returns style and house_type arrays. The first id of each is used, so the
		// new case points at values the server knows.
		JSONObject types = new JSONObject(api.getCaseType(AppTestSupport.DESIGNER_ID, "1").getData());
		Case c = new Case();
		c.setC_name("滨江花园样板间");
		c.setC_community_id("40001");
		c.setC_style_id(types.getJSONArray("style").getJSONObject(0).getString("id"));
		c.setC_house_type_id(types.getJSONArray("house_type").getJSONObject(0).getString("id"));
		c.setC_total_price("12.5");
		c.setStatus("1");
		c.setC_thumb("cover.jpg");
		c.setC_albums(new Calbums());
		// A result of 1 means the server accepted the case.
		assertEquals(1, api.publishCase(c).getResult());

		// Status 1 finds only the case just published with status 1, and status 0 finds none. The
		// last argument is the page, 1 here.
		JSONArray found = new JSONArray(api.findCaseLst("1", AppTestSupport.DESIGNER_ID, 1).getData());
		assertEquals(1, found.length());
		assertEquals("滨江花园样板间", found.getJSONObject(0).getString("c_name"));
		assertEquals(0, new JSONArray(api.findCaseLst("0", AppTestSupport.DESIGNER_ID, 1).getData()).length());
		// An unknown designer gives result 0 and a message instead of data.
		HasHeadResult nobody = api.findCaseLst("1", "99999", 1);
		assertEquals(0, nobody.getResult());
		assertEquals("设计师不存在", nobody.getMsg());

		JSONObject detail = new JSONObject(api.getDesignPmDetail(AppTestSupport.DESIGNER_ID).getData());
		// The product count includes the case just published in this test.
		assertEquals("1", detail.getString("dp_product_count"));
		assertEquals("2", new JSONObject(api.getDesignPmPersonalIntroduction("10002").getData()).getString("dp_type"));
		assertEquals(0, api.getDesignPmDetail("99999").getResult());
		assertEquals("20001", new JSONObject(api.getCSSInfoTask("20001").getData()).getString("c_id"));
		assertEquals(0, api.getCSSInfoTask("99999").getResult());

		List<ImageItem> pics = new ArrayList<ImageItem>();
		for (int i = 0; i < 2; i++) {
			ImageItem item = new ImageItem();
			item.setImagePath("file://" + file("up" + i + ".png", png(0xFF00FF00 + i)).getPath());
			pics.add(item);
		}
		UploadFileResult up = api.UploadMoreImages(pics);
		assertEquals(1, up.getResult());
		assertEquals(2, up.getData().size());
		// img_ip joined with img_s addresses the stored copy. Reading it back gives exactly the
		// second picture's bytes, so both order and content survive the upload.
		try (InputStream in = new URL(up.getData().get(1).getImg_ip() + up.getData().get(1).getImg_s()).openStream()) {
			assertTrue(Arrays.equals(png(0xFF00FF01), in.readAllBytes()));
		}
	}
}
