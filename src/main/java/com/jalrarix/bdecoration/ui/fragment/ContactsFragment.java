/*
 * Shows the user's contacts as an expandable list of groups with a pinned group header, loaded
 * through GroupManager. onCreateView builds the views, then initData attaches the inner adapter
 * and calls headrefresh, whose callback hands the group list to the adapter's requery.
 * Pull-to-refresh, returning from group management and a successful contact removal all run
 * headrefresh again. The adapter reads the fragment's shared mGroupList, and each row view carries
 * its group and child positions as tags so the long-click listener can tell contacts from group
 * headers. Tapping a contact opens the chat screen; long-pressing one offers deletion through a
 * quick-action menu and a confirmation dialog.
 */
package com.jalrarix.bdecoration.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.Contact;
import com.jalrarix.bdecoration.model.ContactGroup;
import com.jalrarix.bdecoration.ui.contacts.GroupManageActivity;
import com.jalrarix.bdecoration.ui.contacts.GroupManager;
import com.jalrarix.bdecoration.ui.contacts.IphoneTreeView;
import com.jalrarix.bdecoration.ui.contacts.PullToRefreshTreeView;
import com.jalrarix.bdecoration.ui.im.IMActivity;
import com.jalrarix.bdecoration.ui.quickaction.ActionItem;
import com.jalrarix.bdecoration.ui.quickaction.QuickAction;
import com.jalrarix.bdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.bdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.bdecoration.ui.view.LoadFailView;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsFragment extends Fragment implements View.OnClickListener{
	private LayoutInflater mInflater;
	private Topbar topbar;
	private PullToRefreshTreeView pullView;
	private IphoneTreeView iphoneTreeView;
	private IphoneTreeViewAdapter mAdapter;
	/**
	 * Created in initData and afterwards filled and cleared only by the adapter's requery; every
	 * adapter getter indexes into this same list object.
	 */
	private ArrayList<ContactGroup> mGroupList;
	private GroupManager mGroupManager;
	private LoadFailView emptyView;
	/**
	 * Set when group management is opened, so onResume reloads contacts once on return rather than
	 * on every resume.
	 */
	private boolean isNeedResume = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.contact_group_layout, null);
		initView(rootView);
		initData();
		return rootView;
	}
	
	protected void initView(View v) {
		topbar = (Topbar) v.findViewById(R.id.topbar);
		topbar.setTitle("联系人");
		topbar.setRightButton("分组管理");
		topbar.setRightListener(this);
		topbar.getLeftButton().setVisibility(View.GONE);
		mInflater = LayoutInflater.from(getActivity());
		emptyView = new LoadFailView(getActivity());
		pullView = (PullToRefreshTreeView) v.findViewById(R.id.pull_refresh_treeview);
		iphoneTreeView = pullView.getRefreshableView();
		// The pinned header is its own inflated view; configureTreeHeader fills it with the
		// current group's name and count.
		iphoneTreeView.setHeaderView(mInflater.inflate(R.layout.tree_head_view,iphoneTreeView, false));
		iphoneTreeView.setEmptyView(emptyView);
		// Null removes the default expand arrow; getGroupView draws its own indicator image
		// instead.
		iphoneTreeView.setGroupIndicator(null);
	}
	
	protected void initData() {
		mGroupManager = GroupManager.getInstance();
		mGroupList = new ArrayList<ContactGroup>();
		mAdapter = new IphoneTreeViewAdapter();
		iphoneTreeView.setAdapter(mAdapter);
		// The first load runs here, so the list starts filling as soon as the view is built.
		headrefresh();

		iphoneTreeView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// Both tags are set in getChildView and getGroupView, and a group row stores -1 as
				// its child position, so only contact rows open the quick action.
				int groupPos = (Integer) view.getTag(R.string.app_name);
                int childPos = (Integer) view.getTag(R.string.app_error);
                 if(childPos!=-1){ //判断是否是子节点
                	 String c_id = mAdapter.getChild(groupPos, childPos).getC_id();
                	 showQuickAction(view, c_id);
                 }
                // A contact's long click is consumed, so releasing it doesn't open the chat too.
                return childPos != -1;
			}
		});
		iphoneTreeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				//进入聊天
				Contact contact = mAdapter.getChild(groupPosition, childPosition);
				// The flag is set on the adapter's own Contact object before that object is passed
				// to the chat screen.
				contact.setIs_friend("1");
				String c_id = mAdapter.getChild(groupPosition, childPosition).getC_id();
				startChatActivity(contact,c_id);
				return true;
			}
		});
		// Only the header pull reloads; the footer pull does nothing.
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onHeaderRefresh() {
				headrefresh();
			}
			
			@Override
			public void onFooterRefresh() {
				
			}
		});
	}
	
	private void headrefresh(){
		mGroupManager.getContactList(getActivity(), new GroupManager.GetDataCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public <T> void calllback(T t) {
				// A null result keeps the current rows and only reattaches the empty view.
				if(t!=null){
					// The unchecked cast relies on getContactList delivering an ArrayList of
					// ContactGroup.
					mAdapter.requery((ArrayList<ContactGroup>) t);
				}else{
					iphoneTreeView.setEmptyView(emptyView);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Marks that group management is being opened, so onResume reloads the groups it may have
		// changed.
		isNeedResume = true;
		startActivity(new Intent(getActivity(),GroupManageActivity.class));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(isNeedResume){
			headrefresh();
			isNeedResume = false;
		}
	}

	/**
	 * Serves mGroupList to the tree view and also answers the pinned-header callbacks;
	 * groupStatusMap remembers, per group position, the status reported by header clicks.
	 */
	public class IphoneTreeViewAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {
        private HashMap<Integer, Integer> groupStatusMap;
        
        @SuppressLint("UseSparseArrays")
		public IphoneTreeViewAdapter() {
        	  this.groupStatusMap = new HashMap<Integer, Integer>();
        }

		/**
		 * When rows already exist the list is replaced in place, keeping the object shared with
		 * the getters; on an empty list a null result only sets the empty view. Either way the
		 * pull-to-refresh state is completed at the end.
		 */
		public void requery(ArrayList<ContactGroup> result) {
			// 数据的添加和更新操作
			if(mGroupList!=null && mGroupList.size()>0){
				mGroupList.clear();
				mGroupList.addAll(result);
				notifyDataSetChanged();
			}else{
				if(result==null){
					iphoneTreeView.setEmptyView(emptyView);
				}else{
					mGroupList.addAll(result);
					notifyDataSetChanged();
				}
			}
			pullView.onRefreshComplete();
		}
		
		@Override
		public Contact getChild(int groupPosition, int childPosition) {
			return mGroupList.get(groupPosition).getG_contacts().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mGroupList.get(groupPosition).getG_contacts().size();
		}

		@Override
		public ContactGroup getGroup(int groupPosition) {
			return mGroupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mGroupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			 // Recycled rows are reused, so the name, avatar and both tags must be set again on
			 // every call.
			 if (convertView == null) {
				 convertView = mInflater.inflate(R.layout.list_item_view, null);
	         }
			 TextView tv = (TextView) convertView.findViewById(R.id.contact_list_item_name);
			 // getContactName masks names that look like phone numbers before display.
			 tv.setText(getContactName(getChild(groupPosition, childPosition).getC_name()));
			 ImageView avatar = (ImageView) convertView.findViewById(R.id.icon);
			 ImageLoaderUtil.getInstance().displayImage(getChild(groupPosition, childPosition).getC_avatar(), avatar);
			 // Positions are stored under two string resource ids used as tag keys; the long-click
			 // listener reads them back.
			 convertView.setTag(R.string.app_name, groupPosition);
	         convertView.setTag(R.string.app_error, childPosition);
			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			 if (convertView == null) {
				 convertView = mInflater.inflate(R.layout.list_group_view, null);
	         }
			 
			 TextView groupName = (TextView) convertView.findViewById(R.id.group_name);
			 groupName.setText(getGroup(groupPosition).getG_name());
			
			 ImageView indicator = (ImageView) convertView.findViewById(R.id.group_indicator);
			 TextView onlineNum = (TextView) convertView.findViewById(R.id.online_count);
			 // Both sides of the count are the group's size, so a group of 5 contacts shows 5/5.
			 onlineNum.setText(getChildrenCount(groupPosition) + "/" + getChildrenCount(groupPosition));
			 if (isExpanded) {
				 indicator.setImageResource(R.drawable.indicator_expanded);
	         } else {
	        	 indicator.setImageResource(R.drawable.indicator_unexpanded);
	         }
			 convertView.setTag(R.string.app_name, groupPosition);
	         // -1 marks a group row for the long-click listener.
	         convertView.setTag(R.string.app_error, -1);
			return convertView;
		}

		@Override
		public int getTreeHeaderState(int groupPosition, int childPosition) {
			final int childCount = getChildrenCount(groupPosition);
            int headerState = PINNED_HEADER_GONE;

            // This value stands only when the top item is a group's last child; each other branch
            // overwrites it.
            pullView.setTop(iphoneTreeView.isTop());
            if (childPosition == childCount - 1) { //最后
                headerState = PINNED_HEADER_PUSHED_UP;
            }else if(childPosition==-1 && !iphoneTreeView.isGroupExpanded(groupPosition)){ //父节点（收起）
                headerState = PINNED_HEADER_GONE;
                pullView.setTop(true);
            }else if(childPosition==-1 && groupPosition==0){
                pullView.setTop(true);
                headerState = PINNED_HEADER_VISIBLE;
            }else{
            	pullView.setTop(false);
            	headerState = PINNED_HEADER_VISIBLE;
            }
            return headerState;
		}

		@Override
		public void configureTreeHeader(View header, int groupPosition,
				int childPosition, int alpha) {
			TextView groupName = (TextView) header.findViewById(R.id.group_name);
			groupName.setText(mGroupList.get(groupPosition).getG_name());
			TextView onlineNum = (TextView) header.findViewById(R.id.online_count);
			onlineNum.setText(getChildrenCount(groupPosition) + "/" + getChildrenCount(groupPosition));
		}

		@Override
		public void onHeadViewClick(int groupPosition, int status) {
			// Overwrites any earlier status for the same group position.
			groupStatusMap.put(groupPosition, status);
		}

		@Override
		public int getHeadViewClickStatus(int groupPosition) {
			// Groups never clicked report status 0.
			if(groupStatusMap.containsKey(groupPosition)){
                return groupStatusMap.get(groupPosition);
            }else{
                return 0;
            }
		}

		/**
		 * Same count as getChildrenCount, exposed for the tree header interface.
		 */
		@Override
		public int getChildCount(int groupPosition) {
			return mGroupList.get(groupPosition).getG_contacts().size();
		}
	}
	
	private void startChatActivity(Contact contact,String c_id){
	    Intent chatIntent = new Intent(getActivity(), IMActivity.class);
	    // The peer id is the contact id with the fixed suffix |zxb_c appended, e.g. id 42 gives
	    // 42|zxb_c.
	    chatIntent.putExtra("YOU", c_id+"|"+"zxb_c");
	    chatIntent.putExtra("intent_contact_user", contact);
	    startActivity(chatIntent);
	}
	
	//过滤掉中间的电话号码
	private String getContactName(String name){
		String tel = null;
		if(TextUtils.isEmpty(name)){
			// A null or empty name shows as 匿名.
			return "匿名";
		}else{
			// A name of seven or more digits is treated as a phone number and characters 3 to 6
			// are masked, e.g. 13812345678 gives 138****5678; replace swaps every occurrence of
			// those four digits, not only the one at index 3.
			if(TextUtils.isDigitsOnly(name) && name.length() >= 7){
				tel = name.substring(3, 7);
				name = name.replace(tel, "****");
			}
		}
		return name;
	}
	
	private void showQuickAction(final View v,final String c_id){
		// Offers a single delete action; the click handler does not check pos or actionId, so the
		// item's click opens the confirmation.
		QuickAction quickAction = new QuickAction(getActivity(), QuickAction.HORIZONTAL);
		quickAction.addActionItem(new ActionItem(0, "删除此人"));
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				CustomDialogUtil.showCustomerDialog(getActivity(), "确认选择", "确定要删除该联系人吗", "取消", "确定",
						new ConfirmDialogListener() {
							@Override
							public void onPositive(DialogInterface dialog) {
								dialog.dismiss();
								
							}
							
							@Override
							public void onNegative(DialogInterface dialog) {
								// The removal runs from the dialog's onNegative callback, while
								// onPositive only closes the dialog.
								mGroupManager.removeContact(getActivity(), c_id, new GroupManager.GetDataCallback() {
									@Override
									public <T> void calllback(T t) {
										// The callback result is cast to Integer; only RESULT_OK
										// reloads the list and sends the bdecoration.group.change
										// broadcast.
										int result = (Integer) t;
										if(result==GroupManager.RESULT_OK){
											headrefresh();
											getActivity().sendBroadcast(new Intent("bdecoration.group.change"));
										}
									}
								});
							}
						});
			}
		});
		// The menu is anchored to the long-pressed row.
		quickAction.show(v);
	}

}
