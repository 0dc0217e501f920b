/*
 * Shows the current user's profile, taken from the application object, and a list of that user's
 * honors fetched from the API. Profile fields are filled in onActivityCreated and again on each
 * refresh. Honors load through GetHonorListTask, whose result goes through resultListener into
 * initHonor. An honor load starts on the first visible moment once the activity exists (guarded by
 * isInit), on every connectivity broadcast that reports a connected network, and on each refresh.
 * The connectivity receiver is registered in onActivityCreated and unregistered in onDestroy, both
 * on the host activity.
 */
package com.jalrarix.bdecoration.ui.designpm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.interfaces.RefreshListener;
import com.jalrarix.bdecoration.model.BaseStyle;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.model.User;
import com.jalrarix.bdecoration.model.UserHonor;
import com.jalrarix.bdecoration.task.HasHeadListWithoutListviewAsyncTask;
import com.jalrarix.bdecoration.task.HasHeadListWithoutListviewAsyncTask.DealListResultListener;
import com.jalrarix.bdecoration.ui.view.LinearLayoutListView;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;

import java.util.List;

public class DesignPmPersonalIntroductionFragment extends Fragment  implements RefreshListener{

	private static final String TAG = "DesignPmPersonalIntructionFragment";
	private View layout;  
	private TextView designpm_personal_intro_baseinfo_name;
	private TextView designpm_personal_intro_baseinfo_id;
	private TextView designpm_personal_intro_baseinfo_experience;
	private TextView designpm_personal_intro_baseinfo_province;
	private TextView designpm_personal_intro_baseinfo_city ;
	private TextView designpm_personal_intro_otherinfo_skilled_style;
	private TextView designpm_personal_intro_otherinfo_other_style;
	private TextView designpm_personal_intro_otherinfo_skilled_space;
	private TextView designpm_personal_intro_otherinfo_other_space;
	private TextView designpm_personal_intro_introduction;
	private TextView designpm_personal_intro_introduction_title;
	private TextView designpm_personal_intro_baseinfo_title;
	private TextView designpm_personal_intro_baseinfo_name_title;
	private TextView designpm_personal_intro_baseinfo_experience_title;
	private TextView designpm_personal_intro_honor_title;
	private LinearLayoutListView list;
	private BroadcastReceiver netStateChangedReceiver;
	/**
	 * Set when the first visibility-driven honor load starts and never reset, so showing the page
	 * again doesn't reload it.
	 */
	private boolean isInit;
	/**
	 * Null until onActivityCreated; setUserVisibleHint checks it, so a hint that arrives before
	 * then only records visibility.
	 */
	private DecorationApplication app;

	public DesignPmPersonalIntroductionFragment() {
	}

	public static DesignPmPersonalIntroductionFragment newInstance() {
		return new DesignPmPersonalIntroductionFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.designpm_personal_intro_fragment,
				null);
		
		layout =  view.findViewById(R.id.designpm_personal_introduction_layout);
		designpm_personal_intro_baseinfo_name = (TextView) view.findViewById(R.id.designpm_personal_intro_baseinfo_name);
		designpm_personal_intro_baseinfo_id = (TextView) view.findViewById(R.id.designpm_personal_intro_baseinfo_id);
		designpm_personal_intro_baseinfo_experience= (TextView)view.findViewById(R.id.designpm_personal_intro_baseinfo_experience);
		designpm_personal_intro_baseinfo_province = (TextView)view.findViewById(R.id.designpm_personal_intro_baseinfo_province);
		designpm_personal_intro_baseinfo_city  = (TextView)view.findViewById(R.id.designpm_personal_intro_baseinfo_city);
		designpm_personal_intro_otherinfo_skilled_style = (TextView) view.findViewById(R.id.designpm_personal_intro_otherinfo_skilled_style);
		designpm_personal_intro_otherinfo_other_style= (TextView) view.findViewById(R.id.designpm_personal_intro_otherinfo_other_style);
		designpm_personal_intro_otherinfo_skilled_space= (TextView) view.findViewById(R.id.designpm_personal_intro_otherinfo_skilled_space);
		designpm_personal_intro_otherinfo_other_space= (TextView) view.findViewById(R.id.designpm_personal_intro_otherinfo_other_space);
		designpm_personal_intro_introduction = (TextView) view.findViewById(R.id.designpm_personal_intro_introduction);
		designpm_personal_intro_introduction_title= (TextView) view.findViewById(R.id.designpm_personal_intro_introduction_title);
		designpm_personal_intro_baseinfo_title = (TextView) view.findViewById(R.id.designpm_personal_intro_baseinfo_title);
		designpm_personal_intro_baseinfo_name_title= (TextView) view.findViewById(R.id.designpm_personal_intro_baseinfo_name_title);
		designpm_personal_intro_baseinfo_experience_title= (TextView) view.findViewById(R.id.designpm_personal_intro_baseinfo_experience_title);
		designpm_personal_intro_honor_title= (TextView) view.findViewById(R.id.designpm_personal_intro_honor_title);
		
		// Honors go into this LinearLayoutListView, whose adapter initHonor replaces on each
		// result.
		list = (LinearLayoutListView) view.findViewById(R.id.designpm_personal_info_images);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (DecorationApplication) getActivity().getApplication();
		
		// The profile comes straight from app.getCurrentUser() with no network call, so it is drawn
		// before any honor request starts.
		initIntroductionInfo(app.getCurrentUser());
		
