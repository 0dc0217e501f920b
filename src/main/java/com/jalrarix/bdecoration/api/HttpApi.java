/*
 * Wraps the decoration service's HTTP actions. Each public method first records the call with
 * HouseAnalyse.onCallAPI and builds a list of name/value pairs. It usually appends the shared
 * client parameters through addCommonParams, then hands the list to the inherited getWithObject or
 * postWithObject with a fresh result object to be filled from the reply. Action URLs come from
 * getUrl, except the version check, which has its own host, and the two image uploads, which post
 * multipart bodies. postDecorationImg compresses and posts images on a background thread and
 * reports through a Handler and ImgCallback instead of returning a value. Every request reads the
 * application object for version, device id, city and current user.
 */
package com.jalrarix.bdecoration.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalrarix.app.analyse.HouseAnalyse;
import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.Case;
import com.jalrarix.bdecoration.model.CaseEditInfo;
import com.jalrarix.bdecoration.model.CasePublishInfo;
import com.jalrarix.bdecoration.model.CommunityListInfo;
import com.jalrarix.bdecoration.model.DecorationImage;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.model.UploadFileResult;
import com.jalrarix.bdecoration.model.UserInfoListInfo;
import com.jalrarix.bdecoration.ui.cache.BitmapLruCache;
import com.jalrarix.bdecoration.ui.picture.Bimp;
import com.jalrarix.bdecoration.ui.picture.ImageItem;
import com.jalrarix.bdecoration.ui.util.CustomProgressDialog;
import com.jalrarix.core.bean.VersionInfo;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.HttpAPIAdapter;
import com.jalrarix.core.http.MD5Util;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.DeviceUtil;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.util.store.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * getWithObject, postWithObject, setEncode and CHARENCODE are not declared here; every request
 * method below relies on them through HttpAPIAdapter.
 */
public class HttpApi extends HttpAPIAdapter {
	// baseUrl是通讯基本路径,method为每个接口方法名称
	private static final String baseUrl = "http://api.decoration-service.example/";
	/**
	 * Supplies the version, device id, city and current user that addCommonParams reads on every
	 * call. It is also the Context for analytics and the network check.
	 */
	private DecorationApplication mApplication;
	
	/**
	 * Shared bitmap cache handed to prepare2Upload for each image in postDecorationImg.
	 */
	private BitmapLruCache bitmapLruCache = BitmapLruCache.getBitmapLruCache();
	private SharedPreferencesUtil mPrefs;
	/**
	 * Sent under the key api_key by every addCommonParams overload.
	 */
	private static final String API_KEY = "android";
	/**
	 * Identifies this client to the server: sent as client in the common parameters, and as app in
	 * the version check and in feedback.
	 */
	public static final String CLIENT_SRC = "b_decoration";	
	/**
	 * The version check goes to this separate host rather than to baseUrl, and it carries none of
	 * the common parameters.
	 */
	private static String versionUrl = "http://app.decoration-service.example/ver.php";
	
	
	
	/**
	 * The same application object goes to the superclass and is kept for the parameter helpers, so
	 * it must be non-null before any request is built.
	 */
	public HttpApi(SharedPreferencesUtil mPrefs, DecorationApplication mApplication) {
		super(mApplication);	
		this.mPrefs = mPrefs;
		this.mApplication = mApplication;
	}

	/**
	 * Appends the .action suffix; for example "loginAction_login" becomes baseUrl followed by
	 * "loginAction_login.action".
	 */
	private String getUrl(String actionMethod) {
		return baseUrl + actionMethod + ".action";
	}
	
