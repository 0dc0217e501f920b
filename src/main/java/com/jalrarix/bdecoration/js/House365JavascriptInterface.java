/*
 * Bridge object whose @JavascriptInterface methods a WebView page can call. It reports device and
 * user parameters and login state, opens links, keeps string pairs for the page and copies text to
 * the clipboard. Device and user data come from the DecorationApplication passed to the
 * constructor. Login itself is delegated to an OnLoginListener that the host sets through
 * setOnLoginListener.
 */
package com.jalrarix.bdecoration.js;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.tool.IntentRedirect;
import com.jalrarix.core.constant.CorePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Js调用Android方法接口类
 */
public class House365JavascriptInterface {
	/**
	 * Strings that the page stores through setValue and reads back through getValue, kept for the
	 * life of this object; a key that was never set reads back as null. WebView invokes bridge
	 * methods on a background thread, not the UI thread.
	 */
	private HashMap<String, String> values = new HashMap<String,String>();
	
	private Context context;
	private DecorationApplication app;
	private OnLoginListener mOnLoginListener = null;
	
	/**
	 * 构造
	 * @param context
	 * @param app
	 */
	public House365JavascriptInterface(Context context,DecorationApplication app){
		this.app=app;
		this.context = context;
	}
	
	/**
	 * 获取设备信息
	 * @return
	 */
	@JavascriptInterface
	public String getDeviceInfo() {
		// Builds the pairs in order and form-encodes them as UTF-8, joined by '&', so a city of nj
		// becomes city=nj. The u_id and phone pairs appear only when a current user exists.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("deviceid", app.getSavedDeviceId()));
		if(app.getCurrentUser()!=null){
			olist.add(new BasicNameValuePair("u_id", app.getCurrentUser().getU_id()));
			olist.add(new BasicNameValuePair("phone", app.getCurrentUser().getU_phone()));
		}
		olist.add(new BasicNameValuePair("city", app.getCity()));
		olist.add(new BasicNameValuePair("v", app.getVersion()));
		olist.add(new BasicNameValuePair("client","b_decoration"));
		olist.add(new BasicNameValuePair("api_key", "android"));
		
		olist.add(new BasicNameValuePair("app_channel", CorePreferences.getInstance(app).getCoreConfig().getAnalyseChannel()));
		return URLEncodedUtils.format(olist, "UTF-8");
	}
	
	/**
	 * 检查是否登录
	 * @return true:已经登录 false:无登录
	 */
	@JavascriptInterface
	public boolean isLogin()
	{
		// A user object with no phone number counts as logged out.
		return app.getCurrentUser()!=null && !TextUtils.isEmpty(app.getCurrentUser().getU_phone());
	}
	
	/**
	 * 直接跳转
	 * @param url
	 */
	@JavascriptInterface
	public void linkTo(String url)
	{
		// The URL is passed unchanged to IntentRedirect.infoLink along with the stored context.
		IntentRedirect.infoLink(url,context);
	}
	
	/**
	 * 跳转到登录页,登录成功刷新页面
	 */
	@JavascriptInterface
	public void login()
	{
		// Without a listener the page's request is only logged and then dropped, so the host must
		// call setOnLoginListener before the page can trigger login.
		if(mOnLoginListener!=null){
			mOnLoginListener.onLogin();
		}else{
			CorePreferences.ERROR("OnLoginLister is not set.");
		}
	}
	
	/**
	 * 设置键值对
	 * @param key
	 * @param value
	 */
	@JavascriptInterface
	public void setValue(String key,String value)
	{
		values.put(key,value);
	}
	
	@JavascriptInterface
	public String getValue(String key)
	{
		return values.get(key);
	}
	
	/**
	 * 复制内容到剪切板
	 * @param text
	 */
	@JavascriptInterface
	public void copyToClipboard(String text)
	{
		// Uses the older android.text.ClipboardManager. The text is trimmed before it is stored,
		// and a null argument throws NullPointerException.
		android.text.ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
		cmb.setText(text.trim());
	}
	
	
	public interface OnLoginListener{
		public void onLogin();
	}
	
	public void setOnLoginListener(OnLoginListener listener){
		mOnLoginListener = listener;
	}
}
