/*
 * Ties a MediaRecorder's lifetime to one press: ACTION_DOWN creates and starts it, and ACTION_UP
 * or ACTION_CANCEL stops it, releases it and notifies the listener. The recorder field is both the
 * resource and the sign that a recording is running, so the stop path does nothing when starting
 * failed. The output path is read when recording starts, so setSavePath must come before the
 * press.
 */
package com.ixsatra.sports.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Button that records AMR audio to the save path while held down, then reports the file and its
 * length in whole seconds (a null path when nothing was recorded).
 */
public class RecordButton extends Button {

	public interface OnRecordFinishedListener {
		void onRecordFinished(String audioPath, int seconds);
	}

	private String savePath;
	private OnRecordFinishedListener listener;
	private MediaRecorder recorder;
	private long startTime;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0) {
			setText("按住录音");
		}
	}

	/**
	 * Read at the next press; changing it during a recording does not redirect that recording.
	 */
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public void setOnFinishedRecordListener(OnRecordFinishedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			setPressed(true);
			startRecording();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setPressed(false);
			stopRecording();
		}
		return true;
	}

	private void startRecording() {
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(savePath);
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
		} catch (Exception e) {
			recorder.release();
			recorder = null;
		}
	}

	private void stopRecording() {
		if (recorder == null) {
			return;
		}
		// Whole seconds, truncated: a 1.9 s hold gives 1, while a 0.8 s hold gives 0 and is
		// reported with a null path but still with its seconds.
		int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
		// A recording under one second counts as nothing recorded, even if stop succeeds.
		boolean recorded = seconds >= 1;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when no audio was captured
			recorded = false;
		}
		recorder.release();
		recorder = null;
		if (listener != null) {
			listener.onRecordFinished(recorded ? savePath : null, seconds);
		}
	}
}
