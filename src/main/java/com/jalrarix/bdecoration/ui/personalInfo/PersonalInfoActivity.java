/*
 * Shows the current user's profile, taken from the application object, and lets the user edit and
 * submit it. initData loads the user, adjusts labels for role 3 and the fee row for role "1",
 * fills the views, and then copies the user's style and space selections into the temp fields. The
 * top bar's right button moves the screen from read-only to edit state, which turns on the text
 * fields and the picker rows. Each picker row opens StyleGridActivity, and its result updates a
 * label, the temp copies and the UserEditor ids. Submitting copies the texts into the UserEditor,
 * fills in untouched selections from the temps, validates, and posts through PostUserInfoEditTask;
 * on success the task writes the values back into the user and returns to read-only state.
 */
package com.jalrarix.bdecoration.ui.personalInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.constants.App.UserInfoReqCode;
import com.jalrarix.bdecoration.model.BaseStyle;
import com.jalrarix.bdecoration.model.MultiStyle;
import com.jalrarix.bdecoration.model.User;
import com.jalrarix.bdecoration.model.UserEditor;
import com.jalrarix.bdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.bdecoration.ui.util.ToastUtils;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonalInfoActivity extends BaseCommonActivity implements
		OnClickListener {
	/**
	 * The three EditTexts in id_ets order: index 0 is the fee, 1 the introduction and 2 the
	 * experience. Other methods reach them only by these indexes.
	 */
	private EditText[] ets;
	private ImageView[] arrows;
	private View[] views;
	private TextView[] textViews;
	private TextView name_title, exp_title, personal_info_intro_title,
			person_info_title;
	private Topbar topbar;
	/**
	 * Arrows and layouts pair up by index: skilled style, other style, skilled space, other space.
	 * Arrows are shown and rows are clickable only in edit state.
	 */
	private final int[] id_arrows = { R.id.skilled_style_arrow,
			R.id.other_style_arrow, R.id.skilled_space_arrow,
			R.id.other_space_arrow };
	private final int[] id_ets = { R.id.fee_et, R.id.intro_et, R.id.exp_et, };
	/**
	 * Fills textViews by index: 0 name, 1 id, 2 location, 3 skilled style, 4 other styles, 5
	 * skilled space, 6 other spaces. canDo, noCanDo, loadUser and dealActivityResult address
	 * labels by these positions.
	 */
	private final int[] id_texts = { R.id.name_tv, R.id.id_tv,
			R.id.location_tv, R.id.skilled_style_tv, R.id.other_style_tv,
			R.id.skilled_space_title_tv, R.id.other_space_tv };
	private final int[] id_layouts = { R.id.skilled_style_layout,
			R.id.other_style_layout, R.id.skilled_space_layout,
			R.id.other_space_layout, };
	/**
	 * STATE_EDIT is the read-only state, where the right button offers to modify. STATE_SUBMIT
	 * means the fields are editable and the next tap submits.
	 */
	private final static int STATE_EDIT = 0;
	private final static int STATE_SUBMIT = 1;

	private DecorationApplication app;
	/**
	 * Collects what is sent on submit. Ids set here by picker results take precedence over the
	 * temp selections in pre4Submit.
	 */
	private UserEditor userEditor;
	private int editState = STATE_EDIT;
	/**
	 * Working copies of the user's selections. They are passed to the picker as the preselection,
	 * read by pre4Submit, and handed to the user object after a successful post.
	 */
	private BaseStyle tempSpace = new BaseStyle();
	private BaseStyle tempStyle = new BaseStyle();
	private List<BaseStyle> tempStyleList = new ArrayList<BaseStyle>();
	private List<BaseStyle> tempSpaceList = new ArrayList<BaseStyle>();

	private User user;

	/**
	 * Sent to the picker as "choice_mode". They are also reused as the mode argument of getSkill
	 * and getOthers, where 0 targets the style state and 1 the space state.
	 */
	private final static int MODE_SINGLE = 0;
	private final static int MODE_MULTI = 1;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView adds content, so
		// this order must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle("个人信息");
		topbar.setRightButton("修改");
		textViews = new TextView[id_texts.length];
		for (int i = 0; i < id_texts.length; i++) {
			textViews[i] = (TextView) findViewById(id_texts[i]);
		}
		views = new View[id_layouts.length];
		for (int i = 0; i < id_layouts.length; i++) {
			views[i] = findViewById(id_layouts[i]);
		}
		ets = new EditText[id_ets.length];
		for (int i = 0; i < ets.length; i++) {
			ets[i] = (EditText) findViewById(id_ets[i]);
			// Fields start non-focusable, so the form is read-only until canDo runs.
			ets[i].setFocusable(false);

		}
		arrows = new ImageView[id_arrows.length];
		for (int i = 0; i < id_arrows.length; i++) {
			arrows[i] = (ImageView) findViewById(id_arrows[i]);
			arrows[i].setVisibility(View.GONE);
		}
		name_title = (TextView) findViewById(R.id.name_title);
		exp_title = (TextView) findViewById(R.id.exp_title);
		personal_info_intro_title = (TextView) findViewById(R.id.personal_info_intro_title);
		person_info_title = (TextView) findViewById(R.id.person_info_title);
	}

	@Override
	protected void initData() {
		userEditor = new UserEditor();
		app = (DecorationApplication) mApplication;
		user = app.getCurrentUser();
		// initInfo parses the role with Integer.parseInt, so the role must be a numeric string.
		// prepareTemps runs after loadUser and only reads the user, so the order between them does
		// not affect the display.
		initInfo();
		initTopbar();
		judgeRole();
		loadUser();

		prepareTemps();

	}

	private void initInfo() {
		// Only role 3 gets company wording; any other role keeps the layout's personal labels.
		switch (Integer.parseInt(user.getU_role())) {
		case 3: {
			topbar.setTitle("公司信息");
			name_title.setText("公司名称:");
			exp_title.setText("行业经验:");
			personal_info_intro_title.setText("  公司简介");
			person_info_title.setText("  公司信息");
			break;
		}
		}
	}

	private void initTopbar() {
		topbar.setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap switches to edit mode; later taps ask for confirmation and submit.
				// editState stays STATE_SUBMIT until the task reports success, so a cancelled,
				// invalid or failed submit leaves the form editable.
				switch (editState) {
				case STATE_EDIT:
					topbar.setRightButton("提交");
					editState = STATE_SUBMIT;
					canDo();
					break;
				case STATE_SUBMIT:
					CustomDialogUtil.showCustomerDialog(
							PersonalInfoActivity.this, "确认", "确认提交吗", "确定",
							"取消", new ConfirmDialogListener() {
								@Override
								public void onPositive(DialogInterface dialog) {
									// The texts are copied before pre4Submit and checkEmpty run,
									// because checkEmpty tests the experience value.
									userEditor
											.setU_experience(ets[2].getText()
													.toString());
									userEditor.setU_charging_standard(ets[0]
											.getText().toString());
									userEditor.setU_introduce(ets[1].getText()
											.toString());
									pre4Submit();
									// On a validation failure, checkEmpty has already shown a
									// toast, and nothing is sent.
									if (checkEmpty())
										return;

									new PostUserInfoEditTask(
											PersonalInfoActivity.this,
											userEditor).execute();
								}

								@Override
								public void onNegative(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
					break;
				}
			}
		});
	}

	private void judgeRole() {
		// Compares the role as a string, so the fee row is visible only for exactly "1".
		if (TextUtils.equals(user.getU_role(), "1")) {
			findViewById(R.id.fee_layout_f).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.fee_layout_f).setVisibility(View.GONE);
		}

	}

	private void prepareTemps() {
		// Copies id and name into separate objects, so picker results change only the temps and
		// the user's own objects stay untouched until a successful post.
		if (user.getU_skilled_style() != null) {
			tempStyle.setId(user.getU_skilled_style().getId());
			tempStyle.setName(user.getU_skilled_style().getName());
		}

		if (user.getU_other_style() != null) {
			for (int i = 0; i < user.getU_other_style().size(); i++) {
				BaseStyle bs = new BaseStyle();
				bs.setId(user.getU_other_style().get(i).getId());
				bs.setName(user.getU_other_style().get(i).getName());
				tempStyleList.add(bs);
			}
		}

		if (user.getU_skilled_space() != null) {
			tempSpace.setId(user.getU_skilled_space().getId());
			tempSpace.setName(user.getU_skilled_space().getName());
		}

		if (user.getU_other_space() != null) {
			for (int i = 0; i < user.getU_other_space().size(); i++) {
				BaseStyle bs = new BaseStyle();
				bs.setId(user.getU_other_space().get(i).getId());
				bs.setName(user.getU_other_space().get(i).getName());
				tempSpaceList.add(bs);
			}
		}

	}

	/**
	 * Returns true at the first missing value after showing its toast. It checks, in order:
	 * experience, skilled style, other styles, skilled space and other spaces. Fee and
	 * introduction are not checked.
	 */
	private boolean checkEmpty() {
		if (TextUtils.isEmpty(userEditor.getU_experience())) {
			ActivityUtil.showToast(this, "请填写从业经验");
			return true;
		}

		if (TextUtils.isEmpty(userEditor.getU_skilled_style_id())) {
			ActivityUtil.showToast(this, "请选择擅长风格");
			return true;
		}

		if (TextUtils.isEmpty(userEditor.getU_other_style_ids())) {
			ActivityUtil.showToast(this, "请选择其他风格");
			return true;
		}

		if (TextUtils.isEmpty(userEditor.getU_skilled_space_id())) {
			ActivityUtil.showToast(this, "请选择擅长空间");
			return true;
		}

		if (TextUtils.isEmpty(userEditor.getU_other_space_ids())) {
			ActivityUtil.showToast(this, "请选择其他空间");
			return true;
		}

		return false;

	}

	/**
	 * Makes the three fields editable and lightens them, shows the arrows, and makes the four
	 * picker rows clickable through this activity's onClick. The experience field at index 2
	 * receives focus.
	 */
	private void canDo() {
		for (int i = 0; i < ets.length; i++) {
			ets[i].setFocusable(true);
			ets[i].setEnabled(true);
			ets[i].setFocusableInTouchMode(true);
			ets[i].setHintTextColor(getResources().getColor(
					R.color.light_grag));
			ets[i].setTextColor(getResources().getColor(R.color.light_grag));
			if (i == 2) {
				ets[i].requestFocus();
				ets[i].requestFocusFromTouch();
			}
		}

		for (int i = 0; i < arrows.length; i++) {
			arrows[i].setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < views.length; i++) {
			views[i].setOnClickListener(this);
		}
		textViews[3].setTextColor(getResources().getColor(R.color.light_grag));
		textViews[4].setTextColor(getResources().getColor(R.color.light_grag));
		textViews[5].setTextColor(getResources().getColor(R.color.light_grag));
		textViews[6].setTextColor(getResources().getColor(R.color.light_grag));

	}

	/**
	 * Returns the form to read-only look. It clears focusability, hides the arrows and removes the
	 * row listeners, so the pickers can no longer be opened.
	 */
	private void noCanDo() {
		for (int i = 0; i < ets.length; i++) {
			ets[i].setFocusable(false);
			ets[i].setHintTextColor(getResources().getColor(
					R.color.radiobutton_text_color));
			ets[i].setTextColor(getResources().getColor(
					R.color.radiobutton_text_color));
		}
		for (int i = 0; i < arrows.length; i++) {
			arrows[i].setVisibility(View.GONE);
		}
		for (int i = 0; i < views.length; i++) {
			views[i].setOnClickListener(null);
		}
		textViews[3].setTextColor(getResources().getColor(
				R.color.radiobutton_text_color));
		textViews[4].setTextColor(getResources().getColor(
				R.color.radiobutton_text_color));
		textViews[5].setTextColor(getResources().getColor(
				R.color.radiobutton_text_color));
		textViews[6].setTextColor(getResources().getColor(
				R.color.radiobutton_text_color));
	}

	/**
	 * Fills labels and fields only for values that are present. Each list label prefixes every
	 * name with a space, so names A and B display as " A B". The location is shown as "province
	 * city" only when both parts are non-null.
	 */
	private void loadUser() {
		if (user != null) {
			if (user.getU_other_style() != null
					&& user.getU_other_style().size() > 0) {
				StringBuffer other_style = new StringBuffer();
				for (int i = 0; i < user.getU_other_style().size(); i++) {
					other_style.append(" "
							+ user.getU_other_style().get(i).getName());
				}

				textViews[4].setText(other_style);
			}

			if (user.getU_other_space() != null
					&& user.getU_other_space().size() > 0) {
				StringBuffer other_space = new StringBuffer();
				for (int i = 0; i < user.getU_other_space().size(); i++) {
					other_space.append(" "
							+ user.getU_other_space().get(i).getName());
				}
				textViews[6].setText(other_space);
			}

			textViews[0].setText(user.getU_name());
			textViews[1].setText(user.getU_id());
			if (user.getU_province() != null && user.getU_city() != null) {
				textViews[2].setText(new StringBuilder(user.getU_province())
						.append("  ").append(user.getU_city()));
			}
			if (user.getU_skilled_style() != null)
				textViews[3].setText((user.getU_skilled_style().getName()));

			if (user.getU_skilled_space() != null)
				textViews[5].setText((user.getU_skilled_space().getName()));

			if (user.getU_experience() != null)
				ets[2].setText(user.getU_experience());
			if (user.getU_charging_standard() != null)
				ets[0].setText(user.getU_charging_standard());
			if (user.getU_introduce() != null)
				ets[1].setText(user.getU_introduce());

		}

	}

	@Override
	public void onClick(View v) {
		// Every row sends its reqCode, choice mode, title and current temp selection. All rows use
		// the same request code 0x100, so dealActivityResult tells the answers apart by resultCode
		// instead.
		Intent intent = new Intent(this, StyleGridActivity.class);
		switch (v.getId()) {
		case R.id.skilled_style_layout:
			intent.putExtra("reqCode", UserInfoReqCode.REQ_SKILLED_STYLE);
			intent.putExtra("choice_mode", MODE_SINGLE);
			intent.putExtra("user_style_title", "擅长风格");
			intent.putExtra("temp_style", tempStyle);
			break;
		case R.id.other_style_layout:
			intent.putExtra("reqCode", UserInfoReqCode.REQ_OTHER_STYLE);
			intent.putExtra("choice_mode", MODE_MULTI);
			intent.putExtra("user_style_title", "其他风格");
			intent.putExtra("temp_style_list", (Serializable) tempStyleList);
			break;
		case R.id.skilled_space_layout:
			intent.putExtra("reqCode", UserInfoReqCode.REQ_SKILLED_SPACE);
			intent.putExtra("choice_mode", MODE_SINGLE);
			intent.putExtra("user_style_title", "擅长空间");
			intent.putExtra("temp_space", tempSpace);
			break;
		case R.id.other_space_layout:
			intent.putExtra("reqCode", UserInfoReqCode.REQ_OTHER_SPACE);
			intent.putExtra("choice_mode", MODE_MULTI);
			intent.putExtra("user_style_title", "其他空间");
			intent.putExtra("temp_space_list", (Serializable) tempSpaceList);
			break;
		}
		startActivityForResult(intent, 0x100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent, such as when the picker closes without setting a result, leaves labels
		// and state unchanged.
		if (data != null) {
			dealActivityResult(resultCode, data);
		}
	}

	@SuppressWarnings("unchecked")
	void dealActivityResult(int resultCode, Intent data) {
		// The picker returns its selection under "edit_result". It is expected to echo the reqCode
		// it received as the resultCode.
		ArrayList<MultiStyle> multiStyles = (ArrayList<MultiStyle>) data
				.getSerializableExtra("edit_result");
		switch (resultCode) {
		// In getSkill and getOthers, mode 0 updates the style state and mode 1 the space state. So
		// the style cases pass MODE_SINGLE and the space cases pass MODE_MULTI, whatever the
		// choice mode was.
		case UserInfoReqCode.REQ_SKILLED_STYLE:
			textViews[3].setText(getSkill(multiStyles, MODE_SINGLE));
			break;
		case UserInfoReqCode.REQ_OTHER_STYLE:
			textViews[4].setText(getOthers(multiStyles, MODE_SINGLE));
			break;
		case UserInfoReqCode.REQ_SKILLED_SPACE:
			textViews[5].setText(getSkill(multiStyles, MODE_MULTI));
			break;
		case UserInfoReqCode.REQ_OTHER_SPACE:
			textViews[6].setText(getOthers(multiStyles, MODE_MULTI));
			break;
		}
	}

	// Falls back to the current selections for anything not changed in this edit
	private void pre4Submit() {
		// Skilled ids are filled only when the temp still has an id. The other-ids strings are
		// always filled when empty, and become "" for an empty temp list, which checkEmpty then
		// rejects.
		if (TextUtils.isEmpty(userEditor.getU_skilled_space_id())
				&& !TextUtils.isEmpty(tempSpace.getId())) {
			userEditor.setU_skilled_space_id(tempSpace.getId());
		}

		if (TextUtils.isEmpty(userEditor.getU_skilled_style_id())
				&& !TextUtils.isEmpty(tempStyle.getId()))

			userEditor.setU_skilled_style_id(tempStyle.getId());

		if (TextUtils.isEmpty(userEditor.getU_other_space_ids())) {
			userEditor.setU_other_space_ids(getIDString(tempSpaceList));
		}
		if (TextUtils.isEmpty(userEditor.getU_other_style_ids())) {
			userEditor.setU_other_style_ids(getIDString(tempStyleList));
		}
	}

	/**
	 * Takes only the first entry of the result, updates the matching temp and editor id, and
	 * returns the label text.
	 */
	private String getSkill(List<MultiStyle> mss, int mode) {
		String s = null;
		switch (mode) {
		case 0:
			if (mss != null && mss.size() > 0) {
				tempStyle.setId(mss.get(0).getId());
				tempStyle.setName(mss.get(0).getName());
				userEditor.setU_skilled_style_id(mss.get(0).getId());
				s = tempStyle.getName();
			} else {
				// The id is set to "" rather than left as it was, and the temp copy loses its id, so
				// pre4Submit does not restore it and checkEmpty catches a cleared selection. The label
				// goes back to the prompt text.
				userEditor.setU_skilled_style_id("");
				tempStyle.setId(null);
				s = "请选择";
			}
			break;
		case 1: {
			if (mss != null && mss.size() > 0) {
				tempSpace.setId(mss.get(0).getId());
				tempSpace.setName(mss.get(0).getName());
				userEditor.setU_skilled_space_id(mss.get(0).getId());
				s = tempSpace.getName();
			} else {
				userEditor.setU_skilled_space_id("");
				tempSpace.setId(null);
				s = "请选择";
			}
			break;
		}
		}
		return s;
	}

	/**
	 * Replaces the matching temp list, joins ids with commas and names with trailing spaces. For
	 * example, ids 3 and 7 with names A and B give "3,7" and "A B ". An empty or null result
	 * stores "" and returns a prompt.
	 */
	private String getOthers(List<MultiStyle> mss, int mode) {
		String s = null;
		StringBuffer ids = new StringBuffer();
		StringBuffer names = new StringBuffer();
		switch (mode) {
		case 0:
			// Clearing first keeps the temp list equal to the latest picker result, even when that
			// result is empty.
			tempStyleList.clear();
			if (mss != null && mss.size() > 0) {
				for (int i = 0; i < mss.size(); i++) {
					BaseStyle bs = new BaseStyle();
					bs.setId(mss.get(i).getId());
					bs.setName(mss.get(i).getName());
					tempStyleList.add(bs);
					if (i != mss.size() - 1) {
						ids.append(mss.get(i).getId() + ",");
					} else {
						ids.append(mss.get(i).getId());
					}
					names.append(mss.get(i).getName() + " ");
				}
				userEditor.setU_other_style_ids(ids.toString());
				s = names.toString();
			} else {
				userEditor.setU_other_style_ids("");
				s = "请选择其他风格";
			}
			break;
		case 1: {
			tempSpaceList.clear();
			if (mss != null && mss.size() > 0) {
				for (int i = 0; i < mss.size(); i++) {
					BaseStyle bs = new BaseStyle();
					bs.setId(mss.get(i).getId());
					bs.setName(mss.get(i).getName());
					tempSpaceList.add(bs);

					if (i != mss.size() - 1) {
						ids.append(mss.get(i).getId() + ",");
					} else {
						ids.append(mss.get(i).getId());
					}
					names.append(mss.get(i).getName() + " ");
				}
				userEditor.setU_other_space_ids(ids.toString());
				s = names.toString();
			} else {
				userEditor.setU_other_space_ids("");
				s = "请选择其他空间";
			}
			break;
		}
		}
		return s;
	}

	/**
	 * Joins ids with commas and no trailing separator; for example, ids "2" and "5" give "2,5". A
	 * null or empty list gives "".
	 */
	private String getIDString(List<BaseStyle> list) {
		StringBuffer ids = new StringBuffer();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i != list.size() - 1) {
					ids.append(list.get(i).getId() + ",");
				} else {
					ids.append(list.get(i).getId());
				}
			}
			return ids.toString();
		} else {
			return "";
		}

	}

	@Override
	public void onBackPressed() {
		// In read-only state back leaves normally; while editing, it asks before finishing without
		// saving.
		if (editState == STATE_EDIT)
			super.onBackPressed();
		else {
			CustomDialogUtil.showCustomerDialog(this, "确认",
					"当前资料正在编辑中,确认要不保存就离开吗?", "确定", "取消",
					new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							dialog.dismiss();
							finish();
						}

						@Override
						public void onNegative(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
		}
	}

	/**
	 * An inner class, so it can read the EditTexts, app, user and temps of the activity. It keeps
	 * the values it sent so that a successful result can write those same values into the user.
	 */
	class PostUserInfoEditTask extends CommonAsyncTask<CommonResultInfo> {
		private UserEditor userEditor;
		private String u_experience;
		private String u_charging_standard;
		private String u_skilled_style_id;
		private String u_other_style_ids;
		private String u_skilled_space_id;
		private String u_other_space_ids;
		private String u_introduce;

		public PostUserInfoEditTask(Context context, UserEditor userEditor) {
			super(context);
			this.userEditor = userEditor;
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Ids come from the editor after pre4Submit. The texts are read again from the fields
			// when the task runs, not taken from the editor's copies.
			u_other_space_ids = userEditor.getU_other_space_ids();
			u_skilled_space_id = userEditor.getU_skilled_space_id();
			u_other_style_ids = userEditor.getU_other_style_ids();
			u_skilled_style_id = userEditor.getU_skilled_style_id();
			u_experience = ets[2].getText().toString();
			u_introduce = ets[1].getText().toString();
			u_charging_standard = ets[0].getText().toString();

			return app.getApi().postUserInfo(u_experience,
					u_charging_standard, u_skilled_style_id,
					u_other_style_ids, u_skilled_space_id, u_other_space_ids,
					u_introduce);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			// A result of 1 means success; any other value shows a failure toast and keeps edit
			// state, so the user can retry.
			if (result.getResult() == 1) {
				topbar.setRightButton("修改");
				editState = STATE_EDIT;
				user.setU_charging_standard(u_charging_standard);
				user.setU_experience(u_experience);
				// The user takes the temp objects themselves, not copies of them.
				user.setU_other_space(tempSpaceList);
				user.setU_other_style(tempStyleList);
				user.setU_skilled_style(tempStyle);
				user.setU_skilled_space(tempSpace);
				user.setU_introduce(u_introduce);
				// user keeps these objects; the next edit works on fresh copies of them.
				tempStyle = new BaseStyle();
				tempSpace = new BaseStyle();
				tempStyleList = new ArrayList<BaseStyle>();
				tempSpaceList = new ArrayList<BaseStyle>();
				prepareTemps();
				noCanDo();
				ToastUtils.shortToast(context, "修改成功");
				// Stores the updated user back in the application object.
				app.setUser(user);
			} else {
				ToastUtils.shortToast(context, "修改失败");
			}

		}

	}
}
