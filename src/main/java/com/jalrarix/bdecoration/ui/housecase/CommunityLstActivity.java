/*
 * Lets the user search communities by keyword and pick one for the case being published or edited.
 * Each change to the text, and the keyboard search action, start a GetCommunityTask that reads the
 * current text of the field. A successful response replaces the adapter contents. Tapping a real
 * result stores it on tempCase, sets the application refresh flag and closes the screen. initData
 * chooses tempCase, and the item click listener writes to it.
 */
package com.jalrarix.bdecoration.ui.housecase;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.Community;
import com.jalrarix.bdecoration.model.CommunityListInfo;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.CommonAsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CommunityLstActivity extends BaseCommonActivity {

	/**
	 * 顶部TopBar
	 */
	public Topbar topbar;
	private EditText edit;
	private ListView listView;
	private CommunityListAdapter adapter;
	/**
	 * Reused as a buffer for every response; it is cleared before each fill.
	 */
	private List<Community> list = new ArrayList<Community>();
	/**
	 * One shared placeholder whose name is set to "⊙" whenever a search comes back empty.
	 */
	private Community community = new Community();
	private ImageView deleteButn;
	private CaseData tempCase;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.district);
	}
	
	

	@Override
	protected void initView() {
		topbar = (Topbar)findViewById(R.id.topbar);
		
		deleteButn = (ImageView) findViewById(R.id.search_btn);
		topbar.setTitle("查找小区");
		topbar.setOnClickListener(null);
		edit = (EditText) findViewById(R.id.district_search_edit);
		edit.addTextChangedListener(txtWatcher);
		listView = (ListView) findViewById(R.id.district_list);
		adapter = new CommunityListAdapter(this);
		listView.setAdapter(adapter);
		// Kept hidden until the first successful response makes it visible.
		listView.setVisibility(ListView.INVISIBLE);
		//item onClick
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Community data = adapter.getItem(position);
				// The "⊙" placeholder row is ignored, so tapping it does nothing.
				if(!"⊙".equals(data.getC_name())){
					tempCase.setCommunity(data);
					DecorationApplication.getInstance().setRefresh(true);
					finish();
				}
			}
		});
		
		edit.requestFocus();
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; an empty keyword only shows a toast.
                // Returning false leaves the default editor handling in place.
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    String keyword = edit.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                    	showToast("搜索内容不能为空");
                    }else{
                    	new GetCommunityTask(CommunityLstActivity.this).execute();
                    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);     
                    	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                
                }
                return false;
			}
		});
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Opens the keyboard on entry, so the user can type straight into the focused search
		// field.
		imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
		
	}

	@Override
	protected void initData() {
		//获取发布的案例数据
				if(DecorationApplication.getInstance().isPublish()){
					tempCase = DecorationApplication.getInstance().getCasePublish();
				}else{
					tempCase = DecorationApplication.getInstance().getCaseDetail();
				}
		
	}
	
	private TextWatcher txtWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 搜索框
			String text = edit.getText().toString();
			// Non-empty text shows the delete button, clears the old results and starts a new
			// search on every keystroke.
			if (!"".equals(text) && text != null) {
				deleteButn.setVisibility(View.VISIBLE);
				deleteButn.setEnabled(true);
				deleteButn.setImageResource(R.drawable.search_delete);
				deleteButn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Setting the text to empty runs this watcher again and takes the else
						// branch, which hides the button.
						edit.setText("");
					}
				});
				adapter.clear();
				adapter.notifyDataSetChanged();
				new GetCommunityTask(CommunityLstActivity.this).execute();
			} else {
				// The list view is not hidden again, so it stays visible and empty once a search
				// has succeeded.
				adapter.clear();
				deleteButn.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	class GetCommunityTask extends
			CommonAsyncTask<CommunityListInfo> {

		public GetCommunityTask(Context context) {
			super(context);
		}

		@Override
		public CommunityListInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			CommunityListInfo info = null;
			try {
				info = DecorationApplication
						.getInstance()
						.getApi()
						.findCommunity(
								edit.getEditableText().toString());
			} catch (UnsupportedEncodingException e) {
			}
			return info;
		}

		@Override
		public void onAfterDoInBackgroup(CommunityListInfo result) {
			// Only a result code of 1 updates the list; any other response, or null, leaves the
			// adapter as it was.
			if (result != null && result.getResult() == 1) {
				listView.setVisibility(ListView.VISIBLE);
				adapter.clear();
				list.clear();
				list.addAll(result.getData());
				// An empty data list becomes a single "⊙" entry, so the adapter shows its no-data
				// row.
				if (list != null && list.size() > 0) {
					adapter.addAll(list);
				} else {
					community.setC_name("⊙");
					list.add(community);
					adapter.addAll(list);
				}
				adapter.notifyDataSetChanged();

			}
		}
	}

}
