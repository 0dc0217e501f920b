/*
 * Singleton that queries MediaStore twice: first thumbnails into a map keyed by image id, then
 * every image, newest first. Images are grouped into ImageBucket objects by bucket id. init must
 * be given a Context before the first build, because both queries use its ContentResolver.
 * getImagesBucketList builds on demand and then serves the cached map.
 */
package com.jalrarix.bdecoration.ui.picture;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans the device's pictures through MediaStore and groups them by folder (bucket). The result is
 * kept until a refresh is asked for or clearBucketList is called.
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	/**
	 * Keyed by bucket id; insertion order keeps folders in the order in which their newest picture
	 * was met.
	 */
	private final Map<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuilt = false;

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * Returns a new list on every call, newest folder first, each folder's pictures newest first.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuilt) {
			buildImagesBucketList();
		}
		// The list is new, but the buckets in it are the cached objects themselves.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	public void clearBucketList() {
		bucketList.clear();
		hasBuilt = false;
	}

	private void buildImagesBucketList() {
		// The map is cleared so a rebuild replaces folders instead of adding to them.
		bucketList.clear();
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cur = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, new String[] { Thumbnails.IMAGE_ID,
				Thumbnails.DATA }, null, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				// Image id to thumbnail path; an image without a thumbnail ends up with a null
				// thumbnail path.
				thumbnails.put(cur.getString(0), cur.getString(1));
			}
			cur.close();
		}
		cur = cr.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID, Media.BUCKET_ID,
				Media.BUCKET_DISPLAY_NAME, Media.DATA }, null, null, Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				String path = cur.getString(3);
				// Rows without a file path are skipped, so they never create a folder.
				if (TextUtils.isEmpty(path)) {
					continue;
				}
				ImageBucket bucket = bucketList.get(cur.getString(1));
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.setBucketName(cur.getString(2));
					bucketList.put(cur.getString(1), bucket);
				}
				ImageItem item = new ImageItem();
				item.setImageId(cur.getString(0));
				item.setImagePath(path);
				item.setThumbnailPath(thumbnails.get(cur.getString(0)));
				bucket.getImageList().add(item);
			}
			cur.close();
		}
		// Set even when a cursor was null, so an empty result stays cached until a refresh.
		hasBuilt = true;
	}
}
