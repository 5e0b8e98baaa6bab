/*
 * Shows one voice message as a tappable bubble whose width scales with clip length, and plays the
 * clip from a local file. bindAudio sizes the bubble; when the Audio has no file path, it reuses a
 * cached copy or starts VoiceDownloadTask, and keeps the bubble unclickable until a path exists. A
 * tap toggles between startPlaying and stopPlaying. While a clip plays, the proximity sensor
 * switches output between the speakerphone and the earpiece.
 */
package com.ixsatra.sports.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppApplication;
import com.ixsatra.sports.bean.Audio;
import com.ixsatra.sports.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class VoiceItem extends RelativeLayout implements SensorEventListener, View.OnClickListener {
	
	private Audio audio;

	private RelativeLayout voiceLayout;

	private TextView lengthText;
	private ProgressBar progressBar;

	private ImageView playingIcon;
	
	private boolean isPlaying = false;
	private AnimationDrawable playingAnimation = null;

	private final Context context;
	
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;

	public VoiceItem(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public VoiceItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public VoiceItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.voice_item_layout, this, true);

		voiceLayout = (RelativeLayout) findViewById(R.id.rl_voice);

		playingIcon = (ImageView) findViewById(R.id.iv_playing);
		lengthText = (TextView) findViewById(R.id.tv_length);
		progressBar = (ProgressBar) findViewById(R.id.pb_progress);
		
		audioManager = (AudioManager) AppApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		sensorManager = (SensorManager) AppApplication.getInstance().
				getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

	}

	public void bindAudio(Audio audio) {
		this.audio = audio;

		// A null Audio or a duration below one second leaves the text, size and click state from
		// any earlier binding untouched.
		if (this.audio != null && audio.duration >= 1) {
			
			lengthText.setText(String.valueOf(audio.duration) + "\"");
			
			// Available width is the screen width minus 76dp; for example, a 1080px screen at
			// density 3 gives 1080 - 228 = 852px.
			int width = getScreenWidth(context) - dipToPx(context, 76);
			// Bubble width grows with duration; 120 seconds maps to the full available width
			int voiceWidth = width * audio.duration / 120;
			// With 852px, a 30 second clip gives 852 * 30 / 120 = 213px, while a 10 second clip
			// gives 71px and is raised to the 200px minimum.
			if (voiceWidth < 200) {
				voiceWidth = 200;
			}

			voiceLayout.setLayoutParams(new RelativeLayout.LayoutParams(voiceWidth,
					dipToPx(context, 40)));
			
			voiceLayout.setOnClickListener(this);
			if (TextUtils.isEmpty(this.audio.filePath)) {
				progressBar.setVisibility(View.VISIBLE); 
				voiceLayout.setClickable(false);
				// The last segment of the audio URL is the name looked up in the cache, so the
				// same URL finds the same cached file.
				String[] strs = this.audio.audioUrl.split("/");
				String filename = strs[strs.length - 1];
				String temp = FileUtils.getCacheFile(filename);
				if (TextUtils.isEmpty(temp)) {
					new VoiceDownloadTask().execute(audio.audioUrl);
				} else {
					this.audio.filePath = temp;
					progressBar.setVisibility(View.GONE);
					voiceLayout.setClickable(true);
				}
			} else {
				progressBar.setVisibility(View.GONE);
				voiceLayout.setClickable(true);
			}
		}
	}

	private void startPlayingAnimation() {
		playingIcon.setImageResource(R.anim.voice_from_icon);
		playingAnimation = (AnimationDrawable) playingIcon.getDrawable();
		playingAnimation.start();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public void stopPlaying() {
		// Unregistering first stops sensor events from changing the audio mode again; in-call mode
		// with the speaker off is then reset to normal.
		sensorManager.unregisterListener(this);
		if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
		if (playingAnimation != null) {
			playingAnimation.stop();
		}
		playingIcon.setImageResource(R.drawable.chatfrom_voice_playing);
		// The completion listener releases and nulls mediaPlayer before calling this, so a
		// finished player is not stopped or released a second time.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;
	}

	public void startPlaying(String filePath) {
		// A missing file does nothing. An exception from setDataSource or prepare is only printed
		// and leaves isPlaying false, so the next tap tries again.
		File file = new File(filePath);
		if (file.exists()) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			try {
				File file2 = new File(filePath);
				FileInputStream fis = new FileInputStream(file2);
				mediaPlayer.setDataSource(fis.getFD());
				// prepare is synchronous, so it returns only once the local file is ready to
				// start.
				mediaPlayer.prepare();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mediaPlayer.release();
						mediaPlayer = null;
						stopPlaying();
					}
				});
				isPlaying = true;
				sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
				mediaPlayer.start();
				startPlayingAnimation();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private int dipToPx(Context ctx, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, ctx.getResources()
				.getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_voice:
				if (isPlaying) {
					stopPlaying();
				} else{
					startPlaying(audio.filePath);
				}
				break;
			default:
				break;			
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		float range = event.values[0];
		// Only a reading exactly equal to the sensor's maximum range counts as nothing near, which
		// routes sound to the speakerphone. Any closer reading switches to in-call mode with the
		// speaker off, so sound comes from the earpiece.
		if (range ==  proximitySensor.getMaximumRange()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
		} else {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}
	
	/**
	 * Downloads the clip off the UI thread and stores the resulting path on the Audio it was
	 * created for.
	 */
	class VoiceDownloadTask extends AsyncTask<String, Void, String> {

		private String url;

		// The audio bound when this task was created.
		private final Audio target = audio;

		@Override
		protected String doInBackground(String... params) {
			return downloadFile(params);
		}

		@Override
		protected void onPostExecute(String result) {
			applyDownloadedFile(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Returns the path from FileUtils.writeToFile, or an empty string when opening or reading
		 * the URL throws IOException; the stream is closed in both cases.
		 */
		String downloadFile(String params[]) {
			url = params[0];
			InputStream input = null;
			String result = "";
			try {
				URL aURL = new URL(url);
				input = aURL.openStream();
				result = FileUtils.writeToFile(input, url);
			} catch (IOException e) {
				return result;
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
			}
			return result;
		}

		void applyDownloadedFile(String result) {
			super.onPostExecute(result);
			// An empty result leaves the progress bar showing and the bubble unclickable. The path
			// is always stored on target, but the views change only if this view is still bound to
			// that same Audio, so a rebind during the download does not unlock the new clip.
			if (!TextUtils.isEmpty(result)) {
				target.filePath = result;
				if (audio == target) {
					progressBar.setVisibility(View.GONE);
					voiceLayout.setClickable(true);
				}
			}
		}
	}

}
