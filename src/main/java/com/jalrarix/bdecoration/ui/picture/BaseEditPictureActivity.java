/*
 * Base activity that starts the picture screens for a result and turns each result into one hook
 * call. The album selection lives statically in AlbumInitHelper and is shared with the album,
 * preview and edit screens; the REQUEST_EDIT branch changes it in place. The camera path is kept
 * in a field between the start and the result.
 */
package com.jalrarix.bdecoration.ui.picture;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalrarix.core.activity.BaseCommonActivity;

import java.io.File;
import java.util.List;

/**
 * Base of the screens that pick pictures: album (PicFolderActivity), camera, single picture
 * preview (PictureActivity) and the paged preview of the chosen pictures
 * (PictureViewPagerActivity). Results arrive through the after* hooks. Other request codes and
 * results are left to the subclass.
 */
public abstract class BaseEditPictureActivity extends BaseCommonActivity {
	/**
	 * Request codes 1001 to 1004 are taken here, so subclasses must use other codes for their own
	 * requests.
	 */
	private static final int REQUEST_ALBUM = 1001;
	private static final int REQUEST_CAMERA = 1002;
	private static final int REQUEST_EDIT = 1003;
	private static final int REQUEST_EDIT_LIST = 1004;
	private String cameraPath;

	public void startAlbum() {
		// Without a count, at most 3 pictures can be chosen.
		startAlbum(3);
	}

	/**
	 * Opens the folders for up to maxCount pictures. The current selection of AlbumInitHelper is
	 * kept; it is only created when none exists yet.
	 */
	public void startAlbum(int maxCount) {
		if (AlbumInitHelper.getChoosedPicList() == null) {
			AlbumInitHelper.init();
		}
		Intent intent = new Intent(this, PicFolderActivity.class);
		intent.putExtra("picturesize", maxCount);
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	/**
	 * The camera writes the photo to a new file under DCIM/Camera on external storage.
	 */
	public void startTakePicture() {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// The mkdirs result is ignored; a folder that already exists is fine.
		dir.mkdirs();
		// The file name is the current time in milliseconds.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		// The camera gives no path back, so the path is read from this field in onActivityResult.
		cameraPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * Shows one picture; with showDelete its delete button takes it out of the chosen pictures.
	 */
	public void startEditPicture(ImageItem item, int position, boolean showDelete) {
		Intent intent = new Intent(this, PictureActivity.class);
		intent.putExtra(PictureActivity.PICTURE, item);
		intent.putExtra(PictureActivity.POSITION, position);
		intent.putExtra("show_delete", showDelete);
		startActivityForResult(intent, REQUEST_EDIT);
	}

	/**
	 * Pages through the chosen pictures (from_album) starting at position.
	 */
	public void startEditPictureList(int position, boolean fromAlbum, boolean showDelete) {
		Intent intent = new Intent(this, PictureViewPagerActivity.class);
		intent.putExtra(PictureViewPagerActivity.POSITION, position);
		intent.putExtra("from_album", fromAlbum);
		startActivityForResult(intent, REQUEST_EDIT_LIST);
	}

	protected void afterGetPicture(List<ImageItem> imageList) {
	}

	protected void afterTakePicture(ImageItem imageItem) {
	}

	protected void afterEditPicture() {
	}

	protected void afterEditPictureList() {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDIT_LIST) {
			// The paged preview sets no result, so it is handled however it was closed.
			afterEditPictureList();
			return;
		}
		// A cancelled or failed result, for any other request code, calls no hook.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_ALBUM:
			// The album returns its list under "data"; an empty or missing list calls no hook.
			List<ImageItem> list = (List<ImageItem>) data.getSerializableExtra("data");
			if (list != null && list.size() > 0) {
				afterGetPicture(list);
			}
			break;
		case REQUEST_CAMERA:
			// The photo is reported only if the camera really wrote the file.
			if (cameraPath != null && new File(cameraPath).exists()) {
				// The scanner broadcast adds the new file to MediaStore, so a later AlbumHelper
				// refresh can list it.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cameraPath))));
				ImageItem item = new ImageItem();
				item.setImagePath(cameraPath);
				afterTakePicture(item);
			}
			break;
		case REQUEST_EDIT:
			// The returned picture is a copy, so the chosen one is found by its path.
			ImageItem picture = (ImageItem) data.getSerializableExtra(PictureActivity.PICTURE);
			List<ImageItem> chosen = AlbumInitHelper.getChoosedPicList();
			if (picture != null && chosen != null) {
				for (ImageItem item : chosen) {
					if (item.getImagePath() != null && item.getImagePath().equals(picture.getImagePath())) {
						item.setSelected(false);
						// The break right after remove is needed: going on with the for-each after
						// removing would throw ConcurrentModificationException.
						chosen.remove(item);
						break;
					}
				}
			}
			// Called even when no chosen picture matched.
			afterEditPicture();
			break;
		default:
			break;
		}
	}
}
