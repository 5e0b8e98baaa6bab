/*
 * Shows one golf channel's details from a Channel passed in the intent extras, and lets the user
 * open its member list, enlarge and save its large logo, edit it, or send follow and dismiss
 * requests. onCreate runs parseIntent, initViews and bindData in that order, because bindData
 * writes into views that initViews looks up and reads the channel that parseIntent set. Server
 * replies arrive in parseResponse, which replaces or updates the shared channel field and calls
 * bindData again to redraw. Saving the large logo runs on an AsyncTask that reports back through
 * handler14, which shows a toast and hides the loading indicator.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.ChannelMenberActivity;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Channel;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.widget.BitmapUtil;
import com.ixsatra.sports.widget.RemoteImageView;
import com.ixsatra.sports.widget.RemoteImageZoomView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GolfChannelInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView nameView;
    private TextView categoryView;
    private TextView memberView;
    private RemoteImageView logoView;
    private RemoteImageZoomView largeLogoView;
    private LinearLayout largeLogoLayout;
    private ImageView backButton;
    private TextView actionButton;
    private TextView titleView;
    /**
     * Set from the "channel" extra and replaced by the parsed reply in parseResponse; it stays
     * null if the extra is absent, and then bindData changes no views.
     */
    private Channel channel;
    private TextView leaderView;
    private TextView introView;
    /**
     * Read from the "module" extra only when a "channel" extra is also present, otherwise it stays
     * 0; a value of 1 switches both the top title and the detail heading to their alternate text.
     */
    private int module = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.golf_channel_detail);
        parseIntent();
        initViews();
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RefreshState is only read here; the 208 branch of parseResponse sets it to true before
        // this screen closes.
        if (RefreshState.isChanged()) {
            refreshChannel();
        }
    }

    private void refreshChannel() {
        // Fires the request with this activity as the receiver and returns nothing; views are only
        // redrawn once a reply carrying a channel reaches parseResponse.
        ApiClient.getGroupDetail(this, channel.channelId);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (data != null) {
            if (data.containsKey("channel")) {
                channel = (Channel) data.getSerializable("channel");
                module = data.getInt("module");
            }
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("球场详情");
        // The title set here is what remains only when channel is null, because bindData later
        // overwrites tv_title with channel.name.
        if (module == 1) {
            titleView.setText("分享会详情");
        }

        actionButton = (TextView) findViewById(R.id.btn_action);
        actionButton.setText("编辑");
        actionButton.setOnClickListener(this);
        // Starts hidden; bindData makes it visible only for channels whose admin flag is 1.
        actionButton.setVisibility(View.INVISIBLE);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        leaderView = (TextView) findViewById(R.id.tv_team_leader);
        logoView = (RemoteImageView) findViewById(R.id.iv_team_logo);
        introView = (TextView) findViewById(R.id.tv_team_introduction);
        nameView = (TextView) findViewById(R.id.tv_name);
        memberView = (TextView) findViewById(R.id.tv_channel_member);
        categoryView = (TextView) findViewById(R.id.tv_category);
        findViewById(R.id.btn_join_team).setOnClickListener(this);
        findViewById(R.id.rl_team_member).setOnClickListener(this);

        largeLogoLayout = (LinearLayout) findViewById(R.id.ll_big_logo);
        largeLogoLayout.setOnClickListener(this);

        largeLogoView = (RemoteImageZoomView) findViewById(R.id.iv_logo_big);
        // Tapping the enlarged image, or the overlay around it (handled in onClick), hides the
        // overlay again.
        largeLogoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (largeLogoView != null) {
                    largeLogoLayout.setVisibility(View.GONE);
                }
            }
        });
        largeLogoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(channel.largeLogoUrl)) {
                    showSaveDialog(channel.largeLogoUrl);
                }
                // Returning true consumes the long press, so the click listener above does not
                // also fire and close the overlay.
                return true;
            }
        });
        logoView.setOnClickListener(this);
        TextView detailTitle = (TextView) findViewById(R.id.team_introduction_title);
        detailTitle.setText("球场详情");
        if (module == 1) {
            detailTitle.setText("分享会详情");
        }
    }

    private void bindData() {
        if (channel != null) {
            // fansCount is shown twice: with a person suffix in the leader row and as a bare
            // number in the member row.
            leaderView.setText(String.valueOf(channel.fansCount) + "人");
            nameView.setText(channel.name);
            introView.setText(channel.description);
            memberView.setText(String.valueOf(channel.fansCount));
            // Any clubType other than 1, including 0, falls into the second category label.
            if (channel.clubType == 1) {
                categoryView.setText("国际球场");
            } else {
                categoryView.setText("中国球场");
            }
            titleView.setText(channel.name);
            if (channel.followed == 1) {
                findViewById(R.id.btn_join_team).setVisibility(View.GONE);
                findViewById(R.id.btn_quit_team).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btn_quit_team).setVisibility(View.GONE);
                findViewById(R.id.btn_join_team).setVisibility(View.GONE);
            }
            // This admin check runs after the followed branch, so it alone decides whether
            // btn_join_team ends up visible: VISIBLE for admin 1, GONE otherwise.
            if (channel.admin == 1) {
                actionButton.setVisibility(View.VISIBLE);
                findViewById(R.id.btn_join_team).setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.INVISIBLE);
                findViewById(R.id.btn_join_team).setVisibility(View.GONE);
            }

            // The small logo is loaded only when a URL exists; without one the view keeps what the
            // layout gives it.
            if (!StringUtils.isEmpty(channel.logoUrl)) {
                logoView.setCacheEnabled(true);
                logoView.setCacheEnabled(true);
                logoView.setImageUrl(channel.logoUrl);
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
            // The channel goes to the edit screen in a Bundle, and this screen is closed before
            // CreateGolfChannelActivity starts with request code 1.
            case R.id.btn_action: {
                Bundle bundle = new Bundle();
                bundle.putSerializable("channel", channel);
                AppManager.getInstance().finishActivity(this);
                UIHelper.startActivity(CreateGolfChannelActivity.class, bundle, 1);
            }
            break;
            case R.id.iv_team_logo: {
                // Opens the full-screen overlay and loads largeLogoUrl into it, with auto fit
                // turned off before the URL is set.
                largeLogoLayout.setVisibility(View.VISIBLE);
                largeLogoView.setAutoFit(false);
                largeLogoView.setImageUrl(channel.largeLogoUrl);
            }
            break;
            case R.id.rl_team_member: {
                Bundle param = new Bundle();
                param.putInt("channel_id", channel.channelId);
                UIHelper.startActivity(ChannelMenberActivity.class, param, 0);
            }
            break;
            // Sends the current followed value with the follow request only when checkInternet
            // passes; the 208 reply later flips followed locally.
            case R.id.btn_quit_team:
                if (checkInternet()) {
                    ApiClient.followChannel(this, channel.channelId, channel.followed);
                }
                break;
            // btn_join_team is visible only for admins (see bindData) and sends the dismiss
            // request for this channel.
            case R.id.btn_join_team:
                ApiClient.dismissChannel(this, channel.channelId);
                break;
            case R.id.ll_big_logo:
                largeLogoLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void parseResponse(ApiResponse request) {
        switch (request.getRequestId()) {
            case 173:
                // Replaces the whole channel with the one parsed from the reply's "channel"
                // object, then redraws every bound view.
                channel = Channel.prase(request.getJson().optJSONObject("channel"));
                bindData();
                break;
            case 208:
                showToast("操作成功！");
                // Flips the local follow state without refetching: followed 0 becomes 1, 1 becomes
                // 0, and any other value becomes 0.
                channel.followed = channel.followed == 0 ? 1 : 0;
                bindData();
                // Marks shared data as changed before closing, so a screen that checks
                // RefreshState on resume can reload.
                RefreshState.setChanged(true);
                AppManager.getInstance().finishActivity(this);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key closes the screen through AppManager before the default handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The button labelled common_ok is set as the negative button and starts the save; the
     * common_cancel one is the positive button and only closes the dialog.
     */
    private void showSaveDialog(final String url) {
        new AlertDialog.Builder(GolfChannelInfoActivity.this).setMessage("保存图片？")
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading indicator shown here is hidden by handler14 on both the
                        // success and the failure message.
                        showNetLoading();
                        new SaveImageTask().execute(new String[]{url});
                    }
                }).create().show();
    }

    /**
     * Raw AsyncTask: doInBackground receives the one-element String array built in showSaveDialog
     * and returns the URL; onPostExecute is not overridden, so results reach the UI only through
     * handler14 messages.
     */
    class SaveImageTask extends AsyncTask {

        private String sourceUrl;

        @Override
        public Object doInBackground(Object[] objects) {
            return saveImage((String[]) objects);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public String saveImage(String... arg0) {
            // Only the first element is used; sourceUrl is also the return value whether or not
            // the save succeeded.
            sourceUrl = arg0[0];
            InputStream is = null;
            try {
                URL imgUrl = new URL(sourceUrl);
                is = imgUrl.openStream();
                Bitmap bm = BitmapFactory.decodeStream(is);
                // decodeStream returns null rather than throwing for data it cannot decode, so
                // null is turned into an IOException to share the failure path that sends message
                // 0.
                if (bm == null) {
                    throw new IOException("Image could not be decoded");
                }
                // Tool.getUUID supplies the base file name, and the same name plus .jpg is used
                // for both the save and the media scan path.
                String imgName = Tool.getUUID();
                BitmapUtil.saveBmpToSd(bm, imgName + ".jpg",
                        100);
                scanMediaFile(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM)
                        .getPath()
                        + "/.nomedia/"
                        + imgName + ".jpg");
                // The success message is sent only if decoding and saving got this far without an
                // IOException. On failure a separate message is sent instead.
                handler14.sendEmptyMessage(1);
                // The bitmap is recycled only after the success message is posted; an IOException
                // while saving skips this call.
                bm.recycle();
            } catch (IOException e) {
                handler14.sendEmptyMessage(0);
            } finally {
                // The stream is closed on every path where it was opened; an error while closing
                // is ignored because the result message has already been sent.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
            return sourceUrl;
        }
    }

    /**
     * Created during construction on the main thread, so saveImage can report from the background
     * thread: what 1 means success and 0 failure, both hide the loading indicator, and each toast
     * is skipped once the activity is finishing.
     */
    private Handler handler14 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (GolfChannelInfoActivity.this != null
                            && !GolfChannelInfoActivity.this.isFinishing()) {
                        Toast.makeText(GolfChannelInfoActivity.this, "保存图片成功！",
                                Toast.LENGTH_SHORT).show();
                    }
                    dismissNetLoading();
                    break;
                case 0:
                    if (!GolfChannelInfoActivity.this.isFinishing()) {
                        Toast.makeText(GolfChannelInfoActivity.this, "保存图片失败！",
                                Toast.LENGTH_SHORT).show();
                    }
                    dismissNetLoading();
                    break;
            }
        }
    };
}
