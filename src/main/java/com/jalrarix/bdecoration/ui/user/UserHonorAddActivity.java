/*
 * Lets the user pick one picture and type a title, then adds them as an honor in two steps. First
 * the picture is uploaded with postDecorationImg; then CommitTask sends the returned image path
 * and the title through addHonor. The picture arrives through afterTakePicture or afterGetPicture
 * and is kept in imageInfo, and submitting is refused until both it and a non-blank title exist. A
 * successful commit broadcasts Constant.HONOR_EDIT and closes the screen. isFinish, set in
 * finish(), stops callbacks that come back later from starting the commit or showing results.
 */
package com.jalrarix.bdecoration.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.api.HttpApi;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.DecorationImage;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.ui.dialog.ChoosePicDialog;
import com.jalrarix.bdecoration.ui.picture.AlbumInitHelper;
import com.jalrarix.bdecoration.ui.picture.BaseEditPictureActivity;
import com.jalrarix.bdecoration.ui.picture.ImageItem;
import com.jalrarix.bdecoration.ui.util.Constant;
import com.jalrarix.bdecoration.ui.util.CustomProgressDialog;
import com.jalrarix.bdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.CommonAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class UserHonorAddActivity extends BaseEditPictureActivity {

	private Topbar topbar;
	private DecorationApplication app;
	private ImageView img_user_honor;
	private CustomProgressDialog dialog;
	/**
	 * Last chosen picture; it stays null until the user picks one, and the submit check and
	 * uploadImage both depend on it.
	 */
	private ImageItem imageInfo;
	/**
	 * Server path (getImg_s) of the uploaded picture, set in the upload callback just before
	 * CommitTask reads it in the background.
	 */
	private String uploadImageUrl = null;
	/**
	 * Set in finish(). The upload callback and CommitTask check it, so results that arrive after
	 * the screen closed take no action.
	 */
	private boolean isFinish;
	private EditText et_title;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_honor_add_layout);

	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		img_user_honor = (ImageView) findViewById(R.id.img_user_honor);
		et_title = (EditText) findViewById(R.id.et_user_honor_title);
	}

	@Override
	protected void initData() {
		app = (DecorationApplication) mApplication;
		topbar.setTitle(R.string.text_add_user_honor);
		topbar.setRightButton(R.string.text_submit);
		topbar.setRightListener(listener);
		img_user_honor.setOnClickListener(listener);
		dialog = new CustomProgressDialog(this, R.style.dialog);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right_button:
				if (imageInfo != null) {
					// The title is trimmed first, so a title made only of spaces counts as empty.
					if (!et_title.getText().toString().trim().equals("")) {
						uploadImage();
					} else {
						showToast(R.string.text_please_input_honor_title);
					}
				} else {
					showToast(R.string.text_please_upload_img);
				}
				break;
			case R.id.img_user_honor:
				AlbumInitHelper.init();
				ChoosePicDialog dialog = new ChoosePicDialog(
						UserHonorAddActivity.this);
				// Asks the picker for a single picture, matching the single imageInfo this screen
				// keeps.
				dialog.setPictureSize(1);
				dialog.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void afterTakePicture(ImageItem imageInfo) {
		this.imageInfo = imageInfo;
		if (imageInfo != null)
			ImageLoaderUtil.getInstance().displayImage(
					imageInfo.getImagePath(), img_user_honor);
	}

	@Override
	protected void afterGetPicture(List<ImageItem> imageList) {
		super.afterGetPicture(imageList);
		// Only the first picture of the list is kept and shown.
		this.imageInfo = imageList.get(0);
		if (imageInfo != null)
			ImageLoaderUtil.getInstance().displayImage(imageList.get(0).getImagePath(),
					img_user_honor);
	}

	private void uploadImage() {
		if (imageInfo != null) {
			dialog.setMessage("正在上传图片...");
			dialog.show();
			ArrayList<ImageItem> bitmapLists = new ArrayList<ImageItem>();
			bitmapLists.add(imageInfo);
			try {
				app.getApi().postDecorationImg(bitmapLists, new HttpApi.ImgCallback() {
					@Override
					public void result(ArrayList<DecorationImage> imgList) {
						// If the screen closed during the upload, the result is dropped and no
						// honor is committed.
						if (!isFinish) {
							uploadImageUrl = imgList.get(0).getImg_s();
							dialog.dismiss();
							showToast(R.string.text_upload_success);
							// The commit starts only from here, after the upload has produced a
							// path, because addHonor needs uploadImageUrl.
							new CommitTask(UserHonorAddActivity.this, 0, et_title.getText()
									.toString().trim()).execute();

						}
					}

					@Override
					public void badResult() {
						// The failure toast comes from postDecorationImg; the screen stays open to try again.
						dialog.dismiss();
					}

				}, app, false, 0);
			} catch (Exception e) {
				e.printStackTrace();
				 // Closes the progress dialog when the upload call itself throws, so the screen
				 // stays usable for another try.
				 dialog.dismiss();
			}
		}
	}

	class CommitTask extends CommonAsyncTask<HasHeadResult> {
		private String title;

		/**
		 * Reuses the activity's progress dialog as this task's loading dialog while loadingresid
		 * is non-zero (a finishing activity clears it).
		 */
		private void initLoadDialog(int resid) {
			if (context instanceof Activity) {
				Activity activity = ((Activity) context);
				if (activity.isFinishing()) {
					loadingresid = 0;
				}
			}
			if (loadingresid != 0) {
				dialog.setResId(resid);
				setLoadingDialog(dialog);
			}
		}

		public CommitTask(Context context, int resid, String title) {
			super(context);
			// The loading text is always R.string.version_infoing; it must be assigned before
			// initLoadDialog, which reads loadingresid.
			this.loadingresid = R.string.version_infoing;
			initLoadDialog(loadingresid);
			this.title = title;
		}

		@Override
		public void onAfterDoInBackgroup(HasHeadResult hasHeadResult) {
			// A result that arrives after the screen closed shows nothing and sends no broadcast.
			if (!isFinish) {
				if (hasHeadResult != null) {
					if (hasHeadResult.getResult() == 1) {
						showToast(R.string.text_add_honor_success);
						sendBroadcast(new Intent(Constant.HONOR_EDIT));
						// Closing here returns to UserHonorActivity, whose onResume reloads the
						// list and shows the new honor.
						finish();
					} else {
						// Any result other than 1 shows the server's message and keeps the screen
						// open, so the user can submit again.
						showToast(hasHeadResult.getMsg());
					}
				}
			}
		}

		@Override
		public HasHeadResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return app.getApi().addHonor(app.getCurrentUser().getU_id(),
					uploadImageUrl, title);
		}

	}

	@Override
	public void finish() {
		// Set before super.finish(), so any callback that runs afterwards sees the screen as
		// closed.
		isFinish = true;
		super.finish();
	}
}
