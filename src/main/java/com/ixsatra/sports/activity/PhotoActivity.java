/*
 * Shows one picked picture at full size, with a position title such as 2/5, and lets the user
 * delete it. The index comes from the ID extra and points into the shared Bimp.bmp list. Deleting
 * removes that entry from Bimp.bmp, and from Bimp.photoids when it reaches that far, then closes
 * the screen.
 */
package com.ixsatra.sports.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.utils.Bimp;

/**
 * 发布界面选中图片的大图，可删除
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	private int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_layout);
		index = getIntent().getIntExtra("ID", -1);
		// A missing extra gives -1, so an absent or out-of-range index closes the screen before
		// the list is touched.
		if (index < 0 || index >= Bimp.bmp.size()) {
			AppManager.getInstance().finishActivity(this);
			return;
		}
		((TextView) findViewById(R.id.tv_title)).setText((index + 1) + "/" + Bimp.bmp.size());
		TextView deleteButton = (TextView) findViewById(R.id.btn_action);
		deleteButton.setText("删除");
		deleteButton.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_photo)).setImageBitmap(Bimp.bmp.get(index));
	}

	@Override
	public void onClick(View v) {
		// Bimp.bmp and Bimp.photoids run in step; the publish screen redraws its grid in onResume.
		if (v.getId() == R.id.btn_action) {
			Bimp.bmp.remove(index);
			// The size check stops a shorter photoids list from throwing on remove.
			if (index < Bimp.photoids.size()) {
				Bimp.photoids.remove(index);
			}
		}
		AppManager.getInstance().finishActivity(this);
	}
}
