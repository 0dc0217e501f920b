/*
 * Shows the user's chat conversations as a pull-to-refresh list built from the local message
 * database and then enriched with contact profiles from the server API. On the first view, handler
 * message 0 starts a background thread that calls the IM manager's getAllMessageOfUser. Its result
 * (message 1) or a history broadcast (message 2) marks the fragment initialized and reloads the
 * list. A reload is a chain: LoadLocalMsgTask reads and sorts the conversations, then
 * GetCSSInfoList requests all their profiles in one call and refills the adapter. Receivers
 * registered with each view reload the list on new messages and group changes.
 */
package com.jalrarix.bdecoration.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.Contact;
import com.jalrarix.bdecoration.model.Count;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.task.CommunityAsyncTask;
import com.jalrarix.bdecoration.ui.HomeActivity;
import com.jalrarix.bdecoration.ui.im.IMActivity;
import com.jalrarix.bdecoration.ui.im.adapter.IMContactAdapterDecoration;
import com.jalrarix.bdecoration.ui.im.model.IMModel;
import com.jalrarix.bdecoration.ui.view.EmptyView;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectException;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.MessageData;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.receiver.MessageReceiver;
import com.jalrarix.im.client.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 消息list页
 */
public class PersonalMessageFragment extends Fragment {