	/**
	 * Asks the version host about app b_decoration. Any exception, from the network or from
	 * parsing, is logged through CorePreferences.ERROR and swallowed, so callers receive null
	 * instead of an exception and must check for it.
	 */
	@Override
	public VersionInfo getAppNewVersion() {
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("app", CLIENT_SRC));
		VersionInfo versionInfo = null;
		try {
			versionInfo = getWithObject(versionUrl, olist, new VersionInfo());
		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}
		return versionInfo;
	}
	
	/**
	 * Fixes the page size at 20 rows; the page number itself is added separately by each caller.
	 */
	private void addPageInfo(Map<String, String> params){
		params.put("pagesize", "20");
	}
	
	/**
	 * List form used by the paged queries; getCaseLst sends its own size of 8 instead, and
	 * getAttentionMeList writes 20 directly without this helper.
	 */
	private void addPageInfo(List<NameValuePair> olist){
		olist.add(new BasicNameValuePair("pagesize", "20"));
	}
	
	/**
	 * @category 通用参数
	 * @param params
	 */
	private void addCommonParams(Map<String, String> params) {
		// Here the city is fixed to hf, while the list and multipart overloads take it from
		// mApplication.getCity().
		params.put("city", "hf" );
		params.put("api_key",API_KEY);
		params.put("version",mApplication.getVersion());
		params.put("deviceid", mApplication.getSavedDeviceId());
		
		// With no logged-in user, or a user whose phone or id is null, the value becomes an empty
		// string rather than being left out, so both keys are present in every map built here.
		params.put("account_phone",mApplication.getCurrentUser()!=null&&mApplication.getCurrentUser().getU_phone()!=null?mApplication.getCurrentUser().getU_phone():"");
		params.put("u_id",mApplication.getCurrentUser()!=null&&mApplication.getCurrentUser().getU_id()!=null?mApplication.getCurrentUser().getU_id():"");
		params.put("client",CLIENT_SRC);
		params.put("app_channel",CorePreferences.getInstance(mApplication).getCoreConfig().getAnalyseChannel());

	}
	
	/**
	 * @category 通用参数
	 * @param olist
	 */
	private void addCommonParams(List<NameValuePair> olist) {
		setEncode("UTF-8");
		// The common keys are appended to whatever the caller already added. A key the caller also
		// set, such as u_id in getDesignPmComment or feedback, therefore appears twice in the
		// list, once from the argument and once from the current user.
		olist.add(new BasicNameValuePair("api_key", API_KEY));
		olist.add(new BasicNameValuePair("version", mApplication.getVersion()));
		olist.add(new BasicNameValuePair("deviceid", mApplication.getSavedDeviceId()));
		olist.add(new BasicNameValuePair("city", mApplication.getCity()));
		
		// Same empty-string fallback for account_phone and u_id as in the map form, so requests
		// from a logged-out state still carry both keys.
		olist.add(new BasicNameValuePair("account_phone",mApplication.getCurrentUser()!=null&&mApplication.getCurrentUser().getU_phone()!=null ? mApplication.getCurrentUser().getU_phone():""));
		olist.add(new BasicNameValuePair("u_id",mApplication.getCurrentUser()!=null&&mApplication.getCurrentUser().getU_id()!=null ? mApplication.getCurrentUser().getU_id():""));
		olist.add(new BasicNameValuePair("client",CLIENT_SRC));
		olist.add(new BasicNameValuePair("app_channel",CorePreferences.getInstance(mApplication).getCoreConfig().getAnalyseChannel()));
	
	}
	
	/**
	 * Multipart form of the common parameters for the image uploads. Each value becomes a
	 * StringBody in the CHARENCODE charset, which is where the UnsupportedEncodingException can
	 * arise.
	 */
	private void addCommonParams(MultipartEntity entity) throws UnsupportedEncodingException {
		setEncode("UTF-8");
		entity.addPart("api_key", new StringBody(API_KEY, Charset.forName(CHARENCODE)));
		
		entity.addPart("version",new StringBody(mApplication.getVersion(), Charset.forName(CHARENCODE)));
		
		entity.addPart("deviceid", new StringBody(mApplication.getSavedDeviceId(), Charset.forName(CHARENCODE)));
		
		entity.addPart("city", new StringBody(mApplication.getCity(), Charset.forName(CHARENCODE)));
			// The outer null check repeats the inner one; either way, an absent user or a null
			// phone or id yields an empty part.
			entity.addPart("account_phone", new StringBody(mApplication.getCurrentUser()!=null?(mApplication.getCurrentUser()!=null&&mApplication.getCurrentUser().getU_phone()!=null? mApplication.getCurrentUser().getU_phone():""):"", Charset.forName(CHARENCODE)));
		
			entity.addPart("u_id", new StringBody(mApplication.getCurrentUser()!=null?(mApplication.getCurrentUser()!=null&&mApplication.getCurrentUser().getU_id()!=null?mApplication.getCurrentUser().getU_id():""):"", Charset.forName(CHARENCODE)));
		entity.addPart("client", new StringBody(CLIENT_SRC, Charset.forName(CHARENCODE)));
		entity.addPart("app_channel", new StringBody(CorePreferences.getInstance(mApplication).getCoreConfig().getAnalyseChannel(), Charset.forName(CHARENCODE)));

	}

	public UserInfoListInfo getUserInfoList(String u_ids) {
		return null;
	}
	
	/**
	 * 发布装修案例的上传图片
	 */
	public UploadFileResult UploadMoreImages(List<ImageItem> list)  throws HtppApiException,
		NetworkUnavailableException, ClientProtocolException, IOException,
		HttpParseException{
			// The analytics call happens before the body is built, so it is recorded even when
			// building or sending fails. The request goes to baseUrl itself, with the action named
			// in a method part rather than in the path.
			HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"imageAction_upload","bdecoration");
			MultipartEntity entity ;
			try {
				entity = new MultipartEntity();
				entity.addPart("method", new StringBody("imageAction_upload",Charset.forName(CHARENCODE)));
				int lengthimage = list.size();
				for (int i = 0; i < lengthimage; i++){
					ImageItem item= list.get(i);
					File mfile = new File(item.getImagePath().replace("file://", ""));
					FileBody fileBody = new FileBody(mfile);
					entity.addPart("pic"+(i+1), fileBody);
				}
				addCommonParams(entity);
			} catch (UnsupportedEncodingException e) {
				// Encoding failures while building string parts are rethrown as HtppApiException,
				// so callers see a single exception type for request-building errors.
				throw new HtppApiException(e);
			}
			return postWithObject(baseUrl,entity,new UploadFileResult());
		}

	/**
	 * Fetches one page of evaluations for the person given by dp_id, which is sent under the key
	 * u_id. The page number comes from refreshInfo.page (a page of 3 is sent as "3"), and the size
	 * is fixed at 20.
	 */
	public HasHeadResult getDesignPmComment(String dp_id, RefreshInfo refreshInfo) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "userCertificateAction_getDealEvaluateList", "bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("u_id", dp_id));
		olist.add(new BasicNameValuePair("page", refreshInfo.page + ""));
		addCommonParams(olist);
		addPageInfo(olist);
		return getWithObject(getUrl("userCertificateAction_getDealEvaluateList"), olist, new HasHeadResult());
	}

	/**
	 * Looks up the business introduction for dp_id; the reply is mapped into a generic
	 * HasHeadResult.
	 */
	public HasHeadResult getDesignPmPersonalIntroduction(String dp_id) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"userExtendAction_getBusinessIntroduceById","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("dp_id", dp_id));
		addCommonParams(olist);
		return getWithObject(getUrl("userExtendAction_getBusinessIntroduceById"), olist, new HasHeadResult());
	}

	/**
	 * Same request shape as the introduction lookup, aimed at the detail action.
	 */
	public HasHeadResult getDesignPmDetail(String dp_id) throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"userExtendAction_getDetailById","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("dp_id", dp_id));
		addCommonParams(olist);
		return getWithObject(getUrl("userExtendAction_getDetailById"), olist, new HasHeadResult());
	}

	/**
	 * Pages through system messages 20 at a time; currentPage is sent unchanged, so whether the
	 * first page is 0 or 1 is the server's convention.
	 */
	public HasHeadResult getSystemList(int currentPage) throws HtppApiException,
			NetworkUnavailableException, HttpParseException, UnsupportedEncodingException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"bSystemMsgAction_getList","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("page", currentPage+""));
		addPageInfo(olist);
		addCommonParams(olist);
		return getWithObject(getUrl("bSystemMsgAction_getList"), olist, new HasHeadResult());
	}
	
	/**
	 * Fetches one system message by m_id, with the common parameters attached.
	 */
	public HasHeadResult getSystemMessageDetail(String m_id) throws HtppApiException,
			NetworkUnavailableException, HttpParseException, UnsupportedEncodingException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"bSystemMsgAction_getDetail","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("m_id",m_id));
		addCommonParams(olist);
		return getWithObject(getUrl("bSystemMsgAction_getDetail"), olist, new HasHeadResult());
	}
	
	/**
	 * Pages of case pictures filtered by status, eight per page rather than the usual 20.
	 */
	public HasHeadResult getCaseLst(String status, int currentPage) throws HtppApiException,
			NetworkUnavailableException, HttpParseException, UnsupportedEncodingException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"neighborHouseAction_getPicList", "bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("status", status));
		olist.add(new BasicNameValuePair("page",currentPage + ""));
		olist.add(new BasicNameValuePair("pagesize","8"));
		addCommonParams(olist);
		return getWithObject(getUrl("neighborHouseAction_getPicList"), olist, new HasHeadResult());
	}
	
	/**
	 * Like getCaseLst but filtered by type and dp_id, using the standard page size of 20 from
	 * addPageInfo.
	 */
	public HasHeadResult findCaseLst(String type,String dp_id, int currentPage) throws HtppApiException,
	NetworkUnavailableException, HttpParseException, UnsupportedEncodingException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"neighborHouseAction_getZjgdPic","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("type", type));
		olist.add(new BasicNameValuePair("dp_id", dp_id));
		olist.add(new BasicNameValuePair("page", currentPage + ""));
		addPageInfo(olist);
		addCommonParams(olist);
		return getWithObject(getUrl("neighborHouseAction_getZjgdPic"), olist, new HasHeadResult());
	}
	
	/**
	 * Sends only u_id. No common parameters are added, so this call carries no api_key, version or
	 * device id.
	 */
	public HasHeadResult getHonorList(String uid) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"appUserCertificateAction_getCertificateList","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("u_id", uid));
		return getWithObject(getUrl("appUserCertificateAction_getCertificateList"), olist, new HasHeadResult());
	}

	/**
	 * Only the image URL and title are taken from the arguments. u_id reaches the server only
	 * through addCommonParams, taken from the logged-in user.
	 */
	public HasHeadResult addHonor(String uid, String img_url, String title) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"appUserCertificateAction_saveCertificate","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("honor_img", img_url));
		olist.add(new BasicNameValuePair("honor_name", title));
		addCommonParams(olist);
		return postWithObject(getUrl("appUserCertificateAction_saveCertificate"), olist, new HasHeadResult());
	}
	
	/**
	 * Like getHonorList, sends just u_id and h_id, without the common parameters.
	 */
	public HasHeadResult deleteHonor(String uid, String honor_id) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"appUserCertificateAction_deletCertificate","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("u_id", uid));
		olist.add(new BasicNameValuePair("h_id", honor_id));
		return getWithObject(getUrl("appUserCertificateAction_deletCertificate"), olist, new HasHeadResult());
	}

	/**
	 * Also sent without the common parameters; the page size of 20 is written here directly rather
	 * than through addPageInfo.
	 */
	public HasHeadResult getAttentionMeList(String uid,int page) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"myRequirementAction_getCustomerList","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("u_id", uid));
		olist.add(new BasicNameValuePair("pagesize", "20"));
		olist.add(new BasicNameValuePair("page", page+""));
		return getWithObject(getUrl("myRequirementAction_getCustomerList"), olist, new HasHeadResult());
	}

	/**
	 * Fetches the album of case c_id into a HasHeadResult.
	 */
	public HasHeadResult getCaseDetail(String c_id) throws HtppApiException,NetworkUnavailableException, HttpParseException, UnsupportedEncodingException{
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"neighborHouseAction_caseAlbum","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>(); 
		olist.add(new BasicNameValuePair("c_id", c_id));
		addCommonParams(olist);
		return getWithObject(getUrl("neighborHouseAction_caseAlbum"), olist, new HasHeadResult());
	}
	
	/**
	 * Loads a case for editing into CaseEditInfo; the id is sent under the key c_id.
	 */
	public CaseEditInfo getCase(String caseId) throws HtppApiException,NetworkUnavailableException, HttpParseException, UnsupportedEncodingException{
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"neighborHouseAction_getByPicId","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("c_id", caseId));
		addCommonParams(olist);
		return getWithObject(getUrl("neighborHouseAction_getByPicId"), olist, new CaseEditInfo());
	}

	/**
	 * The case id is sent under the key n_id here, not c_id as in the other case calls.
	 */
	public HasHeadResult deleteCase(String c_id) throws HtppApiException, NetworkUnavailableException,
			HttpParseException, UnsupportedEncodingException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"neighborHouseAction_deletePicCase","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("n_id", c_id));
		addCommonParams(olist);
		return getWithObject(getUrl("neighborHouseAction_deletePicCase"), olist, new HasHeadResult());
	}
	
	/**
	 * Every field of the case is posted as a plain string. The album data alone is wrapped in the
	 * library JSONObject and sent as one JSON string under c_albums.
	 */
	public CasePublishInfo publishCase(Case publishCase) throws HtppApiException,NetworkUnavailableException, 
	HttpParseException, UnsupportedEncodingException{
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"neighborHouseAction_picSaUp","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>(); 
		olist.add(new BasicNameValuePair("c_id",publishCase.getC_id())); 
		olist.add(new BasicNameValuePair("c_name", publishCase.getC_name()));
		olist.add(new BasicNameValuePair("c_thumb", publishCase.getC_thumb()));
		olist.add(new BasicNameValuePair("c_thumb_big", publishCase.getC_thumb_big()));
		olist.add(new BasicNameValuePair("c_community_id", publishCase.getC_community_id()));
		olist.add(new BasicNameValuePair("c_house_type_id", publishCase.getC_house_type_id()));
		olist.add(new BasicNameValuePair("c_style_id", publishCase.getC_style_id()));
		olist.add(new BasicNameValuePair("c_total_price", publishCase.getC_total_price()));
		olist.add(new BasicNameValuePair("status", publishCase.getStatus()));
		olist.add(new BasicNameValuePair("c_albums", new JSONObject(publishCase.getC_albums()).toString()));
		addCommonParams(olist);
		return postWithObject(getUrl("neighborHouseAction_picSaUp"), olist, new CasePublishInfo());
	}

	/**
	 * Both this method and getStyleLst call neighborHouseAction_getByBasisId; this one narrows by
	 * dp_id and type, while getStyleLst sends only the common parameters.
	 */
	public HasHeadResult getCaseType(String dp_id,String type) throws HtppApiException, NetworkUnavailableException, HttpParseException, UnsupportedEncodingException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"neighborHouseAction_getByBasisId","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("dp_id", dp_id));
		olist.add(new BasicNameValuePair("type", type));
		addCommonParams(olist);
		return getWithObject(getUrl("neighborHouseAction_getByBasisId"), olist, new HasHeadResult());
	}
	public HasHeadResult getStyleLst() throws HtppApiException, NetworkUnavailableException, HttpParseException, UnsupportedEncodingException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"neighborHouseAction_getByBasisId","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		addCommonParams(olist);
		return getWithObject(getUrl("neighborHouseAction_getByBasisId"), olist, new HasHeadResult());
	}


	/**
	 * Searches communities by keywords; the reply is parsed into CommunityListInfo.
	 */
	public CommunityListInfo findCommunity(String keywords) throws HtppApiException, 
			NetworkUnavailableException, HttpParseException, UnsupportedEncodingException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"neighborHouseAction_getCommunity","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("keywords", keywords));
		addCommonParams(olist);
		return getWithObject(getUrl("neighborHouseAction_getCommunity"), olist,new CommunityListInfo());
	}

	/**
	 * The password is sent as the MD5Util.GetMD5Code digest rather than as typed, together with
	 * the phone number, by POST.
	 */
	public HasHeadResult login(String username, String password) throws HtppApiException, 
		NetworkUnavailableException, HttpParseException, UnsupportedEncodingException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"loginAction_login","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("phone", username));
		olist.add(new BasicNameValuePair("password", MD5Util.GetMD5Code(password)));
		addCommonParams(olist);
		return postWithObject(getUrl("loginAction_login"), olist, new HasHeadResult());
	}
	
	/**
	 * Both the new and the previous password are digested the same way as in login and sent under
	 * password and pre_pwd.
	 */
	public HasHeadResult modifyPassword(String uid, String newPass,String oldPass) throws HtppApiException, 
			NetworkUnavailableException, HttpParseException, UnsupportedEncodingException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"userAction_updatePassword","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("u_id", uid));
		olist.add(new BasicNameValuePair("password", MD5Util.GetMD5Code(newPass)));
		olist.add(new BasicNameValuePair("pre_pwd", MD5Util.GetMD5Code(oldPass)));
		addCommonParams(olist);
		return postWithObject(getUrl("userAction_updatePassword"), olist, new HasHeadResult());
	}

	/**
	 * phone + "" turns a null phone into the text "null" rather than a null value. The app key
	 * repeats CLIENT_SRC, which the common parameters also send as client.
	 */
	public HasHeadResult feedback(String uid, String content,String phone) throws HtppApiException, 
			NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"moreAction_feedback","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("u_id", uid));
		olist.add(new BasicNameValuePair("tel", phone+""));
		olist.add(new BasicNameValuePair("content", content));
		olist.add(new BasicNameValuePair("app", HttpApi.CLIENT_SRC));
		addCommonParams(olist);
		return postWithObject(getUrl("moreAction_feedback"), olist, new HasHeadResult());
	}

	/**
	 * Receives the outcome of postDecorationImg on the Handler's thread. result gets the parsed
	 * images on success; badResult is called on every failure after the network check.
	 */
	public interface ImgCallback {

		public void result(ArrayList<DecorationImage> imgList);

		public void badResult();

	}

	/**
	 * 上传图片到服务器
	 * 
	 * @param images
	 * @param callback
	 * @param context
	 * @param isDialogShow
	 * @param resStr
	 *            为进度对话框提示的语句
	 */
	@SuppressLint("HandlerLeak")
	public void postDecorationImg(final List<ImageItem> images,
			final ImgCallback callback, final Context context,
			boolean isDialogShow, int resStr) {
		// When resStr is 0, the dialog falls back to the text_upload_loading string.
		CustomProgressDialog progressDialog;
		if (resStr != 0) {
			progressDialog = new CustomProgressDialog(context, R.style.dialog,
					resStr);
		} else {
			progressDialog = new CustomProgressDialog(context, R.style.dialog,
					R.string.text_upload_loading);
		}
		if (isDialogShow) {
			progressDialog.show();
		}
		// Without a connection the method shows a toast, closes the dialog if it was shown and
		// returns before any thread starts. Neither callback method is called in this case.
		if (!DeviceUtil.isNetConnect(mApplication)) {
			try {
				throw new NetworkUnavailableException("Network Unavailable.");
			} catch (NetworkUnavailableException e1) {
				ActivityUtil.showToast(context, context.getResources().getString(R.string.text_no_network));
				if (isDialogShow) {
					progressDialog.dismiss();
				}
			}
			return;
		}
		// Filled by the worker thread and passed to the handler as the obj of the success message.
		final ArrayList<DecorationImage> imgList = new ArrayList<DecorationImage>();
		// The no-argument Handler binds to the Looper of the thread calling postDecorationImg, so
		// this method must run on a thread with a Looper, normally the main thread. handleMessage
		// then runs there, which lets it show toasts and dismiss the dialog.
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 257: success, 401: upload failed, 402: bad server status,
				// 403: parse failed, 1092: compression failed, 404: timeout
				if (msg.what == 257) {
					// On success, the toast and the result callback fire only if the message
					// carries a list; the dialog is dismissed either way.
					@SuppressWarnings("unchecked")
					ArrayList<DecorationImage> imgList = (ArrayList<DecorationImage>) msg.obj;
					if (imgList != null) {
						ActivityUtil.showToast(context, "图片上传成功");
						callback.result(imgList);
					}
					if (isDialogShow) {
						progressDialog.dismiss();
					}

				} else if (msg.what == 401) {
					ActivityUtil.showToast(context, "图片上传失败,请检查网络");
					callback.badResult();
					if (isDialogShow) {
						progressDialog.dismiss();
					}
				} else if (msg.what == 402) {
					ActivityUtil.showToast(context, "图片上传失败,服务器数据异常");
					callback.badResult();
					if (isDialogShow) {
						progressDialog.dismiss();
					}
				} else if (msg.what == 403) {
					ActivityUtil.showToast(context, "图片地址解析失败,请重试");
					callback.badResult();
					if (isDialogShow) {
						progressDialog.dismiss();
					}
			
				} else if (msg.what == 1092) {
					if (isDialogShow) {
						progressDialog.dismiss();
					}
					callback.badResult();
					ActivityUtil.showToast(context, "图片压缩失败,请勿上传过高质量的图片");
				} else if (msg.what == 404) {
					if (isDialogShow) {
						progressDialog.dismiss();
					}
					callback.badResult();
					ActivityUtil.showToast(context, "网络超时,请重试");
						

				} else {
					// Any other code calls badResult with no toast.
					callback.badResult();
					if (isDialogShow) {
						progressDialog.dismiss();
					}
				}
			}
		};

		// This upload posts to baseUrl plus imageAction_upload, without the .action suffix that
		// getUrl adds.
		final HttpPost httpPost = new HttpPost(baseUrl + "imageAction_upload");
		final HttpClient httpClient = new DefaultHttpClient();
		// Connection setup may take up to 20000 ms and each read up to 60000 ms; after that the
		// client throws, and the worker reports the exception as 401.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
		// Compresses, posts and parses off the calling thread; every outcome is reported as a
		// message to handler rather than returned.
		final Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					MultipartEntity entity = new MultipartEntity();
					// Common parts go in first, then one compressed part per non-null image; null
					// entries are skipped.
					addCommonParams(entity);
						if (images != null && images.size() != 0) {
							for (int i = 0; i < images.size(); i++) {
								// When prepare2Upload returns false it has already sent 1092, so
								// the worker just stops. The finally block still shuts the client
								// down.
								if (images.get(i) != null && !prepare2Upload(handler, bitmapLruCache,
											entity, images.get(i))) {
									return;
								}
							}

						}
						httpPost.setEntity(entity);
						HttpResponse response = httpClient.execute(httpPost);
						// Any status other than 200 sends 402. Exceptions from execute, from
						// reading the body or from JSON parsing fall to the outer catch and send
						// 401.
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(response.getEntity(), "UTF-8");
							CorePreferences.DEBUG("result:" + result);
							JSONObject json = new JSONObject(result);
							JSONArray jsonArr = json.getJSONArray("data");
							CorePreferences.DEBUG("result:成功");
							// Reads one entry of the data array per index of images and copies it
							// into a DecorationImage with ReflectUtil.copy. If any entry cannot be
							// read or copied, 403 is sent and no success message follows.
							for (int i = 0; i < images.size(); i++) {
								try {
									DecorationImage img = ReflectUtil.copy(
											DecorationImage.class,
											jsonArr.getJSONObject(i));
									imgList.add(img);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(403);
									return;
								}
							}
							// Message.obtain takes a message from the pool; the list of copied
							// images travels in obj.
							Message msg = Message.obtain();
							msg.what = 257;
							msg.obj = imgList;
							handler.sendMessage(msg);
						} else {
							CorePreferences.DEBUG("result:获取失败");
							handler.sendEmptyMessage(402);
							return;
						}
						

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(401);
				} finally {

					// Runs on every exit from the worker, including the early returns, so the
					// client's connections are released each time.
					if (httpClient != null) {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}
		});
		ExecutorService service=Executors.newCachedThreadPool();

		// Runs on a pooled thread, where it starts the worker thread and returns an empty string.
		Callable<String> call=new Callable<String>(){          
            public String call() throws Exception {
                 t.start();
                return "";
            }  
        };

        Future<String> future=service.submit(call);
                 
        // Blocks the calling thread for up to 120000 ms on the callable's result. If that wait
        // throws or times out, 404 is sent and the client's connections are shut down.
        try{
                 future.get(120000L, TimeUnit.MILLISECONDS);
            }catch (Exception e) {
                      handler.sendEmptyMessage(404);
                      httpClient.getConnectionManager().shutdown();            
            }  
        // Lets the pool's threads end once the submitted task finishes; the worker thread is not
        // one of the pool's threads and keeps running on its own.
        service.shutdown();                

	}

	/**
	 * Returns false only when compression fails, in which case revitionBitmap has already posted
	 * 1092 to the handler.
	 */
	private boolean prepare2Upload(Handler handler, BitmapLruCache cache,
			MultipartEntity entity, ImageItem image) {
		String path = image.getImagePath();
		// A missing file has a length of 0, so it takes the first branch below.
		File img = new File(path.replace("file://", ""));
		long lenth = img.length();
		CorePreferences.DEBUG("lenth==========" + lenth);
		CorePreferences.DEBUG("path==========" + path);
		// Chooses the compression option from the size on disk: up to 1 MiB gives 90, above that
		// up to 3 MiB gives 70, anything larger gives 50. For example, a 2,500,000-byte file is
		// above 1,048,576 and at most 3,145,728, so it gets 70.
		if (img.length() <= 1024 * 1024) {
			return revitionBitmap(handler, cache, entity, path, 90);
		} else if (lenth > 1024 * 1024 && lenth <= 3 * 1024 * 1024) {
			return revitionBitmap(handler, cache, entity, path, 70);

		} else {
			return revitionBitmap(handler, cache, entity, path, 50);
		}

	}

	/**
	 * Compresses the image at path with Bimp.revitionBitmap using option and adds the resulting
	 * bytes as a part, with path as the body's file name.
	 */
	private boolean revitionBitmap(Handler handler, BitmapLruCache cache,
			MultipartEntity entity, String path, int option) {

		CorePreferences.DEBUG("OPTION==========" + option);
		try {
			// Every image is added under the same part name pic, unlike UploadMoreImages, which
			// numbers its parts pic1, pic2 and so on.
			entity.addPart("pic",
					new ByteArrayBody(Bimp.revitionBitmap(path, option), path));
		} catch (IOException e) {
			// An IOException from compression is reported as 1092 and stops the upload before
			// anything is sent.
			handler.sendEmptyMessage(1092);
			return false;
		}
		return true;
	}


	/**
	 * Posts the business profile fields as given; the user is identified only by the common
	 * parameters.
	 */
	public CommonResultInfo postUserInfo(String u_experience,String u_charging_standard,String u_skilled_style_id,String u_other_style_ids,String u_skilled_space_id, 
			String u_other_space_ids, String u_introduce) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"userExtendAction_updateBusinessInfo","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("u_experience", u_experience));
		olist.add(new BasicNameValuePair("u_charging_standard", u_charging_standard));
		olist.add(new BasicNameValuePair("u_skilled_style_id", u_skilled_style_id));
		olist.add(new BasicNameValuePair("u_other_style_ids", u_other_style_ids));
		olist.add(new BasicNameValuePair("u_skilled_space_id", u_skilled_space_id));
		olist.add(new BasicNameValuePair("u_other_space_ids", u_other_space_ids));
		olist.add(new BasicNameValuePair("u_introduce", u_introduce));
		addCommonParams(olist);
		return postWithObject(getUrl("userExtendAction_updateBusinessInfo"), olist, new CommonResultInfo());
	}
	
	
	/**
	 * Sends only the common parameters, by POST, and maps the reply into HasHeadResult.
	 */
	public HasHeadResult getUserEditorInfo() throws HtppApiException, NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"userExtendAction_businessInfoSetting","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		addCommonParams(olist);
		return postWithObject(getUrl("userExtendAction_businessInfoSetting"), olist, new HasHeadResult());
	}

	/**
	 * Updates only the avatar field, sent as u_avatar, for the user named in the common
	 * parameters.
	 */
	public CommonResultInfo postUserAvatar(String u_avatar)throws HtppApiException, NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"userAction_updateUserInfo","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("u_avatar", u_avatar));
		addCommonParams(olist);
		return postWithObject(getUrl("userAction_updateUserInfo"), olist, new CommonResultInfo());
	}

	/**
	 * Contact list and groups are read by GET with u_id, and the replies are parsed into
	 * CommonResultInfo.
	 */
	public CommonResultInfo getContactList(String u_id) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"contactAction_getContactList","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("u_id", u_id));
		addCommonParams(olist);
		return getWithObject(getUrl("contactAction_getContactList"), olist, new CommonResultInfo());
		}


	public CommonResultInfo getContactGroups(String u_id) throws HtppApiException,NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"contactAction_getGroups","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("u_id", u_id));
		addCommonParams(olist);
		return getWithObject(getUrl("contactAction_getGroups"), olist, new CommonResultInfo());
	}

	/**
	 * Looks up one contact by c_id.
	 */
	public HasHeadResult getContactInfo(String c_id)throws HtppApiException,NetworkUnavailableException, HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"contactAction_getContactInfo","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("c_id", c_id));
		addCommonParams(olist);
		return getWithObject(getUrl("contactAction_getContactInfo"), olist, new HasHeadResult());
		}

	
	/**
	 * @注释 增加通讯录
	 * @param u_id
	 * @param c_id
	 * @param g_id
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo addContact(String u_id, String c_id,String g_id)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// All contact and group writes here go by POST, while the contact reads above go by GET.
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"contactAction_addContact","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("u_id", u_id));
		olist.add(new BasicNameValuePair("c_id", c_id));
		olist.add(new BasicNameValuePair("g_id", g_id));
		addCommonParams(olist);
		return postWithObject(getUrl("contactAction_addContact"),
				olist, new CommonResultInfo());
	}

	/**
	 * @注释 删除通讯录
	 * @param u_id
	 * @param c_id
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo removeContact(String u_id, String c_id)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"contactAction_deleteContact","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("u_id", u_id));
		olist.add(new BasicNameValuePair("c_id", c_id));
		addCommonParams(olist);
		return postWithObject(getUrl("contactAction_deleteContact"),
				olist, new CommonResultInfo());
	}

	/**
	 * Unlike the other group actions, the reply to creating a group is parsed into HasHeadResult.
	 */
	public HasHeadResult createGroup(String u_id, String g_name)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"contactAction_createGroup","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("u_id", u_id));
		olist.add(new BasicNameValuePair("g_name", g_name));
		addCommonParams(olist);
		return postWithObject(getUrl("contactAction_createGroup"),
				olist, new HasHeadResult());
	}

	public CommonResultInfo removeGroup(String u_id, String g_id)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"contactAction_deleteGroup","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("u_id", u_id));
		olist.add(new BasicNameValuePair("g_id", g_id));
		addCommonParams(olist);
		return postWithObject(getUrl("contactAction_deleteGroup"),
				olist, new CommonResultInfo());
	}

	/**
	 * Moves contact c_id into group g_id for user u_id.
	 */
	public CommonResultInfo moveContactToGroup(String u_id, String g_id,
			String c_id) throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"contactAction_moveContact","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("u_id", u_id));
		olist.add(new BasicNameValuePair("g_id", g_id));
		olist.add(new BasicNameValuePair("c_id", c_id));
		addCommonParams(olist);
		return postWithObject(getUrl("contactAction_moveContact"),
				olist, new CommonResultInfo());
	}

	/**
	 * Fetches one record by css_id from the im action.
	 */
	public HasHeadResult getCSSInfoTask(String css_id)throws HtppApiException, 
			NetworkUnavailableException, HttpParseException, UnsupportedEncodingException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"imAction_getCSSInfoById","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("css_id", css_id));
		addCommonParams(olist);
		return getWithObject(getUrl("imAction_getCSSInfoById"), olist, new HasHeadResult());
	}
	
	/**
	 * c_ids is sent as a single string, so the caller decides how the ids are joined.
	 */
	public HasHeadResult getCSSInfoListTask(String c_ids)throws HtppApiException, 
			NetworkUnavailableException, HttpParseException, UnsupportedEncodingException {
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),"contactAction_getContactInfoList","bdecoration");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("c_ids", c_ids));
		addCommonParams(olist);
		return getWithObject(getUrl("contactAction_getContactInfoList"), olist, new HasHeadResult());
	}
}
