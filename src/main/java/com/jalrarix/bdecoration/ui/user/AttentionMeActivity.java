/*
 * Shows a pull-to-refresh grid of the users who follow the current user. A header pull resets to
 * page 1 and a footer pull moves to the next page; both run AttentionMeTask, which asks the API
 * for that page with the current user's id. onAfterNoRefresh keeps the list field and the grid
 * adapter in step. Tapping an item looks up that user's contact through GroupManager before
 * opening IMActivity.
 */
package com.jalrarix.bdecoration.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.interfaces.DealResultListener;
import com.jalrarix.bdecoration.model.AttentionMeInfo;
import com.jalrarix.bdecoration.model.Contact;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.task.HasHeadListAsyncTask;
import com.jalrarix.bdecoration.ui.adapter.AttentionMeGridAdapter;
import com.jalrarix.bdecoration.ui.contacts.GroupManager;
import com.jalrarix.bdecoration.ui.im.IMActivity;
import com.jalrarix.bdecoration.ui.view.EmptyView;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.bean.common.CommonTaskInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshGridView;

import java.util.List;

public class AttentionMeActivity extends BaseCommonActivity {
	private Topbar topbar;
	private PullToRefreshGridView gridview;
	private DecorationApplication app;
	/**
	 * Items shown in the grid; item clicks read from it by position.
	 */
	private List<AttentionMeInfo> list;
	/**
	 * Page number and refresh flag, set by reload and refreshMore and read by the task.
	 */
	private RefreshInfo refreshinfo;
	private AttentionMeGridAdapter adapter;
	private EmptyView emptyView;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.attention_me_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		gridview = (PullToRefreshGridView) findViewById(R.id.pull_gridview);
		emptyView = new EmptyView(this, R.string.text_no_data);
	}

	@Override
	protected void initData() {
		refreshinfo = new RefreshInfo();
		refreshinfo.setHasFooter(true);
		app = ((DecorationApplication) mApplication);
		topbar.setTitle(R.string.text_attention_me);
		gridview.setOnRefreshListener(refreshListener);
		// Loads page 1 straight away; refreshListener is a field initialiser, so it already exists
		// here.
		refreshListener.onHeaderRefresh();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Intent intent = new Intent();
				
				intent.setClass(AttentionMeActivity.this,IMActivity.class);
				// The chat partner is passed as the user's cu_id with "|zxb_c" appended, so id 42
				// gives "42|zxb_c".
				intent.putExtra("YOU",list.get(position).getCu_id() + "|" + "zxb_c");
				
				final AttentionMeInfo amInfo = list.get(position);
				if (amInfo != null) {
					// IMActivity starts only once GroupManager delivers the Contact, which travels
					// in the "intent_contact_user" extra.
					GroupManager.getInstance().getContactInfo(AttentionMeActivity.this,amInfo.getCu_id(),new DealResultListener<Contact>() {
						@Override
						public void dealResult(Contact t) {
							intent.putExtra("intent_contact_user", t);
							startActivity(intent);
						}
					});
					
				}
				
			}

		});
	}

	/**
	 * PullToRefreshGridView监听器
	 */
	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		// 下拉刷新时调用
		@Override
		public void onHeaderRefresh() {
			reload();
		}

		// 上拉刷新时调用
		@Override
		public void onFooterRefresh() {
			refreshMore();
		}
	};

	/**
	 * Header pull: goes back to page 1 and is marked as a refresh, so the result replaces the
	 * list.
	 */
	private void reload() {
		refreshinfo.refresh = true;
		refreshinfo.page = 1;
		new AttentionMeTask(this).execute();
	}

	/**
	 * Footer pull: the page advances before the request, so after pages 1 and 2 the next pull asks
	 * for page 3.
	 */
	private void refreshMore() {
		refreshinfo.refresh = false;
		++refreshinfo.page;
		new AttentionMeTask(this).execute();
	}

	class AttentionMeTask extends HasHeadListAsyncTask<AttentionMeInfo> {
		public AttentionMeTask(Context context) {
			super(context, new AttentionMeInfo());
		}

		@Override
		protected void onAfterNoRefresh(List<AttentionMeInfo> list) {
			super.onAfterNoRefresh(list);
			// A refresh replaces the field; a load-more appends to it, the list the adapter shows, and item clicks index into it.
			if (refreshinfo.refresh || AttentionMeActivity.this.list == null) AttentionMeActivity.this.list = list;
			else if (list != null) AttentionMeActivity.this.list.addAll(list);
			// An empty or null page shows the empty view and leaves the adapter untouched.
			if (list == null || (list != null && list.size() == 0)) {//没数据
				gridview.setEmptyView(emptyView);
			} 
			else {
				if (refreshinfo.refresh) {
					// A refresh builds a new adapter on the page list itself, the same object
					// stored in the field above.
					adapter = new AttentionMeGridAdapter(AttentionMeActivity.this,list);
					gridview.setAdapter(adapter);
				} 
				else {
					// On load-more the new items were already appended to that shared list, so the
					// adapter only needs redrawing.
					adapter.notifyDataSetChanged();
				}
			}
			// Runs on every path so the pull indicator stops.
			gridview.onRefreshComplete();
		}

		@Override
		protected void onPostExecute(CommonTaskInfo<HasHeadResult> result) {
			super.onPostExecute(result);

		}

		@Override
		public HasHeadResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// The request uses the id of the current user from getCurrentUser and the page set by
			// reload or refreshMore.
			return app.getApi().getAttentionMeList(app.getCurrentUser().getU_id(), refreshinfo.page);

		}
	}

}
