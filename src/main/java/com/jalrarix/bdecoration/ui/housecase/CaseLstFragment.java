/*
 * Shows one type of house case as a pull-to-refresh list, two cases per row, and loads pages
 * through GetHouseCaseLstTask. The type comes in through the fragment arguments and is passed to
 * both the adapter and the API call. A pull on the header starts a load with mRefreshInfo.refresh
 * set to true, and a pull on the footer starts one with it set to false. The task reads that flag
 * and the page from the shared mRefreshInfo, so the flag must be set before the task is created.
 */
package com.jalrarix.bdecoration.ui.housecase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.interfaces.RefreshListener;
import com.jalrarix.bdecoration.model.Case;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.task.HasHeadListAsyncTask;
import com.jalrarix.bdecoration.ui.util.ToastUtils;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.DeviceUtil;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.io.UnsupportedEncodingException;

public class CaseLstFragment extends Fragment implements RefreshListener {
	private PullToRefreshListView mListView;
	private HouseCaseAdapter houseAdapter;
	private RefreshInfo mRefreshInfo;
	/**
	 * Overwritten in onAttach from the "type" argument, so the default only holds until then.
	 */
	private String type = "0";
	
	
	
	public static Fragment newInstance(String mType) {
		CaseLstFragment fragment = new CaseLstFragment();
        Bundle bundle = new Bundle();
        // onAttach reads this key back; a fragment built without newInstance has no arguments, and
        // onAttach would fail on the null bundle.
        bundle.putString("type", mType);
        fragment.setArguments(bundle);
		return fragment;
	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created here rather than in onCreateView so it exists before onResume and headRefresh
		// hand it to a task.
		mRefreshInfo = new RefreshInfo();
		type=getArguments().getString("type");
	
	}
	@Override
	public void onResume() {
		super.onResume();
		// The adapter clears isClick when it opens a case detail; coming back to this screen
		// re-enables taps.
		if (houseAdapter != null)
			houseAdapter.isClick = true;
		mRefreshInfo.refresh = true;
		// This runs after onCreateView has already called headRefresh, so the first display starts
		// two loads.
		new GetHouseCaseLstTask(getActivity()).execute();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.house_listview, null);
		
		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		houseAdapter = new HouseCaseAdapter(this.getActivity(),type);
		
		
		
		mListView.getRefreshableView().setBackgroundColor(Color.TRANSPARENT);
		mListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		mListView.getRefreshableView().setSelector(new ColorDrawable());
		mListView.setAdapter(houseAdapter);
		mListView.setFooterViewVisible(View.VISIBLE);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				headRefresh();
			}

			@Override
			public void onFooterRefresh() {
				footRefresh();
			}
		});
		headRefresh();
		return view;
		
	}
	

	/**
	 * The toast only warns the user; the request is still sent without a network.
	 */
	private void footRefresh() {
		mRefreshInfo.refresh = false;
		if (!DeviceUtil.isNetConnect(getActivity()))
			ToastUtils.shortToast(getActivity(), "网络不可用.");
		new GetHouseCaseLstTask(getActivity()).execute();
	}

	private void headRefresh() {
		mRefreshInfo.refresh = true;
		if (!DeviceUtil.isNetConnect(getActivity()))
			ToastUtils.shortToast(getActivity(), "网络不可用.");
		new GetHouseCaseLstTask(getActivity()).execute();
	}
	
	/**
	 * Reloads only when the application-wide marker names this fragment's type, so sibling
	 * fragments for other types ignore it.
	 */
	@Override
	public void refresh() {
		// 刷新
		if (DecorationApplication.getInstance().getRefreshCase().equals(type)) {
			headRefresh();
			// 置空
			DecorationApplication.getInstance().setRefreshCase("");
		}
	}
	
	class GetHouseCaseLstTask extends HasHeadListAsyncTask<Case> {

		public GetHouseCaseLstTask(Context context) {
			// The base task gets the list view, refresh info and adapter; onDoInBackgroup only has
			// to fetch the result.
			super(context, mListView, mRefreshInfo, houseAdapter, new Case());
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {

			HasHeadResult result = null;
			try {
				// On UnsupportedEncodingException, result stays null and null is returned.
				result = DecorationApplication.getInstance().getApi().getCaseLst(type,mRefreshInfo.page);
			} catch (UnsupportedEncodingException e) {
			}
			return result;
		}

	}

}
