/*
 * Shows one group record and offers edit, delete or quit, logo zoom and saving the large logo.
 * readArguments takes the TeamInfo either from the shared cache by list position or from a
 * serialized "team" extra. onCreate draws it at once, and every onResume asks the server for the
 * detail, whose reply replaces team and redraws. Actions send API requests whose replies come back
 * in parseResponse by request code; quit and disband replies also remove the row at position from
 * the shared cache, then finish. Image saving runs in an AsyncTask and reports back through
 * handler13.
 */
package com.ixsatra.sports.activity.baojian;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.TeamMenberActivity;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.TeamInfo;
import com.ixsatra.sports.data.SharedDataStore;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.BitmapUtil;
import com.ixsatra.sports.widget.RemoteImageView;
import com.ixsatra.sports.widget.RemoteImageZoomView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MyBaojianDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set by readArguments and replaced by each detail reply. loadData and the click handlers read
	 * it without a null check, so the screen needs either a position or a team extra.
	 */
	private TeamInfo team;

	private ImageView backButton;
	private TextView actionButton;
	private TextView titleView;
	private TextView leaderText;
	private RemoteImageView logoView;
	private LinearLayout bigLogoLayout;
	private RemoteImageZoomView bigLogoView;
	private TextView introText;
	private TextView nameText;
	private TextView memberCountText;
	private TextView forbidButton;

	/**
	 * Stays -1 when the record came from the "team" extra; then quit and disband replies remove
	 * nothing from the shared cache.
	 */
	private int position = -1;
	/**
	 * groupType and teamType default to 0 and are only passed on unchanged to the edit screen.
	 */
	private int groupType = 0;
	private int teamType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_baojian_team_detail);
		readArguments();
		initViews();
		showTeam();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen shows, including on return from the edit screen, so saved
		// edits appear.
		loadData();
	}

	private void loadData() {
		ApiClient.getGroupDetail(this, team.groupId);
	}

	private void readArguments() {
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		if (data != null) {
			if (data.containsKey("position")) {
				position = data.getInt("position");
				// Reads the cache the list screen filled, so position must still point at the same
				// row it had when clicked.
				team = (TeamInfo) SharedDataStore.getInstance().getItem(
						position);
			} else if (data.containsKey("team")) {
				team = (TeamInfo) data.getSerializable("team");
			}
			if (data.containsKey("group_type")) {
				groupType = data.getInt("group_type");
			}
			if (data.containsKey("team_type")) {
				teamType = data.getInt("team_type");
			}
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("群组详情");
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("编辑");
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		leaderText = (TextView) findViewById(R.id.tv_team_leader);
		logoView = (RemoteImageView) findViewById(R.id.iv_team_logo);
		introText = (TextView) findViewById(R.id.tv_team_introduction);
		nameText = (TextView) findViewById(R.id.tv_name);
		memberCountText = (TextView) findViewById(R.id.tv_team_member);
		findViewById(R.id.btn_quit_team).setOnClickListener(this);
		findViewById(R.id.btn_join_team).setOnClickListener(this);
		findViewById(R.id.rl_team_member).setOnClickListener(this);
		forbidButton =  (TextView) findViewById(R.id.btn_forbid_team);
		forbidButton.setOnClickListener(this);
		bigLogoLayout = (LinearLayout) findViewById(R.id.ll_big_logo);
		bigLogoLayout.setOnClickListener(this);
		bigLogoView = (RemoteImageZoomView) findViewById(R.id.iv_logo_big);
		
		bigLogoView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if (bigLogoView != null) {
					bigLogoLayout.setVisibility(View.GONE);
				}	
			}
		});
		
		bigLogoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press offers saving only when the large logo URL is non-empty.
				if(!TextUtils.isEmpty(team.largeLogo))confirmSaveImage(team.largeLogo);
				return true;
			}
		});
		logoView.setOnClickListener(this);
	}

	private void showTeam() {
		if (team != null) {
			leaderText.setText(team.userName);
			nameText.setText(team.name);
			introText.setText(team.des);
			memberCountText.setText(String.valueOf(team.memberCount));
			titleView.setText(team.name);
			// The edit button shows only when the group's userId equals the stored user id; userId
			// must be non-null for this call.
			if (team.userId.equals(SharedPrefHelper.getUserId())) {
				actionButton.setVisibility(View.VISIBLE);
			} else {
				actionButton.setVisibility(View.INVISIBLE);
			}
			((TextView)findViewById(R.id.btn_quit_team)).setText("删除档案");
			findViewById(R.id.btn_forbid_team).setVisibility(View.GONE);
			findViewById(R.id.btn_join_team).setVisibility(View.GONE);
			// The logo is requested only for a non-empty URL; otherwise the image shown before
			// stays.
			if(!StringUtils.isEmpty(team.logoUrl)){					
				logoView.setCacheEnabled(true);
				logoView.setFadeInEnabled(true);
				logoView.setImageUrl(team.logoUrl);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			bundle = new Bundle();
			// The edit screen receives the whole team object plus the two type values.
			bundle.putSerializable("team", team);
			bundle.putInt("group_type", groupType);
			bundle.putInt("team_type", teamType);
			UIHelper.startActivity(CreateBaojianActivity.class, bundle, 1);

			break;
		case R.id.iv_team_logo:

			bigLogoLayout.setVisibility(View.VISIBLE);
			bigLogoView.setZoomEnabled(false);

			bigLogoView.setImageUrl(team.largeLogo);

			break;
		case R.id.rl_team_member:
			// The member list opens only for groups with joined == 1.
			if(team.joined == 1) {				
				Bundle param = new Bundle();
				param.putInt("group_id", team.groupId);
				param.putInt("is_admin", team.isAdmin);
				UIHelper.startActivity(TeamMenberActivity.class, param, 0);
			}
			break;
		case R.id.btn_quit_team:
			if (checkInternet()) {
				// With a connection, canDismiss == 1 picks the disband dialog and any other value
				// the quit dialog.
				if(team.canDismiss == 1) {
					confirmDisband(team.groupId);
				}else confirmQuit(team.groupId);
			}
			break;
		case R.id.btn_join_team:			
			ApiClient.joinGroup(this, team.groupId);
			break;
		case R.id.ll_big_logo:
			bigLogoLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_forbid_team:			
			confirmForbid(team.groupId,team.isForbid);
			break;
		}
	}

	private void confirmQuit(final int groupId) {
		// The positive slot holds the cancel label and the negative slot the ok label. The request
		// is sent only from the ok button, and the other dialogs here use the same layout.
		AlertDialog.Builder build = new AlertDialog.Builder(this)
				.setMessage("确认退出群组？")
				.setPositiveButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ApiClient.quitGroup(MyBaojianDetailActivity.this,
										groupId);
							}
						});
		build.create().show();
	}
	
	private void confirmDisband(final int groupId) {
		AlertDialog.Builder build = new AlertDialog.Builder(this)
				.setMessage("确认解散群组？")
				.setPositiveButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ApiClient.closeGroup(MyBaojianDetailActivity.this,
										groupId);
							}
						});
		build.create().show();
	}	
	
	/**
	 * op is the current isForbid value. 0 picks the forbid prompt and any other value the lift
	 * prompt, and the same op is sent to the server.
	 */
	private void confirmForbid(final int groupId,final int op) {
		AlertDialog.Builder build = new AlertDialog.Builder(this)
				.setMessage(op==0?"确认禁言？":"确认解除禁言？")
				.setPositiveButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ApiClient.forbidGroup(MyBaojianDetailActivity.this,
										groupId,op);
							}
						});
		build.create().show();
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestCode()) {
		case 173:
			// The detail reply replaces team with the parsed group, and the screen is redrawn from
			// it.
			team = TeamInfo.prase(request.getJsonResult().optJSONObject("group"));
			showTeam();

			break;
		case 175:
			showToast("退出成功！");
			// Removing the cached row makes the list drop it when it redraws on resume; rows after
			// it move up one index.
			if (position != -1) {
				SharedDataStore.getInstance().removeItem(position);
			}
			AppManager.getAppManager().finishActivity(this);
			break;
		case 178:
			// isOpen == 1 picks the "joined" message and any other value the "applied" message;
			// the screen finishes either way.
			if (team.isOpen == 1) {
				showToast("加入成功！");
			} else {
				showToast("申请成功！");
			}
			AppManager.getAppManager().finishActivity(this);
			break;
		case 180:
			showToast("解散成功！");
			if (position != -1) {
				SharedDataStore.getInstance().removeItem(position);
			}
			AppManager.getAppManager().finishActivity(this);
			break;
		case 182:
			// The forbid reply only flips the local isForbid and the button label; nothing is
			// reloaded.
			if(team.isForbid==0){
				team.isForbid=1;
				showToast("禁言成功！");
				forbidButton.setText("解除禁言");
			}else{
				team.isForbid=0;
				showToast("解除禁言！");
				forbidButton.setText("一键禁言");
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * On ok, the loading indicator shows first and handler13 dismisses it when the save succeeds
	 * or fails.
	 */
	private void confirmSaveImage(final String url) {
		AlertDialog.Builder build = new AlertDialog.Builder(this)
				.setMessage("保存图片？")
				.setPositiveButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {	
								showNetLoading();
								new SaveImageTask().execute(url);
							}
						});
		build.create().show();
	}
	
	class SaveImageTask extends AsyncTask<String, Void, String> {
		private String url;
		@Override
		public String doInBackground(String... urls) {
			return saveImage(urls);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
		
		public String saveImage(String... urls) {
			// The image is downloaded and decoded in the background. A stream that does not decode
			// becomes an IOException, so it takes the same failure path as a network error.
			url = urls[0];
			InputStream in = null;
			try {
				String url2 = url;
				URL imgurl = new URL(url2);
				in = imgurl.openStream();
				Bitmap source = BitmapFactory.decodeStream(in);
				if (source == null) {
					throw new IOException("decode failed");
				}
				// A random UUID file name keeps each save from overwriting an earlier one.
				String filename = Tool.getUUID();
				// save
				BitmapUtil.saveBmpToSd(source, filename + ".jpg",
						100);
				// The scan path is built apart from the save call, so it must name the same
				// directory BitmapUtil writes to, plus the same ".jpg" suffix.
				String filePath = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getPath()
						+ "/.nomedia/"
						+ filename;
				scanMediaFile(filePath + ".jpg");

				// Only sent after a full save; on IOException a failure message is sent instead.
				handler13.sendEmptyMessage(1);
				// The bitmap is no longer used once it is saved, so it is recycled after the
				// success message.
				source.recycle();
			} catch (IOException e) {
				handler13.sendEmptyMessage(2);
			} finally {
				// The stream is closed in every case; an error while closing is ignored so it
				// cannot replace the message already sent.
				try {
					if (in != null)
						in.close();
				} catch (IOException e2) {
				}
			}
			return url;
		}
	}
	
	/**
	 * Messages from the save task: what 1 means success and 2 means failure. Both dismiss the
	 * loading indicator, and the toast is skipped once the activity is finishing.
	 */
	private Handler handler13 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(MyBaojianDetailActivity.this != null && !MyBaojianDetailActivity.this.isFinishing()) {					
					Toast.makeText(MyBaojianDetailActivity.this, "保存图片成功！",
							Toast.LENGTH_SHORT).show();
				}
				dismissNetLoading();
				break;
			case 2:
				if(!MyBaojianDetailActivity.this.isFinishing()) {
					Toast.makeText(MyBaojianDetailActivity.this, "保存图片失败！",
							Toast.LENGTH_SHORT).show();
				}
				dismissNetLoading();
				break;
			}
		}
	};
	
	
	
}
