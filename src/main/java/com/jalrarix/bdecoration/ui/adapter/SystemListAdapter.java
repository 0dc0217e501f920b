/*
 * Lists system messages with a title, a time and a red unread marker, and opens
 * SystemMessageDetailActivity for the tapped message. The read state is looked up in
 * SharedPreferences under the message id: a stored value equal to readFlag hides the marker.
 * Starting activities goes through the context cast to BaseCommonActivity, so the adapter must be
 * built with such an activity. A click also asks the list to rebind its rows.
 */
package com.jalrarix.bdecoration.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.SystemListBean;
import com.jalrarix.bdecoration.ui.systemmessage.SystemMessageDetailActivity;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.util.store.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class SystemListAdapter extends BaseListAdapter<SystemListBean> {

	public static final int MISTAKESLIST_REQUESTCODE = 911;
	private BaseCommonActivity mBaseCommonActivity;
	/**
	 * Value that marks a message id as read in preferences; any other value, or no entry, keeps
	 * the marker visible.
	 */
	public static final String readFlag = "readed";
	private SharedPreferencesUtil sharedPreferencesUtil;
	private Map<Integer, String> countMap = new HashMap<Integer, String>();

	public SystemListAdapter(Context context) {
		super(context);
		// Throws ClassCastException if the context is not a BaseCommonActivity.
		mBaseCommonActivity = (BaseCommonActivity) context;
		sharedPreferencesUtil = new SharedPreferencesUtil(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View view = convertView;
		if (view == null) {
			view = LinearLayout.inflate(context,
					R.layout.item_system_message_list, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.img = (ImageView) view.findViewById(R.id.little_red);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final SystemListBean bean = list.get(position);
		// A missing key reads as "" and does not match readFlag, so the marker shows; only an id
		// stored with "readed" hides it. Both branches set visibility because a recycled row keeps
		// its previous state.
		if (TextUtils.equals(
				sharedPreferencesUtil.getSharedPreferences().getString(
						bean.getM_id(), ""), readFlag)) {
			holder.img.setVisibility(View.GONE);
		} else {
			holder.img.setVisibility(View.VISIBLE);
		}
		if (bean != null) {
			holder.title.setText(bean.getM_title());
			holder.time.setText(bean.getM_addtime());
		}

		// A new listener is attached on each bind and captures this row's bean and position, so a
		// recycled view opens the message now bound to it.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						SystemMessageDetailActivity.class);
				// 传入当前系统消息的ID
				intent.putExtra("mid", bean.getM_id());
				mBaseCommonActivity.startActivity(intent);
				// 这里记录每条消息当前的阅读状态
				countMap.put(position, readFlag);
				// Rebinding rereads preferences, but this handler only writes countMap, so the
				// marker changes only if readFlag has been stored under the message id in
				// preferences.
				notifyDataSetChanged();
			}
		});

		return view;
	}

	static class ViewHolder {
		TextView title;
		TextView time;
		ImageView img;
	}

}