		// A view created again on the same fragment replaces the receiver registered before.
		if (netStateChangedReceiver != null) {
			getActivity().unregisterReceiver(netStateChangedReceiver);
		}
		netStateChangedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Defaults to false, so a broadcast without this extra is treated as connected and
				// goes on to read the network info.
				boolean noConnectivity = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				if (!noConnectivity) {
					NetworkInfo tmpInfo = (NetworkInfo) intent.getExtras()
							.get(ConnectivityManager.EXTRA_NETWORK_INFO);
					// Only a network that is both available and connected triggers a load; this
					// path ignores isInit and visibility, so every such broadcast starts another
					// request.
					if (tmpInfo.isAvailable() && tmpInfo.isConnected()) {
						getHonorList();
					}

				}
			}
		};
		// The receiver stays registered on the host activity until onDestroy.
		getActivity().registerReceiver(netStateChangedReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// A page marked visible before this point loads now.
		if (getUserVisibleHint() && !isInit) {
			isInit = true;
			getHonorList();
		}
	}
	
	/**
	 * Loads honors only the first time the page becomes visible, or once onActivityCreated has run
	 * if it became visible before. isInit stops later visibility changes from reloading, but
	 * refresh() and the network receiver ignore it.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && !isInit && app != null) {
			isInit = true;
			getHonorList();
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onActivityCreated, on the same host activity.
		getActivity().unregisterReceiver(netStateChangedReceiver);
		super.onDestroy();
	}

	private void getHonorList() {
		// Each call starts a new task with a fresh UserHonor; earlier tasks are not cancelled, so
		// overlapping calls each deliver to resultListener and the last to finish decides what is
		// shown.
		new GetHonorListTask(getActivity(), new UserHonor(), resultListener)
				.execute();
	}

	/**
	 * An inner class so that onDoInBackgroup can read the fragment's app field.
	 */
	class GetHonorListTask extends
			HasHeadListWithoutListviewAsyncTask<UserHonor> {

		public GetHonorListTask(Context context, UserHonor instance,
				DealListResultListener<UserHonor> listener) {
			super(context, instance, listener);
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			// Returns null without calling the API when there is no current user or the user has
			// no id; otherwise asks the API for the honor list of that id.
			return app.getCurrentUser()!=null&&app.getCurrentUser().getU_id()!=null? app.getApi()
					.getHonorList(app.getCurrentUser().getU_id()):null;
		}
	}
	
	private void initIntroductionInfo(User user){
		// u_role must hold an integer string, since Integer.parseInt throws NumberFormatException
		// on null or other text. Only role 3 relabels the titles; every other role keeps the
		// labels from the layout.
		switch (Integer.parseInt(user.getU_role())) {
		case 3:
			// 把个人介绍中的个人信息换成公司信息
			designpm_personal_intro_baseinfo_title.setText("公司信息");
			designpm_personal_intro_baseinfo_name_title.setText("公司名称:");
			designpm_personal_intro_baseinfo_experience_title.setText("行业经验:");
			designpm_personal_intro_honor_title.setText("公司荣誉");
			designpm_personal_intro_introduction_title.setText("公司简介");
			break;
		}
		designpm_personal_intro_baseinfo_name.setText(user.getU_name());
		designpm_personal_intro_baseinfo_id.setText(user.getU_id());
		// Experience gets a year suffix, so "5" shows as "5年"; when it is empty the view keeps
		// whatever it showed before, which matters on refresh.
		if(!TextUtils.isEmpty(user.getU_experience())){
			designpm_personal_intro_baseinfo_experience.setText(user.getU_experience()+"年");
		}
		
		designpm_personal_intro_baseinfo_province.setText(user.getU_province()+"");
		designpm_personal_intro_baseinfo_city.setText(user.getU_city());
		// Each name is prefixed with a space, so names A and B become " A B"; a null or empty list
		// leaves the view's previous text.
		StringBuffer sb = new StringBuffer();
		if(user.getU_other_style()!= null&&user.getU_other_style().size()>0){
			for(BaseStyle bs:user.getU_other_style()){
				sb.append(" "+bs.getName());
			}
			designpm_personal_intro_otherinfo_other_style.setText(sb.toString());
		}
		
		// A new buffer, so the space names don't carry the style names built above.
		sb = new StringBuffer();		
		if(user.getU_other_space()!= null&&user.getU_other_space().size()>0){
			for(BaseStyle bs:user.getU_other_space()){
				sb.append(" "+bs.getName());
			}
			designpm_personal_intro_otherinfo_other_space.setText(sb.toString());
		}
		
		
		// Skilled style and space are single objects; null leaves the view unchanged.
		if(user.getU_skilled_style()!=null){
			designpm_personal_intro_otherinfo_skilled_style.setText(user.getU_skilled_style().getName());
		}
		
		if(user.getU_skilled_space()!=null){
			designpm_personal_intro_otherinfo_skilled_space.setText(user.getU_skilled_space().getName());
		}
		designpm_personal_intro_introduction.setText(user.getU_introduce());
		
	}
	
	private void initHonor(List<UserHonor> honors){
		
		// A new adapter per result, so each load replaces the shown honors instead of appending to
		// them.
		DesignPmHonorAdapter adapter = new DesignPmHonorAdapter(getActivity());		
		
		adapter.addAll(honors);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
	}

	/**
	 * Created along with the fragment, so it exists before any task is built; every
	 * GetHonorListTask delivers its list here.
	 */
	private DealListResultListener<UserHonor> resultListener = new DealListResultListener<UserHonor>() {

		@Override
		public void dealResult(List<UserHonor> result) {
			initHonor(result);
		}
	};

	@Override
	public void refresh() {
		// Re-reads app.getCurrentUser() so that changes to the stored user show, then reloads the
		// honors.
		initIntroductionInfo(app.getCurrentUser());
		getHonorList();
		
	}
}
