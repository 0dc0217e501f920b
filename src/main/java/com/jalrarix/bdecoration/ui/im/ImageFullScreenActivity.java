/*
 * Loads one local image at a size limited by the screen and shows it in the layout's image view. A
 * failed load shows a toast and closes the screen.
 */
package com.jalrarix.bdecoration.ui.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.core.activity.BaseCommonActivity;

/**
 * Shows a chat image (extra "data", a local file path) on the whole screen, zoomable; back closes it.
 */
public class ImageFullScreenActivity extends BaseCommonActivity {

	private ImageView imageView;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.im_image_fullscreen);
	}

	@Override
	protected void initView() {
		imageView = (ImageView) findViewById(R.id.imageViewLayout);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		String path = getIntent().getStringExtra("data");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the dimensions into opts; computeSampleSize then gets them
		// together with the screen's pixel count as the limit.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Bitmap bitmap = getImageLoader().getBitmapFromLocalFile(path,
				getImageLoader().computeSampleSize(opts, -1, dm.widthPixels * dm.heightPixels, 8));
		// With no bitmap there is nothing to show, so the screen closes instead of staying empty.
		if (bitmap == null) {
			showToast("获取图片失败");
			finish();
			return;
		}
		imageView.setImageBitmap(bitmap);
	}
}
