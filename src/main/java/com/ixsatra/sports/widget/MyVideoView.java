/*
 * Loads a Video's URL into the player and toggles playback each time the finger lifts.
 */
package com.ixsatra.sports.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.ixsatra.sports.bean.Video;

/**
 * VideoView for a feed's video; a tap starts or pauses it.
 */
public class MyVideoView extends VideoView {

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideo(Video video) {
		setVideoPath(video.videoUrl);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Acting only on ACTION_UP gives one toggle per tap; returning true for every event keeps
		// the gesture here, so the UP arrives.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			if (isPlaying()) {
				pause();
			} else {
				start();
			}
		}
		return true;
	}
}
