/*
 * Holds, in static fields, the picture selection shared by the album screens and the folder list
 * loaded through AlbumHelper. init creates or resets the selection and loads folders once, initNew
 * refetches folders after that, and reBuild loads them only when none are present.
 */
package com.jalrarix.bdecoration.ui.picture;

import com.jalrarix.bdecoration.application.DecorationApplication;

import java.util.ArrayList;
import java.util.List;

public class AlbumInitHelper {
	private static List<ImageItem> choosedPicList;
	private static List<ImageBucket> albumFolderList;
	private static boolean isInit = false;

	public static void init() {

		// Existing picks are unselected before the list is cleared, so their flags do not stay
		// set. Folders are loaded only when no list exists yet.
		if (choosedPicList != null) {
			for (ImageItem image : choosedPicList) {
				image.setSelected(false);
			}
			choosedPicList.clear();
		} else {
			choosedPicList = new ArrayList<ImageItem>();
		}

		if (albumFolderList == null) {
			AlbumHelper helper = AlbumHelper.getHelper();
			helper.init(DecorationApplication.getInstance());
			albumFolderList = helper.getImagesBucketList(false);
		}
		isInit = true;
	}

	/**
	 * Loads folders only if none are loaded yet (no list or an empty one), passing true instead of
	 * init's false.
	 */
	public static void reBuild() {
		if (albumFolderList == null || albumFolderList.isEmpty()) {
			AlbumHelper helper = AlbumHelper.getHelper();
			helper.init(DecorationApplication.getInstance());
			albumFolderList = helper.getImagesBucketList(true);
		}
	}

	public static List<ImageBucket> getAlbumFolderList() {
		return albumFolderList;
	}

	public static List<ImageItem> getChoosedPicList() {
		return choosedPicList;
	}

	public static void clearChooseList() {
		if (choosedPicList != null && choosedPicList.size() > 0) {
			for (ImageItem image : choosedPicList) {
				image.setSelected(false);
			}
			choosedPicList.clear();
		}
	}

	/**
	 * After init has run, this resets the picks, drops AlbumHelper's cached buckets and fetches a
	 * fresh folder list; before that, it just calls init.
	 */
	public static void initNew() {
		if (isInit) {
			if (choosedPicList != null) {
				for (ImageItem image : choosedPicList) {
					image.setSelected(false);
				}
				choosedPicList.clear();
			} else {
				choosedPicList = new ArrayList<ImageItem>();
			}

			AlbumHelper.getHelper().clearBucketList();
			albumFolderList.clear();
			albumFolderList = AlbumHelper.getHelper().getImagesBucketList(false);
		} else {
			init();
		}
	}
}
