/*
 * Checks how AlbumHelper groups media-store images into buckets and when it rescans. FakeMedia is
 * registered under the media-store authority, so every query reads the static images and thumbs
 * lists. image() adds a row, each test fills its rows before asking for buckets, and queries
 * counts provider calls to show when the helper scans.
 */
package com.jalrarix.bdecoration.ui.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumHelperTest {
	/**
	 * These lists are static because Robolectric creates the provider instance, not the test;
	 * setUp clears both so rows never carry over.
	 */
	static final List<Map<String, String>> images = new ArrayList<Map<String, String>>();
	static final List<Map<String, String>> thumbs = new ArrayList<Map<String, String>>();
	static int queries;

	public static class FakeMedia extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Serves thumbs for any URI whose path contains thumbnails and images otherwise; each
			// projected column is looked up by name, so a column missing from a row comes back
			// null.
			queries++;
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Map<String, String> row : uri.getPath().contains("thumbnails") ? thumbs : images) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void image(String id, String bucketId, String bucket, String path) {
		Map<String, String> row = new HashMap<String, String>();
		row.put(MediaStore.Images.Media._ID, id);
		row.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
		row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
		row.put(MediaStore.Images.Media.DATA, path);
		images.add(row);
	}

	AlbumHelper helper;

	@Before
	public void setUp() {
		images.clear();
		thumbs.clear();
		Robolectric.setupContentProvider(FakeMedia.class, MediaStore.AUTHORITY);
		helper = AlbumHelper.getHelper();
		// The cached buckets are cleared after init so that each test starts with a fresh scan.
		helper.init(RuntimeEnvironment.getApplication());
		helper.clearBucketList();
	}

	@Test
	public void groupsRowsByBucketWithThumbnailsAndSkipsRowsWithoutFile() {
		image("1", "10", "Camera", "/sdcard/DCIM/1.jpg");
		image("2", "20", "Screenshots", "/sdcard/Pictures/2.png");
		image("3", "10", "Camera", "/sdcard/DCIM/3.jpg");
		image("4", "10", "Camera", null);
		Map<String, String> thumb = new HashMap<String, String>();
		thumb.put(MediaStore.Images.Thumbnails.IMAGE_ID, "1");
		thumb.put(MediaStore.Images.Thumbnails.DATA, "/sdcard/thumbs/1.jpg");
		thumbs.add(thumb);

		// The row with a null path is dropped, leaving Camera with 2 images; only image 1 has a
		// thumbnail row, matched by IMAGE_ID, so image 3 has none.
		List<ImageBucket> buckets = helper.getImagesBucketList(false);

		assertEquals(2, buckets.size());
		assertEquals("Camera", buckets.get(0).getBucketName());
		assertEquals(2, buckets.get(0).getCount());
		assertEquals("/sdcard/DCIM/1.jpg", buckets.get(0).getImageList().get(0).getImagePath());
		assertEquals("/sdcard/thumbs/1.jpg", buckets.get(0).getImageList().get(0).getThumbnailPath());
		assertEquals("/sdcard/DCIM/3.jpg", buckets.get(0).getImageList().get(1).getImagePath());
		assertNull(buckets.get(0).getImageList().get(1).getThumbnailPath());
		assertEquals("Screenshots", buckets.get(1).getBucketName());
		assertEquals(1, buckets.get(1).getCount());
	}

	@Test
	public void scansOnceUntilClearedOrRefreshed() {
		image("1", "10", "Camera", "/sdcard/DCIM/1.jpg");
		List<ImageBucket> first = helper.getImagesBucketList(false);
		// The query count after the first scan is the baseline; the second call adds no query even
		// though a new row exists.
		int scanned = queries;
		image("2", "20", "Download", "/sdcard/Download/2.jpg");

		List<ImageBucket> again = helper.getImagesBucketList(false);
		assertEquals(scanned, queries);
		// Each call returns a new list, so clearing the caller's copy leaves the cached buckets
		// intact.
		assertNotSame(first, again);
		first.clear();
		assertEquals(1, helper.getImagesBucketList(false).size());

		helper.clearBucketList();
		// clearBucketList forces a rescan that picks up the Download row, and passing true rescans
		// without clearing, which finds the third bucket.
		assertEquals(2, helper.getImagesBucketList(false).size());
		image("3", "30", "Other", "/sdcard/Other/3.jpg");
		assertEquals(3, helper.getImagesBucketList(true).size());
	}
}
