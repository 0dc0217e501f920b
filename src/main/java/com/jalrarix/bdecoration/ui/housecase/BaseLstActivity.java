/*
 * Shows a grid of choices loaded from the API and, when the top-bar submit button is pressed,
 * writes the chosen entry into the case object held by the application. Whether the screen edits
 * the style or the house type depends only on whether the "title" extra contains "风格"; the same
 * test is used when filling the grid and when saving. initView picks the case object and wires the
 * tap and submit handlers. initData starts GetStyleLstTask, whose result reaches dealStyleResult,
 * which fills the adapter and pre-highlights the value the case already holds. The field item is
 * shared by the tap handler, the submit handler and dealStyleResult.
 */
package com.jalrarix.bdecoration.ui.housecase;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.interfaces.DealResultListener;
import com.jalrarix.bdecoration.model.BaseStyle;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.model.StyleLst;
import com.jalrarix.bdecoration.task.HasHeadAsyncTask;
import com.jalrarix.bdecoration.ui.util.ToastUtils;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class BaseLstActivity extends BaseCommonActivity {

	/**
	 * Read from the "title" intent extra in initView, before any handler or result can read it,
	 * and used as the switch between editing the style and editing the house type.
	 */
	private String title;// 标题（头部显示）
	public Topbar topbar;
	private GridView mGridView;
	private BaseLstAdapter baseLstAdapter;
	/**
	 * The entry that submit will save; set by a tap or preloaded from the case in dealStyleResult,
	 * so null means nothing is chosen yet and submit only shows a toast.
	 */
	private BaseStyle item;
	/**
	 * The case object obtained from the application; submit writes the selection into it through
	 * setStyle or setType.
	 */
	private CaseData tempCase;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frag_house_select_lst);
	}

	@Override
	protected void initView() {
		title = getIntent().getStringExtra("title");
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(title);
		topbar.setRightButton("提交");
		mGridView = (GridView) findViewById(R.id.title_lst);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去点击背景色
		baseLstAdapter = new BaseLstAdapter(this);
		mGridView.setAdapter(baseLstAdapter);

		// isPublish decides which of the two application-held cases this screen edits.
		if (DecorationApplication.getInstance().isPublish()) {
			tempCase = DecorationApplication.getInstance().getCasePublish();
		} else {
			tempCase = DecorationApplication.getInstance().getCaseDetail();
		}
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap only moves the highlight and remembers the entry; the case is not changed
				// until submit.
				item = baseLstAdapter.getItem(position);
				baseLstAdapter.setBaseStyle(item);
				baseLstAdapter.notifyDataSetChanged();
				// The refresh flag on the application is raised on every tap, even if the screen
				// is later left without submitting.
				DecorationApplication.getInstance().setRefresh(true);
			}
		});
		topbar.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same title test as dealStyleResult, so the field written matches the
				// list that was shown.
				if (title.contains("风格")) {
					if (item != null) {
						tempCase.setStyle(item);
						finish();
					} else {
						ToastUtils.shortToast(BaseLstActivity.this, "请选择装修风格");
					}
				} else {
					if (item != null) {
						tempCase.setType(item);
						finish();
					} else {
						ToastUtils.shortToast(BaseLstActivity.this, "请选择户型");
					}
				}
			}
		});
	}

	@Override
	protected void initData() {
		// The list is requested on every start of this screen; the parsed StyleLst comes back
		// through the listener given in the task constructor.
		new GetStyleLstTask(this).execute();
	}

	class GetStyleLstTask extends HasHeadAsyncTask<StyleLst> {

		public GetStyleLstTask(Context context) {
			// Passes the loading text resource, the listener that forwards to dealStyleResult, and
			// a new StyleLst instance to the task base class.
			super(context, R.string.loading, new DealResultListener<StyleLst>() {

				@Override
				public void dealResult(StyleLst data) {
					dealStyleResult(data);
				}
			}, new StyleLst());
		}

		@Override
		public HasHeadResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			HasHeadResult result = null;
			// An UnsupportedEncodingException is caught with no action, so in that case this
			// method returns null.
			try {
				result = DecorationApplication.getInstance().getApi()
						.getStyleLst();
			} catch (UnsupportedEncodingException e) {
			}
			return result;
		}
	}

	/**
	 * A null result leaves the grid unchanged; otherwise the adapter is cleared first so a
	 * repeated call does not duplicate entries.
	 */
	public void dealStyleResult(StyleLst style) {
		if (style != null) {
			baseLstAdapter.clear();
			if (title.contains("风格")) {
				List<BaseStyle> styleLst = style.getStyle();
				baseLstAdapter.addAll(styleLst);
				// Preloading item from the case means submit without a tap keeps the current
				// value; it also replaces any entry tapped before the result arrived.
				item = tempCase.getStyle();
				if (item != null) {
					baseLstAdapter.setBaseStyle(item);
				}
			} else {
				List<BaseStyle> typeLst = style.getHouse_type();
				baseLstAdapter.addAll(typeLst);
				item = tempCase.getType();
				if (item != null) {
					baseLstAdapter.setBaseStyle(item);
				}
			}
			// setBaseStyle alone does not redraw, so the grid is refreshed once after both the new
			// list and the highlight are in place.
			baseLstAdapter.notifyDataSetChanged();
		}
	}
}
