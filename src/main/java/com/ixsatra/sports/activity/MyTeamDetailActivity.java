/*
 * Shows one group or team's details, letting the viewer edit, join, quit, dismiss, mute it or save
 * its large logo. The team object comes first from the shared store (by "position") or from a
 * serialized "team" extra and fills the views in onCreate. Each onResume then requests fresh
 * details, and parseResponse swaps in the server copy and refills the views. Join, quit and
 * dismiss replies close the screen, and quit and dismiss also drop the entry from the shared store
 * when a position was given. Saving the logo downloads it on a background task that reports back
 * through handler8.
 */
package com.ixsatra.sports.activity;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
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

public class MyTeamDetailActivity extends BaseActivity implements
		OnClickListener {

	private TextView titleView, actionButton;
	private ImageView backButton;
	/**
	 * Read by nearly every handler without a null check, so it must be set by readIntentExtras or
	 * a detail response before those handlers run.
	 */
	private TeamInfo team;
	private TextView teamLeaderText, introductionText, nameText,
			memberCountText;
	private RemoteImageView teamLogoView;
	/**
	 * Stays -1 when the team came from the "team" extra, which tells parseResponse not to remove
	 * anything from the shared store.
	 */
	private int position = -1;
	private LinearLayout bigLogoLayout;
	private RemoteImageZoomView bigLogoView;
	private TextView forbidButton;
	/**
	 * A value of 1 switches labels to team wording; any other value keeps group wording.
	 */
	private int groupType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_team_detail);
		readIntentExtras();
		bindViews();
		populateViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * Relies on team already being set, since team.groupId is read directly; the reply arrives in
	 * parseResponse under request code 173.
	 */
	private void loadData() {
		ApiClient.getGroupDetail(this, team.groupId);
	}

	/**
	 * Reads parameters from launched intent.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		if (data != null) {
			// "position" wins over "team" when both are present, and the position is kept so the
			// entry can later be removed from the same store.
			if (data.containsKey("position")) {
				position = data.getInt("position");
				team = (TeamInfo) SharedDataStore.getInstance().getItem(
						position);
			} else if (data.containsKey("team")) {
				team = (TeamInfo) data.getSerializable("team");
				
			}
			if (data.containsKey("group_type")) {
				groupType = data.getInt("group_type");
			}
		}
	}

	/**
	 * Find views programmatically and set event listeners.
	 */
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("群组详情");
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("编辑");
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		teamLeaderText = (TextView) findViewById(R.id.tv_team_leader);
		teamLogoView = (RemoteImageView) findViewById(R.id.iv_team_logo);
		introductionText = (TextView) findViewById(R.id.tv_team_introduction);
		nameText = (TextView) findViewById(R.id.tv_name);
		memberCountText = (TextView) findViewById(R.id.tv_team_member);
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
			public void onClick(View view) {
				// Tapping the enlarged image hides its whole overlay layout, the same as tapping
				// the layout itself.
				if (bigLogoView != null)
					bigLogoLayout.setVisibility(View.GONE);
			}
		});
		bigLogoView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long-pressing offers to save only when a large logo URL exists; it returns true
				// either way so the press is consumed.
				if (!TextUtils.isEmpty(team.largeLogo)) {
					showSaveImageDialog(team.largeLogo);
				}
				return true;
			}
		});
		teamLogoView.setOnClickListener(this);
	}

	/**
	 * Display information from team.
	 */
	private void populateViews() {
		// Called from onCreate with the intent's team and again after each detail response, so
		// every branch sets both states of each view instead of relying on layout defaults.
		if (team != null) {
			teamLeaderText.setText(team.userName);
			nameText.setText(team.name);

			introductionText.setText(team.des);
			memberCountText.setText(String.valueOf(team.memberCount));
			titleView.setText(team.name);
			// The edit button is made INVISIBLE rather than GONE, so the title bar keeps its space
			// for non-owners.
			if (team.userId.equals(SharedPrefHelper.getUserId())) {
				actionButton.setVisibility(View.VISIBLE);
			} else {
				actionButton.setVisibility(View.INVISIBLE);
			}
			TextView btnQuit = (TextView) findViewById(R.id.btn_quit_team);
			// canDismiss is checked before joined, so a member who can dismiss sees a dismiss
			// label, not a quit label, on the same button.
			if (team.canDismiss == 1) {
				if (groupType == 1) {
					btnQuit.setText("解散球队");
				} else {
					btnQuit.setText("解散群组");
				}
				btnQuit.setVisibility(View.VISIBLE);
			} else if (team.joined == 1) {
				if (groupType == 1) {
					btnQuit.setText("退出球队");
				} else {
					btnQuit.setText("退出群组");
				}
				btnQuit.setVisibility(View.VISIBLE);
			} else {
				btnQuit.setVisibility(View.GONE);
			}
			if (team.isAdmin == 1) {
				findViewById(R.id.btn_forbid_team).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.btn_forbid_team).setVisibility(View.GONE);
			}
			// A non-member sees a direct join label when the group is open (isOpen 1) and an apply
			// label otherwise; the server request is the same in both cases.
			if (team.joined == 0) {
				TextView btnJoin = (TextView) findViewById(R.id.btn_join_team);
				btnJoin.setVisibility(View.VISIBLE);
				if (team.isOpen == 1) {
					if (groupType == 1) {
						btnJoin.setText("加入球队");
					} else {
						btnJoin.setText("加入群组");
					}
				} else {
					btnJoin.setText("申请加入");
				}
			} else {
				findViewById(R.id.btn_join_team).setVisibility(View.GONE);
			}

			// With no logo URL the view is left unchanged, so a logo from an earlier fill stays
			// shown.
			if (!StringUtils.isEmpty(team.logoUrl)) {
				teamLogoView.setMemoryCacheEnabled(true);
				teamLogoView.setDiskCacheEnabled(true);
				teamLogoView.setImageUrl(team.logoUrl);
			}
			if (team.isForbid == 0) {
				forbidButton.setText("一键禁言");
			} else {
				forbidButton.setText("解除禁言");
			}
			if (groupType == 1) {
				TextView membersTitleView = (TextView) findViewById(R.id.team_member_title);
				membersTitleView.setText("球队成员");
				TextView introductionTitleView = (TextView) findViewById(R.id.team_introduction_title);
				introductionTitleView.setText("球队简介");
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			Bundle bundle = new Bundle();
			bundle.putSerializable("team", team);
			// Passes the current team so the create screen can open in edit mode with its fields;
			// request code 1 identifies the launch.
			UIHelper.startActivity(CreateTeamActivity.class, bundle,
					1);
			break;
		case R.id.iv_team_logo:
			bigLogoLayout.setVisibility(View.VISIBLE);
			// Caching is turned off for the large image, so each open fetches largeLogo again.
			bigLogoView.setCacheEnabled(false);
			bigLogoView.setImageUrl(team.largeLogo);
			break;

		case R.id.rl_team_member:
			// The member list opens only for members; for others the tap does nothing.
			if (team.joined == 1) {
				Bundle param = new Bundle();
				param.putInt("group_id", team.groupId);
				param.putInt("is_admin", team.isAdmin);
				UIHelper.startActivity(TeamMenberActivity.class, param,
						0);
			}
			break;
		case R.id.btn_quit_team:
			// Without a connection no dialog appears; with one, the button shows the dismiss or
			// quit confirmation to match the label chosen in populateViews.
			if (checkInternet()) {
				if (team.canDismiss == 1) {
					showDismissDialog(team.groupId);
				} else {
					showQuitDialog(team.groupId);
				}
			}
			break;
		case R.id.btn_join_team:
			// Sends the join request with no confirmation; the reply (code 178) shows a message
			// based on isOpen and closes the screen.
			ApiClient.joinGroup(this, team.groupId);
			break;
		case R.id.ll_big_logo:
			bigLogoLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_forbid_team:
			// The current isForbid is passed as the operation, so 0 asks to mute and any other
			// value asks to unmute.
			showForbidDialog(team.groupId, team.isForbid);
			break;
		default:
			break;
		}

	}

	private void showQuitDialog(final int groupId) {
		// As in the other confirmation dialogs, the cancel label sits on the positive slot and the
		// request is sent from the negative slot, which carries the ok label.
		new AlertDialog.Builder(this).setMessage("确认退出群组？")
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
							public void onClick(DialogInterface dialog, int which) {
								ApiClient.quitGroup(MyTeamDetailActivity.this,
										groupId);
							}

						}).create().show();
	}

	private void showDismissDialog(final int groupId) {

		new AlertDialog.Builder(this).setMessage("确认解散群组？")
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
							public void onClick(DialogInterface dialog, int which) {
								ApiClient.closeGroup(MyTeamDetailActivity.this,
										groupId);
							}

						}).create().show();
	}

	private void showForbidDialog(final int groupId, final int op) {

		// The message depends on op, matching the button text that populateViews set from
		// isForbid.
		new AlertDialog.Builder(this).setMessage(op == 0 ? "确认禁言？" : "确认解除禁言？")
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
							public void onClick(DialogInterface dialog, int which) {
								ApiClient.forbidGroup(MyTeamDetailActivity.this,
										groupId, op);
							}

						}).create().show();
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestCode()) {
		case 178: // join group
			if (team.isOpen == 1) {
				showToast("加入成功！");
			} else {
				showToast("申请成功！");
			}
			AppManager.getInstance().finishActivity(this);
			break;
		case 175: // quit group
			showToast("退出成功！");
			if (position != -1) {
				SharedDataStore.getInstance().removeItem(position);
			}
			AppManager.getInstance().finishActivity(this);
			break;
		case 173: // group detail
			// Replaces the whole team object with the parsed "group" JSON, so later handlers act
			// on the server's flags rather than the intent's.
			team = TeamInfo.prase(request.getJsonResult().optJSONObject("group"));
			populateViews();
			break;
		case 180: // close group
			showToast("解散成功！");
			if (position != -1) {
				SharedDataStore.getInstance().removeItem(position);
			}
			AppManager.getInstance().finishActivity(this);
			break;
		case 182: // forbid or unforbid group
			// The mute reply does not reload details; it flips isForbid locally and updates the
			// button text, so the next tap sends the opposite operation.
			if (team.isForbid == 0) {
				team.isForbid = 1;
				showToast("禁言成功！");
				forbidButton.setText("解除禁言");
			} else {
				team.isForbid = 0;
				showToast("解除禁言！");
				forbidButton.setText("一键禁言");
			}

			break;
	
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key finishes this screen before the default key handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getInstance().finishActivity(MyTeamDetailActivity.this);
		}
		return super.onKeyDown(keyCode, event);

	}

	@SuppressLint("HandlerLeak")
	private Handler handler8 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (MyTeamDetailActivity.this != null
						&& !MyTeamDetailActivity.this.isFinishing()) {
					Toast.makeText(MyTeamDetailActivity.this, "保存图片成功！", 0)
							.show();
				}
				dismissNetLoading();
				break;
			case 2:
				if (!MyTeamDetailActivity.this.isFinishing()) {
					Toast.makeText(MyTeamDetailActivity.this, "保存图片失败！", 0)
							.show();
				}
				dismissNetLoading();
				break;
			}
		}
	};

	private void showSaveImageDialog(final String url) {
		new AlertDialog.Builder(this).setMessage("保存图片？")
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
							public void onClick(DialogInterface dialog, int which) {
								// The loading indicator shown here is hidden only when
								// ImageSaveTask posts 1 or 2 to handler8.
								MyTeamDetailActivity.this.showNetLoading();
								new ImageSaveTask().execute(url);
							}

						}).create().show();
	}

	/**
	 * Runs the download and save off the main thread; its result reaches the UI only through
	 * handler8 messages, not onPostExecute.
	 */
	class ImageSaveTask extends AsyncTask<String, Integer, String> {
		private String imageUrl;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public String doInBackground(String... params) {
			imageUrl = params[0];
			InputStream in = null;
			try {
				String remoteUrl = imageUrl;
				// A malformed URL throws MalformedURLException, which is an IOException, so it too
				// ends in the failure message.
				URL url = new URL(remoteUrl);
				in = url.openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// decodeStream returns null for data that is not an image, and this is turned into
				// an IOException so it takes the same failure path as a network error.
				if (bitmap == null) {
					throw new IOException("image could not be decoded");
				}
				// A fresh UUID gives each saved copy its own name, so saving the same logo twice
				// writes two files and overwrites neither.
				String fileName = Tool.getUUID();
				BitmapUtil.saveBmpToSd(bitmap, fileName + ".jpg", 100);

				// This path is built from the same file name and handed to scanMediaFile after the
				// save.
				String path = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getPath()
						+ "/.nomedia/" + fileName + ".jpg";
				scanMediaFile(path);
				handler8.sendEmptyMessage(1);
				// The bitmap is recycled only after the success message is posted; on failure it
				// is not recycled here.
				bitmap.recycle();
			} catch (IOException e) {
				handler8.sendEmptyMessage(2);
			} finally {
				// Errors while closing the stream are swallowed, so they cannot change the success
				// or failure already reported.
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {
				}
			}
			return imageUrl;
		}
	}

}