	private PullToRefreshListView refreshListView;
	/**
	 * Username of the IM pull account, read in initMessageData; every database query uses it as
	 * the owner side of the conversation.
	 */
	private String me;
	private EmptyView failView;
	private IMContactAdapterDecoration messageAdapter;
	private MessageReceiver receiverHistory;
	private MessageReceiver receiverMessage;
	private BroadcastReceiver groupReceiver;
	/**
	 * Becomes true once a sync result or history broadcast arrives. Until then a new view starts a
	 * server sync instead of only reading the database, and onResume skips its reload.
	 */
	private boolean isInit = false;
	/**
	 * Profiles keyed by the full contact string. GetCSSInfoList fills it and
	 * LoadLocalMsgTaskWithoutNetwork reads it back, so a resume reload can attach profiles without
	 * another request.
	 */
	Map<String, Contact> conMap = new HashMap<String, Contact>();
	

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_list, null);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_listview);
		initMessageFragment();
		// After initialization a rebuilt view only rereads the database; before it, message 0
		// shows the refresh header and starts the sync thread.
		if (isInit) {
			loadLocalMsg();
		}
		else {
			hander.sendEmptyMessage(0);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isInit) {
			// The resume reload goes back to the network only when the number of conversations has
			// changed (see its onAfterDoInBackgroup).
			new LoadLocalMsgTaskWithoutNetwork(PersonalMessageFragment.this.getActivity()).execute();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each receiver registered in initMessageData (at each view creation) is unregistered here
		// against the same activity.
		PersonalMessageFragment.this.getActivity().unregisterReceiver(receiverHistory);
		PersonalMessageFragment.this.getActivity().unregisterReceiver(receiverMessage);
		PersonalMessageFragment.this.getActivity().unregisterReceiver(groupReceiver);
	}

	private void initMessageFragment() {
		// A new adapter is made for each view, so the list stays empty until the first load
		// finishes.
		refreshListView.setAdapter(messageAdapter = new IMContactAdapterDecoration(PersonalMessageFragment.this.getActivity()));
		initMessageData();
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				// Pulling down takes the same path as the first load: a full server sync, then a
				// database reload.
				hander.sendEmptyMessage(0);
			}

			@Override
			public void onFooterRefresh() {
			}
		});
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IMModel model = messageAdapter.getItem(position);
				Intent intent = new Intent(PersonalMessageFragment.this.getActivity(), IMActivity.class);
				// Rows with an empty contact string open nothing when tapped.
				if (!StringUtils.isEmpty(model.getContact())) {
					Contact user = model.getContactUser();
					intent.putExtra("YOU", model.getContact());
					intent.putExtra("intent_contact_user", user);
					
					PersonalMessageFragment.this.startActivity(intent);
				}
			}
		});
	}

	private void initMessageData() {
		me = IMManager.getIMManager().getPullAccount().getUsername();
		receiverHistory = new MessageReceiver() {

			@Override
			public void dealMessage(MessageData messageData) {
				// A history callback means the sync has finished; message 2 ends the refresh
				// animation and reloads the list.
				hander.sendEmptyMessage(2);
			}

			@Override
			public String getChater() {
				return "";
			}

			@Override
			public String getNamespace() {
				return "rick:message:history";
			}
		};
		receiverMessage = new MessageReceiver() {

			@Override
			public void dealMessage(MessageData messageData) {
				// Both receivers are registered on the same broadcast action. History messages are
				// left to receiverHistory, so they are not loaded twice; every other message
				// reloads the list here. The unread count is refreshed in either case through a
				// cast of the host to HomeActivity.
				if (!messageData.getNamespace().equals("rick:message:history"))
					loadLocalMsg();
				((HomeActivity) PersonalMessageFragment.this.getActivity()).reFreshUnreadMsgs();
			}

			@Override
			public String getChater() {
				return "";
			}

			@Override
			public String getNamespace() {
				return "rick:message:all";
			}
		};
		groupReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				loadLocalMsg();
			}
		};
		PersonalMessageFragment.this.getActivity().registerReceiver(receiverHistory,
				new IntentFilter(IMManager.getIMManager().getCallbackBrocastAction()));
		PersonalMessageFragment.this.getActivity().registerReceiver(receiverMessage,
				new IntentFilter(IMManager.getIMManager().getCallbackBrocastAction()));
		// This receiver is registered on a separate action, so group changes also reload the list
		// from the database.
		PersonalMessageFragment.this.getActivity().registerReceiver(groupReceiver, 
				new IntentFilter("bdecoration.group.change"));

	}

	private Runnable getHistoryRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs on a worker thread. r starts at 1 and keeps that value when the device is
			// offline; otherwise it holds the sync result, and any result other than
			// RESULT_SUCCESS triggers a new login.
			int r = 1;
			if (!NetworkUtil.isNetworkAvailable(getActivity())) {
				r = 1;
			}
			else {
				r = IMManager.getIMManager().getAllMessageOfUser();
				if (r != IMManager.RESULT_SUCCESS) {
					IMManager.getIMManager().login(true);
				}
			}
			// Posts the result back to the main thread as message 1, with r boxed in obj.
			hander.sendMessage(Message.obtain(hander, 1, r));
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshListView.showRefreshView();
				if (!NetworkUtil.isNetworkAvailable(PersonalMessageFragment.this.getActivity())) {
					// Offline, the sync thread is still started; this line only puts a reason in
					// the empty view in case the list stays empty.
					setFailViewReason("请检查一下：网络是否畅通？");
				}
				new Thread(getHistoryRunnable).start();
				break;
			case 1:
				// Reads back the Integer that getHistoryRunnable boxed; a result other than
				// RESULT_SUCCESS still reloads local data but also shows a connection toast.
				int r = (Integer) msg.obj;
				isInit = true;
				refreshListView.onRefreshComplete();
                loadLocalMsg();
				
				if (r != IMManager.RESULT_SUCCESS) {
					ActivityUtil.showToast(PersonalMessageFragment.this.getActivity(), R.string.text_im_connect);
				}
				break;
			case 2:
				isInit = true;
				refreshListView.onRefreshComplete();
                loadLocalMsg();
				break;
			}
		}

	};

	/**
	 * A full reload: database read, then a profile request, then the adapter refill, with each
	 * step started by the previous task's callback.
	 */
	public void loadLocalMsg() {
		
		new LoadLocalMsgTask(PersonalMessageFragment.this.getActivity()).execute();
	}
	
	private void initLoadFailView(){
		if (failView == null)
			failView = new EmptyView(getActivity());
	}
	
	/**
	 * A positive reason is a string resource id, and 0 selects the generic no-data title. The
	 * empty view is attached only when the list has none, so later calls change its text but never
	 * replace it.
	 */
	private void setFailViewReason(int reason){
		initLoadFailView();
		if (reason > 0)
			failView.setFailReason(reason);
		else
			failView.setFailTitle(R.string.text_no_data);
		
		if (refreshListView != null) {
			if (refreshListView.getActureListView().getEmptyView() == null) 
				refreshListView.setEmptyView(failView);
		}
	}
	
	/**
	 * Text variant of the method above; a null or empty reason falls back to the no-data title.
	 */
	private void setFailViewReason(String reason){
		initLoadFailView();
		if (!TextUtils.isEmpty(reason))
			failView.setFailReason(reason);
		else
			failView.setFailTitle(R.string.text_no_data);
		if (refreshListView != null) {
			if (refreshListView.getActureListView().getEmptyView() == null) 
				refreshListView.setEmptyView(failView);
		}
	}

	/**
	 * Parses a JSON array into objects of t's class by copying each element's fields with
	 * ReflectUtil; t is only used for its class. An empty array gives an empty list, and any
	 * failure is rethrown with the raw text attached.
	 */
	private <T> List<T> getWithList(String result, T t) throws Exception {// 解析列表
		try {
			List<T> ts = new ArrayList<T>();
			JSONArray aJsonArray = new JSONArray(result);
			if (aJsonArray != null) {
				for (int i = 0; i < aJsonArray.length(); i++) {
					T n = (T) ReflectUtil.copy(t.getClass(), aJsonArray.getJSONObject(i));
					ts.add(n);
				}
				return ts;
			}
			return ts;
		} catch (Exception e) {
			throw new Exception("data parese  occurs exception:" + result, e);
		}
	}

	/**
	 * Second step of a reload. It receives the models read from the database, fetches profiles for
	 * all their contact ids in one request, attaches the matches and refills the adapter.
	 */
	private class GetCSSInfoList extends CommonAsyncTask<HasHeadResult> {

		private List<IMModel> models;

		public GetCSSInfoList(List<IMModel> models) {
			super(PersonalMessageFragment.this.getActivity());
			this.models = models;
		}

		@Override
		public void onAfterDoInBackgroup(HasHeadResult result) {
			// A screen left before the answer came has nothing to show it in.
			if (PersonalMessageFragment.this.getActivity() == null) {
				return;
			}
			List<Contact> users = null;
			// Only result 1 with non-empty data is parsed. Anything else leaves users null, and
			// the models are shown without profiles.
			if (result != null && 1 == result.getResult() && !TextUtils.isEmpty(result.getData())) {
				try {
					users = getWithList(result.getData(), new Contact());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (users != null) {
				// Each model is checked against each profile by id, so 5 models and 5 profiles
				// take 25 comparisons. Matches are also cached in conMap under the model's contact
				// string.
				for (int i = 0; i < models.size(); i++) {
					for (int j = 0; j < users.size(); j++) {
						if (models.get(i).getContactUid().equals(users.get(j).getC_id())) {
							models.get(i).setContactUser(users.get(j));
							conMap.put(models.get(i).getContact(), users.get(j));
						}
					}
				}
			}
			// The adapter is cleared and refilled each time, so the list mirrors the latest
			// database read.
			messageAdapter.clear();
			if (models != null && models.size() > 0) {
				messageAdapter.addAll(models);
			} else if (models != null && models.size() == 0) {
				messageAdapter.addAll(new ArrayList<IMModel>());
				setFailViewReason(0);
			} else if (models == null) {
				setFailViewReason(0);
				messageAdapter.addAll(new ArrayList<IMModel>());
				ActivityUtil.showToast(PersonalMessageFragment.this.getActivity(), R.string.text_im_connect);
			}

			messageAdapter.notifyDataSetChanged();
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {

			try {
				// Ids are joined with commas and the trailing comma is dropped, so ids 12 and 34
				// become "12,34". With no models nothing is sent and null comes back, and the
				// empty view is then shown.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < models.size(); i++) {
					sb.append(models.get(i).getContactUid() + ",");
				}

				if (sb.length() > 0) {
					return ((DecorationApplication) getActivity().getApplication())
							.getApi().getCSSInfoListTask(sb.substring(0, sb.length() - 1));
				}

			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Fetches one contact's profile and attaches it to one model. The shared count rises by one
	 * for each finished request, whether it succeeded or not.
	 */
	private class GetContactsInfo extends CommonAsyncTask<HasHeadResult> {

		private IMModel model;
		private Count count;

		public GetContactsInfo(IMModel model, Count count) {
			super(getActivity());
			this.model = model;
			this.count = count;
		}

		@Override
		public void onAfterDoInBackgroup(HasHeadResult result) {
			Contact user = null;
			if (result != null && 1 == result.getResult() && !TextUtils.isEmpty(result.getData())) {
				try {
					// A parse or copy failure is swallowed and leaves user null, so the model
					// keeps whatever profile it had.
					user = ReflectUtil.copy(Contact.class, new JSONObject(result.getData()));
				} catch (ReflectException | JSONException e) {
				}
			}
			if (user != null) {

				model.setContactUser(user);
			}
			count.setCount(count.getCount() + 1);

		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {

				return ((DecorationApplication) getActivity().getApplication()).getApi()
						.getContactInfo(model.getContactUid());

		}
	}

	/**
	 * First step of a full reload: it builds one model per conversation from the database, then
	 * hands the sorted list to GetCSSInfoList.
	 */
	private class LoadLocalMsgTask extends CommunityAsyncTask<List<IMModel>> {

		public LoadLocalMsgTask(Context context) {
			super(context, 0);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onAfterDoInBackgroup(List<IMModel> result) {
			new GetCSSInfoList(result).execute();
		}

		@Override
		public List<IMModel> onDoInBackgroup() {

			// Each conversation partner returned here also costs two more queries, one for its
			// last message and one for its unread count.
			List<String> contacters = MessageDBService.getDBService(PersonalMessageFragment.this.getActivity()).getContactHistory(me);
			List<IMModel> models = new ArrayList<IMModel>();
			StringBuffer u_ids_sb = new StringBuffer();
			if (contacters != null && contacters.size() > 0) {
				for (String c : contacters) {
					String u_id = "";
					MessageDto lastMessage = MessageDBService.getDBService(PersonalMessageFragment.this.getActivity()).getLastMessageDtoBoth(c, me);
					int unread = MessageDBService.getDBService(PersonalMessageFragment.this.getActivity()).getUnreadMessageCountByFromUser(c, me);
					// The id is the part before the last '|': "42|abc" gives "42". A contact
					// string without '|' keeps an empty id.
					if (c.lastIndexOf('|') != -1) {
						u_id = c.substring(0, c.lastIndexOf('|'));
						u_ids_sb.append(u_id + ",");
					}
					models.add(new IMModel(c, u_id, lastMessage, unread));
				}
				// Higher unread counts come first, and equal counts fall back to the newer last
				// message by start time. For example, unread 3 sorts before unread 0, and two rows
				// with 0 unread and start times 200 and 100 come out as 200 then 100.
				Collections.sort(models, new Comparator<IMModel>() {
					@Override
					public int compare(IMModel object1, IMModel object2) {
						int t1 = object1.getUnreadcount();
						int t2 = object2.getUnreadcount();
						return t1 < t2 ? 1 : t1 > t2 ? -1 : (t1 == t2 ? Long.valueOf(object2.getLastMessage().getStarttime()).compareTo(object1.getLastMessage().getStarttime()) : 0);
					}
				});
				return models;
			}
			return models;
		}
	}
	/**
	 * Resume-time reload. It reads the same database data as LoadLocalMsgTask but reuses cached
	 * profiles instead of requesting them again.
	 */
	private class LoadLocalMsgTaskWithoutNetwork extends CommunityAsyncTask<List<IMModel>> {

		public LoadLocalMsgTaskWithoutNetwork(Context context) {
			super(context, 0);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onAfterDoInBackgroup(List<IMModel> result) {
			// A count that differs from the rows on screen means a conversation was added or
			// removed, so it falls back to a full reload with a profile request. An equal count
			// refills the list from conMap.
			if (result!=null&&messageAdapter.getCount()!=result.size()) {
				loadLocalMsg();
			}
			else{
				messageAdapter.clear();
				if (result != null && result.size() > 0) {
					for (IMModel imModel : result) {
						try {
							// Contacts never matched by GetCSSInfoList get null from conMap and
							// are shown without a profile.
							imModel.setContactUser(conMap.get(imModel.getContact()));
						} catch (Exception e) {
						}
					}
					messageAdapter.addAll(result);
				} 
				else if(result!=null&&result.size()==0){
					messageAdapter.addAll(new ArrayList<IMModel>());
					PersonalMessageFragment.this.setFailViewReason(0);
				}

				else if (result == null) {
					PersonalMessageFragment.this.setFailViewReason(0);
					messageAdapter.addAll(new ArrayList<IMModel>());
					ActivityUtil.showToast(PersonalMessageFragment.this.getActivity(), R.string.text_im_connect);
				}
				messageAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public List<IMModel> onDoInBackgroup() {

			// Same query and ordering as LoadLocalMsgTask, so the size check above compares like
			// with like.
			List<String> contacters = MessageDBService.getDBService(PersonalMessageFragment.this.getActivity()).getContactHistory(me);
			List<IMModel> models = new ArrayList<IMModel>();
			StringBuffer u_ids_sb = new StringBuffer();
			if (contacters != null && contacters.size() > 0) {
				for (String c : contacters) {
					String u_id = "";
					MessageDto lastMessage = MessageDBService.getDBService(PersonalMessageFragment.this.getActivity()).getLastMessageDtoBoth(c, me);
					int unread = MessageDBService.getDBService(PersonalMessageFragment.this.getActivity()).getUnreadMessageCountByFromUser(c, me);
					if (c.lastIndexOf('|') != -1) {
						u_id = c.substring(0, c.lastIndexOf('|'));
						u_ids_sb.append(u_id + ",");
					}
					models.add(new IMModel(c, u_id, lastMessage, unread));
				}
				Collections.sort(models, new Comparator<IMModel>() {
					@Override
					public int compare(IMModel object1, IMModel object2) {
						int t1 = object1.getUnreadcount();
						int t2 = object2.getUnreadcount();
						return t1 < t2 ? 1 : t1 > t2 ? -1 : (t1 == t2 ? Long.valueOf(object2.getLastMessage().getStarttime()).compareTo(object1.getLastMessage().getStarttime()) : 0);
					}
				});
				return models;
			}
			return models;
		}
	}



}
