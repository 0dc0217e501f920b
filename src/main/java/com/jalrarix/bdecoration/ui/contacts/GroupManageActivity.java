/*
 * Screen for adding and deleting contact groups. initData builds a GroupListAdapter in manage mode
 * with no current group and loads the list from GroupManager; deleting happens inside the
 * adapter's rows. The add link opens a name dialog whose confirmed name goes to createGroup, and
 * the returned group is appended. The top bar's right button closes the screen.
 */
package com.jalrarix.bdecoration.ui.contacts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.interfaces.DealResultListener;
import com.jalrarix.bdecoration.model.ContactGroup;
import com.jalrarix.bdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupManageActivity extends BaseCommonActivity implements
		View.OnClickListener {
	private Topbar topbar;
	private ListView mListView;
	private TextView addView;
	private GroupListAdapter mAdapter;
	private GroupManager manager;
	private List<ContactGroup> mList;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_manager_layout);

	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle("分组管理");
		topbar.setRightButton("完成");
		mListView = (ListView) findViewById(R.id.gm_lv);
		addView = (TextView) findViewById(R.id.gm_add_tv);
	}

	@Override
	protected void initData() {
		addView.setText("新增一个分组");
		addView.setOnClickListener(this);
		topbar.setRightListener(this);
		
		manager = GroupManager.getInstance();
		mList = new ArrayList<ContactGroup>();
		mAdapter = new GroupListAdapter(mList, GroupManageActivity.this,
				GroupListAdapter.TYPE_MANAGE_GROUP, null);
		mListView.setAdapter(mAdapter);

		loadGroupList();
	}

	void loadGroupList() {
		manager.getGroupList(this, new GroupManager.GetDataCallback() {

			@Override
			public <T> void calllback(T t) {
				// A null reply keeps the current rows.
				if (t != null) {
					mAdapter.refresh((List<ContactGroup>) t);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v == addView) {
			// The test is strictly greater than 10: with 10 rows the dialog still opens, and only
			// from 11 rows on does the toast show.
			if (mAdapter.getCount() > 10) {
				ActivityUtil.showToast(this, "最多可以添加10个分组");
			} else {
				CustomDialogUtil.showEditDialog(this, "添加分组 ",
						"请为新分组输入名称", "取消", "确认",
						new CustomDialogUtil.EditDialogListener() {

							@Override
							public void onPositive(DialogInterface dialog,
									EditText editText) {

								dialog.dismiss();
							}

							@Override
							public void onNegative(DialogInterface dialog,
									EditText editText) {
								// onNegative creates the group; onPositive above only closes the
								// dialog.
								manager.createGroup(GroupManageActivity.this,
										editText.getText().toString(),
										new DealResultListener<ContactGroup>() {

											@Override
											public void dealResult(
													ContactGroup result) {

												// The new group is appended locally instead of
												// reloading the whole list.
												mAdapter.addGroup(result);
											}
										});
								dialog.dismiss();
							}
						});
			}

		}
		// A separate check rather than else-if; a clicked view matches at most one of the two.
		if(v == topbar.getRightButton()) {
			finish();
		}
	}
}
