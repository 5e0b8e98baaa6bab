/*
 * Lets the user pick the member or the public group and opens GameDetailActivity for it. The two
 * group addresses come from the huiyuanzu_url and gongkaizu_url extras. Both addresses are passed
 * on together with isPub, which is true only for the public button.
 */
package com.ixsatra.sports.activity.game;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.NavigateActivity;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.utils.UIHelper;

/**
 * 报名注册：选择会员组或公开组，进入组办详情页
 */
public class TeamRegistSelectActivity extends BaseActivity implements View.OnClickListener {
	private String memberUrl;
	private String publicUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_regist_select_layout);
		((TextView) findViewById(R.id.tv_title)).setText("报名注册");
		findViewById(R.id.btn_action).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_member_group).setOnClickListener(this);
		findViewById(R.id.btn_public_group).setOnClickListener(this);
		Bundle b = getIntent().getExtras();
		// The status screens start this one without extras; the home page keeps the addresses.
		memberUrl = b != null && b.containsKey("huiyuanzu_url") ? b.getString("huiyuanzu_url") : NavigateActivity.huiyuanzuUrl;
		// Each key is checked separately, so one address can come from the extras while the other
		// falls back to NavigateActivity.
		publicUrl = b != null && b.containsKey("gongkaizu_url") ? b.getString("gongkaizu_url") : NavigateActivity.gongkaizuUrl;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_member_group:
		case R.id.btn_public_group:
			Bundle b = new Bundle();
			// Both addresses go to the detail screen whichever button was tapped; only isPub
			// carries the choice.
			b.putBoolean("isPub", v.getId() == R.id.btn_public_group);
			b.putString("huiyuanzu_url", memberUrl);
			b.putString("gongkaizu_url", publicUrl);
			UIHelper.startActivity(GameDetailActivity.class, b, 0);
			break;
		}
	}
}
