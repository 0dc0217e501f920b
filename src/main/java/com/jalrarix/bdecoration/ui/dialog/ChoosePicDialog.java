/*
 * Bottom-aligned dialog for choosing a picture source, with album, camera and cancel buttons.
 * show() opens it only when external storage is mounted. Each click dismisses it first, then calls
 * the optional ChoosePicListener, and for album or camera also starts that action on the context
 * when it is a BaseEditPictureActivity. Only the one-argument constructor stores the context, so
 * with the three-argument one only the listener runs.
 */
package com.jalrarix.bdecoration.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.picture.BaseEditPictureActivity;
import com.jalrarix.bdecoration.ui.util.BackgroundSelectorUtil;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.FileUtil;

public class ChoosePicDialog extends AlertDialog implements View.OnClickListener {
	private Button btn_album;
	private Button btn_take_pic;
	private Button btn_cancel;
	private ChoosePicListener choosePicListener;
	/**
	 * Zero means the album starts without a size; any other value is passed to startAlbum(int).
	 */
	private int pictureSize;

	private Context context;

	public ChoosePicDialog(Context context) {
		super(context, R.style.choose_picture);
		this.context = context;
	}

	public ChoosePicDialog(Context context, int theme,
			ChoosePicListener choosePicListener) {
		super(context, theme);
		this.choosePicListener = choosePicListener;
	}

	public void setChoosePicListener(ChoosePicListener choosePicListener) {
		this.choosePicListener = choosePicListener;
	}

	public ChoosePicListener getChoosePicListener() {
		return choosePicListener;
	}

	public void setPictureSize(int pictureSize) {
		this.pictureSize = pictureSize;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_pic);
		btn_album = (Button) findViewById(R.id.btn_album);
		btn_take_pic = (Button) findViewById(R.id.btn_take_pic);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_album.setBackgroundDrawable(BackgroundSelectorUtil
				.getPressedSelector(getContext(),
						R.drawable.choose_pic_button_select,
						R.drawable.choose_pic_button_normal));
		btn_take_pic.setBackgroundDrawable(BackgroundSelectorUtil
				.getPressedSelector(getContext(),
						R.drawable.choose_pic_button_select,
						R.drawable.choose_pic_button_normal));
		// Touches outside and the default back handling don't close it; onKeyDown handles back
		// itself.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		btn_album.setOnClickListener(this);
		btn_take_pic.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// A transparent window background, so only the layout's own drawables show.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void show() {
		// Without mounted storage the dialog never appears and only a toast is shown; no listener
		// method is called.
		if (FileUtil.isSDCARDMounted()) {
			// Gravity is set before super.show() so the window opens at the bottom.
			getWindow().setGravity(Gravity.BOTTOM);
			super.show();

		} else {
			// 无法访问sdcard的提示
			ActivityUtil.showToast(getContext(),R.string.no_sd_info);
		}
	}

	@Override
	public void onClick(View v) {
		// Dismisses before dispatching, so the listener and any started activity run with the
		// dialog already closing.
		dismiss();
		if (v == btn_cancel) {
			if (choosePicListener != null) {
				choosePicListener.cancelClickListener();
			}
		} else if (v == btn_album) {
			if (choosePicListener != null) {
				choosePicListener.albumClickListener();
			}
			if (context instanceof BaseEditPictureActivity) {
				if (pictureSize == 0) {
					((BaseEditPictureActivity) context).startAlbum();
				} else {
					((BaseEditPictureActivity) context).startAlbum(pictureSize);

				}

			}
		} else if (v == btn_take_pic) {
			if (choosePicListener != null) {
				choosePicListener.takePicClickListener();
			}
			if (context instanceof BaseEditPictureActivity) {
				((BaseEditPictureActivity) context).startTakePicture();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// Back dismisses without calling cancelClickListener, unlike the cancel button.
		case KeyEvent.KEYCODE_BACK:
			dismiss();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Each callback runs after dismiss; for album and camera it runs before the activity action
	 * starts.
	 */
	public interface ChoosePicListener {

		public void cancelClickListener();

		public void albumClickListener();

		public void takePicClickListener();

	}

}
