package com.solvevan.pinche.utils;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音: records the microphone as AMR into the given file.
 */
public class RecordUtil {

	private final String mVoicePath;
	private MediaRecorder mRecorder;

	public RecordUtil(String path) {
		mVoicePath = path;
	}

	public void start() throws IOException {
		if (mRecorder != null) {
			mRecorder.release();
		}
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mVoicePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			mRecorder.release();
			mRecorder = null;
			throw e;
		}
	}

	/**
	 * A recording too short to hold any audio fails to stop; that is reported as an IOException.
	 */
	public void stop() throws IOException {
		MediaRecorder recorder = mRecorder;
		mRecorder = null;
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				throw new IOException(e);
			} finally {
				recorder.release();
			}
		}
	}

	/**
	 * 当前音量: the peak amplitude (0..32767) since the last call, 0 when not recording.
	 */
	public double getAmplitude() {
		MediaRecorder recorder = mRecorder;
		return recorder != null ? recorder.getMaxAmplitude() : 0;
	}

	public String getVoicePath() {
		return mVoicePath;
	}
}
