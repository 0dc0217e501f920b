/*
 * Records the microphone into an AMR file at a path the caller gives, with at most one
 * MediaRecorder live at a time. start always stops the previous recorder first, stop releases the
 * current one, and getAmplitude reads the level of the recorder in use.
 */
package com.jalrarix.im.client.util;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records voice clips from the microphone as AMR.
 */
public class SoundUtil {

	private static final String LOGTAG = LogUtil.makeLogTag(SoundUtil.class);
	/** Scales MediaRecorder's 0..32767 amplitude to the 0..12 steps the recording screen shows. */
	private static final double AMPLITUDE_STEP = 2700.0;

	private MediaRecorder recorder;

	public SoundUtil() {
	}

	/**
	 * recorder is assigned only after prepare and start both succeed. On failure it stays null, so
	 * getAmplitude keeps returning 0 and a later stop does nothing.
	 */
	public void start(String path) {
		stop();
		MediaRecorder r = new MediaRecorder();
		try {
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(path);
			r.prepare();
			r.start();
			recorder = r;
		} catch (Exception e) {
			Log.w(LOGTAG, "cannot record to " + path, e);
			r.release();
		}
	}

	public void stop() {
		if (recorder != null) {
			try {
				// MediaRecorder.stop throws when no valid audio was recorded, for example when
				// stopped right after start. Release still runs below, so the native recorder is
				// never left held.
				recorder.stop();
			} catch (Exception e) {
				Log.w(LOGTAG, "stop failed", e);
			}
			recorder.release();
			recorder = null;
		}
	}

	public double getAmplitude() {
		// getMaxAmplitude gives the peak since the previous call, so each poll shows the level
		// since the last one. For example, a peak of 27000 gives 10.0.
		return recorder == null ? 0 : recorder.getMaxAmplitude() / AMPLITUDE_STEP;
	}
}
