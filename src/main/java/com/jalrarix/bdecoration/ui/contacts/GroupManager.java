/*
 * Wraps each contact and group request to the server in its own one-shot async task, which is
 * built and started by a public method of the GroupManager singleton. Every task sets a
 * CustomProgressDialog as its loading dialog, makes its API call in onDoInBackgroup, and hands the
 * reply back to the caller. The list requests parse the reply into ContactGroup lists and send
 * them through GetDataCallback. The add, move and remove requests show a toast and send RESULT_OK
 * or RESULT_FAILED. Group creation and contact lookup reach a DealResultListener through
 * HasHeadAsyncTask.
 */
package com.jalrarix.bdecoration.ui.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.interfaces.DealResultListener;
import com.jalrarix.bdecoration.model.Contact;
import com.jalrarix.bdecoration.model.ContactGroup;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.task.HasHeadAsyncTask;
import com.jalrarix.bdecoration.ui.util.CustomProgressDialog;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton front for the contact and group requests. Each call starts its own async task, which
 * sends the id of the user logged in when it runs, and the result reaches the caller through the
 * callback or listener.
 */
public class GroupManager {

	/**
	 * These are the result codes sent to GetDataCallback by the add, move and remove tasks.
	 * RESULT_OK is sent only when the server result equals 1, and any other result sends
	 * RESULT_FAILED.
	 */
	public static final int RESULT_FAILED = 0;
	public static final int RESULT_OK = 1;
	/**
	 * T depends on the request: a List<ContactGroup> from getContactList and getGroupList, and a
	 * boxed Integer result code from the add, move and remove calls. The caller must cast to the
	 * type its own request sends.
	 */
	public static interface GetDataCallback {
		
		public <T> void calllback(T t);
		
	}
	
	/**
	 * Created on the first getInstance call and reused after that. The app field is read when this
	 * single instance is constructed.
	 */
	private static GroupManager instance;
	
	private DecorationApplication app = DecorationApplication.getInstance();
	
	public static GroupManager getInstance() {
		if(instance == null) {
			instance = new GroupManager();
		}
		return instance;
	}
	
	/**
	 * The public methods take the contact id before the group id, but the task constructors take
	 * the group id first, so the arguments are reordered here to match.
	 */
	public void moveContactTo(Context context, String c_id, String g_id,GetDataCallback callback) {
		new MoveContactToTask(context, g_id, c_id, callback).execute();
	}
	
	public void addContact(Context context, String c_id, String g_id, GetDataCallback callback) {
		new AddContactTask(context, g_id, c_id, callback).execute();
	}
	
	public void removeContact(Context context, String c_id, GetDataCallback callback) {
		new RemoveContactTask(context, c_id, callback).execute();
	}
	
	/**
	 * A null or empty name starts no task. A toast is shown instead and the listener is not
	 * called.
	 */
	public void createGroup(Context context, String g_name, DealResultListener<ContactGroup> callback) {
		if(!TextUtils.isEmpty(g_name)) {
			new AddGroupTask(context, g_name, callback).execute();
		} else {
			ActivityUtil.showToast(context, "请输入分组名称");
		}
	}
	
	public void removeGroup(Context context, String g_id, GetDataCallback callback) {
		new RemoveGroupTask(context, g_id, callback).execute();
	}
	
	public void getContactList(Context context, GetDataCallback callback) {
		new GetContackListTask(context, callback).execute();
	}
	
	public void getContactInfo(Context context, String c_id, DealResultListener<Contact> listener) {
		new GetContactInfoTask(context, c_id, listener).execute();
	}
	
	public void getGroupList(Context context, GetDataCallback callback) {
		new GetGroupListTask(context, callback).execute();
	}
	
