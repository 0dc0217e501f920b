/*
 * Supplies rows for a list of ContactGroup in one of two modes chosen by op_type. In contact mode
 * each row shows the group name and a check mark only where the id equals g_id, and hands that
 * mark to the hosting ContactManageActivity. In manage mode a row's icon toggles a delete button,
 * and confirming the delete calls GroupManager.removeGroup and drops the row on success. The list
 * given to the constructor is kept, not copied, and is changed in place, so the caller's list and
 * the adapter share state.
 */
package com.jalrarix.bdecoration.ui.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.ContactGroup;
import com.jalrarix.bdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.bdecoration.ui.util.ViewHolder;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.util.ActivityUtil;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
	public static final int TYPE_OP_CONTACT = 0;
	public static final int TYPE_MANAGE_GROUP = 1;
	private int op_type = TYPE_OP_CONTACT;
	private List<ContactGroup> mList;
	/**
	 * The contact's current group; null in manage mode, so no row is marked.
	 */
	private String g_id;

	private Context context;

	public GroupListAdapter(List<ContactGroup> mList, Context context,
			int op_type, String g_id) {
		this.mList = mList;
		this.context = context;
		this.op_type = op_type;
		this.g_id = g_id;
	}

	/**
	 * Does not notify the list view; refresh() does that after refilling.
	 */
	public void clear() {
		mList.clear();
	}

	public void addGroup(ContactGroup group) {
		mList.add(group);
		notifyDataSetChanged();
	}

	public void refresh(List<ContactGroup> groups) {
		clear();
		mList.addAll(groups);

		notifyDataSetChanged();
	}

	public void remove(int position) {
		mList.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		switch (op_type) {
		case TYPE_OP_CONTACT:
			// Rows are recycled, so both visibility states are set on every draw; otherwise a
			// reused row would keep an old check mark.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.contact_manager_item, null);
			}
			TextView groupName_c = ViewHolder
					.get(convertView, R.id.gm_gn_tv);
			ImageView selected = ViewHolder.get(convertView, R.id.gm_icon_select);
			// In this mode the context must be a ContactManageActivity, or the cast below throws
			// ClassCastException.
			if (g_id != null && mList.get(position).getG_id().equals(g_id)) {
				selected.setVisibility(View.VISIBLE);
				selected.setTag(g_id);
				((ContactManageActivity)context).setIcon_select(selected);
			} else {
				selected.setVisibility(View.GONE);
			}
			groupName_c.setText(mList.get(position).getG_name());
			break;

		case TYPE_MANAGE_GROUP:
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.group_manager_item, null);
			}
			final ImageView icon = ViewHolder.get(convertView, R.id.gm_icon_del);
			TextView groupName = ViewHolder
					.get(convertView, R.id.gm_gn_tv);
			final TextView btn = ViewHolder.get(convertView, R.id.gm_btn_del);
			// The delete button is hidden on every draw, so recycled rows start closed.
			btn.setVisibility(View.GONE);

			groupName.setText(mList.get(position).getG_name());

			icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Position 0 holds the default group; its icon shows a toast instead of the
					// delete button.
					if (position != 0) {
						if (btn.getVisibility() == View.GONE) {
							btn.setVisibility(View.VISIBLE);
						} else {
							btn.setVisibility(View.GONE);
						}
					} else {
						ActivityUtil.showToast(context, "默认分组无法删除");
					}

				}
			});

			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Here onNegative is the button that deletes; onPositive only closes the
					// dialog.
					CustomDialogUtil.showCustomerDialog(
							context,
							"",
							"若该分组下还有好友存在,删除后好友会放到默认分组",
							"取消",
							"删除",
							new ConfirmDialogListener() {

								@Override
								public void onPositive(DialogInterface dialog) {
									dialog.dismiss();
								}

								@Override
								public void onNegative(DialogInterface dialog) {
									// Remove it
									GroupManager.getInstance().removeGroup(
											context,
											mList.get(position).getG_id(),
											new GroupManager.GetDataCallback() {

												@Override
												public <T> void calllback(T t) {
													if (((Integer) t) == GroupManager.RESULT_OK) {// success

														// Only RESULT_OK removes the row and redraws; other
														// replies leave the list unchanged.
														remove(position);
													}

												}
											});
								}
							});

				}
			});
			break;
		}

		return convertView;
	}
}
