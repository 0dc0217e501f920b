/*
 * Shows a grid of styles or spaces fetched from the server, lets the user pick one or several, and
 * hands the picks back to the calling screen. initData reads the request code and choice mode and
 * loads the preselection from the intent through getCheckedItem. It then starts GetStyleLstTask,
 * whose result reaches dealStyleResult, which fills the adapter and seeds mList. Clicks go through
 * onItemClick to toggle or toggleMulti, which repaint the cell, set the adapter's checked flags by
 * id and add or remove the item in mList. The top bar's right button calls submit, which returns
 * mList.
 */
package com.jalrarix.bdecoration.ui.personalInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.constants.App.UserInfoReqCode;
import com.jalrarix.bdecoration.interfaces.DealResultListener;
import com.jalrarix.bdecoration.model.BaseStyle;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.model.MultiStyle;
import com.jalrarix.bdecoration.model.UserEditorInfo;
import com.jalrarix.bdecoration.task.HasHeadAsyncTask;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.ActivityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks one or several styles or spaces from a grid and returns them to the caller as
 * "edit_result". The result code equals the incoming reqCode, one of the UserInfoReqCode
 * style and space codes.
 */
public class StyleGridActivity extends BaseCommonActivity implements View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {
	private Topbar topbar;
	private GridView mGridView;
	private MultiChoiceGridAdapter mAdapter;
	private TextView mTextView;
	/**
	 * Reference to the item being toggled in onItemClick; initData starts it as an empty
	 * MultiStyle.
	 */
	private MultiStyle item;
	/**
	 * Single preselection built by BMConverter; dealStyleResult compares only its id.
	 */
	private MultiStyle checkedItem;
	private String title;
	private BaseStyle temp;
	private int choice_mode;
	private List<BaseStyle> tempList;
	/**
	 * List form of the preselection, read only by the 其他风格 and 其他空间 branches of dealStyleResult.
	 */
	private List<MultiStyle> checkedList;
	private int reqCode;
	/**
	 * Current selection in click order and the payload of submit. It is created once and never
	 * reassigned, so its null checks always pass, and the Serializable cast in submit holds
	 * because it is an ArrayList.
	 */
	private List<MultiStyle> mList = new ArrayList<MultiStyle>();
	private static final int MODE_SINGLE = 0;
	private static final int MODE_MULTI = 1;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.style_grid_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.style_gridtopbar);
		mGridView = (GridView) findViewById(R.id.style_grid);
		// A transparent selector keeps the grid's own press highlight from covering the selected
		// and unselected backgrounds that toggle paints.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// dealStyleResult matches substrings of this title to choose between style and space data
		// and to choose which preselection it uses.
		title = getIntent().getExtras().getString("user_style_title");
		topbar.setTitle(title);
		topbar.setRightButton("完成");
	}

	@Override
	protected void initData() {
		item = new MultiStyle();
		reqCode = getIntent().getIntExtra("reqCode", 0);
		choice_mode = getIntent().getIntExtra("choice_mode", MODE_SINGLE);
		mAdapter = new MultiChoiceGridAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		topbar.setRightListener(this);
		// Runs before the task starts, so checkedItem or checkedList is ready when dealStyleResult
		// compares ids.
		getCheckedItem();
		new GetStyleLstTask(this).execute();
	}

	/**
	 * REQ_SKILLED_STYLE and REQ_SKILLED_SPACE preselect a single style or space; REQ_OTHER_STYLE and
	 * REQ_OTHER_SPACE preselect a list.
	 * Entries with a null id are skipped because dealStyleResult calls getId().equals on them.
	 */
	void getCheckedItem() {
		switch (reqCode) {
		case UserInfoReqCode.REQ_SKILLED_STYLE:
			temp = (BaseStyle) getIntent().getSerializableExtra("temp_style");
			if (temp != null && temp.getId() != null) {
				checkedItem = BMConverter(temp);
			}
			break;
		case UserInfoReqCode.REQ_OTHER_STYLE:
			tempList = (ArrayList<BaseStyle>) getIntent().getSerializableExtra(
					"temp_style_list");
			if (tempList != null && tempList.size() > 0) {
				checkedList = BMListConverter(tempList);
			}
			break;
		case UserInfoReqCode.REQ_SKILLED_SPACE:
			temp = (BaseStyle) getIntent().getSerializableExtra("temp_space");
			if (temp != null && temp.getId() != null) {
				checkedItem = BMConverter(temp);
			}
			break;
		case UserInfoReqCode.REQ_OTHER_SPACE:
			tempList = (ArrayList<BaseStyle>) getIntent().getSerializableExtra(
					"temp_space_list");
			if (tempList != null && tempList.size() > 0) {
				checkedList = BMListConverter(tempList);
			}
			break;
		}
	}

	/**
	 * Copies each id and name into a new MultiStyle marked checked. The copies only supply ids for
	 * matching in dealStyleResult and never reach the adapter. An empty input gives an empty list.
	 */
	public List<MultiStyle> BMListConverter(List<BaseStyle> tempList) {
		List<MultiStyle> list = new ArrayList<MultiStyle>();
		for (int i = 0; i < tempList.size(); i++) {
			MultiStyle item = new MultiStyle();
			item.setId(tempList.get(i).getId());
			item.setName(tempList.get(i).getName());
			item.setChecked(true);
			list.add(item);
		}
		return list;
	}

	/**
	 * Single-item form of BMListConverter, with the same copy of id and name.
	 */
	public MultiStyle BMConverter(BaseStyle temp) {
		MultiStyle item = new MultiStyle();
		item.setId(temp.getId());
		item.setName(temp.getName());
		item.setChecked(true);
		return item;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Neither case has a default, so a choice_mode other than MODE_SINGLE or MODE_MULTI makes
		// clicks do nothing.
		switch (choice_mode) {
		case MODE_SINGLE:
			// Single mode first undoes the current choice, mList.get(0), which is checked and so
			// takes the uncheck branch of toggle, and then toggles the clicked cell. If the
			// clicked cell holds that same object, the first call clears it and the second sets it
			// again, so tapping the chosen cell keeps it chosen.
			if (mList != null && mList.size() > 0) {
				item = mList.get(0);
				toggle(view, item);
			}
			item = mAdapter.getItem(position);
			toggle(view, item);
			break;
		case MODE_MULTI:
			item = mAdapter.getItem(position);
			toggleMulti(view, item);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		submit();
	}

	/**
	 * An empty selection shows a toast and keeps the screen open. With a reqCode outside those four
	 * codes, no result is set before finishing.
	 */
	private void submit() {
		if (mList != null && mList.size() != 0) {
			// The class set on this Intent does not affect delivery, since setResult returns the
			// intent to whichever screen started this one.
			Intent intent = new Intent(this, PersonalInfoActivity.class);
			intent.putExtra("edit_result", (Serializable) mList);
			switch (reqCode) {
			case UserInfoReqCode.REQ_SKILLED_STYLE:
				setResult(UserInfoReqCode.REQ_SKILLED_STYLE, intent);
				break;
			case UserInfoReqCode.REQ_OTHER_STYLE:
				setResult(UserInfoReqCode.REQ_OTHER_STYLE, intent);
				break;
			case UserInfoReqCode.REQ_SKILLED_SPACE:
				setResult(UserInfoReqCode.REQ_SKILLED_SPACE, intent);
				break;
			case UserInfoReqCode.REQ_OTHER_SPACE:
				setResult(UserInfoReqCode.REQ_OTHER_SPACE, intent);
				break;
			}

			finish();
		} else {
			ActivityUtil.showToast(StyleGridActivity.this, "请选择至少一项");
		}
	}

	// 擅长风格编辑， 在适配器获取风格的view
	void toggle(View view, MultiStyle item) {
		// mTextView keeps the view of the last selected item so the next single-choice click can
		// repaint it. The tag lookup runs only when that view is not yet known, for a preselection
		// from the intent. A preselected item scrolled out of view has no grid child; the adapter
		// repaints it when it is shown.
		if (mTextView == null) {
			mTextView = (TextView) mGridView.findViewWithTag(item.getId());
		}
		if (item.isChecked()) {
			if (mTextView != null) {
				mTextView.setBackgroundResource(R.drawable.space_style_unselected);
				mTextView.setTextColor(this.getResources().getColor(
						R.color.item_green));
			}
			// updateAdapter matches rows by id, so the adapter's row changes even when it is a
			// different object with the same id.
			item.setChecked(false);
			updateAdapter(item, false);
			mList.remove(item);
		} else {
			mTextView = (TextView) view.findViewById(R.id.house_tv);
			mTextView.setBackgroundResource(R.drawable.space_style_selected);
			mTextView
					.setTextColor(this.getResources().getColor(R.color.white));
			item.setChecked(true);
			updateAdapter(item, true);
			mList.add(item);
		}
	}

	// 擅长风格编辑， 在适配器获取风格的view
	void toggleMulti(View view, MultiStyle item) {
		// Multi mode repaints only the clicked cell, so it needs no remembered view.
		TextView tv = (TextView) view.findViewById(R.id.house_tv);
		if (item.isChecked()) {
			tv.setBackgroundResource(R.drawable.space_style_unselected);
			tv.setTextColor(this.getResources().getColor(R.color.item_green));
			item.setChecked(false);
			updateAdapter(item, false);
			mList.remove(item);
		} else {
			tv.setBackgroundResource(R.drawable.space_style_selected);
			tv.setTextColor(this.getResources().getColor(R.color.white));
			item.setChecked(true);
			updateAdapter(item, true);
			mList.add(item);
		}
	}

	/**
	 * Sets checked on every adapter row whose id equals the item's id and then refreshes the grid.
	 * The item's id must not be null, because equals is called on it.
	 */
	private void updateAdapter(MultiStyle item, boolean checked) {
		for (int i = 0; i < mAdapter.getList().size(); i++) {
			if (item.getId().equals(mAdapter.getList().get(i).getId())) {
				mAdapter.getList().get(i).setChecked(checked);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public void dealStyleResult(UserEditorInfo bean) {
		if (bean != null) {
			mAdapter.clear();
			// The branch follows the title text, not reqCode. The two 擅长 branches read checkedItem
			// and the two 其他 branches read checkedList, so a preselection shows only when the
			// title and reqCode agree. If no substring matches, the adapter stays cleared.
			if (title.contains("擅长风格")) {
				List<MultiStyle> list = bean.getStyle();
				if (checkedItem != null) {
					for (int i = 0; i < list.size(); i++) {
						if (checkedItem.getId().equals(list.get(i).getId())) {
							list.get(i).setChecked(true);
							mList.add(list.get(i));
						}
					}
				}
				mAdapter.addAll(list);
			} else if (title.contains("擅长空间")) {
				List<MultiStyle> list = bean.getSpace();
				if (checkedItem != null) {
					for (int i = 0; i < list.size(); i++) {
						if (checkedItem.getId().equals(list.get(i).getId())) {
							list.get(i).setChecked(true);
							mList.add(list.get(i));
						}
					}
				}
				mAdapter.addAll(list);
			} else if (title.contains("其他风格")) {
				List<MultiStyle> list = bean.getStyle();
				if (checkedList != null && checkedList.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						// Each matching checkedList entry adds the row again, so two preselected
						// entries with the same id put that row into mList twice.
						for (int j = 0; j < checkedList.size(); j++) {
							if (checkedList.get(j).getId()
									.equals(list.get(i).getId())) {
								list.get(i).setChecked(true);
								mList.add(list.get(i));
							}
						}
					}
				}
				mAdapter.addAll(list);
			} else if (title.contains("其他空间")) {
				List<MultiStyle> list = bean.getSpace();
				if (checkedList != null && checkedList.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						for (int j = 0; j < checkedList.size(); j++) {
							if (checkedList.get(j).getId()
									.equals(list.get(i).getId())) {
								list.get(i).setChecked(true);
								mList.add(list.get(i));
							}
						}
					}
				}
				mAdapter.addAll(list);
			}

			mAdapter.notifyDataSetChanged();
		}
	}

	class GetStyleLstTask extends HasHeadAsyncTask<UserEditorInfo> {

		public GetStyleLstTask(Context context) {

			// Passes R.string.loading to the base task, along with a listener that forwards the
			// UserEditorInfo result to dealStyleResult, which ignores a null result.
			super(context, R.string.loading,
					new DealResultListener<UserEditorInfo>() {
						@Override
						public void dealResult(UserEditorInfo result) {
							dealStyleResult(result);
						}
					}, new UserEditorInfo());
		}

		@Override
		public HasHeadResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// One API call through the application's shared API object supplies both the style and
			// the space lists that dealStyleResult reads.
			return DecorationApplication.getInstance().getApi().getUserEditorInfo();
		}

	}
}
