/*
 * Shows one zoomable picture as a page of a pager. create stores the image path in the arguments,
 * and onCreateView loads that path into a PhotoView through the shared image loader while a
 * cancelable loading dialog is shown. A tap on the picture is passed to the host, which is cast to
 * PictureViewPagerActivity.
 */
package com.jalrarix.bdecoration.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.picture.PictureViewPagerActivity;
import com.jalrarix.bdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.core.view.LoadingDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PicturePageFragment extends Fragment {
	/**
	 * Argument key under which create stores the image path and onCreateView reads it back.
	 */
	public static final String PATH = "picture_path";
	private   LoadingDialog loadingDialog;
	/**
	 * The dialog is shown on start and dismissed on failure, completion and cancellation, so every
	 * outcome closes it; onDestroyView closes it when the page goes first.
	 */
	private ImageLoadingListener listener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			loadingDialog.show();
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			loadingDialog.dismiss();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			loadingDialog.dismiss();
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			loadingDialog.dismiss();
		}
	};

	/**
	 * The path travels in the fragment arguments rather than a field, so it is still available
	 * when the fragment is recreated.
	 */
	public static PicturePageFragment create( String path) {
		PicturePageFragment picturePageFragment = new PicturePageFragment();
		Bundle arg = new Bundle();
		arg.putString(PATH, path);

		picturePageFragment.setArguments(arg);
		return picturePageFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PhotoView photoView = (PhotoView) inflater.inflate(R.layout.photoview, null);
		// Set before displayImage, because the listener's callbacks use this field to show and
		// dismiss the dialog.
		loadingDialog = getLoadingDialog(getActivity());
		ImageLoaderUtil.getInstance().displayImage(getArguments().getString(PATH), photoView, listener);
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {

				((PictureViewPagerActivity) getActivity()).onItemClick();
			}
		});
		return photoView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		loadingDialog.dismiss();
	}

	/**
	 * Creates the dialog once and returns the same instance afterward; setCancelable(true) lets
	 * the user close it with back while the image loads.
	 */
	public LoadingDialog getLoadingDialog(Context context) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, R.style.dialog);
			loadingDialog.setCancelable(true);
		}
		return loadingDialog;
	}
}
