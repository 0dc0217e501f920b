/*
 * Keeps one process-wide IMManager built from the app context and configuration, and passes the
 * app's calls on to its XmppManager. Login state lives in private preferences: the saved account,
 * plus an online flag that a successful login sets and disconnect clears, so start() logs in again
 * on the next launch. Sending an image or voice clip first uploads the local file over HTTP and
 * then sends the returned URL through the chat. Fetching one downloads that URL on a two-thread
 * pool into the IM folder and announces completion with a broadcast limited to this app's package.
 */
package com.jalrarix.im.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.jalrarix.im.client.dto.MessageData;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.receiver.MessageReceiver;
import com.jalrarix.im.client.util.LogUtil;
import com.jalrarix.updown.download.DFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;
import org.json.JSONObject;

/**
 * Entry point of the IM client: account, login, sending, file transfer and the settings the
 * notifier reads. Images and voice clips are uploaded as multipart POST (part "file") to the
 * upload URL, which answers {"result":1,"url":"..."}; the receiver fetches that URL with GET.
 */
public class IMManager {

	private static final String LOGTAG = LogUtil.makeLogTag(IMManager.class);

	/**
	 * Result codes go to listeners and come back from login and getAllMessageOfUser; the type
	 * codes match the number sent in the message extension and stored in the type column.
	 */
	public static final int RESULT_SUCCESS = 31;
	public static final int RESULT_FAIL = 32;
	public static final int STATUS_SENT = 1;
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VOICE = 2;

	private static final String PREFS_NAME = "im_client";
	private static final String KEY_USERNAME = "IM_USERNAME";
	private static final String KEY_PASSWORD = "IM_PASSWORD";
	/**
	 * True only between a successful login and the next disconnect; start() reads it to decide
	 * whether to log in again.
	 */
	private static final String KEY_ONLINE = "IM_ONLINE";
	private static final String BOUNDARY = "----imclientboundary";
	private static final int TIMEOUT = 30000;

	private static IMManager imManager;

	private final Context context;
	private final IMConfiguration configuration;
	private final SharedPreferences sharedPrefs;
	private final XmppManager xmppManager;
	/**
	 * Two downloads run at once; further ones wait in the pool's queue.
	 */
	private final ExecutorService downloader = Executors.newFixedThreadPool(2);
	/**
	 * URLs whose download is queued or running, guarded by the set's own monitor, so repeated
	 * getDownloadFile calls for one URL start a single download.
	 */
	private final Set<String> downloading = new HashSet<String>();

	private IMManager(Context context, IMConfiguration configuration) {
		this.context = context;
		this.configuration = configuration;
		sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// These two values are copied into the preferences so code that holds only the preferences
		// can read them; commit writes them before the constructor returns.
		sharedPrefs.edit().putString("CALLBACK_ACTIVITY_CLASS_NAME", configuration.getDefaultReceiverActivity())
				.putInt("NOTIFICATION_ICON", configuration.getAppIcon()).commit();
		xmppManager = new XmppManager(context, this);
	}

	public static synchronized void init(Context context, IMConfiguration configuration) {
		if (imManager != null) {
			// The previous instance's connection is closed so that a second init leaves only one
			// live connection.
			imManager.xmppManager.disconnect();
		}
		// The application context is kept so the singleton doesn't hold on to an Activity; the
		// given context is used when that is null.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		imManager = new IMManager(app, configuration);
	}

	/**
	 * Null until init has run.
	 */
	public static IMManager getIMManager() {
		return imManager;
	}

	public static XmppManager getXmppManager() {
		return imManager == null ? null : imManager.xmppManager;
	}

	public IMConfiguration getConfiguration() {
		return configuration;
	}

	/** Logs the saved account back in when the app starts, unless it was logged out. */
	public void start() {
		if (sharedPrefs.getBoolean(KEY_ONLINE, false)) {
			// login blocks on the network, so it runs off the caller's thread; register is true,
			// so a missing account is created.
			new Thread() {

				@Override
				public void run() {
					login(true);
				}
			}.start();
		}
	}

	public void disconnect() {
		// Clearing the flag keeps the next start() from logging back in.
		sharedPrefs.edit().putBoolean(KEY_ONLINE, false).commit();
		xmppManager.disconnect();
	}

	public void setAccount(IMAccount account) {
		sharedPrefs.edit().putString(KEY_USERNAME, account.getUsername()).putString(KEY_PASSWORD, account.getPassword()).commit();
	}

