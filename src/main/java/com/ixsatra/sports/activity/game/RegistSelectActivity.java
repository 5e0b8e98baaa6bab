/*
 * Menu for entering a competition in either the public or the member group, chosen by the isPub
 * extra, which means the member group when absent. The title shows the group. Each of the three
 * buttons opens team registration, player registration or the team list.
 */
package com.ixsatra.sports.activity.game;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.utils.UIHelper;

/**
 * 参赛报名：球队注册、球员登记或查看已有球队
 */
public class RegistSelectActivity extends BaseActivity implements View.OnClickListener {
	private boolean isPub = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_select_layout);
		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("isPub")) {
			isPub = b.getBoolean("isPub");
		}
		((TextView) findViewById(R.id.tv_title)).setText(isPub ? "公开组报名" : "会员组报名");
		findViewById(R.id.btn_action).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_team_regist).setOnClickListener(this);
		findViewById(R.id.btn_member_regist).setOnClickListener(this);
		findViewById(R.id.btn_game_team).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// isPub goes unchanged to whichever screen opens, so the next screen stays in the same
		// group.
		Bundle b = new Bundle();
		b.putBoolean("isPub", isPub);
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_team_regist:
			UIHelper.startActivity(TeamRegistActivity.class, b, 0);
			break;
		case R.id.btn_member_regist:
			UIHelper.startActivity(GameRegistActivity.class, b, 0);
			break;
		case R.id.btn_game_team:
			UIHelper.startActivity(GameTeamActivity.class, b, 0);
			break;
		}
	}
}
