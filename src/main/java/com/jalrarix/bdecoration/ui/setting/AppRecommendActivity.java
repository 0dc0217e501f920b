/*
 * Shows a web page in a WebView, with a progress bar that is hidden once a page finishes loading.
 * The title and address come from the INTENT_TITLE and INTENT_LOADFILE extras. A missing title
 * keeps the layout's default, and a missing address falls back to DEFAULT_URL. The first page
 * loads inside the WebView, while later navigations go to outside apps. initData uses the views
 * bound in initView, so it must run after it.
 */
package com.jalrarix.bdecoration.ui.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;

public class AppRecommendActivity extends BaseCommonActivity {
	public static String INTENT_TITLE = "title";
	public static String INTENT_LOADFILE = "loadFile";
	private final String APP_KEY = "community";
	/**
	 * Built from APP_KEY; used only when the caller passes no INTENT_LOADFILE.
	 */
	private final String DEFAULT_URL = "http://app.portal.example/client/?app=" + APP_KEY + "&type=android";

	private Topbar topbar;
	private WebView webView;
	private ProgressBar progress;
	private String title;
	private String loadFile;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webview_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		webView = (WebView) findViewById(R.id.webview);
		progress = (ProgressBar) findViewById(R.id.progress);
		// 0 is a fully transparent color, so the layout behind the WebView shows through until the
		// page draws.
		webView.setBackgroundColor(0);
		// 设置支持JavaScript脚本
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置编码格式
		webView.getSettings().setDefaultTextEncodingName("gb2312");
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// INVISIBLE keeps the bar's space in the layout, so the page does not shift when
				// it hides.
				progress.setVisibility(View.INVISIBLE);
			}

			// Every navigation after the first load is handed to an outside ACTION_VIEW handler;
			// a link no app handles is ignored. Returning true stops the WebView from loading it itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
		});
	}

	@Override
	protected void initData() {
		// When there are no extras, both fields stay null, and the TextUtils checks below treat
		// null as empty.
		if (getIntent() != null) {
			title = getIntent().getStringExtra(INTENT_TITLE);
			loadFile = getIntent().getStringExtra(INTENT_LOADFILE);
		}
		if (!TextUtils.isEmpty(title)) {
			topbar.setTitle(title);
		}
		if (TextUtils.isEmpty(loadFile)) {
			loadFile = DEFAULT_URL;
		}
		webView.loadUrl(loadFile);
	}
}
