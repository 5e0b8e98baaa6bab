/*
 * Shows one team's details and lets the user edit, join, leave, disband or mute it, or view and
 * save its large logo. The team comes from the launching intent, either as an index into
 * SharedDataStore or as a serialized TeamInfo, and is bound at once. Each onResume then requests
 * fresh details, and the reply replaces teamInfo and rebinds the views. Group actions go through
 * ApiClient after a confirm dialog, and their replies arrive in parseResponse, keyed by request
 * code. Saving the logo runs on an AsyncTask that reports back through saveImageHandler.
 */
package com.ixsatra.sports.activity.golf;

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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MyGolfTeamDetailActivity extends BaseActivity implements
		OnClickListener {
	private ImageView backButton;
	private TextView titleView, actionButton;
	private RemoteImageView logoView;
	private TextView nameText, leaderText, memberText, introText;
	private LinearLayout bigLogoLayout;
	private RemoteImageZoomView bigLogoView;
	private TeamInfo teamInfo;
	/**
	 * Stays -1 unless the team came by index, and parseResponse removes the shared entry only when
	 * it is set.
	 */
	private int selectedPosition = -1;
	/**
	 * The values 1 and 2 select two sets of labels. Any other value falls back to the labels for
	 * 1, except on the join button, which has a third text.
	 */
	private int groupType = 1;
	private int teamType = 0;
	private TextView forbidButton;
	/**
	 * The handler is built on the main thread as a field, so messages sent from the background
	 * save task are handled on the UI thread. A what of 1 reports success and 2 reports failure,
	 * and both dismiss the loading indicator.
	 */
	private Handler saveImageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (MyGolfTeamDetailActivity.this != null
						&& !MyGolfTeamDetailActivity.this.isFinishing()) {
					Toast.makeText(MyGolfTeamDetailActivity.this, "保存图片成功！",
							Toast.LENGTH_SHORT).show();
				}
				dismissNetLoading();
				break;
			case 2:
				if (MyGolfTeamDetailActivity.this != null
						&& !MyGolfTeamDetailActivity.this.isFinishing()) {
					Toast.makeText(MyGolfTeamDetailActivity.this, "保存图片失败！",
							Toast.LENGTH_SHORT).show();
				}
				dismissNetLoading();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_golf_team_detail);
		loadIntentData();
		initViews();
		bindTeamInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so returning from the edit screen refetches
		// and rebinds the team. teamInfo must already be set by loadIntentData.
		loadData();
	}

	private void loadData() {
		ApiClient.getGroupDetail(this, teamInfo.groupId);
	}

	private void loadIntentData() {
		Intent i = getIntent();
		Bundle b = i.getExtras();
		if (b != null) {
			// An index wins over a serialized team when both keys are present. If neither key is
			// present, teamInfo stays null.
			if (b.containsKey("position")) {
				selectedPosition = b.getInt("position");
				teamInfo = (TeamInfo) (SharedDataStore.getInstance()
						.getItem(selectedPosition));
			} else if (b.containsKey("team")) {
				teamInfo = (TeamInfo) b.getSerializable("team");
			}
			if (b.containsKey("group_type")) {
				groupType = b.getInt("group_type");
			}
			if (b.containsKey("team_type")) {
				teamType = b.getInt("team_type");
			}
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("球队详情");
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("编辑");
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		leaderText = (TextView) findViewById(R.id.tv_team_leader);
		logoView = (RemoteImageView) findViewById(R.id.iv_team_logo);
		introText = (TextView) findViewById(R.id.tv_team_introduction);
		nameText = (TextView) findViewById(R.id.tv_name);
		memberText = (TextView) findViewById(R.id.tv_team_member);

		findViewById(R.id.btn_quit_team).setOnClickListener(this);
		findViewById(R.id.btn_join_team).setOnClickListener(this);
		findViewById(R.id.rl_team_member).setOnClickListener(this);
		forbidButton = (TextView) findViewById(R.id.btn_forbid_team);
		forbidButton.setOnClickListener(this);
		bigLogoLayout = (LinearLayout) findViewById(R.id.ll_big_logo);
		bigLogoLayout.setOnClickListener(this);
		bigLogoView = (RemoteImageZoomView) findViewById(R.id.iv_logo_big);
		bigLogoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the zoomed logo hides the overlay, just as tapping the overlay itself
				// does.
				if (bigLogoView != null) {
					bigLogoLayout.setVisibility(View.GONE);
				}
			}
		});
		bigLogoView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The save prompt is offered only when a large logo URL is present, and the long
				// press is consumed either way.
				if (!TextUtils.isEmpty(teamInfo.largeLogo)) {
					confirmSaveImage(teamInfo.largeLogo);
				}
				return true;
			}
		});
		logoView.setOnClickListener(this);
	}

	private void bindTeamInfo() {
		if (teamInfo != null) {
			leaderText.setText(teamInfo.userName);
			nameText.setText(teamInfo.name);
			introText.setText(teamInfo.des);
			memberText.setText(String.valueOf(teamInfo.memberCount));
			titleView.setText(teamInfo.name);

			// The edit action is shown only to the user whose id matches the team's userId.
			if (teamInfo.userId.equals(SharedPrefHelper.getUserId())) {
				actionButton.setVisibility(View.VISIBLE);
			} else {
				actionButton.setVisibility(View.INVISIBLE);
			}

			TextView btnQuit = (TextView) findViewById(R.id.btn_quit_team);
			// Being able to disband takes priority. Such a user gets the disband label even if
			// joined, and the same button then leads to confirmDisbandGroup in onClick.
			if (teamInfo.canDismiss == 1) {
				if (groupType == 1) {
					btnQuit.setText("解散球队");
				} else if (groupType == 2) {
					btnQuit.setText("解散商会");
				} else {
					btnQuit.setText("解散球队");
				}
				btnQuit.setVisibility(View.VISIBLE);
			} else {
				if (teamInfo.joined == 1) {
					if (groupType == 1) {
						btnQuit.setText("退出球队");
					} else if (groupType == 2) {
						btnQuit.setText("退出商会");
					} else {
						btnQuit.setText("退出球队");
					}
					btnQuit.setVisibility(View.VISIBLE);
				} else {
					btnQuit.setVisibility(View.GONE);
				}
			}

			if (teamInfo.isAdmin == 1) {
				findViewById(R.id.btn_forbid_team).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.btn_forbid_team).setVisibility(View.GONE);
			}

			if (teamInfo.joined == 0) {
				TextView btnJoin = (TextView) findViewById(R.id.btn_join_team);
				btnJoin.setVisibility(View.VISIBLE);
				// A team that is not open hides the join button even for non-members, so only open
				// teams can be joined from here.
				if (teamInfo.isOpen == 1) {
					if (groupType == 1) {
						btnJoin.setText("申请加入");
					} else if (groupType == 2) {
						btnJoin.setText("加入商会");
					} else {
						btnJoin.setText("加入群组");
					}
					btnJoin.setVisibility(View.VISIBLE);
				} else {
					btnJoin.setText("申请加入");
					btnJoin.setVisibility(View.GONE);
				}
			} else {
				findViewById(R.id.btn_join_team).setVisibility(View.GONE);
			}

			// With an empty logo URL, the view keeps whatever image it already shows.
			if (!StringUtils.isEmpty(teamInfo.logoUrl)) {
				logoView.setMemoryCacheEnabled(true);
				logoView.setDiskCacheEnabled(true);
				logoView.setImageUrl(teamInfo.logoUrl);
			}

			if (teamInfo.isForbid == 0) {
				forbidButton.setText("一键禁言");
			} else {
				forbidButton.setText("解除禁言");
			}

			TextView memberTitle = (TextView) findViewById(R.id.team_member_title);
			TextView introductionTitle = (TextView) findViewById(R.id.team_introduction_title);
			TextView leaderTitle = (TextView) findViewById(R.id.leader_name_title);
			// Other group types keep the titles the layout defines.
			if (groupType == 1) {
				memberTitle.setText("球队成员");
				introductionTitle.setText("球队简介");
				leaderTitle.setText("队长");
			} else if (groupType == 2) {
				memberTitle.setText("商会成员");
				introductionTitle.setText("商会简介");
				leaderTitle.setText("会长");
			}
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		int id = v.getId();
		switch (id) {
			case R.id.btn_back:
				AppManager.getInstance().finishActivity(this);
				break;
			case R.id.btn_action:
				bundle = new Bundle();
				bundle.putSerializable("team", teamInfo);
				bundle.putInt("group_type", groupType);
				bundle.putInt("team_type", teamType);
				UIHelper.startActivity(CreateGolfTeamActivity.class, bundle, 1);
				break;
			case R.id.iv_team_logo:
				bigLogoLayout.setVisibility(View.VISIBLE);
				// Caching is turned off for the large logo, so each time it opens it loads from
				// the URL again.
				bigLogoView.setCacheEnabled(false);
				bigLogoView.setImageUrl(teamInfo.largeLogo);
				break;
			case R.id.rl_team_member:
				// Members are visible to joined users or for open teams
				if (teamInfo.joined == 1 || teamInfo.isOpen == 1) {
					bundle = new Bundle();
					bundle.putInt("group_id", teamInfo.groupId);
					bundle.putInt("is_admin", teamInfo.isAdmin);

					UIHelper.startActivity(TeamMenberActivity.class, bundle, 0);
				} else {
					showToast("您没有权限查看该球队成员!");
				}
				break;
			case R.id.btn_quit_team:
				// checkInternet gates only quit and disband, while join and mute requests are sent
				// without it.
				if (checkInternet()) {
					if (teamInfo.canDismiss == 1) {
						confirmDisbandGroup(teamInfo.groupId);
					} else {
						confirmQuitGroup(teamInfo.groupId);
					}
				}
				break;
			case R.id.btn_join_team:
				ApiClient.joinGroup(this, teamInfo.groupId);
				break;
			case R.id.ll_big_logo:
				bigLogoLayout.setVisibility(View.GONE);
				break;
			case R.id.btn_forbid_team:
				// The current mute flag is passed as the operation, so 0 asks to mute and any
				// other value asks to unmute.
				confirmForbidGroup(teamInfo.groupId, teamInfo.isForbid);
				break;
			default:
				break;
		}
	}

	private void confirmQuitGroup(final int groupId) {
		// The cancel label sits on the positive button and the OK label on the negative one, so
		// the request runs from the negative button. Every dialog in this class uses the same
		// layout.
		new AlertDialog.Builder(this)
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
								ApiClient.quitGroup(MyGolfTeamDetailActivity.this,
										groupId);
							}
						}).create()
				.show();
	}

	private void confirmDisbandGroup(final int groupId) {
		new AlertDialog.Builder(this)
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
								ApiClient.closeGroup(MyGolfTeamDetailActivity.this,
										groupId);
							}
						}).create()
				.show();
	}

	private void confirmForbidGroup(final int groupId, final int op) {
		new AlertDialog.Builder(this)
				.setMessage(op == 0 ? "确认禁言？" : "确认解除禁言？")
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
								ApiClient.forbidGroup(
										MyGolfTeamDetailActivity.this, groupId,
										op);
							}
						}).create().show();
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestCode()) {
		case 173:
			JSONObject obj = request.getResponseJson();
			// The group object replaces the whole teamInfo, so flags changed locally, such as
			// isForbid, take the server's values again.
			teamInfo = TeamInfo.prase(obj.optJSONObject("group"));
			bindTeamInfo();
			break;

		case 175:
			showToast("退出成功！");
			// Drops the shared entry at the index this screen was opened with. This is skipped
			// when the team arrived serialized.
			if(selectedPosition != -1) {
				SharedDataStore.getInstance().removeItem(selectedPosition);
			}
			AppManager.getInstance().finishActivity(this);
			break;
		case 178:
			// Both branches show the same toast, and the screen closes after this reply.
			if (teamInfo.isOpen == 1) {
				showToast("申请成功！");
			} else {
				showToast("申请成功！");
			}
			AppManager.getInstance().finishActivity(this);
			break;
		case 180:
			showToast("解散成功！");
			if(selectedPosition != -1) {
				SharedDataStore.getInstance().removeItem(selectedPosition);
			}
			AppManager.getInstance().finishActivity(this);
			break;
		case 182: //禁言
			// The mute state is flipped locally from its current value rather than refetched. The
			// button text is then set to the action that would undo it.
			if (teamInfo.isForbid == 0) {
				teamInfo.isForbid = 1;
				showToast("禁言成功！");
				forbidButton.setText("解除禁言");
			} else {
				teamInfo.isForbid = 0;
				showToast("解除禁言！");
				forbidButton.setText("一键禁言");
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getInstance().finishActivity(this);
		}
		// The screen is finished on any back press, including repeats. The key is still passed to
		// the default handling, whose result is returned.
		return super.onKeyDown(keyCode, event);
	}

	private void confirmSaveImage(final String url) {
		new AlertDialog.Builder(this)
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
								// The loading indicator shown here is dismissed by
								// saveImageHandler once the task sends its outcome message.
								showNetLoading();
								new DownloadImageTask().execute(url);
							}
						}).create().show();
	}

	// Downloads the large logo and saves it to external storage.
	class DownloadImageTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Returns the URL whether or not saving worked; an IOException sends a failure message,
		 * which also dismisses the loading indicator.
		 */
		@Override
		protected String doInBackground(String... urls) {
			// Only the first URL passed to execute is used.
			url = urls[0];
			InputStream is = null;
			try {
				URL aURL = new URL(url);
				is = aURL.openStream();
				Bitmap bm = BitmapFactory.decodeStream(is);
				// decodeStream returns null for data it cannot decode, and turning that into an
				// IOException routes it to the failure message.
				if (bm == null) {
					throw new IOException("image could not be decoded");
				}
				String uuId = Tool.getUUID();
				BitmapUtil.saveBmpToSd(bm, uuId + ".jpg", 100);
				String path = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getPath();
				// The path uses the same generated name as the file given to saveBmpToSd and is
				// handed to scanMediaFile.
				path = path + "/.nomedia/" + uuId + ".jpg";
				scanMediaFile(path);
				saveImageHandler.sendEmptyMessage(1);
				// The bitmap is recycled only after the success message is sent.
				bm.recycle();
			} catch (IOException e) {
				saveImageHandler.sendEmptyMessage(2);
			} finally {
				// Errors while closing the stream are ignored, since the outcome message has
				// already been sent by this point.
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
			}
			return url;
		}

		private String url;
	}
}
