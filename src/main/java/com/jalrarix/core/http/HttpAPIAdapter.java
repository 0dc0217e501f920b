/*
 * Sends HTTP requests and maps each JSON reply onto a new bean. The GET and POST helpers only
 * build the request. execute checks connectivity, runs the request on a fresh DefaultHttpClient
 * with a 20 s connect timeout and a 30 s read timeout, reads the body in CHARENCODE, and hands it
 * to ReflectUtil.copy with the prototype's runtime class. Failures come out as three checked
 * exceptions: NetworkUnavailableException before any request, HtppApiException for I/O errors or a
 * status other than 200, and HttpParseException when the body cannot fill the bean. Calls block,
 * so they run off the UI thread, as in CommonAsyncTask.
 */
package com.jalrarix.core.http;

import android.content.Context;

import com.jalrarix.core.bean.VersionInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectException;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.util.DeviceUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Base of the app's server API: sends requests with HttpClient and turns the JSON reply into a
 * bean of the prototype's class.
 */
@SuppressWarnings("deprecation")
public abstract class HttpAPIAdapter {

	/**
	 * Charset for query strings, form bodies and reading replies; setEncode changes it for all
	 * later calls.
	 */
	protected String CHARENCODE = "UTF-8";
	private final Context context;

	public HttpAPIAdapter(Context context) {
		this.context = context;
	}

	protected void setEncode(String charset) {
		CHARENCODE = charset;
	}

	public abstract VersionInfo getAppNewVersion();

	/** GET url with params in the query string. */
	protected <T> T getWithObject(String url, List<NameValuePair> params, T prototype)
			throws HtppApiException, NetworkUnavailableException, HttpParseException {
		if (params != null && !params.isEmpty()) {
			// Uses & when url already has a query: /list?type=1 plus page=2 gives
			// /list?type=1&page=2. Values are URL-encoded in CHARENCODE.
			url += (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(params, CHARENCODE);
		}
		return execute(new HttpGet(url), prototype);
	}

	/** POST url with params as a urlencoded form. */
	protected <T> T postWithObject(String url, List<NameValuePair> params, T prototype)
			throws HtppApiException, NetworkUnavailableException, HttpParseException {
		HttpPost post = new HttpPost(url);
		try {
			// An unknown charset makes this constructor throw UnsupportedEncodingException, an
			// IOException, which is reported as an API error.
			post.setEntity(new UrlEncodedFormEntity(params, CHARENCODE));
		} catch (IOException e) {
			throw new HtppApiException(e);
		}
		return execute(post, prototype);
	}

	/** POST url with a multipart body. */
	protected <T> T postWithObject(String url, MultipartEntity entity, T prototype)
			throws HtppApiException, NetworkUnavailableException, HttpParseException {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return execute(post, prototype);
	}

	@SuppressWarnings("unchecked")
	private <T> T execute(HttpUriRequest request, T prototype)
			throws HtppApiException, NetworkUnavailableException, HttpParseException {
		if (!DeviceUtil.isNetConnect(context)) {
			throw new NetworkUnavailableException("Network Unavailable.");
		}
		// A new client for each call, shut down in finally, so no connections are pooled between
		// requests.
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		String body;
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// A reply with no entity reads as an empty body, which then fails JSON parsing below.
			body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), CHARENCODE);
			if (status != HttpStatus.SC_OK) {
				throw new HtppApiException("HTTP " + status + " from " + request.getURI());
			}
		} catch (IOException e) {
			throw new HtppApiException("request to " + request.getURI() + " failed", e);
		} finally {
			// Runs after the body has been read into a string, so parsing below does not need the
			// connection.
			client.getConnectionManager().shutdown();
		}
		try {
			// Only the prototype's class is used; its field values are ignored and a fresh
			// instance is returned. A null prototype throws NullPointerException here.
			return (T) ReflectUtil.copy(prototype.getClass(), new JSONObject(body));
		} catch (JSONException | ReflectException e) {
			throw new HttpParseException("bad reply from " + request.getURI() + ": " + body, e);
		}
	}
}