	/**
	 * Builds one ContactGroup per element of the result's JSON array by copying fields through
	 * ReflectUtil. Any exception, including one from a null r, ends the loop and is only printed.
	 * The list then holds the groups parsed before the failure, and the method never returns null.
	 * For example, if element 2 of a four-element array fails, the caller receives 2 groups.
	 */
	public List<ContactGroup> parserResult(CommonResultInfo r) {
		List<ContactGroup> data = new ArrayList<ContactGroup>();
		try {
			JSONArray array = new JSONArray(r.getData());
			for(int i = 0;i < array.length();i ++) {
				data.add(ReflectUtil.copy(ContactGroup.class, array.getJSONObject(i)));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	class GetContackListTask extends CommonAsyncTask<CommonResultInfo> {

		private GetDataCallback callback;
		public GetContackListTask(Context context, GetDataCallback callback) {
			super(context);
			this.callback = callback;
			setLoadingDialog(new CustomProgressDialog(context, R.style.dialog));
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo data) {
			// parserResult never returns null, so the callback gets a list, possibly empty, even
			// when parsing failed.
			callback.calllback(parserResult(data));
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// The user id is read when the task runs, not when it is created.
			return app.getApi().getContactList(app.getCurrentUser().getU_id());
		}
		
		
	}
	
	/**
	 * Follows the same flow as GetContackListTask but calls the group endpoint, so the callback
	 * again receives a List<ContactGroup>.
	 */
	class GetGroupListTask extends CommonAsyncTask<CommonResultInfo> {

		private GetDataCallback callback;
		
		public GetGroupListTask(Context context, GetDataCallback callback) {
			super(context);
			this.callback = callback;
			loadingresid = 1;
			setLoadingDialog(new CustomProgressDialog(context, R.style.dialog));
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo data) {
			callback.calllback(parserResult(data));
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return app.getApi().getContactGroups(app.getCurrentUser().getU_id()); 
		}
		
		
	}
	
	/**
	 * Creates a group named g_name. HasHeadAsyncTask handles the reply, using the listener and the
	 * empty ContactGroup passed to its constructor.
	 */
	class AddGroupTask extends HasHeadAsyncTask<ContactGroup> {

		private String g_name;
		
		public AddGroupTask(Context context, String g_name, DealResultListener<ContactGroup> callback) {
			super(context, R.string.contact_dealing, callback, new ContactGroup());
			this.g_name = g_name;
			setLoadingDialog(new CustomProgressDialog(context, R.style.dialog));
		}

		
		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			return app.getApi().createGroup(app.getCurrentUser().getU_id(), g_name);
		}
		
		
	}
	
	/**
	 * Deletes group g_id. On reply it shows a toast and sends RESULT_OK when getResult() is 1,
	 * otherwise RESULT_FAILED. The three contact tasks below handle their replies the same way.
	 */
	class RemoveGroupTask extends CommonAsyncTask<CommonResultInfo> {
		
		private String g_id;
		private GetDataCallback callback;
		public RemoveGroupTask(Context context, String g_id, GetDataCallback callback) {
			super(context, R.string.contact_dealing);
			this.g_id = g_id;
			this.callback = callback;
			loadingresid = 1;
			setLoadingDialog(new CustomProgressDialog(context, R.style.dialog));
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo data) {
			if(data.getResult() == 1) {
				ActivityUtil.showToast(context, "操作成功");
				callback.calllback(RESULT_OK);
			} else {
				ActivityUtil.showToast(context, "操作失败");
				callback.calllback(RESULT_FAILED);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return app.getApi().removeGroup(app.getCurrentUser().getU_id(), g_id);
		}
		
		
	}
	
	class AddContactTask extends CommonAsyncTask<CommonResultInfo> {

		private String g_id,c_id;
		private GetDataCallback callback;

		public AddContactTask(Context context,String g_id, String c_id, GetDataCallback callback) {
			super(context, R.string.contact_dealing);
			this.g_id = g_id;
			this.c_id = c_id;
			this.callback = callback;
			loadingresid = 1;
			setLoadingDialog(new CustomProgressDialog(context, R.style.dialog));
		}
		
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo data) {
			if(data.getResult() == 1) {
				ActivityUtil.showToast(context, "操作成功");
				callback.calllback(RESULT_OK);
			} else {
				ActivityUtil.showToast(context, "操作失败");
				callback.calllback(RESULT_FAILED);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// addContact takes the contact id before the group id, unlike moveContactToGroup
			// below.
			return app.getApi().addContact(app.getCurrentUser().getU_id(), c_id, g_id);
		}
		
		
	}
	
	class RemoveContactTask extends CommonAsyncTask<CommonResultInfo> {

		private String c_id;
		private GetDataCallback callback;

		public RemoveContactTask(Context context, String c_id, GetDataCallback callback) {
			super(context, R.string.contact_dealing);
			this.c_id = c_id;
			this.callback = callback;
			loadingresid = 1;
			setLoadingDialog(new CustomProgressDialog(context, R.style.dialog));
		}
		
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo data) {
			if(data.getResult() == 1) {
				ActivityUtil.showToast(context, "操作成功");
				callback.calllback(RESULT_OK);
			}else {
				ActivityUtil.showToast(context, "操作失败");
				callback.calllback(RESULT_FAILED);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return app.getApi().removeContact(app.getCurrentUser().getU_id(), c_id);
		}
		
		
	}
	
	class MoveContactToTask extends CommonAsyncTask<CommonResultInfo> {

		private String c_id,g_id;
		private GetDataCallback callback;
		
		public MoveContactToTask(Context context, String g_id,String c_id ,GetDataCallback callback) {
			super(context, R.string.contact_dealing);
			this.g_id = g_id;
			this.c_id = c_id;
			this.callback = callback;
			loadingresid = 1;
			setLoadingDialog(new CustomProgressDialog(context, R.style.dialog));
		}
		
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo data) {
			if(data.getResult() == 1) {
				ActivityUtil.showToast(context, "操作成功");
				callback.calllback(RESULT_OK);
			}else {
				ActivityUtil.showToast(context, "操作失败");
				callback.calllback(RESULT_FAILED);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// This API call takes the group id before the contact id.
			return app.getApi().moveContactToGroup(app.getCurrentUser().getU_id(), g_id, c_id);
		}
		
	}
	
	/**
	 * Looks up a single contact. Unlike the other requests, it sends only c_id and not the current
	 * user's id, and HasHeadAsyncTask delivers the reply to the listener with an empty Contact as
	 * the instance.
	 */
	class GetContactInfoTask extends HasHeadAsyncTask<Contact> {

		private String c_id;
		
		public GetContactInfoTask(Context context, String c_id, DealResultListener<Contact> listener) {
			super(context, listener, new Contact());
			this.c_id = c_id;
			setLoadingDialog(new CustomProgressDialog(context, R.style.dialog));
		}
		
		
		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			return app.getApi().getContactInfo(c_id);
		}
		
	}
}
