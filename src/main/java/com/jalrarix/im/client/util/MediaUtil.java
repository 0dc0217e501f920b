/*
 * Keeps one shared player and caches clip lengths per path; all state changes go through the
 * instance's lock.
 */
package com.jalrarix.im.client.util;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays voice clips, one at a time, and reads their length.
 */
public class MediaUtil {

	private static final String LOGTAG = LogUtil.makeLogTag(MediaUtil.class);
	private static final MediaUtil instance = new MediaUtil();

	/**
	 * Only lengths that were read are cached; a failed read returns 0 without caching, so it is
	 * tried again next time.
	 */
	private final Map<String, Long> durations = new HashMap<String, Long>();
	private MediaPlayer player;
	private MediaPlayer.OnCompletionListener listener;

	public static MediaUtil getInstance() {
		return instance;
	}

	/** Length of the clip in ms, 0 when it can't be read. */
	public synchronized long getDuration(String path) {
		Long duration = durations.get(path);
		if (duration == null) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(path);
				// extractMetadata can return null, which parseLong rejects, so the result is 0.
				duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				durations.put(path, duration);
			} catch (Exception e) {
				Log.w(LOGTAG, "no duration for " + path, e);
				return 0;
			} finally {
				try {
					retriever.release();
				} catch (Exception e) {
				}
			}
		}
		return duration;
	}

	/** Stops any clip that is playing and plays path; the listener runs when it ends or fails. */
	public synchronized void playVoice(String path, MediaPlayer.OnCompletionListener onCompletion) {
		// Stopping first calls the previous clip's listener, so its caller learns that the clip
		// ended.
		stopPlay();
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		listener = onCompletion;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer p) {
				// A late completion from a replaced player is ignored so it can't stop the newer
				// clip.
				if (player == mp) {
					stopPlay();
				}
			}
		});
		try {
			mp.setDataSource(path);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			Log.w(LOGTAG, "cannot play " + path, e);
			// On failure stopPlay releases the player and still calls the listener.
			stopPlay();
		}
	}

	public synchronized void stopPlay() {
		MediaPlayer mp = player;
		MediaPlayer.OnCompletionListener l = listener;
		// Fields are cleared before the listener runs, so a listener that starts a new clip isn't
		// undone.
		player = null;
		listener = null;
		if (mp != null) {
			try {
				mp.stop();
			} catch (Exception e) {
			}
			mp.release();
			if (l != null) {
				l.onCompletion(mp);
			}
		}
	}
}
