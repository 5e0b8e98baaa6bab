/*
 * Shows the details of one channel passed in as the "channel" extra, with "module" picking the
 * header and section titles. onCreate reads the extras, builds the views, fills them from the
 * passed channel and then requests the full detail by channel id. parseResponse redraws the views
 * when that detail reply or a follow/unfollow reply arrives. The channel field is shared state:
 * click handlers, the long-press save and the replies all read it, and a type 173 reply replaces
 * it outright. Tapping the small logo opens a full-size overlay, and long-pressing that overlay
 * offers to download the large logo on a background task that reports back through handler4.
 */
package com.ixsatra.sports.activity;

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

public class ChannelInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView actionButton;
	private TextView titleView;
	
	private RemoteImageView logoView;
	private TextView nameView;
	private TextView teamLeaderView;
	
	private TextView introductionView;
	private TextView memberCountView;
	private TextView categoryView;
	
	/**
	 * Starts as the serialized copy from the intent and is replaced by the parsed server copy when
	 * the detail reply arrives.
	 */
	private Channel channel;
	
	private RemoteImageZoomView bigLogoView;
	private LinearLayout bigLogoLayout;
	/**
	 * Section selector from the "module" extra: 1 to 4 choose specific titles, and any other value
	 * keeps the default channel titles.
	 */
	private int module = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_detail);
        // readExtras must run before initViews, which picks titles from module, and before the
        // detail request, which needs channel.channelId.
        readExtras();
        initViews();
        bindChannel();
        ApiClient.getGroupDetail(this, channel.channelId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void readExtras() {
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without a "channel" extra, channel stays null and module stays 0: bindChannel then fills
		// nothing, and the detail request and handlers that read channel fields would throw.
		if(bundle != null && bundle.containsKey("channel")){
			channel = (Channel) bundle.getSerializable("channel");
			module = bundle.getInt("module");
		}
	}
	
	private void initViews(){
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("频道详情");
		// Header title by module; bindChannel later overwrites it with the channel name whenever a
		// channel is present.
		if (module == 1) {
			titleView.setText("分享会详情");
		} else if (module == 2) {
			titleView.setText("保健详情");
		} else if (module == 3) {
			titleView.setText("球场详情");
		} else if (module == 4) {
			titleView.setText("装备详情");
		}
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("编辑");
		actionButton.setOnClickListener(this);
		// The edit button is wired but stays hidden here; its click would open CreateTeamActivity
		// with the channel under "team".
		actionButton.setVisibility(View.INVISIBLE);
		
		backButton = (ImageView)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		teamLeaderView = (TextView) findViewById(R.id.tv_team_leader);
		logoView = (RemoteImageView) findViewById(R.id.iv_team_logo);
		introductionView = (TextView) findViewById(R.id.tv_team_introduction);
		nameView = (TextView) findViewById(R.id.tv_name);
		memberCountView = (TextView) findViewById(R.id.tv_channel_member);
		categoryView = (TextView) findViewById(R.id.tv_category);
		
		findViewById(R.id.btn_quit_team).setOnClickListener(this);
		findViewById(R.id.btn_join_team).setOnClickListener(this);
		findViewById(R.id.rl_team_member).setOnClickListener(this);
		
		bigLogoLayout	= (LinearLayout) findViewById(R.id.ll_big_logo);
		bigLogoLayout.setOnClickListener(this);
		bigLogoView		= (RemoteImageZoomView)findViewById(R.id.iv_logo_big);
		bigLogoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Tapping the enlarged image hides its overlay layout, the same as tapping the
				// surrounding layout.
				if(ChannelInfoActivity.this.bigLogoView != null) ChannelInfoActivity.this.bigLogoLayout.setVisibility(View.GONE);
			}
		});
		bigLogoView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The save dialog is offered only when a large logo URL exists; returning true
				// consumes the long press so no click follows it.
				if(!TextUtils.isEmpty(channel.largeLogoUrl))showSaveImageDialog(channel.largeLogoUrl);
				
				return true;
			}
		});
		logoView.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.team_introduction_title);
		title.setText("频道详情");
		// The section heading follows the same module mapping, but unlike the header it is not
		// replaced by the channel name.
		if (module == 1) {
			title.setText("分享会详情");
		} else if (module == 2) {
			title.setText("保健详情");
		} else if (module == 3) {
			title.setText("球场详情");
		} else if (module == 4) {
			title.setText("装备详情");
		}
	}
	
	private void bindChannel() {
		
		if (channel != null) {
			// The leader line and the member count both show fansCount, so 25 becomes "25人" and
			// "25".
			teamLeaderView.setText(String.valueOf(channel.fansCount) + "人");
			nameView.setText(channel.name);
			introductionView.setText(channel.description);
			memberCountView.setText(String.valueOf(channel.fansCount));
			categoryView.setText(channel.category);
			titleView.setText(channel.name);
			// followed == 1 shows only the quit button, and any other value shows only the join
			// button, so exactly one of them is visible.
			if (channel.followed == 1) {
				findViewById(R.id.btn_join_team).setVisibility(View.GONE);
				findViewById(R.id.btn_quit_team).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.btn_quit_team).setVisibility(View.GONE);
				findViewById(R.id.btn_join_team).setVisibility(View.VISIBLE);
			}
			// An empty logo URL skips the load, so an image set by an earlier bind stays in place.
			if(!StringUtils.isEmpty(channel.logoUrl))
			{
				logoView.setMemoryCacheEnabled(true);
				logoView.setDiskCacheEnabled(true);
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
		case R.id.btn_action:
			Bundle bundle = new Bundle();
			bundle.putSerializable("team", channel);
			UIHelper.startActivity(CreateTeamActivity.class, bundle, 1);
			break;
		case R.id.iv_team_logo:
			bigLogoLayout.setVisibility(View.VISIBLE);
			// The full-size image is loaded with caching turned off, unlike the small logo.
			bigLogoView.setCacheEnabled(false);
			bigLogoView.setImageUrl(channel.largeLogoUrl);
			break;
		case R.id.rl_team_member:
			Bundle param = new Bundle();
			param.putInt("channel_id", channel.channelId);
			UIHelper.startActivity(ChannelMenberActivity.class, param, 0);
			break;
		case R.id.btn_quit_team:
			// Both follow buttons send the current followed value, and parseResponse flips it when
			// the type 202 reply arrives. Only the quit path checks the connection first.
			if(checkInternet())ApiClient.followChannel(this, channel.channelId, channel.followed);
			break;
		case R.id.btn_join_team:
			ApiClient.followChannel(this, channel.channelId, channel.followed);
			break;
		case R.id.ll_big_logo:
			bigLogoLayout.setVisibility(View.GONE);
			break;
		}
	}
	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestType()) {
		case 173:
			// Replaces the whole channel with the parsed "channel" object of the reply, then
			// redraws every bound view.
			channel = Channel.prase(request.getJsonResult().optJSONObject("channel"));
			bindChannel();
			break;
		case 202:
			showToast("操作成功！");
			// Toggles locally instead of fetching again: 0 becomes 1 and any other value becomes
			// 0. The shared refresh flag is then set.
			channel.followed = channel.followed == 0 ? 1 : 0;
			bindChannel();
			RefreshState.setNeedRefresh(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key finishes this activity before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) AppManager.getInstance().finishActivity(this);
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * The positive button, labelled common_cancel, only closes the dialog. The negative button,
	 * labelled common_ok, shows the loading indicator and starts the save task.
	 */
	private void showSaveImageDialog(final String url) {
		new AlertDialog.Builder(this).setMessage("保存图片？").setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ChannelInfoActivity.this.showNetLoading();
				new SaveImageTask().execute(new String[]{url});
			}
		}).create().show();
	}
	
	/**
	 * Downloads a URL on a background thread, decodes it as a bitmap and saves it under a fresh
	 * UUID file name. Results go to handler4 because doInBackground cannot touch the UI.
	 */
	class SaveImageTask extends AsyncTask<String,String,String>{
		private String savedUrl;
		@Override
		protected String doInBackground(String... params) {
			savedUrl = params[0];
			InputStream inputStream = null;
			try{
				URL url = new URL(savedUrl);
				inputStream = url.openStream();
				// A stream that is not a decodable image yields null, which is turned into an
				// IOException so it takes the failure path.
				Bitmap bmp = BitmapFactory.decodeStream(inputStream);
				if (bmp == null) throw new IOException("image decode failed");
				String dir = Tool.getUUID();
				// Saved at quality 100 with a ".jpg" name. The same name is then passed to
				// scanMediaFile with a path under the public DCIM directory.
				BitmapUtil.saveBmpToSd(bmp, dir+".jpg",100);
				scanMediaFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+"/.nomedia/"+dir+".jpg");
				// Success is posted before the bitmap is recycled. On an IOException message 2 is
				// sent, so the loading indicator shown before the task is dismissed.
				handler4.sendEmptyMessage(1);
				bmp.recycle();
			}catch(IOException ite){
				handler4.sendEmptyMessage(2);
			}finally{
				// The stream is closed on both paths, and a failure to close it is ignored.
				if(inputStream != null) try{inputStream.close();}catch(IOException ite){}
			}
			
			return savedUrl;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	// Message 1: the image has been saved; message 2: saving the image failed
	private Handler handler4 = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The handler is created along with the activity, so it is bound to the main thread's
			// looper and can show toasts. A finishing activity skips the toast but still dismisses
			// the loading indicator.
			switch(msg.what){
			case 1:
				if(ChannelInfoActivity.this != null && !ChannelInfoActivity.this.isFinishing()) Toast.makeText(ChannelInfoActivity.this, "保存图片成功！", Toast.LENGTH_SHORT).show();
				dismissNetLoading();
				break;
			case 2:
				if(!ChannelInfoActivity.this.isFinishing()) Toast.makeText(ChannelInfoActivity.this, "保存图片失败！", Toast.LENGTH_SHORT).show();
				dismissNetLoading();
				break;
			}
		}
		
	};
}
