/*
 * Full-screen keyword search dialog with a per-category history of recent searches. around_type is
 * a 1-based index, valid from 1 to 8, that picks both the hint from hints and the preferences key
 * from SP_NAMES; other values throw ArrayIndexOutOfBoundsException. History is one string of
 * keywords joined by "-", newest first, holding at most MAX_NUM distinct entries. Confirming a
 * non-empty keyword or tapping a history row dismisses the dialog and passes the keyword to
 * OnKeywordSearchDialogDismissListener, which must be set before either happens.
 */
package com.jalrarix.bdecoration.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.store.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeywordSearchDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Separator between stored keywords; saveSerachKeyword writes a literal "-", so the two must
	 * stay equal.
	 */
	public static final String SERACH_HISTORY_SPILT = "-";
	public static String KEYWORD = "Keyword";
	public static final String  SP_NAME_SERACH_HISTORY_SECOND = "serach_history_second";
	public static final String  SP_NAME_SERACH_HISTORY_HK= "serach_history_hk";
	public static final String  SP_NAME_SERACH_HISTORY_PC= "serach_history_pc";
	public static final String  SP_NAME_SERACH_HISTORY_PETS= "serach_history_pets";
	public static final String  SP_NAME_SERACH_HISTORY_TEACHER= "serach_history_teacher";
	public static final String	SP_NAME_SERACH_HISTORY_CARPOOL= "serach_history_carpool";
	public static final String 	SP_NAME_SEARCH_HISTORY_SHOPLIST = "search_history_shoplist";
	public static final String 	SP_NAME_SEARCH_HISTORY_DISCOUNTLIST = "search_history_discountlist";


	private String hint;

	ImageView back;
	TextView bt_confirm;

	Context context;

	ArrayAdapter<String> historyAdapter;

	EditText ed_keyword;
	private ImageView mDeleteAll_iv;

	ListView pop_listview;

	/**
	 * Initial text for the box, with the cursor placed at its end; null or empty leaves only the
	 * hint.
	 */
	String keyword;

	int around_type;



	TextView clear_history;

	private SharedPreferencesUtil preferencesUtil;

	private SharedPreferences sp;
	
	/**
	 * Most distinct keywords kept per category.
	 */
	private static final int MAX_NUM = 5;
	
	private String[] hints = new String[]{ "请输入二手物品关键字" , "请输入起点或终点关键字",
			"请输入家政关键字" , "请输入宠物关键字" , "请输入家教关键字" , "请输入亲子关键字" , "请输入商户名关键字" , "请输入优惠商户关键字"};
	/**
	 * Same order as hints, so one around_type index picks the matching hint and key.
	 */
	private static final String[] SP_NAMES = { SP_NAME_SERACH_HISTORY_SECOND, SP_NAME_SERACH_HISTORY_CARPOOL, SP_NAME_SERACH_HISTORY_HK,
			SP_NAME_SERACH_HISTORY_PETS, SP_NAME_SERACH_HISTORY_TEACHER, SP_NAME_SERACH_HISTORY_PC, SP_NAME_SEARCH_HISTORY_SHOPLIST, SP_NAME_SEARCH_HISTORY_DISCOUNTLIST };

	private OnKeywordSearchDialogDismissListener dialogDismissListener;

	public KeywordSearchDialog setOnKeywordSearchDialogDismissListener(OnKeywordSearchDialogDismissListener dialogDismissListener) {
		this.dialogDismissListener = dialogDismissListener;
		return this;
	}

	public KeywordSearchDialog(Context context, int theme, String keyword,int around_type) {
		super(context, theme);
		this.context = context;
		this.keyword = keyword;
		this.around_type=around_type;
		preferencesUtil = new SharedPreferencesUtil(context);
		sp = preferencesUtil.getSharedPreferences();
	}

	public KeywordSearchDialog( Context context,  String keyword, int around_type) {
		super(context, R.style.keyword_search_dialog);
		this.context = context;
		this.keyword = keyword;
		this.around_type=around_type;
		preferencesUtil = new SharedPreferencesUtil(context);
		sp = preferencesUtil.getSharedPreferences();

	}

	@Override
	public void show()
	{
		Window window = getWindow();
		// Opens the keyboard with the dialog; both window settings are applied before
		// super.show().
		window.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		window.setWindowAnimations(R.style.type_choose_dialog_anim);
		super.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keyword_search_layout);

		back = (ImageView) findViewById(R.id.back);
		bt_confirm = (TextView) findViewById(R.id.search);
		ed_keyword = (EditText) findViewById(R.id.ed_keyword_search);
		ed_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters inserted, so only typing shows the clear icon;
				// deleting text never hides it, only the clear button does.
				if (count > 0) {
					mDeleteAll_iv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Looked up here, before any text is set at the end of onCreate, so the watcher above
		// never sees it null.
		mDeleteAll_iv = (ImageView) findViewById(R.id.delete_all);
		mDeleteAll_iv.setOnClickListener(this);
		clear_history = (TextView) findViewById(R.id.clear_serach_history);
		clear_history.setOnClickListener(this);
		back.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
		pop_listview = (ListView) findViewById(R.id.listview);
		// When there is no history no adapter is set, and clearing history then has no list to
		// empty.
		if(getData()!=null){
			ArrayList<String> list = new ArrayList<String>();
			// Copied into an ArrayList because ArrayAdapter.clear() on the fixed-size list from
			// Arrays.asList would throw UnsupportedOperationException.
			list.addAll(Arrays.asList(getData()));
			historyAdapter = new ArrayAdapter<String>(context,R.layout.item_list_service_question,R.id.tv_question_title,list);
			pop_listview.setAdapter(historyAdapter);
		}
		pop_listview.setOnItemClickListener(this);


		ed_keyword.setHint(hints[around_type-1]);
		if( !TextUtils.isEmpty(keyword)) {
			ed_keyword.setText(keyword);
			ed_keyword.setSelection(keyword.length());
		}
	}
	
	private String[] getData()
	{
		// Null when nothing is stored, otherwise the keywords in stored order, e.g. "b-a" gives
		// [b, a].
		String serach_history = sp.getString(SP_NAMES[around_type - 1], "");
		if (!(serach_history.equals("")))return serach_history.split(SERACH_HISTORY_SPILT);
		else return null;

	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		// The rows were built from the same stored string, so position indexes getData() directly;
		// picking a row doesn't move it to the front of the history.
		String keyword=getData()[position];
		dialogDismissListener.onKeywordSerachDialogDissmiss(keyword);

	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.back:
				this.dismiss();
				break;
			case R.id.search:
				// Trimmed, so input of only spaces counts as empty and keeps the dialog open with
				// a toast.
				String keyword = ed_keyword.getText().toString().trim();
				if ( keyword == null || "".equals(keyword) ){
					ActivityUtil.showToast(context,"请输入搜索关键字");
				} else {
					// Dismiss, then save, then notify, so the history already holds this keyword
					// when the listener runs.
					dismiss();
					saveSerachKeyword(keyword);
					dialogDismissListener.onKeywordSerachDialogDissmiss(keyword);
				}
				break;
			case R.id.delete_all:
				ed_keyword.setText("");
				ed_keyword.setHint(hints[around_type - 1]);
				mDeleteAll_iv.setVisibility(View.GONE);
				break;
			case R.id.clear_serach_history:
				SharedPreferences.Editor editor=sp.edit();
				// commit() writes at once; the shown list is emptied too when an adapter exists.
				editor.remove(SP_NAMES[around_type - 1]).commit();
				if(historyAdapter != null)
				{
					historyAdapter.clear();
				}
				break;
		}
	}
	private void saveSerachKeyword(String keyword) {

		SharedPreferencesUtil preferenceUtil = new SharedPreferencesUtil(context);
		SharedPreferences peferences = preferenceUtil.getSharedPreferences();
		String serach_history = peferences.getString(SP_NAMES[around_type - 1], "");
		// Prepends the new keyword, e.g. stored "b-a" and keyword "a" give "a-b-a".
		serach_history =keyword+"-" + serach_history;
		String[] split=serach_history.split("-");
		StringBuffer sb=new StringBuffer();
		List<String> list=new ArrayList<String>();
		// Keeps first occurrences up to MAX_NUM, so "a-b-a" becomes [a, b] and sb "a-b-", moving a
		// repeated keyword to the front. With empty history "a-" splits to [a], since split drops
		// trailing empty strings.
		for (int i = 0; i < split.length; i++) {
			if(!list.contains(split[i])&& list.size()<MAX_NUM) {
				list.add(split[i]);
				sb.append(split[i]+"-");
			}
		}
		sb.substring(0,sb.length()-1);
		SharedPreferences.Editor edit = peferences.edit();
		// Drops the trailing separator, so "a-b-" is stored as "a-b".
		edit.putString(SP_NAMES[around_type - 1], sb.substring(0,sb.length()-1)).commit();

	}
	/**
	 * 当搜索框消失时提供关键字
	 *
	 */
	public interface OnKeywordSearchDialogDismissListener {
		void onKeywordSerachDialogDissmiss(String keyword);
	}
}
