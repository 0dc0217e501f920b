/*
 * Shows one system message in a WebView. The message id comes from the "mid" intent extra.
 * initData starts GetSystemDetailTask, which fetches the detail through the application's API, and
 * the task's listener passes the result to dealDetailResult. That method shrinks any width wider
 * than the screen and scales the following height to match, then loads the HTML, stores the id as
 * read in shared preferences and shows the title. dealDetailResult relies on mScreenWidth and mId
 * from preparedCreate and on the views found in initView. Closing the screen may open
 * LoginActivity when it was reached with the "is_apn" extra.
 */
package com.jalrarix.bdecoration.ui.systemmessage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.interfaces.DealResultListener;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.model.SystemMessageDetailBean;
import com.jalrarix.bdecoration.task.HasHeadAsyncTask;
import com.jalrarix.bdecoration.ui.HomeActivity;
import com.jalrarix.bdecoration.ui.LoginActivity;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.store.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;

public class SystemMessageDetailActivity extends BaseCommonActivity {
	private WebView webView;
	private DecorationApplication app;
	/**
	 * Message id sent to the server, also used as the shared-preferences key for the read mark.
	 */
	private String mId;
	/**
	 * Screen width in density-independent pixels minus 10; width values in the message HTML above
	 * this are shrunk to it.
	 */
	private int mScreenWidth;

	private SharedPreferencesUtil sharedPreferencesUtil;

	private ImageView backImageView;
	private TextView mTitleView;
	private TextView mContextTextView;

	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.decoration_mistake_webview);
		app = (DecorationApplication) mApplication;
		// getExtras() must not be null here, so the launching intent has to carry extras that
		// include "mid".
		mId = getIntent().getExtras().getString("mid");
		sharedPreferencesUtil = new SharedPreferencesUtil(this);
		//获得屏幕分辨率
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;  // 屏幕宽度（像素）
		float widthFloat =width / metric.density;
		// Pixels divided by density gives dp: 1080 px at density 3.0 gives 360, and minus 10 makes
		// 350.
		mScreenWidth = (int)widthFloat - 10;
	}

	@Override
	protected void initView() {
		backImageView = (ImageView) findViewById(R.id.back);
		mTitleView = (TextView) findViewById(R.id.title);
		mContextTextView = (TextView) findViewById(R.id.context_title);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("gb2312");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}

			// 点击链接时交给外部应用打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link tapped in the page is handed to whichever app handles ACTION_VIEW.
				// Returning true keeps the WebView from loading it itself; a link no app handles
				// (such as an in-page anchor) is left to the WebView.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					return false;
				}
				return true;
			}

		});

	}

	@Override
	protected void initData() {
		mTitleView.setText("系统消息");
		// The loaded detail reaches dealDetailResult through the listener given in the task's
		// constructor.
		new GetSystemDetailTask(this).execute();
	}

	/**
	 * The constructor supplies the loading text, the result listener and an empty bean; the
	 * background step requests the detail for mId.
	 */
	class GetSystemDetailTask extends
			HasHeadAsyncTask<SystemMessageDetailBean> {

		public GetSystemDetailTask(Context context) {
			super(context, R.string.text_loading,
					new DealResultListener<SystemMessageDetailBean>() {
						@Override
						public void dealResult(SystemMessageDetailBean t) {
							dealDetailResult(t);
						}
					}, new SystemMessageDetailBean());
		}

		@Override
		public HasHeadResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			HasHeadResult hasHeadResult = null;
			// An encoding failure is swallowed and the method returns null.
			try {
				hasHeadResult = app.getApi()
						.getSystemMessageDetail(mId);
			} catch (UnsupportedEncodingException e) {
			}
			return hasHeadResult;
		}
	}

	/**
	 * After closing, LoginActivity is started when the intent has "is_apn" set to true and
	 * ActivityUtil reports that HomeActivity is not in the foreground; any other launch just
	 * closes.
	 */
	@Override
	public void finish() {
		super.finish();
		if (getIntent() != null) {
			if (getIntent().getBooleanExtra("is_apn", false)) {
				if (!ActivityUtil.isAppOnForeground(this,
						HomeActivity.class.getName())) {
					startActivity(new Intent(this, LoginActivity.class));
				}
			}
		}
	}

	// 将超出屏幕宽度的width缩小为屏幕宽度，并按比例调整对应的height
	public void dealDetailResult(SystemMessageDetailBean t) {
		// Each "width" match is read as width="N": the number starts 7 characters after the match
		// and ends at the next quote. For example, with mScreenWidth 350, width="600" height="400"
		// becomes width="350", and the next height is scaled by 350/600, so 400 becomes 233 after
		// truncation. A width not above the limit is left as it is.
		String content = t.getM_content();
		int start = content.indexOf("width");
		while (start > -1) {
			// Any parse or index error for this match, such as a missing quote or a non-numeric
			// value, is caught below and the scan moves on to the next match.
			try {
				String numString = content.substring(start + 7,
						content.indexOf("\"", start + 8));
				if (Integer.parseInt(numString) > mScreenWidth) {
					String subString = content.substring(start, content.indexOf("\"", start + 8));
					subString = subString.replace(numString,mScreenWidth + "");
					content = content.substring(0, start) + subString +  content.substring(content.indexOf("\"", start + 8));
					
					// The height used is the first "height" after this width, wherever it sits in
					// the content.
					int startHeight = content.indexOf("height", start+ 8);
					String numHeightString = content.substring(
							startHeight + 8,content.indexOf("\"", startHeight +9));
					float newHeight = (mScreenWidth / Float.parseFloat(numString))* Integer.parseInt(numHeightString);
					int newHeightInt = (int)newHeight;
					String subHeightString =  content.substring(startHeight, content.indexOf("\"", startHeight +9));
					subHeightString = subHeightString.replace(numHeightString, newHeightInt + "");
					content = content.substring(0, startHeight) +  subHeightString + content.substring(content.indexOf("\"", startHeight +9));
				}
			} catch (Exception e) {
			}
			// Resuming eight characters past the match skips the current one, so each occurrence
			// is visited once.
			start = content.indexOf("width", start + 8);
		}
		// The content is loaded with no base URL, as UTF-8 HTML.
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8",
				null);
		// commit writes synchronously, storing "readed" under the message id to mark it as read.
		sharedPreferencesUtil.getSharedPreferences().edit()
				.putString(mId, "readed").commit();
		mContextTextView.setText(t.getM_title());

	}

}
