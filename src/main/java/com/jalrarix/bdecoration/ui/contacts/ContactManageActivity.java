/*
 * Lets the user pick the group a contact belongs to. It reads the contact id and the isfriend flag
 * from the intent and fetches the contact to learn its current group. It then builds a
 * GroupListAdapter in contact mode that marks that group, and loads the group list. Tapping a row,
 * or creating a group from the add link, turns clicks off and asks GroupManager to move the
 * contact (friend) or add it. A RESULT_OK reply sets the activity result and finishes after a
 * delay; any other reply redraws and turns clicks back on.
 */
package com.jalrarix.bdecoration.ui.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.interfaces.DealResultListener;
import com.jalrarix.bdecoration.model.Contact;
import com.jalrarix.bdecoration.model.ContactGroup;
import com.jalrarix.bdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactManageActivity extends BaseCommonActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Topbar topbar;
	private ListView mListView;
	private TextView addView;
	private GroupListAdapter mAdapter;
	private GroupManager manager;
	private List<ContactGroup> mList;
	private String c_id;
	/**
	 * True means the contact is moved between groups, false means it is added to one; defaults to
	 * true when the extra is missing.
	 */
	private boolean isfriend;
	/**
	 * The contact's current group id from getContactInfo; the adapter marks the row whose id
	 * matches it.
	 */
	private String g_id;
	private ContactGroup group;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_manager_layout);

	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle("分组");
		mListView = (ListView) findViewById(R.id.gm_lv);
		addView = (TextView) findViewById(R.id.gm_add_tv);
	}

	@Override
	protected void initData() {
		addView.setText("添加到新的分组");
		c_id = getIntent().getStringExtra("c_id");
		isfriend = getIntent().getBooleanExtra("isfriend", true);

		manager = GroupManager.getInstance();
		mList = new ArrayList<ContactGroup>();

		// Clicks are turned on only inside this callback because mAdapter is created here, and
		// both click handlers use mAdapter.
		manager.getContactInfo(this, c_id, new DealResultListener<Contact>() {

			@Override
			public void dealResult(Contact result) {
				g_id = result.getG_id();
				mAdapter = new GroupListAdapter(mList,
						ContactManageActivity.this, GroupListAdapter.TYPE_OP_CONTACT, g_id);
				mListView.setAdapter(mAdapter);

				enable();
				// Runs after mAdapter exists because the list callback calls mAdapter.refresh.
				loadGroupList();
			}
		});
	}

	/**
	 * Both listeners are switched together; disable() is called while a request is pending, so a
	 * second tap cannot start another one.
	 */
	void enable() {
		mListView.setOnItemClickListener(this);
		addView.setOnClickListener(this);
	}
	void disable() {
		mListView.setOnItemClickListener(null);
		addView.setOnClickListener(null);
	}

	void loadGroupList() {
		manager.getGroupList(this, new GroupManager.GetDataCallback() {

			@Override
			public <T> void calllback(T t) {
				// A null reply leaves the rows as they are.
				if (t != null) {
					mAdapter.refresh((List<ContactGroup>) t);
				}
			}
		});

	}
	
	void addContact(String g_id) {
		manager.addContact(ContactManageActivity.this, c_id, g_id, new GroupManager.GetDataCallback() {
			
			@Override
			public <T> void calllback(T t) {
				if (((Integer) t) == GroupManager.RESULT_OK) {//success
					
					// Clicks stay off during the 1 s delay, so no new request can start before the
					// screen closes.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							setResult(Activity.RESULT_OK);
							finish();
						}
					}, 1000L);
				
				} else {
					// Redrawn, the rows mark the contact's current group again.
					mAdapter.notifyDataSetChanged();
					enable();
				}
			}
		});
	}
	
	void moveContactTo(String g_id) {
		manager.moveContactTo(ContactManageActivity.this, c_id, g_id, new GroupManager.GetDataCallback() {
			
			@Override
			public <T> void calllback(T t) {
				if (((Integer) t) == GroupManager.RESULT_OK) {
					
					// Same success path as addContact, but the screen closes after 2 s instead of
					// 1 s.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							setResult(Activity.RESULT_OK);
							finish();
							
						}
					}, 2000L);
					
				} else {
					// Redrawn, the rows mark the contact's current group again.
					mAdapter.notifyDataSetChanged();
					enable();
				}
			}
		});
	}

	/**
	 * Only the add link is handled; row taps go through onItemClick.
	 */
	public void onClick(View v) {
		if (v == addView) {
			// onPositive only closes the dialog; onNegative creates the group and assigns the
			// contact to it.
			CustomDialogUtil.showEditDialog(this, "添加到新分组 ",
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
							// Clicks stay off until the move or add callback re-enables them or
							// finishes the screen. An empty name runs no task, so clicks stay on.
							if (editText.getText().length() > 0) disable();
							// On success the new group is appended to the rows and then treated
							// like a tapped row: the contact is moved there or added to it.
							manager.createGroup(ContactManageActivity.this,
									editText.getText().toString(),
									new DealResultListener<ContactGroup>() {

										@Override
										public void dealResult(
												ContactGroup result) {
											group = result;
											mAdapter.addGroup(result);
											
											if (isfriend) {
												moveContactTo(result.getG_id());
											} else {
												addContact(result.getG_id());
											}
										}
									});
							dialog.dismiss();
						}
					});
		}
	}

	/**
	 * The check mark on the currently selected row. The adapter sets it, with the group id as its
	 * tag, when it draws the contact's current group. It is replaced when another row is tapped,
	 * and set back by a redraw when that request fails.
	 */
	private ImageView icon_select;

	/**
	 * Called by GroupListAdapter.getView each time it draws the row of the contact's current
	 * group.
	 */
	public void setIcon_select(ImageView icon_select) {
		this.icon_select = icon_select;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks go off first so repeated taps are ignored until the request replies or the group
		// is found to be the current one.
		disable();
		group = (ContactGroup) mAdapter.getItem(position);
		// The adapter tags the mark with the current group id. If the contact is in group "5" and
		// the row with id "5" is tapped, the tag matches and no request is sent.
		if (icon_select != null && icon_select.getTag() != null
				&& icon_select.getTag().equals(group.getG_id())) {
			// 已在该分组中
			enable();
		} else {
			if (icon_select != null) {// 第一次进入是null
				// The old mark is hidden before the new one is shown, so only one row looks
				// checked.
				icon_select.setVisibility(View.GONE);
			}

			// The mark moves to the tapped row before the request runs; only a failed reply
			// redraws it back.
			icon_select = (ImageView) view.findViewById(R.id.gm_icon_select);
			icon_select.setVisibility(View.VISIBLE);
			
			if (isfriend) {
				moveContactTo(group.getG_id());
			} else {
				addContact(group.getG_id());
			}
			
		}
	}
}
