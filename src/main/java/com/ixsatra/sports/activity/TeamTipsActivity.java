/*
 * Shows a fixed explanatory text for one of two team groups, picked by the boolean "isPub" extra.
 * True shows the public-group title and text; false or a missing extra shows the member-group
 * ones. The extra is read in onCreate before initViews, because initViews chooses the text from
 * isPublic. The back button and the back key both close the screen through AppManager.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppManager;

public class TeamTipsActivity extends BaseActivity implements View.OnClickListener
{
	private static String publicTipsText = "（一） 组队单位：中国内地的高尔夫练习场、建制完整的社会业余球队。\n" +
			"（二） 社会业余球队定义：同时满足以下条件，\n" +
			"      1） 球队组建时间超过1年（可通过注册时间，曾参加国家级、地方性、商业赛等正规的业余团队赛事、以往取得荣誉等途径证实）\n" +
			"      2） 球队队员数量不少于20人，且可提交完整的球队成员名单\n" +
			"      3） 有完整的球队理事会成员架构\n" +
			"      4） 有球队章程\n" +
			"      5） 有球队LOGO\n" +
			"（三）组队条件：参赛队员由该队内的队员组成，并且需满足公开组参赛资格的限制条件。\n" +
			"（四）每个组队单位本年度内只能组建一支公开组的队伍参赛。";
	
	private static String memberTipsText = "（一） 组队单位：中国内地拥有至少正式9洞高尔夫球场的高尔夫球俱乐部或各省、自治区、直辖市的高尔夫球协会（或体育局）。\n" +
	"（二） 组队条件：以俱乐部为单位，参赛队队员由该单位的个人记名会员组成，并且需满足会员组参赛资格的限制条件。\n" +
	"（三）每个组队单位本年度内只能组建一支会员组的队伍参赛。";
	
	/**
	 * Stays false when the intent has no extras or no "isPub" key, which selects the member-group
	 * text.
	 */
	private boolean isPublic;
	private TextView actionButton;
	private TextView titleView;
	private TextView contentView;
	private ImageView backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_tips_layout);
		readIntentExtras();
		initViews();
	}

	
	private void initViews()
	{
		actionButton = (TextView)findViewById(R.id.btn_action);
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		actionButton.setVisibility(View.INVISIBLE);
		
		titleView = (TextView)findViewById(R.id.tv_title);
		contentView = (TextView)findViewById(R.id.tv_content);
		if (isPublic)
		{
			titleView.setText("公开组定义");
			contentView.setText(publicTipsText);
		}
		else
		{
			titleView.setText("会员组定义");
			contentView.setText(memberTipsText);
		}
		
		backButton = (ImageView)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;

		default:
			break;
		}
	}
	
	private void readIntentExtras()
    {
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("isPub"))
            {
            	isPublic = bundle.getBoolean("isPub");
            }
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back event finishes here; repeats from a held key use the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			AppManager.getInstance().finishActivity(this);
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

}
