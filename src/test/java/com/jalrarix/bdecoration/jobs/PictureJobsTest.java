/*
 * Drives the case-publishing picture flow end to end under Robolectric: a content provider
 * registered under the "media" authority serves rows that photo() inserts, each pointing at a PNG
 * it wrote to external storage. Each test starts on the home screen's third page and opens a
 * section's picture list through section(). It then walks the folder, album and confirm screens,
 * or the big-picture and preview screens, with the screens helper following and closing
 * activities. The static media list is shared by the provider and the helpers, so setUp clears it
 * before seeding three photos in two buckets. Assertions read the application's case-publish
 * object, grid cell counts and the toasts shown.
 */
package com.jalrarix.bdecoration.jobs;

import static com.jalrarix.bdecoration.AppTestSupport.texts;
import static com.jalrarix.bdecoration.AppTestSupport.toast;
import static com.jalrarix.bdecoration.jobs.CaseScreens.check;
import static com.jalrarix.bdecoration.jobs.CaseScreens.tap;
import static com.jalrarix.bdecoration.jobs.CaseScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jalrarix.bdecoration.AppTestSupport;
import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.DecorationImage;
import com.jalrarix.bdecoration.ui.HomeActivity;
import com.jalrarix.bdecoration.ui.housecase.BigPictureActivity;
import com.jalrarix.bdecoration.ui.housecase.PicEditLstActivity;
import com.jalrarix.bdecoration.ui.picture.AlbumActivity;
import com.jalrarix.bdecoration.ui.picture.PicFolderActivity;
import com.jalrarix.bdecoration.ui.picture.PictureActivity;
import com.jalrarix.bdecoration.ui.picture.PictureViewPagerActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The pictures of a case section, from the device's media store or camera to the stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class PictureJobsTest {
	/**
	 * Rows inserted through the provider, in insertion order. The field is static because
	 * MediaStore is a static nested class that Robolectric instantiates itself, so static fields
	 * are its only route to test state.
	 */
	static final List<ContentValues> media = new ArrayList<ContentValues>();
	/**
	 * One helper per test instance, used to start, follow, close and go back across activities;
	 * section(), folder() and the other helpers share it.
	 */
	private final CaseScreens screens = new CaseScreens();
	private HomeActivity home;

	/** The device's media store: the rows put in through the ContentResolver, newest first. */
	public static class MediaStore extends ContentProvider {
		/**
		 * Builds a MatrixCursor with exactly the requested columns, copying each row's value for
		 * each projected key and leaving null where the row lacks that key. Rows are walked from
		 * the last inserted to the first, so the three seeded photos come back as ids 3, 2, 1.
		 * Selection, arguments and sort order are not applied. A URI whose path contains
		 * "thumbnails" yields an empty cursor, because the loop condition fails before the first
		 * row.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = media.size() - 1; i >= 0 && !uri.getPath().contains("thumbnails"); i--) {
				Object[] row = new Object[projection.length];
				for (int j = 0; j < row.length; j++) {
					row[j] = media.get(i).get(projection[j]);
				}
				c.addRow(row);
			}
			return c;
		}

		/**
		 * Appends the values as given and returns the URI with the row's _ID appended, so
		 * photo("1", ...) yields EXTERNAL_CONTENT_URI/1. A repeated id is kept as a separate row.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			media.add(values);
			return Uri.withAppendedPath(uri, values.getAsString(Media._ID));
		}

		/**
		 * Returning true reports the provider as loaded.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Type lookup, deletion and update do nothing here: there is no type, and zero rows are
		 * affected.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Order matters. The server is reset and the designer logged in first. Storage must be mounted
	 * before photo() writes files. media is cleared before the provider is registered and seeded,
	 * so no rows leak from an earlier test. Seeding gives two Camera photos and one Screenshots
	 * photo. The folder order the first test expects, Screenshots before Camera, matches the
	 * newest-first cursor.
	 */
	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetServer();
		AppTestSupport.loginDesigner();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		media.clear();
		Robolectric.setupContentProvider(MediaStore.class, "media");
		photo("1", "Camera", "DCIM/Camera/a.png", 2000, 1500);
		photo("2", "Camera", "DCIM/Camera/b.png", 640, 480);
		photo("3", "Screenshots", "Pictures/Screenshots/c.png", 320, 640);
		// The home screen is then switched, without animation, to page index 2, whose rows
		// section() taps.
		home = screens.start(HomeActivity.class, new Intent());
		((ViewPager) home.findViewById(R.id.vp_home)).setCurrentItem(2, false);
	}

	/**
	 * Writes a black w×h PNG under external storage, then inserts a row through the app's
	 * ContentResolver, which reaches MediaStore because EXTERNAL_CONTENT_URI uses the media
	 * authority. Parent directories are made first because ImageIO.write throws on a missing
	 * directory. The bucket id is the bucket name's hashCode as a string, so photos with the same
	 * bucket name share one folder.
	 */
	static void photo(String id, String bucket, String path, int w, int h) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		ContentValues v = new ContentValues();
		v.put(Media._ID, id);
		v.put(Media.BUCKET_ID, bucket.hashCode() + "");
		v.put(Media.BUCKET_DISPLAY_NAME, bucket);
		v.put(Media.DATA, f.getAbsolutePath());
		DecorationApplication.getInstance().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
	}

	/**
	 * Passes the row's laid-out child as the view and the position as both position and id. The
	 * check comes first because getChildAt returns null past the laid-out children. Positions are
	 * child indexes, so they equal adapter positions only while the list is scrolled to the top.
	 */
	static void click(AdapterView<?> list, int position) throws Exception {
		check("row " + position, () -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Opens the section's picture screen from the publish form and taps its add cell. */
	PicEditLstActivity section(int row) throws Exception {
		home.findViewById(row).performClick();
		PicEditLstActivity edit = screens.follow(PicEditLstActivity.class);
		// Cell 0 is the add cell. The returned activity stays beneath the picker screens, so
		// cells() and cell() read its grid after those screens close.
		cell(edit, 0).performClick();
		return edit;
	}

	/**
	 * Returns the image view inside the i-th laid-out grid child. Index 0 is the add cell and
	 * index k is the k-th picture; in the first test, cell 2 opens the big view at 2/3.
	 */
	static View cell(PicEditLstActivity edit, int i) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) edit.findViewById(R.id.pic_listview);
		check("cell " + i, () -> grid.getChildCount() > i);
		return grid.getChildAt(i).findViewById(R.id.house_image01);
	}

	/**
	 * Counts adapter items rather than laid-out children, so the add cell and undrawn rows are
	 * included: a section with two pictures gives 3.
	 */
	static int cells(PicEditLstActivity edit) {
		return ((AdapterView<?>) edit.findViewById(R.id.pic_listview)).getAdapter().getCount();
	}

	/** From the folder list, opens the given folder and ticks the given photos. */
	AlbumActivity folder(int index, int... photos) throws Exception {
		// index and photos are child indexes. Each listed photo's tick is tapped in order, so
		// under a one-picture limit the second tap is the one refused.
		click((AdapterView<?>) screens.current().findViewById(R.id.gridview), index);
		AlbumActivity album = screens.follow(AlbumActivity.class);
		for (int p : photos) {
			mark(album, p).performClick();
		}
		return album;
	}

	/** From the section's add cell, picks the first photo of the first folder and confirms it. */
	void addFirstPhotoOfFirstFolder(PicEditLstActivity edit) throws Exception {
		cell(edit, 0).performClick();
		tap(R.id.btn_album);
		screens.follow(PicFolderActivity.class);
		folder(0, 0).findViewById(R.id.btn_positive).performClick();
		// The two closes finish the album and then the folder screen, returning to the section
		// list; the first test shows the folder screen already finishing once the album confirms.
		screens.close();
		screens.close();
	}

	/**
	 * Returns the tick view of the i-th laid-out photo. Tapping it selects the photo, while
	 * tapping the photo's image view opens PictureActivity instead.
	 */
	static View mark(AlbumActivity album, int i) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.gv_photo);
		check("photo " + i, () -> grid.getChildCount() > i);
		return grid.getChildAt(i).findViewById(R.id.isselected);
	}

	@Test
	public void sectionPicturesUploadRecompressedShowAndDelete() throws Exception {
		PicEditLstActivity edit = section(R.id.design_title_layout);
		tap(R.id.btn_album);
		PicFolderActivity folders = screens.follow(PicFolderActivity.class);
		// Screenshots with 1 photo is listed before Camera with 2, so folder index 1 is Camera and
		// photos 0 and 1 are b.png and a.png, newest first.
		check("folders", () -> "Screenshots\n1\nCamera\n2\n".equals(texts(folders.findViewById(R.id.gridview))));
		AlbumActivity album = folder(1, 0, 1);
		// The counter shows selected over the section's limit: 10 for the design section, against
		// 1 for the cover section in the next test.
		assertEquals("2/10 确定", text(album, R.id.btn_positive));
		album.findViewById(R.id.btn_positive).performClick();
		screens.close();
		// Once the album confirms, the folder screen is already finishing as well.
		assertTrue(folders.isFinishing());
		screens.close();
		check("uploaded", () -> "图片上传成功".equals(toast()));
		// The add cell plus the two uploaded pictures.
		assertEquals(3, cells(edit));
		// Waits for a bitmap drawable not created from img_default, that is, the loaded picture
		// rather than the placeholder.
		check("shown", () -> {
			Drawable d = ((ImageView) cell(edit, 2)).getDrawable();
			return d instanceof BitmapDrawable && shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId() != R.drawable.img_default;
		});
		// Each uploaded image is fetched from img_ip + img_s. It must begin with bytes 0xFF 0xD8,
		// the JPEG start-of-image marker, read here little-endian as 0xd8ff. It must also decode
		// no wider than 1280, so the 2000×1500 a.png was scaled down.
		for (DecorationImage i : DecorationApplication.getInstance().getCasePublish().getDesignImgs()) {
			try (InputStream in = new URL(i.getImg_ip() + i.getImg_s()).openStream()) {
				byte[] b = in.readAllBytes();
				assertEquals(0xd8ff, (b[0] & 0xff) | (b[1] & 0xff) << 8);
				assertTrue(ImageIO.read(new java.io.ByteArrayInputStream(b)).getWidth() <= 1280);
			}
		}
		addFirstPhotoOfFirstFolder(edit);
		check("third", () -> cells(edit) == 4);
		// Kept to show that deleting the other pictures leaves the first one in place.
		DecorationImage first = DecorationApplication.getInstance().getCasePublish().getDesignImgs().get(0);
		cell(edit, 2).performClick();
		BigPictureActivity big = screens.follow(BigPictureActivity.class);
		assertEquals("2/3", text(big, R.id.title));
		// Each delete from the big view goes through a confirm dialog. Deleting picture 2 of 3
		// leaves 2/2, showing the next one; deleting that leaves 1/1, the original first picture.
		big.findViewById(R.id.right_button).performClick();
		tap(R.id.dialog_button_ok);
		assertEquals("2/2", text(big, R.id.title));
		big.findViewById(R.id.right_button).performClick();
		tap(R.id.dialog_button_ok);
		assertEquals("1/1", text(big, R.id.title));
		assertEquals(first, DecorationApplication.getInstance().getCasePublish().getDesignImgs().get(0));
		screens.back();
		// The add cell plus the one remaining picture.
		assertEquals(2, cells(edit));
		assertEquals(1, DecorationApplication.getInstance().getCasePublish().getDesignImgs().size());
		screens.back();
		// The home row's value now reports that the design section has pictures.
		assertEquals("设计图已选择", text(home, R.id.design_title_val));
	}

	@Test
	public void pickerKeepsSelectionPreviewsAndRestoresOnBack() throws Exception {
		PicEditLstActivity edit = section(R.id.cover_title_layout);
		tap(R.id.btn_album);
		PicFolderActivity folders = screens.follow(PicFolderActivity.class);
		AlbumActivity album = folder(1, 0, 1);
		// The cover section allows one picture, so ticking the second photo is refused with a
		// toast and the counter stays at 1/1.
		assertEquals("最多只能选择1张图片", toast());
		assertEquals("1/1 确定", text(album, R.id.btn_positive));
		// hl_photo lists the selection; opening its entry previews only b.png as page 1/1, so both
		// arrows toast their boundary messages.
		click((AdapterView<?>) album.findViewById(R.id.hl_photo), 0);
		PictureViewPagerActivity pager = screens.follow(PictureViewPagerActivity.class);
		assertEquals("1/1", text(pager, R.id.tv_page));
		assertEquals("b.png", text(pager, R.id.title));
		pager.findViewById(R.id.iv_left).performClick();
		assertEquals("已经是第1页了", toast());
		pager.findViewById(R.id.iv_right).performClick();
		assertEquals("已经是最后一页了", toast());
		// Leaving the preview keeps the selection.
		screens.back();
		assertEquals("1/1 确定", text(album, R.id.btn_positive));
		// Tapping a photo's image rather than its tick opens the single-picture screen. Deleting
		// there and confirming removes the photo from the selection, so the button loses its
		// counter.
		check("grid", () -> ((AdapterView<?>) album.findViewById(R.id.gv_photo)).getChildCount() == 2);
		((AdapterView<?>) album.findViewById(R.id.gv_photo)).getChildAt(0).findViewById(R.id.image).performClick();
		PictureActivity one = screens.follow(PictureActivity.class);
		one.findViewById(R.id.btn_delete).performClick();
		tap(R.id.dialog_button_ok);
		screens.close();
		assertEquals("确定", text(album, R.id.btn_positive));
		album.findViewById(R.id.btn_positive).performClick();
		// With nothing selected, confirming is refused with a toast.
		assertEquals("请至少选择一张图片", toast());
		// Photo 1 is a.png, the other Camera photo; ticking it brings the counter back to 1/1.
		mark(album, 1).performClick();
		assertEquals("1/1 确定", text(album, R.id.btn_positive));
		// Backing out of the album instead of confirming discards that tick. The folder shows no
		// selected mark, and the reopened album has no count and no cover on photo 1.
		screens.back();
		AdapterView<?> fg = (AdapterView<?>) folders.findViewById(R.id.gridview);
		check("unmarked", () -> fg.getChildAt(1).findViewById(R.id.isselected).getVisibility() == View.GONE);
		AlbumActivity again = folder(1);
		assertEquals("确定", text(again, R.id.btn_positive));
		assertEquals(View.GONE, ((AdapterView<?>) again.findViewById(R.id.gv_photo)).getChildAt(1).findViewById(R.id.v_cover).getVisibility());
		screens.back();
		// Leaving the folder screen without confirming adds nothing: the grid keeps only its add
		// cell and no cover thumb is set.
		screens.back();
		assertEquals(1, cells(edit));
		assertEquals(null, DecorationApplication.getInstance().getCasePublish().getC_thumb());
	}

	@Test
	public void uploadShowsItsFailures() throws Exception {
		// With storage removed, opening the section toasts and leaves no dialog showing, so the
		// chooser is never offered.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		PicEditLstActivity edit = section(R.id.construction_title_layout);
		assertEquals("未检测到存储卡，无法选择图片", toast());
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The Download row is inserted but its file is deleted, so its DATA path points at
		// nothing. As the newest bucket, it is folder 0 and its photo is the one picked.
		photo("4", "Download", "Download/d.png", 100, 100);
		new File(Environment.getExternalStorageDirectory(), "Download/d.png").delete();
		addFirstPhotoOfFirstFolder(edit);
		// Compressing the missing file fails with a toast, and no picture reaches the grid or the
		// build images.
		check("compress failure", () -> ShadowToast.showedToast("图片压缩失败,请勿上传过高质量的图片"));
		assertEquals(1, cells(edit));
		assertTrue(DecorationApplication.getInstance().getCasePublish().getBuildImgs().isEmpty());
	}
}
