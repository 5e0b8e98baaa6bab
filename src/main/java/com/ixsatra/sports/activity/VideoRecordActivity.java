/*
 * Records camera video with sound into a new, uniquely named .mp4 under Tool.getFileDir(). One
 * button toggles between two actions: while recorder is null a tap starts recording, otherwise it
 * stops. A successful stop returns RESULT_OK with the file path and the elapsed seconds as a
 * double. Any failure, or leaving the screen, releases the recorder and resets the button, so the
 * next tap starts afresh.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.utils.Tool;

/**
 * 录制视频，返回文件路径 path 与时长 duration（秒）
 */
public class VideoRecordActivity extends BaseActivity implements View.OnClickListener {
	private SurfaceView surfaceView;
	private TextView recordButton;
	private MediaRecorder recorder;
	private String path;
	private long startTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_record_layout);
		((TextView) findViewById(R.id.tv_title)).setText("录制视频");
		findViewById(R.id.btn_action).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(this);
		surfaceView = (SurfaceView) findViewById(R.id.sv_video);
		recordButton = (TextView) findViewById(R.id.btn_record);
		recordButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			AppManager.getInstance().finishActivity(this);
		} else if (recorder == null) {
			startRecord();
		} else {
			stopRecord();
		}
	}

	private void startRecord() {
		// Every start picks a fresh file name, so a retry never writes into an earlier attempt's
		// file.
		path = Tool.getFileDir() + Tool.getUUID() + ".mp4";
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs its sources set before the output format, then the encoders and
			// output file, and prepare before start, so these calls can't be reordered.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(path);
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
			// Timing begins only after start succeeds; stopRecord measures from this moment.
			startTime = SystemClock.elapsedRealtime();
			recordButton.setText("停止");
		} catch (Exception e) {
			// Releasing sets recorder back to null, so the next tap on the button tries to start
			// again.
			releaseRecorder();
			showToast("无法启动摄像头录像");
		}
	}

	private void stopRecord() {
		// Measured before stop and converted to seconds, e.g. 12500 ms elapsed gives 12.5.
		double duration = (SystemClock.elapsedRealtime() - startTime) / 1000d;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when no frame was recorded.
			releaseRecorder();
			showToast("录制失败，请重试");
			return;
		}
		releaseRecorder();
		setResult(RESULT_OK, new Intent().putExtra("path", path).putExtra("duration", duration));
		AppManager.getInstance().finishActivity(this);
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		// Runs even when there is no recorder, so onPause always resets the label.
		recordButton.setText("录制");
	}

	@Override
	protected void onPause() {
		// Leaving the screen gives the camera back; an unfinished recording is dropped.
		releaseRecorder();
		super.onPause();
	}
}
