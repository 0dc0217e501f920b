/*
 * Shows a pull-to-refresh list of system messages, fetched page by page through the app API. The
 * first load and each header pull set mRefreshInfo.refresh to true, while a footer pull sets it to
 * false. Both start a GetSystemListBeanTask, which hands the shared list view, RefreshInfo and
 * adapter to HasHeadListAsyncTask to fill the list. onCreateView has to create the adapter and
 * RefreshInfo before its first headRefresh call.
 */
package com.jalrarix.bdecoration.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.model.SystemListBean;
import com.jalrarix.bdecoration.task.HasHeadListAsyncTask;
import com.jalrarix.bdecoration.ui.adapter.SystemListAdapter;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.io.UnsupportedEncodingException;

/**
 * 系统消息
 * 
 */
public class SystemMessageFragment extends Fragment {

    private PullToRefreshListView mListView;
    private RefreshInfo mRefreshInfo;
    private SystemListAdapter mSystemListAdapter;
    private DecorationApplication app;

    public static SystemMessageFragment newInstance() {
        return new SystemMessageFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mistakes_list, null);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        app = (DecorationApplication) getActivity().getApplication();
        Topbar mTopbar = (Topbar) rootView.findViewById(R.id.topbar);
        mTopbar.setTitle("系统消息");

        mSystemListAdapter = new SystemListAdapter(getActivity());
        mListView.setAdapter(mSystemListAdapter);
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

        // RefreshInfo is created before headRefresh, because headRefresh writes its refresh flag.
        // hasFooter is set to true here.
        mRefreshInfo = new RefreshInfo();
        mRefreshInfo.setHasFooter(true);
        headRefresh();
        return rootView;
    }

    @Override
    public void onResume() {
        // Redraws the existing rows on every resume without fetching again.
        mSystemListAdapter.notifyDataSetChanged();
        super.onResume();
    }

    private void footRefresh() {
        // false marks a footer load. The task requests the page held in mRefreshInfo.page.
        mRefreshInfo.refresh = false;
        new GetSystemListBeanTask(getActivity()).execute();
    }

    private void headRefresh() {
        mRefreshInfo.refresh = true;
        new GetSystemListBeanTask(getActivity()).execute();
    }

    class GetSystemListBeanTask extends HasHeadListAsyncTask<SystemListBean> {

        /**
         * Passes the fragment's list view, RefreshInfo and adapter, so results land in the shared
         * list. A new SystemListBean is supplied as the fourth argument.
         */
        public GetSystemListBeanTask(Context context) {
            super(context, mListView, mRefreshInfo, mSystemListAdapter, new SystemListBean());
        }

        @Override
        public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            // An UnsupportedEncodingException from getSystemList is swallowed, and the task then
            // returns null.
            HasHeadResult result = null;
            try {
                result = app.getApi().getSystemList(mRefreshInfo.page);
            } catch (UnsupportedEncodingException e) {

            }
            return result;
        }
    }

}
