/*
 * Shows one picture full screen in a PhotoView, titled with its file name. The picture arrives as
 * a serialized ImageItem in the PICTURE extra. Tapping the image triggers the top bar's left
 * button. When the caller sets show_delete, a delete button appears. Confirming its dialog
 * unselects the item and returns it, with the caller's position, as a RESULT_OK result before
 * closing.
 */
package com.jalrarix.bdecoration.ui.picture;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.bdecoration.ui.util.PictureUtil;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 单张图片查看界面
 * 
 */
public class PictureActivity extends BaseCommonActivity {
	/**
	 * Same string as the other picture screens' position keys; the value is only read back and
	 * echoed in the delete result.
	 */
	public static final String POSITION = "postion";
	public static final String PICTURE = "picture";
	private Topbar topbar;
	private PhotoView photoView;
	private ImageItem picture;
	private boolean is_edit_pic;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_picture);

	}

	@Override
	protected void initView() {

		// Defaults to false, so the delete button stays hidden unless the caller asks for it.
		is_edit_pic = getIntent().getBooleanExtra("show_delete", false);

		// The PICTURE extra must be present, because every later step reads its image path.
		picture = (ImageItem) getIntent().getSerializableExtra(PICTURE);

		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(PictureUtil.getFileName(picture.getImagePath()));
		photoView = (PhotoView) findViewById(R.id.pv_photo);
		ImageLoader.getInstance().displayImage("file://" + picture.getImagePath(), photoView);

		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				topbar.leftPerfromClick();
			}
		});

		if (is_edit_pic) {
			findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomDialogUtil.showCustomerDialog(PictureActivity.this, R.string.text_delete,
							R.string.text_confirm_delete, R.string.text_apply_submit, R.string.text_apply_cancel,
							new ConfirmDialogListener() {
								@Override
								public void onPositive(DialogInterface dialog) {
									// The item goes back unselected, and the position received (0
									// when absent) is echoed unchanged.
									picture.setSelected(false);
									Intent intent = new Intent();
									intent.putExtra(PictureActivity.PICTURE, picture);
									intent.putExtra(POSITION, getIntent().getIntExtra(POSITION, 0));
									setResult(RESULT_OK, intent);
									finish();
								}

								@Override
								public void onNegative(DialogInterface dialog) {

								}
							});
				}
			});
		}
	}
	
	@Override
	protected void initData() {

	}
}
