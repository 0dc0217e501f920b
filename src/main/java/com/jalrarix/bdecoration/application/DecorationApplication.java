/*
 * The application singleton. It starts the IM client and the image loader at creation and keeps
 * state that screens share in memory: the current user, the case being viewed or published, award
 * bitmaps and the push pull manager. Most other methods wrap sharedPrefsUtil to store settings,
 * login data and search history. Keyword search history is kept per city and per search type under
 * keys built by getKeyWordsSearch. setUser and getCurrentUser keep the in-memory user, the stored
 * user and the logged-in flag in step.
 */
package com.jalrarix.bdecoration.application;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalrarix.androidpn.client.PullServiceManager;
import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.apn.PushServiceUtil;
import com.jalrarix.bdecoration.api.HttpApi;
import com.jalrarix.bdecoration.interfaces.OnPageReturnListener;
import com.jalrarix.bdecoration.model.KeyItemArray;
import com.jalrarix.bdecoration.model.User;
import com.jalrarix.bdecoration.ui.HomeActivity;
import com.jalrarix.bdecoration.ui.housecase.CaseData;
import com.jalrarix.bdecoration.ui.util.Constant;
import com.jalrarix.core.application.BaseApplicationWithMapService;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.reflect.ReflectException;
import com.jalrarix.core.util.store.SharedPreferenceException;
import com.jalrarix.im.client.IMAccount;
import com.jalrarix.im.client.IMConfiguration;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.listener.Notifier;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DecorationApplication extends
		BaseApplicationWithMapService<HttpApi> {
	public static final String PREFERENCE_MESSAGE_NOTIFY_SETTED = "PREFERENCE_MESSAGE_NOTIFY_HAS_SETTED";
	public final String KEY_CITY = "city";
	public final String KEY_MOBILE = "moblie";
	/**
	 * clearPrefsCache passes this prefix to cleanContain. Keyword history keys also start with it,
	 * so they are covered by the same call.
	 */
	public final String KEY_APICACHE = "apicache_";
	public final String KEY_LAST_DATE = "last_request_date_";
	private final String PREFERENCE_KEYSEARCH_HISTORY = "keysearch";
	private final String SPLIT_CHAR = "_";
	public final int CACHE_MAX_SIZE = 50;

	private static final String PREFERENCE_USERNAME = "username";
	private static final String PREFERENCE_USER_TYPE = "user_type";
	private static final String PREFERENCE_PASSWORD = "password";
	private static final String PREFERENCE_REM_PASSWORD = "rem_password";
	private static final String PREFERENCE_AUTO_LOGIN = "auto_login";
	private static final String PREFERENCE_AVATAR_DATE = "avatar_date";
	private static final String PREFERENCE_AVATAR_LARGE = "avatar_large";
	private OnPageReturnListener pageReturnListener;
	/**
	 * Stays null until onAppCreate assigns it.
	 */
	private static DecorationApplication instance;
	private static boolean isAutoLogin = false;

	private PendingIntent replyPendingIntent;
	private PullServiceManager pullServiceManager = null;
	private HashMap<String, String> cityLocation;

	private boolean isPublish;

	/** 用户登陆后的信息 */
	private User user;
	private final String KEY_FIRST = "first";

	/**
	 * Both start as empty objects, so callers get a non-null case before any setter is used.
	 */
	private CaseData caseDetail = new CaseData();// 一条案例详情
	private CaseData casePublish = new CaseData();// 正在发布的
	private String refreshCase = "";
	/** 案例详情是否刷新 */
	private boolean isRefresh = false;
	private List<Bitmap> awardPics = new ArrayList<Bitmap>();

	/**
	 * IMManager.init must run before start. Because instance is assigned afterwards, getInstance()
	 * still returns null while the IM client starts.
	 */
	@Override
	protected void onAppCreate() {

		// IM SDK config
		IMManager
				.init(this,
						new IMConfiguration(
								HomeActivity.class.getName(),// 接收消息默认类
								"com.jalrarix.im.client.bdecoration.broadcast",// 接收消息广播
								"com.jalrarix.im.client.bdecoration.heartbeat",// 应用心跳广播
								getResources().getString(R.string.app_name),// app的名称
								R.drawable.ic_launcher,// app的图标
								"1234567890",// APPKEY
								IM_HOST,// IM服务器地址
								IM_PORT,// IM服务器端口
								IM_UPLOAD_URL,// 上传服务器地址
								HomeActivity.class.getName()));// app的主页

		// start IM client
		IMManager.getIMManager().start();

		instance = this;
		initImageLoader(this);

	}
	
	/**
	 * Does nothing while IMManager has no XMPP manager; otherwise a new Notifier is built on each
	 * call.
	 */
	public void cancelAllNotification(){
		if(IMManager.getXmppManager() != null){
			Notifier notifier = new Notifier(IMManager.getXmppManager());
			notifier.cancelAll();
		}
	}
	
	/**
	 * Notifications are cancelled before the IM connection is closed.
	 */
	public void disconnectIMandCancelAllNotification(){
		cancelAllNotification();
		IMManager.getIMManager().disconnect();
	}

	/**
	 * Configures the image loader: lower thread priority, only one size of each image kept in
	 * memory, MD5 file names on disk, and LIFO order so the most recently requested images load
	 * first.
	 */
	private static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public static DecorationApplication getInstance() {
		return instance;
	}

	@Override
	protected void onAppDestory() {
	}

	@Override
	public void onAppCancel() {
	}

	@Override
	protected HttpApi instanceApi() {
		return new HttpApi(sharedPrefsUtil, this);
	}

	public boolean notifySetted() {
		return sharedPrefsUtil.getBoolean(PREFERENCE_MESSAGE_NOTIFY_SETTED,
				false);
	}

	public void setNotifySetted(boolean flag) {
		sharedPrefsUtil.putBoolean(PREFERENCE_MESSAGE_NOTIFY_SETTED, flag);
	}

	/**
	 * Splits the stored value on commas and parses the first two parts; e.g. "31.8,117.2" gives
	 * {31.8, 117.2}.
	 */
	public double[] getCiytLoaction(String city) {
		String s = cityLocation.get(city);
		double[] location = { Double.parseDouble(s.split(",")[0]),
				Double.parseDouble(s.split(",")[1]) };
		return location;
	}

	public void setCity(String city) {
		sharedPrefsUtil.putString(KEY_CITY, city);
	}

	public String getCity() {
		// Defaults to "hf". The city is part of every keyword-history key, so changing it switches
		// to a different history list.
		return sharedPrefsUtil.getString(KEY_CITY, "hf");
	}

	/**
	 * Returns the live list, so anything a caller adds or removes changes the shared list.
	 */
	public List<Bitmap> getAwardPics() {
		return awardPics;
	}

	public void addAwardPic(Bitmap awardPic) {
		this.awardPics.add(awardPic);
	}

	public String getMobile() {
		return sharedPrefsUtil.getString(KEY_MOBILE, "");
	}

	public void setMobile(String mobile) {
		sharedPrefsUtil.putString(KEY_MOBILE, mobile);
	}

	public PullServiceManager getPullServiceManager() {
		return pullServiceManager;
	}

	public void setPullServiceManager(PullServiceManager pullServiceManager) {
		this.pullServiceManager = pullServiceManager;
	}

	/** Keeps the setting and starts or stops the push client with it, as APNRecevier does. */
	@Override
	public void enablePushNotification(boolean enable) {
		super.enablePushNotification(enable);
		if (enable) {
			new PushServiceUtil().startPNService(this, this, 1, null, "");
		} else {
			removePullServiceManager();
		}
	}

	/**
	 * The field is nulled after stopping, so a second call does nothing. enablePushNotification
	 * and APNRecevier call this before the client is restarted.
	 */
	public void removePullServiceManager() {
		if (pullServiceManager != null) {
			pullServiceManager.stopService();
			pullServiceManager = null;
		}
	}

	/**
	 * Builds a key such as "apicache_hf_design_keysearch" for city "hf" and search type "design".
	 */
	private String getKeyWordsSearch(String search_type) {
		String key = KEY_APICACHE + getCity() + SPLIT_CHAR + search_type
				+ SPLIT_CHAR;
		return key + PREFERENCE_KEYSEARCH_HISTORY;
	}

	/**
	 * 清空关键字缓存历史
	 */
	public void cleanKeySearchHistroy(String search_type) {
		sharedPrefsUtil.clean(getKeyWordsSearch(search_type));
	}

	/**
	 * 判断cache历史中是否存在历史记录
	 */
	public boolean hasKeyHistory(KeyItemArray histroy, String search_type) {
		return sharedPrefsUtil.hasListItem(getKeyWordsSearch(search_type),
				histroy);
	}

	/**
	 * 删除历史记录
	 */
	public void delKeyHistory(KeyItemArray histroy, String search_type) {
		sharedPrefsUtil.removeListItem(getKeyWordsSearch(search_type), histroy);
	}

	/**
	 * 取关键字缓存历史
	 */
	public List<KeyItemArray> getKeySearchHistory(String search_type)
			throws ReflectException, JSONException {
		return sharedPrefsUtil.getListWithCast(
				new KeyItemArray(), getKeyWordsSearch(search_type));
	}

	/**
	 * 添加关键字缓存历史
	 */
	public void addKeySearchHistroy(KeyItemArray histroy, String search_type) {
		// An existing equal entry is removed first, so re-adding a keyword does not store it
		// twice.
		if (hasKeyHistory(histroy, search_type)) {
			delKeyHistory(histroy, search_type);
		}
		List<KeyItemArray> histroys = null;
		int hcount = 0;
		try {
			histroys = sharedPrefsUtil.getListWithCast(
					new KeyItemArray(), getKeyWordsSearch(search_type));
			hcount = histroys.size();
		} catch (ReflectException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// At 10 or more entries, the entry at index 0 is removed before the new one is added; with
		// 10 stored, one removal and one add leave 10. If reading the list throws, hcount stays 0
		// and nothing is trimmed.
		if (hcount >= 10) {
			sharedPrefsUtil.removeListItem(getKeyWordsSearch(search_type),
					histroys.get(0));
		}
		sharedPrefsUtil.addListItem(getKeyWordsSearch(search_type), histroy);
	}

	/**
	 * 清除接口缓存
	 */
	public void clearPrefsCache() {
		sharedPrefsUtil.cleanContain(KEY_APICACHE);
	}

	/**
	 * Any read error counts as zero entries, so the result is false.
	 */
	private boolean hasFull(String key, int max) {
		int hcount = 0;
		try {
			hcount = sharedPrefsUtil.getList(key).length();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hcount >= max;
	}

	public OnPageReturnListener getPageReturnListener() {
		return pageReturnListener;
	}

	/**
	 * Stores the same field that getPageReturnListener returns.
	 */
	public void setLoginReturnListener(OnPageReturnListener pageReturnListener) {
		this.pageReturnListener = pageReturnListener;
	}

	/**
	 * The instance accessors pass the app's SharedPreferences to the static overloads below. Code
	 * that holds only a SharedPreferences object can then use the same keys.
	 */
	public boolean getRemPassword() {
		return getRemPassword(sharedPrefsUtil.getSharedPreferences());
	}

	public void setRemPassword(boolean isrem) {
		setRemPassword(sharedPrefsUtil.getSharedPreferences(), isrem);
	}

	public boolean getAutoLogin() {
		return getAutoLogin(sharedPrefsUtil.getSharedPreferences());
	}

	public void setAutoLogin(boolean isauto) {
		setAutoLogin(sharedPrefsUtil.getSharedPreferences(), isauto);
	}

	public void setUserPass(String username, String password, String userType) {
		setUserPass(sharedPrefsUtil.getSharedPreferences(), username, password,
				userType);
	}

	public String getUsername() {
		return getUsername(sharedPrefsUtil.getSharedPreferences());
	}

	public String getPassword() {
		return getPassword(sharedPrefsUtil.getSharedPreferences());
	}

	public static void setUserPass(SharedPreferences prefs, String username,
			String password, String type) {
		// All three values go through one editor, and commit writes them together before
		// returning.
		prefs.edit().putString(PREFERENCE_USERNAME, username)
				.putString(PREFERENCE_PASSWORD, password)
				.putString(PREFERENCE_USER_TYPE, type).commit();
	}

	public static String getUsername(SharedPreferences prefs) {
		// The username defaults to null, while the password defaults to "".
		return prefs.getString(PREFERENCE_USERNAME, null);
	}

	public static String getPassword(SharedPreferences prefs) {
		return prefs.getString(PREFERENCE_PASSWORD, "");
	}

	public static boolean setRemPassword(SharedPreferences prefs, boolean isrem) {
		return prefs.edit().putBoolean(PREFERENCE_REM_PASSWORD, isrem).commit();
	}

	public static boolean getRemPassword(SharedPreferences prefs) {
		// Defaults to true when nothing has been saved; getAutoLogin behaves the same way.
		return prefs.getBoolean(PREFERENCE_REM_PASSWORD, true);
	}

	public static boolean setAutoLogin(SharedPreferences prefs, boolean isauto) {
		return prefs.edit().putBoolean(PREFERENCE_AUTO_LOGIN, isauto).commit();
	}

	public static boolean getAutoLogin(SharedPreferences prefs) {
		return prefs.getBoolean(PREFERENCE_AUTO_LOGIN, true);
	}

	private static final String PREFERENCE_IS_LOGINED = "bdecoration_isLogined";

	/**
	 * Normally set only through setUser, which keeps the flag matching the stored user.
	 */
	public void setIsLogined(boolean isLogined) {
		sharedPrefsUtil.putBoolean(PREFERENCE_IS_LOGINED, isLogined);
	}

	public boolean isLogined() {
		return sharedPrefsUtil.getBoolean(PREFERENCE_IS_LOGINED, false);
	}

	/**
	 * A null user, or one with an empty u_id, counts as a logout: the stored user is removed, the
	 * flag is cleared and MYLOGOUT is broadcast. Any other user is stored, and LOGINSUCCESS is
	 * broadcast.
	 */
	public void setUser(User user) {
		this.user = user;
		if (user == null || TextUtils.isEmpty(user.getU_id())) {
			sharedPrefsUtil.clean(PREFERENCE_OUKOOTER_USER);
			setIsLogined(false);
			Intent intent = new Intent(Constant.MYLOGOUT);
			sendBroadcast(intent);
		} else {
			sharedPrefsUtil.putObject(PREFERENCE_OUKOOTER_USER, user);
			setIsLogined(true);
			Intent intent = new Intent(Constant.LOGINSUCCESS);
			sendBroadcast(intent);

		}
	}

	private static final String PREFERENCE_OUKOOTER_USER = "bdecoration_user";

	/**
	 * Loads the user lazily from preferences and caches it in the field. If the read throws, the
	 * error is swallowed and null is returned.
	 */
	public User getCurrentUser() {
		if (user == null) {
			try {
				user = sharedPrefsUtil.getObject(PREFERENCE_OUKOOTER_USER,
						User.class);
			} catch (SharedPreferenceException e) {
			}
		}
		return user;
	}

	/** 无图模式 用条件判断去判断该模式是否开启 */
	private boolean noImgUnact;

	@Override
	public boolean isEnableImg() {
		// Returns true whenever the flag is set; otherwise the base class decides. The flag lives
		// only in memory.
		return noImgUnact ? noImgUnact : super.isEnableImg();
	}

	/**
	 * 开启或者关闭无图模式
	 */
	public void setEnableNoImgModeUnact(boolean noImgUnact) {
		this.noImgUnact = noImgUnact;

	}

	public void setFirst() {

		sharedPrefsUtil.putBoolean(KEY_FIRST, false);
	}

	public boolean isFirst() {
		// Returns true until setFirst has been called once.
		return sharedPrefsUtil.getBoolean(KEY_FIRST, true);
	}

	public void setCommunityName(String name) {
		sharedPrefsUtil.putString("c_name", name);
	}

	public String getCommunityName() {
		return sharedPrefsUtil.getString("c_name", null);
	}

	public void setAvatarDate(String date) {
		setAvatarDate(sharedPrefsUtil.getSharedPreferences(), date);
	}

	private void setAvatarDate(SharedPreferences sp, String date) {
		sp.edit().putString(PREFERENCE_AVATAR_DATE, date).commit();
	}

	public String getAvatarDate() {
		return getAvatarDate(sharedPrefsUtil.getSharedPreferences());
	}

	private String getAvatarDate(SharedPreferences sp) {
		return sp.getString(PREFERENCE_AVATAR_DATE, "");
	}

	/**
	 * Instance initializers run while the application object is built, so these values are set
	 * before onAppCreate passes them to IMConfiguration.
	 */
	private String IM_HOST = "chat-server.example";
	private int IM_PORT = 6222;
	private String IM_UPLOAD_URL = "http://chat-server.example:8484/im-server/file_api.do";

	/**
	 * 切换IM账号
	 */
	public void resetIMAccount() {
		// Always disconnects first, and getCurrentUser() must not be null. Roles "1", "2" and "3"
		// map to a suffix, and any other role gives an empty one; e.g. id "42" with role "2" logs
		// in as "42|zxb_b_p".
		IMManager.getIMManager().disconnect();
		if (!StringUtils.isEmpty(getCurrentUser().getU_id())) {
			String app_role = "";
			if (getCurrentUser().getU_role().equals("1")) {
				app_role = "zxb_b_d";
			} else if (getCurrentUser().getU_role().equals("2")) {
				app_role = "zxb_b_p";
			} else if (getCurrentUser().getU_role().equals("3")) {
				app_role = "zxb_b_c";
			}
			IMManager.getIMManager().setAccount(
					new IMAccount(getCurrentUser().getU_id() + "|" + app_role,
							"123456"));
			// Login runs on its own thread, so the caller does not wait for the IM server.
			new Thread() {

				@Override
				public void run() {
					IMManager.getIMManager().login(true);
				}

			}.start();
		}
	}

	@Override
	public String getCityName() {
		// Always returns null here.
		return null;
	}

	public CaseData getCaseDetail() {
		return caseDetail;
	}

	public void setCaseDetail(CaseData caseDetail) {
		this.caseDetail = caseDetail;
	}

	/**
	 * This flag, the case objects and the publish flag are held only in memory and are not
	 * persisted.
	 */
	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	public CaseData getCasePublish() {
		return casePublish;
	}

	public void setCasePublish(CaseData casePublish) {
		this.casePublish = casePublish;
	}

	public boolean isPublish() {
		return isPublish;
	}

	public void setPublish(boolean isPublish) {
		this.isPublish = isPublish;
	}

	public String getRefreshCase() {
		return refreshCase;
	}

	public void setRefreshCase(String refreshCase) {
		this.refreshCase = refreshCase;
	}

}
