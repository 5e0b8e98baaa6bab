/*
 * Shows one group's details and lets the user open an edit screen, join, leave, dismiss or mute
 * the group, or view and save its large logo. The TeamInfo comes either from SharedDataStore by
 * list position or from a serialized extra. bindData fills the views from it on create, and
 * onResume asks the server again so that parseResponse can replace team and rebind. Leaving,
 * dismissing and muting each pass through a confirmation dialog before ApiClient sends the
 * request; parseResponse then acts by request type, removing the list item when a position is
 * known and finishing the screen. Saving the logo runs in an AsyncTask that reports back through
 * messageHandler.
 */
package com.ixsatra.sports.activity.hutong;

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

public class MyTeachTeamDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private TextView leaderText;
    private TextView nameText;
    private TextView introText;
    private TextView memberText;
    private TextView forbidButton;
    private TextView actionButton;

    private RemoteImageView logoImage;
    private RemoteImageZoomView bigLogoView;

    /**
     * The group being shown. It is replaced whole when a details response arrives, and most click
     * handlers read it.
     */
    private TeamInfo team;
    /**
     * Index into SharedDataStore when the screen was opened by position. The value -1 means the
     * team came from a serialized extra or from no extra, and then nothing is removed from the
     * store after quitting or dismissing.
     */
    private int position = -1;
    /**
     * Values 1 and 2 choose between two label sets in bindData; any other value gets that method's
     * fallback texts.
     */
    private int groupType = 0;
    private int teamType = 0;
    
    private LinearLayout bigLogoLayout;

    /**
     * Lets ImageSaveTask report from its background thread so the toast and loading dialog are
     * handled here. Message 1 means the image was saved and 2 means it failed; both dismiss the
     * loading indicator that confirmSaveImage showed before starting the task.
     */
    private Handler messageHandler = new Handler() {  //主线程中实例化一个 Handler，并重写handleMessage 方法。当子线程调用handler.sendMessage(msg)将会调用handleMessage，然后就可以在这里边进行UI操作了
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
            case 1:
                if (MyTeachTeamDetailActivity.this != null && !MyTeachTeamDetailActivity.this.isFinishing()) {
                    Toast toast = Toast.makeText(MyTeachTeamDetailActivity.this, "保存图片成功！", 0);
                    toast.show();
                }
                dismissNetLoading();
                break;
            case 2:
                if (!MyTeachTeamDetailActivity.this.isFinishing()) {
                    Toast.makeText(MyTeachTeamDetailActivity.this, "保存图片失败！", 0).show();
                }
                dismissNetLoading();
                break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_teach_team_detail);
        // Order matters: readArguments sets team, initViews finds the views, and bindData fills
        // them. bindData does nothing if no team was found.
        readArguments();
        initViews();
        bindData();
    }

    @Override
    protected void onResume() {
       super.onResume();
       // Runs on every resume, so the group details are requested again each time the screen comes
       // to the front, including the first time after onCreate.
       loadData();
    }

    /**
     * Requests the current group details from the server.
     */
    private void loadData() {
        ApiClient.getGroupDetail(this, team.groupId);
    }

    private void readArguments() {
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (data != null) {
            // A position takes precedence over a serialized team. If both keys are present, only
            // the store lookup is used.
            if (data.containsKey("position")) {
                position = data.getInt("position");
                team = (TeamInfo) SharedDataStore.getInstance().getItem(position);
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
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("师生通详情");

        actionButton = (TextView) findViewById(R.id.btn_action);
        actionButton.setText("编辑");
        actionButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        leaderText = (TextView) findViewById(R.id.tv_team_leader);
        logoImage = (RemoteImageView) findViewById(R.id.iv_team_logo);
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
                // A long press offers to save only when a large-logo URL exists. It always returns
                // true, so the press is consumed and does not also fire the click listener that
                // hides the overlay.
                if (!TextUtils.isEmpty(team.largeLogo)) {
                    confirmSaveImage(team.largeLogo);
                }
                return true;
            }
        });
        logoImage.setOnClickListener(this);
    }

    private void bindData() {
        if (team != null) {
            leaderText.setText(team.userName);
            nameText.setText(team.name);
            introText.setText(team.des);
            memberText.setText(String.valueOf(team.memberCount));
            titleText.setText(team.name);

            // The edit button is shown only when the team's userId equals the stored user id;
            // userId must be non-null for this comparison.
            if (team.userId.equals(SharedPrefHelper.getUserId())) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.INVISIBLE);
            }

            TextView btnQuit = (TextView) findViewById(R.id.btn_quit_team);
            // Dismiss outranks quit. A group the user can dismiss shows a dismiss label even if
            // the user has joined; otherwise a joined user gets a quit label, and anyone else sees
            // no button. onClick repeats the same canDismiss check to choose the dialog.
            if (team.canDismiss == 1) {
                if (groupType == 1) {
                    btnQuit.setText("解散师生通");
                } else if (groupType == 2) {
                    btnQuit.setText("解散商会");
                } else {
                    btnQuit.setText("解散师生通");  
                }
                btnQuit.setVisibility(View.VISIBLE);
            } else if (team.joined == 1) {
                if (groupType == 1) {
                    btnQuit.setText("退出师生通");
                } else if (groupType == 2) {
                    btnQuit.setText("退出商会");
                } else {
                    btnQuit.setText("退出师生通");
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

            if (team.joined == 0) {
                TextView btnJoin = (TextView) findViewById(R.id.btn_join_team);
                btnJoin.setVisibility(View.VISIBLE);
                // An open group gets a direct join label chosen by groupType, and a closed group
                // gets an apply label. parseResponse later picks its toast from the same isOpen
                // flag.
                if (team.isOpen == 1) {
                    if (groupType == 1) {
                        btnJoin.setText("加入师生通");
                    } else if (groupType == 2) {
                        btnJoin.setText("加入商会");
                    } else {
                        btnJoin.setText("加入群组");
                    }
                } else {
                    btnJoin.setText("申请加入");
                }
            } else {
                findViewById(R.id.btn_join_team).setVisibility(View.GONE);
            }
            
            // The small logo is loaded only when a URL exists, with caching and fade-in turned on
            // before the URL is set.
            if (!StringUtils.isEmpty(team.logoUrl)) {
                logoImage.setCacheEnabled(true);
                logoImage.setFadeInEnabled(true);
                logoImage.setImageUrl(team.logoUrl);
            }

            // The mute button text mirrors isForbid: 0 offers muting, and any other value offers
            // unmuting.
            if (team.isForbid == 0) {
                forbidButton.setText("一键禁言");
            } else {
                forbidButton.setText("解除禁言");
            }
            
            TextView memberTitle = (TextView) findViewById(R.id.team_member_title);
            TextView introductionTitle = (TextView) findViewById(R.id.team_introduction_title);
            TextView leaderTitle = (TextView) findViewById(R.id.leader_name_title);
            
            // Titles change only for groupType 1 or 2; other values keep the texts from the
            // layout.
            if (groupType == 1) {
            	memberTitle.setText("师生通成员");
                introductionTitle.setText("师生通简介");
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
        switch (v.getId()) {
            case R.id.btn_back:
                AppManager.getInstance().finishActivity(this);
                break;
            
            case R.id.btn_action:
                Bundle bundle = new Bundle();
                bundle.putSerializable("team", team);
                bundle.putInt("group_type", groupType);
                bundle.putInt("team_type", teamType);
                // Opens the edit screen with the current team and both type values, so it starts
                // from the same data this screen shows.
                UIHelper.startActivity(CreateTeachTeamActivity.class, bundle, 1);
                break;
                
            // Tapping the small logo opens the full-size overlay. Tapping either the overlay
            // background or the zoom view hides it again.
            case R.id.iv_team_logo:
                bigLogoLayout.setVisibility(View.VISIBLE);
                bigLogoView.setShowLoading(false);
                bigLogoView.setImageUrl(team.largeLogo);
                break;
            case R.id.ll_big_logo:
                bigLogoLayout.setVisibility(View.GONE);
                break;
            case R.id.rl_team_member:
                // The member list opens only for joined users; taps from anyone else do nothing.
                if (team.joined == 1) {
                    Bundle param = new Bundle();
                    param.putInt("group_id", team.groupId);
                    param.putInt("is_admin", team.isAdmin);
                    UIHelper.startActivity(TeamMenberActivity.class, param, 0);
                }
                break;
            case R.id.btn_quit_team:
                // Quit and dismiss first pass checkInternet, while join and mute do not call it.
                if (checkInternet()) {
                    if (team.canDismiss == 1) {
                        confirmDismiss(team.groupId);
                    } else {
                        confirmQuit(team.groupId);
                    }
                }
                break;
            case R.id.btn_join_team:
                // Joining is sent at once, without a confirmation dialog.
                ApiClient.joinGroup(MyTeachTeamDetailActivity.this, team.groupId);
                break;
            case R.id.btn_forbid_team:
                confirmForbid(team.groupId, team.isForbid);
                break;
        }
    }

    private void confirmQuit(final int groupId) {
        // In each of these dialogs, the positive button carries the cancel text and only closes
        // the dialog. The negative button carries the OK text and sends the request.
        new AlertDialog.Builder(this).setMessage("确认退出群组？")
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApiClient.quitGroup(MyTeachTeamDetailActivity.this, groupId);
                    }
                }).create().show();
    }
    
    private void confirmDismiss(final int groupId) {
        new AlertDialog.Builder(this).setMessage("确认解散群组？")
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApiClient.closeGroup(MyTeachTeamDetailActivity.this, groupId);
                    }
                }).create().show();
    }

    /**
     * op is the current isForbid value: 0 asks to mute and any other value asks to unmute. The
     * same value is passed unchanged to forbidGroup.
     */
    private void confirmForbid(final int groupId, final int op) {
        new AlertDialog.Builder(this).setMessage(op == 0 ? "确认禁言？" : "确认解除禁言？")
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApiClient.forbidGroup(MyTeachTeamDetailActivity.this, groupId, op);
                    }
                }).create().show();
    }
    
    @Override
    public void parseResponse(ApiResponse request) {
        switch (request.getRequestType()) {
            case 173:
                // Type 173 replaces team with an object freshly parsed from the response's group
                // field and rebinds every view from it.
                team = TeamInfo.prase(request.getData().optJSONObject("group"));
                bindData();
                break;
            case 175:
                showToast("退出成功！");
                if (position != -1) {
                    SharedDataStore.getInstance().removeItem(position);
                }
                AppManager.getInstance().finishActivity(this);
                break;
            // The toast wording follows the isOpen flag of the team as last bound, matching the
            // join or apply label the user tapped.
            case 178:
                if (team.isOpen == 1) {
                    showToast("加入成功！");
                } else {
                    showToast("申请成功！");
                }
                AppManager.getInstance().finishActivity(this);
                break;
            case 180:
                showToast("解散成功！");
                if (position != -1) {
                    SharedDataStore.getInstance().removeItem(position);
                }
                AppManager.getInstance().finishActivity(this);
                break;
            case 182:
                // The local isForbid is flipped instead of reloading, so the button text and the
                // next confirmForbid call use the new state. For example, isForbid 0 becomes 1,
                // and the button switches to the unmute text.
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
        // The back key finishes this screen before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void confirmSaveImage(final String url) {
        new AlertDialog.Builder(this).setMessage("保存图片？")
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showNetLoading();
                        new ImageSaveTask().execute(url);
                    }
                }).create().show();
    }

    /**
     * Downloads the image at the given URL, decodes it and saves it through BitmapUtil. It reports
     * success or failure through messageHandler rather than through onPostExecute.
     */
    class ImageSaveTask extends AsyncTask<String, Void, String> {
        private String url;

        @Override
        protected String doInBackground(String... params) {
            // The field keeps the URL so it can be returned at the end; inside the try block a
            // local URL object shadows it.
            url = params[0];
            InputStream is = null;
            try {
                String imageUrl = url;
                URL url = new URL(imageUrl);
                is = url.openStream();
                Bitmap newbm = BitmapFactory.decodeStream(is); 
                
                // A stream that does not decode into a bitmap is treated like a network error, so
                // the failure message is sent.
                if (newbm == null) {
                    throw new IOException("image could not be decoded");
                }
                String uuid = Tool.getUUID();//更换图片名称为uuid字符串
        		
        		String picName = uuid + ".jpg";//这是要保存的图片名称
        		BitmapUtil.saveBmpToSd(newbm, picName, 100);
        		// Passes scanMediaFile a path built from the public DCIM directory and the same
        		// uuid-based file name used for the save.
        		scanMediaFile(Environment.getExternalStoragePublicDirectory 
        		        (Environment.DIRECTORY_DCIM).getPath() + "/.nomedia/" + uuid + ".jpg");
        		
        		// Sent only after a successful save; an IOException sends message 2 instead.
        		messageHandler.sendEmptyMessage(1);
        		// The bitmap is recycled only on the success path, after the success message has
        		// been posted.
        		newbm.recycle();
            } catch (IOException e) {
                messageHandler.sendEmptyMessage(2);
            } finally {
                // The stream is closed on both the success and failure paths, and any error while
                // closing it is ignored.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {

                }
            }
            return url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
