/*
 * Lays out cases two per row. getCount halves the list size, and getView maps row n to items 2n
 * and 2n+1, hiding a cell that has no item. setItemData fills one cell and attaches a click that
 * opens CaseDetailActivity with the case id and type. isClick blocks repeat opens until
 * CaseLstFragment.onResume sets it back to true.
 */
package com.jalrarix.bdecoration.ui.housecase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.Case;
import com.jalrarix.bdecoration.ui.HomeActivity;
import com.jalrarix.bdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.bdecoration.ui.util.ToastUtils;
import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.util.DeviceUtil;

/**
 * 案例adapter，每行显示两个案例
 * 
 */
public class HouseCaseAdapter extends BaseCacheListAdapter<Case> {

	/**
	 * Set to false when a detail screen is launched; CaseLstFragment sets it to true again in
	 * onResume.
	 */
	public boolean isClick = true;
	private HomeActivity homeActivity;
	private String type;

	public HouseCaseAdapter(Context context, String mType) {
		this(context);
		type = mType;
		// The context must be a HomeActivity; the cast fails for any other activity.
		homeActivity = (HomeActivity)context;
	}
	
	public HouseCaseAdapter(Context context) {
		super(context);

	}
	
	@Override
	public int getCount() {
		// Rounds up so an odd last case still gets a row. For example, 5 cases give ceil(2.5) = 3
		// rows, and 4 cases give 2.
		return list != null && list.size() > 0 ? (int) Math.ceil(list.size() / 2F) : 0;
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holdView;
		// For example, row 2 shows items 4 and 5.
		int leftPosition = position * 2;
		int rightPosition = position * 2 + 1;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_case_list, null);
			holdView = new ViewHolder();

			holdView.item[0] = (LinearLayout) convertView.findViewById(R.id.layout01);
			holdView.item[1] = (LinearLayout) convertView.findViewById(R.id.layout02);

			holdView.itemImage[0] = (ImageView) convertView
					.findViewById(R.id.item_image01);
			holdView.itemImage[1] = (ImageView) convertView
					.findViewById(R.id.item_image02);
			
			holdView.communityName[0] = (TextView) convertView.findViewById(R.id.community_name);
			holdView.communityName[1] = (TextView) convertView.findViewById(R.id.community_name02);
			
			holdView.houseType[0] = (TextView) convertView.findViewById(R.id.house_type);
			holdView.houseType[1] = (TextView) convertView.findViewById(R.id.house_type02);
			
			
			holdView.moneyNum[0] = (TextView) convertView.findViewById(R.id.money_num);
			holdView.moneyNum[1] = (TextView) convertView.findViewById(R.id.money_num02);

			convertView.setTag(holdView);
		} else {
			holdView = (ViewHolder) convertView.getTag();
		}

		if (leftPosition < list.size()) {
			holdView.item[0].setVisibility(View.VISIBLE);
			setItemData(holdView, leftPosition, 0);
		} else {
			// INVISIBLE rather than GONE keeps the empty cell's space in the layout, so a lone
			// left item keeps its width.
			holdView.item[0].setVisibility(View.INVISIBLE);
		}

		if (rightPosition < list.size()) {
			holdView.item[1].setVisibility(View.VISIBLE);
			setItemData(holdView, rightPosition, 1);
		} else {
			holdView.item[1].setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
	
	private void setItemData(ViewHolder holdView, int position, final int column) {
		final Case houseCase = getItem(position);
		
		holdView.communityName[column].setText(houseCase.getC_community_name());
		holdView.houseType[column].setText(houseCase.getC_house_type());
		
		String pirce = houseCase.getC_total_price();
		// An empty price shows as 0, and a ".00" suffix is cut. For example, "1200.00" becomes
		// "1200", while "1200.50" stays as it is.
		if(TextUtils.isEmpty(pirce)){
			pirce = "0";
		}else if(pirce.endsWith(".00")){
			pirce = pirce.substring(0, pirce.indexOf("."));
		}
		String moneyNum = context.getString(R.string.text_menoy,pirce);
		holdView.moneyNum[column].setText(moneyNum);
		
		ImageLoaderUtil.getInstance().displayImage(
				houseCase.getC_thumb(), holdView.itemImage[column], R.drawable.case_default);
		
		// Set again on every bind because recycled cells would otherwise keep the listener of an
		// earlier case.
		holdView.item[column].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClick){
					// 网络可用时才进入详情
					if (DeviceUtil.isNetConnect(context)) {
						// isClick is cleared only when the detail screen actually opens, so a tap
						// with no network can be tried again.
						isClick = false;

						Intent intent = new Intent(homeActivity, CaseDetailActivity.class);
						Bundle bundle = new Bundle();
						// caseId
						bundle.putString("c_id", houseCase.getC_id());
						bundle.putString("type", HouseCaseAdapter.this.type);
						intent.putExtras(bundle);
						homeActivity.startActivity(intent);

					} else {
						ToastUtils.shortToast(context, "网络链接失败.");
					}
				}	
			}
		});
	}
	
	

	private class ViewHolder {

		LinearLayout[] item = new LinearLayout[2];
		ImageView[] itemImage = new ImageView[2];
		TextView[]communityName = new TextView[2];
		TextView[] houseType = new TextView[2];
		TextView[] moneyNum = new TextView[2];

	}

	

}