	/** The saved account; its username is empty before any account was set. */
	public IMAccount getPullAccount() {
		return new IMAccount(sharedPrefs.getString(KEY_USERNAME, ""), sharedPrefs.getString(KEY_PASSWORD, ""));
	}

	/** Blocking login of the saved account; with register set, an unknown account is created first. */
	public int login(boolean register) {
		IMAccount account = getPullAccount();
		// An empty username fails without touching the connection; otherwise XmppManager reuses an
		// already authenticated connection for the same user.
		if (TextUtils.isEmpty(account.getUsername()) || !xmppManager.login(account, register)) {
			return RESULT_FAIL;
		}
		sharedPrefs.edit().putBoolean(KEY_ONLINE, true).commit();
		return RESULT_SUCCESS;
	}

	public String getCallbackBrocastAction() {
		return configuration.getCallbackBroadcastAction();
	}

	/** The chat with "uid|role", or null while not logged in. */
	public Chat getChat(String you) {
		return xmppManager.getChat(you);
	}

	/** Whether the server still answers on the current connection. */
	public boolean isConnectedWithCheckPackage() {
		return xmppManager.ping();
	}

	public void sendText(Chat chat, MessageDto dto, IMBigDataTransListener listener) {
		// The listener is called on the caller's thread before this returns; a null chat makes
		// send return false.
		listener.onResult(xmppManager.send(chat, dto.getMessage(), TYPE_TEXT) ? RESULT_SUCCESS : RESULT_FAIL);
	}

	public void sendImage(Chat chat, MessageDto dto, IMBigDataTransListener listener) {
		sendFile(chat, dto, TYPE_IMAGE, listener);
	}

	public void sendVoice(Chat chat, MessageDto dto, IMBigDataTransListener listener) {
		sendFile(chat, dto, TYPE_VOICE, listener);
	}

	private void sendFile(Chat chat, MessageDto dto, int type, IMBigDataTransListener listener) {
		// dto's message is the local file path; with no chat nothing is uploaded and the send
		// fails at once.
		String url = chat == null ? null : upload(new File(dto.getMessage()));
		if (url != null) {
			// The URL is set on dto whatever the send result, so the dto carries the remote URL
			// after any successful upload.
			dto.setUrl(url);
		}
		listener.onResult(url != null && xmppManager.send(chat, url, type) ? RESULT_SUCCESS : RESULT_FAIL);
	}

	/**
	 * Offline messages arrive by themselves after login; this checks the connection and, when it
	 * answers, tells the receivers that the stored history is current.
	 */
	public int getAllMessageOfUser() {
		if (!xmppManager.ping()) {
			return RESULT_FAIL;
		}
		// The empty peer and id 0 mean only receivers whose getChater() is empty accept this
		// broadcast.
		broadcast(new MessageData(MessageData.NAMESPACE_HISTORY, "", 0));
		return RESULT_SUCCESS;
	}

