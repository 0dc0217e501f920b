/*
 * Shows the signed-in user's avatar, name and phone, and links to the password, personal info,
 * honor and follower screens. It also lets the user replace the avatar through a fixed chain. A
 * chosen picture goes to the system crop action, and the 230x230 crop comes back in
 * onActivityResult. The crop is saved as a PNG under the app's external folder and uploaded with
 * postDecorationImg, and PostUserAvatarTask sends the returned path. When the server accepts it,
 * the current user's avatar is rewritten and stored again through setUser. isUploading is set when
 * the upload starts and blocks the back button until the upload fails or the avatar post reports
 * back.
 */
package com.jalrarix.bdecoration.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.api.HttpApi;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.DecorationImage;
import com.jalrarix.bdecoration.ui.dialog.ChoosePicDialog;
import com.jalrarix.bdecoration.ui.personalInfo.PersonalInfoActivity;
import com.jalrarix.bdecoration.ui.picture.AlbumInitHelper;
import com.jalrarix.bdecoration.ui.picture.BaseEditPictureActivity;
import com.jalrarix.bdecoration.ui.picture.ImageItem;
import com.jalrarix.bdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.bdecoration.ui.util.ToastUtils;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.CommonAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseEditPictureActivity implements
		View.OnClickListener {
	private DecorationApplication app;
	private Topbar topbar;
	private RelativeLayout rl_modify_possword;
	private RelativeLayout rl_user_info;
	private RelativeLayout rl_user_honor;
	private RelativeLayout rl_focus_me;
	private ImageView img_avatar;
	private TextView user_info_title;
	private TextView user_honor_title;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request code that marks crop results in onActivityResult.
	 */
	private static final int PHOTORESOULT = 299;
	Bitmap photo;
	File picture;
	/**
	 * Built once per instance from the current time, so every avatar change made in the same
	 * screen writes to the same file.
	 */
	public String tempFileName = System.currentTimeMillis() + ".png";
	private String imagePath;
	private String u_avatar;
	/**
	 * Image host from getImg_ip; the success handler joins it with the uploaded path to form the
	 * avatar address shown and stored.
	 */
	private String u_avater_header;
	/**
	 * True from the start of an upload until it fails or PostUserAvatarTask reports; onBackPressed
	 * ignores back while it is true.
	 */
	private boolean isUploading;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// Folder for the cropped avatar file, created here if it is missing so that saveMyBitmap
		// can write into it.
		imagePath = Environment.getExternalStorageDirectory() + File.separator
				+ "cdecoration" + File.separator;

		File dir = new File(imagePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		setContentView(R.layout.user_info_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle("个人资料");
		rl_modify_possword = (RelativeLayout) findViewById(R.id.modify_password);
		rl_modify_possword.setOnClickListener(this);
		rl_user_info = (RelativeLayout) findViewById(R.id.user_info);
		rl_user_info.setOnClickListener(this);
		rl_user_honor = (RelativeLayout) findViewById(R.id.user_honor);
		rl_user_honor.setOnClickListener(this);
		rl_focus_me = (RelativeLayout) findViewById(R.id.focus_me);
		rl_focus_me.setOnClickListener(this);

		View user_avatar = findViewById(R.id.user_avatar_container);
		user_avatar.setOnClickListener(this);

		user_info_title = (TextView) findViewById(R.id.user_info_title);
		user_honor_title = (TextView) findViewById(R.id.user_honor_title);
	}

	@Override
	protected void initData() {
		isUploading = false;
		app = (DecorationApplication) mApplication;
		// The avatar view is looked up here, not in initView; it must exist before the avatar is
		// loaded below and before PostUserAvatarTask updates it.
		img_avatar = (ImageView) findViewById(R.id.user_avatar);
		// Only the avatar is guarded. The name, phone and role lines below expect getCurrentUser() to
		// be non-null.
		if (app.getCurrentUser() != null && app.getCurrentUser().getU_avatar() != null)
			ImageLoaderUtil.getInstance().displayImage(
					app.getCurrentUser().getU_avatar(), img_avatar);
		((TextView) findViewById(R.id.user_name)).setText(app.getCurrentUser()
				.getU_name());
		((TextView) findViewById(R.id.user_phone_num)).setText(app.getCurrentUser()
				.getU_phone());
		// u_role must parse as an integer, or parseInt throws NumberFormatException. Role 3
		// relabels the screen with company titles; every other role keeps the personal ones.
		switch (Integer.parseInt(app.getCurrentUser().getU_role())) {
		case 3:
			topbar.setTitle("公司资料");
			user_info_title.setText("公司信息");
			user_honor_title.setText("公司荣誉");
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_avatar_container:
			AlbumInitHelper.init();
			ChoosePicDialog dialog = new ChoosePicDialog(UserInfoActivity.this);
			dialog.setPictureSize(1);
			dialog.show();
			break;
		case R.id.modify_password:
			intent.setClass(UserInfoActivity.this, ModifyPassActivity.class);
			startActivity(intent);
			break;
		case R.id.user_info:
			intent.setClass(UserInfoActivity.this, PersonalInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.user_honor:
			intent.setClass(UserInfoActivity.this, UserHonorActivity.class);
			startActivity(intent);
			break;
		case R.id.focus_me:
			intent.setClass(UserInfoActivity.this, AttentionMeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void afterTakePicture(ImageItem imageItem) {
		// Both picture sources lead to cropping first; nothing is uploaded until the crop result
		// comes back.
		startPhotoZoom(Uri.fromFile(new File(imageItem.getImagePath())));

	}

	@Override
	protected void afterGetPicture(List<ImageItem> imageInfo) {
		startPhotoZoom(Uri.fromFile(new File(imageInfo.get(0).getImagePath())));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results reach the crop handling and the base class; cancelled results
		// stop here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTORESOULT: // 处理裁剪结果
				Bundle extras = data.getExtras();
				if (extras != null) {
					photo = extras.getParcelable("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					// Written to disk because postDecorationImg takes ImageItems that carry a file
					// path, not bitmaps.
					saveMyBitmap(imagePath + tempFileName, photo);

					 ImageItem imageInfo = new ImageItem();
					 imageInfo.setImagePath(imagePath + tempFileName);
					 List<ImageItem> infos = new ArrayList<ImageItem>();
					 infos.add(imageInfo);
					 upLoadAvatar(infos);

				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 230);
		intent.putExtra("outputY", 230);
		// With return-data set, the crop activity puts the cropped bitmap in the result Intent,
		// which onActivityResult reads from the "data" extra.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	public void saveMyBitmap(String path, Bitmap photo) {
		File file;
		try {
			file = new File(path);
			// createNewFile leaves an existing file in place; the stream opened next then
			// overwrites its content.
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect on the written file.
			photo.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			// Write errors are only logged; onActivityResult still goes on to call upLoadAvatar
			// with this path.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 自动保存用户信息
		outState.putSerializable("user", app.getCurrentUser());
		Log.i("CC", "onSaveInstanceState:");
		super.onSaveInstanceState(outState);
	}

	class PostUserAvatarTask extends CommonAsyncTask<CommonResultInfo> {
		private String u_avatar;

		public PostUserAvatarTask(String u_avatar) {
			super(thisInstance);
			this.u_avatar = u_avatar;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo info) {
			// Every branch clears isUploading, so back works again whether the server accepted the
			// avatar or not.
			if (info != null) {
				if (info.getResult() == 1) {
					ToastUtils.shortToast(thisInstance, "头像上传成功");
					// Stores the full address, host plus path, on the current user and passes that
					// user back to setUser.
					app.getCurrentUser().setU_avatar(
							u_avater_header + u_avatar);
					app.setUser(app.getCurrentUser());
					ImageLoaderUtil.getInstance().displayImage(
							(u_avater_header + u_avatar),
							img_avatar);
					isUploading = false;
				} else {
					isUploading = false;
				}
			} else {
				isUploading = false;
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return app.getApi().postUserAvatar(u_avatar);
		}
	}

	@Override
	public void onBackPressed() {
		// While an upload is running, back presses are swallowed.
		if (!isUploading) {
			super.onBackPressed();
		}
	}

	void upLoadAvatar(List<ImageItem> imgs) {
		isUploading = true;
		app.getApi().postDecorationImg(imgs, new HttpApi.ImgCallback() {
			
			@Override
			public void result(ArrayList<DecorationImage> imgList) {
				// Example: if getImg_ip returns H and getImg_s returns P, the server is sent P,
				// while the screen later shows and stores H + P.
				u_avater_header = imgList.get(0).getImg_ip();
				u_avatar = imgList.get(0).getImg_s();
				new PostUserAvatarTask(u_avatar).execute();
			}
			
			@Override
			public void badResult() {
				// A failed upload only re-enables back; the avatar on screen and on the user stays
				// unchanged.
				isUploading = false;
			}
		}, this, false, 0);
	}
}
