/*
 * One page of an onboarding guide whose text, image and optional button label come from the
 * fragment arguments set by getInstance. A non-empty label shows a button that opens HomeActivity,
 * applies the host's start animation when both its ids are positive, and finishes the host
 * activity; without a label the button stays invisible.
 */
package com.jalrarix.bdecoration.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.HomeActivity;
import com.jalrarix.bdecoration.ui.util.BackgroundSelectorUtil;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.anim.AnimBean;

public class GuideFragment extends Fragment {
	/**
	 * Values go into the arguments Bundle, so the fragment can be rebuilt with the same page after
	 * re-creation.
	 */
	public static GuideFragment getInstance(String text,int drawableId,String buttonText) {
		GuideFragment instance = new GuideFragment();
		Bundle bundle=new Bundle();
		bundle.putString("text", text);
		bundle.putInt("drawableId", drawableId);
		bundle.putString("buttonText", buttonText);
		instance.setArguments(bundle);
		return instance;
	}
	/**
	 * Passes an empty label, so the page shows no button.
	 */
	public static GuideFragment getInstance(String text,int drawableId) {
		return getInstance(text, drawableId, "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_common_guide, null);
		// drawableId falls back to img_default only when the key is absent.
		Bundle bundle=getArguments();
		((TextView)view.findViewById(R.id.tv_text)).setText(bundle.getString("text"));
		((ImageView)view.findViewById(R.id.iv_photo)).setImageResource(bundle.getInt("drawableId",R.drawable.img_default));
		Button button=(Button) view.findViewById(R.id.btn_begin);
		if(!TextUtils.isEmpty(bundle.getString("buttonText"))){
			button.setText(bundle.getString("buttonText"));
			button.setVisibility(View.VISIBLE);
			button.setBackgroundDrawable(BackgroundSelectorUtil.getPressedSelector(getActivity(), R.drawable.btn_resent2_press, R.drawable.btn_resent2));
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), HomeActivity.class));
					// The host must be a BaseCommonActivity, or this cast throws
					// ClassCastException.
					AnimBean animBean = ((BaseCommonActivity) getActivity()).getStartAnim();
					if (null != animBean) {
						if (animBean.getIn() > 0 && animBean.getOut() > 0) {
							getActivity().overridePendingTransition(animBean.getIn(),animBean.getOut());
						}
					}
					// Finishing the host removes the guide from the back stack, so Back from
					// HomeActivity does not return to it.
					getActivity().finish();
				}
			});
		}else{
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			button.setVisibility(View.INVISIBLE);
		}
		return view;
	}

}