	/** Moves a file into the IM folder under a new name; returns the new path or null. */
	public String moveFileToIM(String absPath) {
		File src = new File(absPath);
		String name = src.getName();
		int dot = name.lastIndexOf('.');
		// The new name is "im_" plus the current milliseconds plus the source's extension, so
		// "voice.amr" keeps ".amr"; a name without a dot gets no extension.
		File dest = new File(getFileDir(), "im_" + System.currentTimeMillis() + (dot < 0 ? "" : name.substring(dot)));
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				// copy closes the input stream; the output is closed here in finally.
				copy(new FileInputStream(src), out);
			} finally {
				out.close();
			}
			// The source is removed only after a full copy; on failure the partial destination is
			// deleted instead.
			src.delete();
			return dest.getAbsolutePath();
		} catch (IOException e) {
			Log.w(LOGTAG, "cannot move " + absPath, e);
			dest.delete();
			return null;
		}
	}

	/**
	 * The local copy of a message's file. When it is not there yet, a download starts in the
	 * background, and the "downloaded" broadcast follows once the file has arrived.
	 */
	public DFile getDownloadFile(final MessageDto dto) {
		// The stored url wins; when it is empty, message is tried, which holds a local path for
		// outgoing files.
		final String url = TextUtils.isEmpty(dto.getUrl()) ? dto.getMessage() : dto.getUrl();
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// Anything not http or https is taken as a local path and reported finished only if that
		// file exists.
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return new File(url).exists() ? new DFile(url, DFile.TYPE_FINISHED) : null;
		}
		// The cache name is "dl_" plus the URL's last segment, with every character other than
		// letters, digits, underscore, dot and dash replaced by "_", e.g. ".../a b.jpg" gives
		// "dl_a_b.jpg".
		final File file = new File(getFileDir(), "dl_" + url.substring(url.lastIndexOf('/') + 1).replaceAll("[^\\w.-]", "_"));
		// Only completed downloads exist under this name, because download writes to a ".part"
		// file and renames it at the end.
		if (file.exists()) {
			return new DFile(file.getAbsolutePath(), DFile.TYPE_FINISHED);
		}
		synchronized (downloading) {
			// add returns false when the URL is already queued or running, so no second task is
			// started.
			if (downloading.add(url)) {
				downloader.execute(new Runnable() {

					@Override
					public void run() {
						boolean ok = download(url, file);
						synchronized (downloading) {
							// Removed before broadcasting so a failed URL can be requested again
							// on the next call.
							downloading.remove(url);
						}
						if (ok) {
							// Only a successful download is announced; the broadcast carries the
							// sender and the message's stored id.
							broadcast(new MessageData(MessageData.NAMESPACE_DOWNLOADED, dto.getFromuser(), dto.getId()));
						}
					}
				});
			}
		}
		// Returned both when this call started the task and when one was already running.
		return new DFile(file.getAbsolutePath(), DFile.TYPE_DOWNLOADING);
	}

	public SharedPreferences getSharedPrefs() {
		return sharedPrefs;
	}

	public boolean isNotificationEnabled() {
		// Missing keys count as enabled, so all three notification settings default to on.
		return sharedPrefs.getBoolean("NOTIFICATION_ENABLED", true);
	}

	public boolean isNotificationSoundEnabled() {
		return sharedPrefs.getBoolean("NOTIFICATION_SOUND", true);
	}

	public boolean isNotificationVibrateEnabled() {
		return sharedPrefs.getBoolean("NOTIFICATION_VIBRATE", true);
	}

	void broadcast(MessageData data) {
		Intent intent = new Intent(getCallbackBrocastAction());
		// Limiting the intent to this package keeps the message data within the app.
		intent.setPackage(context.getPackageName());
		intent.putExtra(MessageReceiver.EXTRA_MESSAGE_DATA, data);
		context.sendBroadcast(intent);
	}

	private File getFileDir() {
		// getExternalFilesDir returns null when external storage isn't available, and the internal
		// files dir is used then.
		File dir = context.getExternalFilesDir("im");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "im");
		}
		// Called on every use; mkdirs does nothing when the folder already exists.
		dir.mkdirs();
		return dir;
	}

	/** Posts the file as multipart part "file"; returns the URL from the reply or null. */
	private String upload(File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(configuration.getUploadUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// One part named "file" carries the raw bytes; the closing boundary written below ends
			// the body.
			out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			copy(new FileInputStream(file), out);
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			// Closing the stream finishes the request body before the response code is read.
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(LOGTAG, "upload answered " + conn.getResponseCode());
				return null;
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			copy(conn.getInputStream(), reply);
			JSONObject json = new JSONObject(reply.toString("UTF-8"));
			String url = json.optString("url");
			// Success needs both result 1 and a non-empty url; any other reply yields null.
			return json.optInt("result") == 1 && !TextUtils.isEmpty(url) ? url : null;
		} catch (Exception e) {
			Log.w(LOGTAG, "upload of " + file + " failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private boolean download(String url, File file) {
		// Writing to a side file keeps a partial download from looking finished to
		// getDownloadFile.
		File tmp = new File(file.getPath() + ".part");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(LOGTAG, "download of " + url + " answered " + conn.getResponseCode());
				return false;
			}
			OutputStream out = new FileOutputStream(tmp);
			try {
				copy(conn.getInputStream(), out);
			} finally {
				out.close();
			}
			// After a successful rename the temp file no longer exists, so the delete in finally
			// removes only what a failed attempt left.
			return tmp.renameTo(file);
		} catch (IOException e) {
			Log.w(LOGTAG, "download of " + url + " failed", e);
			return false;
		} finally {
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Copies in to out and closes in. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			// Only the input is closed; the caller owns out and closes it.
			in.close();
		}
	}
}
