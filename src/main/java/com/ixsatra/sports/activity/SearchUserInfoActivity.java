/*
 * Shows one user's profile, fetched using the "user_id" extra each time the screen resumes, and
 * lets a viewer whose stored role is 1 toggle that user's sharing permission and kicked status.
 * loadData sends the profile request; parseResponse stores the parsed User, and bindUser fills the
 * views and the action buttons. The forbid and kick buttons send the current flag value, and when
 * the reply arrives the flag is flipped locally between 1 and 2 and the labels are refreshed
 * without reloading the profile. Tapping the avatar opens a full-size overlay that a tap closes,
 * and the share and demand rows open lists for this user.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.RemoteImageView;

public class SearchUserInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle;
	private TextView tvUsername;
	private TextView tvGender;
	private TextView tvCity;
	private LinearLayout ivShares;
	private LinearLayout ivDemand;
	private TextView tvProfession;
    private TextView tvRecommend;
	private RemoteImageView ivUserface;
    private RemoteImageView ivUserfaceBig;
    private LinearLayout llUserfaceBig;
    /**
     * Null until the profile reply arrives; avatar, share and demand clicks return early while it
     * is null.
     */
    private User user;
	private Button btnForbid;
	private Button btnKick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_user_info_layout);

		initViews();
	}

	@Override
	protected void onResume() {
		// Loading in onResume fetches the profile again each time the screen comes back to the
		// front, for example after an opened list is closed.
		loadData();
		super.onResume();
	}

	private void loadData() {
        showNetLoading();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String userId = "";
        // The id is read only when extras exist; with no extras or an empty id, no request is
        // sent.
        if(bundle != null){
            userId = intent.getStringExtra("user_id");
        }

        if(!StringUtils.isEmpty(userId)){
            ApiClient.getUserInfo(this, userId);
        }

	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("用户信息");
		tvUsername = (TextView) findViewById(R.id.tv_username);
		tvGender = (TextView) findViewById(R.id.tv_gender);
		tvCity = (TextView) findViewById(R.id.tv_city);
		ivShares = (LinearLayout) findViewById(R.id.ll_shares);
		tvProfession = (TextView) findViewById(R.id.tv_profession);
		ivDemand = (LinearLayout) findViewById(R.id.ll_demand);
		ivUserface = (RemoteImageView) findViewById(R.id.iv_userface);
        ivUserface.setOnClickListener(this);
		ivShares.setOnClickListener(this);
		ivDemand.setOnClickListener(this);

        tvRecommend = (TextView) findViewById(R.id.tv_recommend_user);

        btnForbid = (Button) findViewById(R.id.btn_forbid);
        btnKick = (Button) findViewById(R.id.btn_kick);
        btnForbid.setOnClickListener(this);
        btnKick.setOnClickListener(this);

        llUserfaceBig = (LinearLayout) findViewById(R.id.ll_big_userface);
        llUserfaceBig.setOnClickListener(this);
        ivUserfaceBig = (RemoteImageView) findViewById(R.id.iv_userface_big);
	}

    /**
     * Gender 0 shows female and any other value shows male; an empty face URL leaves the avatar
     * unchanged.
     */
    private void bindUser(){
        if (user != null) {
            tvUsername.setText(user.getNickname());
            if (user.getGender() == 0) {
                tvGender.setText("女");
            } else {
                tvGender.setText("男");
            }

            tvCity.setText(user.getCity());
            tvProfession.setText(user.getIndustry());

            if (user.getFace() != null) {
                if (!StringUtils.isEmpty(user.getFace()))
                    ivUserface.setImageUrl(user.getFace());
            }

            tvRecommend.setText(user.getRecommenderName());

            // role 1 may forbid sharing and kick users
            if(SharedPrefHelper.getRole() == 1){
                btnForbid.setVisibility(View.VISIBLE);
                btnKick.setVisibility(View.VISIBLE);

                updateActionButtons();
            }else{
                btnForbid.setVisibility(View.GONE);
                btnKick.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Flags use 1 and 2: kicked 1 offers kicking and 2 shows the user as already kicked, while
     * forbiden 1 offers allowing sharing and 2 offers forbidding it. Any other value leaves that
     * label as it is.
     */
    private void updateActionButtons(){
        if(user.getKicked() == 1){
            btnKick.setText("剔除");
        }
        if(user.getKicked() == 2){
            btnKick.setText("已剔除");
        }
        if(user.getForbiden() == 1){
            btnForbid.setText("允许分享");
        }
        if(user.getForbiden() == 2){
            btnForbid.setText("禁止分享");
        }

    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_userface:
            if (user == null) {
                break;
            }
            llUserfaceBig.setVisibility(View.VISIBLE);
            // Compression is turned off so the overlay shows the image at full size.
            ivUserfaceBig.setShouldCompress(false);
            ivUserfaceBig.setImageUrl(user.getFace());
			break;
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", user);
            UIHelper.startActivity(EditUserInfoActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
        case R.id.btn_forbid:
            showNetLoading();
            // The current flag is sent unchanged; the reply with request code 113 then flips it
            // locally.
            ApiClient.forbid(this, user.getUserId(), user.getForbiden());
            break;
		case R.id.ll_shares:
			openShares();
			break;
		case R.id.ll_demand:
            openDemands();
			break;
        case R.id.btn_kick:
            showNetLoading();
            ApiClient.kick(this, user.getUserId(), user.getKicked());
            break;
        case R.id.ll_big_userface:
            llUserfaceBig.setVisibility(View.GONE);
            break;
		default:
			break;
		}
	}

	private void openDemands() {
        if (user == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user.getUserId());
        bundle.putString("user_name", user.getNickname());
        // Both lists get the user's id and nickname under "user_id" and "user_name"; CLEAR_TOP
        // clears the activities above an existing instance of the target in the task.
        UIHelper.startActivity(MyDemandActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	private void openShares() {
        if (user == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user.getUserId());
        bundle.putString("user_name", user.getNickname());
        UIHelper.startActivity(MyShareActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestCode()) {
		case 28:
			// Request code 28 carries the profile; the reply replaces user and rebinds every view.
			user = User.parse(request.getResponseJson());
			bindUser();
			break;
        case 113:
            // 1 becomes 2 and any other value becomes 1, for example 2 becomes 1, which matches
            // the labels updateActionButtons sets.
            if(user.getForbiden() == 1){
                user.setForbiden(2);
            }else{
                user.setForbiden(1);
            }

            updateActionButtons();
            break;
        case 114:
            if(user.getKicked() == 1){
                user.setKicked(2);
            }else{
                user.setKicked(1);
            }

            updateActionButtons();
            break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of Back finishes through AppManager; repeats and other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
