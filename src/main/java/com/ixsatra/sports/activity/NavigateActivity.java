/*
 * Builds the app's home screen: an advertisement banner pager above a fixed grid of nine tiles,
 * each of which opens another screen. onCreate fills the tile data, binds the views and requests
 * the banner list, and onResume registers with EventBus and, when online, sends the current
 * version name to the server. Replies come back through parseResponse. Request id 0 rebuilds the
 * banner adapter and starts a background thread that moves the pager forward through
 * scrollHandler. Request id 100 stores server-supplied URLs, several of them in public static
 * fields, along with badge counts, and may show an update dialog. Tile clicks read those URL
 * fields, so before a reply arrives they use their initial defaults, empty strings or null.
 */
package com.ixsatra.sports.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.game.TeamRegistSelectActivity;
import com.ixsatra.sports.activity.hutong.TeachTeamActivity;
import com.ixsatra.sports.adapter.ImageAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.bean.Advertisement;
import com.ixsatra.sports.bean.NewNoticeEvent;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.DebugLog;
import com.ixsatra.sports.utils.NetworkChecker;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.SlideLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigateActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * One map per grid tile, in tile order, with keys ItemImage (a drawable id), ItemText (the
     * label) and ItemIcon (always null here).
     */
    ArrayList<HashMap<String, Object>> gridItems;

    private SlideLayout slideLayout;
    private List<Advertisement> advertisements;
    private ViewPager viewPager;
    private ImageAdapter adapter;
    private RelativeLayout adLayout;
    /**
     * Cleared after the first update dialog is shown. Because of this, repeated version replies
     * from later onResume calls show the dialog at most once per activity instance.
     */
    private boolean updateCheckPending = true;
    /**
     * Read by the scroll thread on every tick. While it is true, each tick posts a page-advance
     * message.
     */
    private boolean autoScroll = true;
    /**
     * Background ticker created when the banner list arrives. onDestroy interrupts it so its loop
     * can end.
     */
    private Thread scrollThread;
    /**
     * Tile containers grid_item_00 to grid_item_08. Index i matches gridItems entry i, and
     * applyServerData uses the same index for that tile's badge.
     */
    private RelativeLayout[] gridItemViews = new RelativeLayout[9];
    private String mallUrl = "http://mall.teeoff.example/";
    /**
     * The public static URL and text fields below are shared by every instance and any other
     * class. applyServerData overwrites them with whatever the server sends, including empty
     * strings for keys the reply lacks.
     */
    public static String weiStation = "http://m.teeoff.example/site/index.php?r=app/index&from=singlemessage&isappinstalled=0";
    public static String linkUrl = "";
    public static String searchUrl = "";
    public static String helpPhone = "12345678";
    public static String payInfo;
    public static String downloadImageUrl;
    public static String aboutShareUrl;
    public static String guideUrl;
    /**
     * Badge counts from the message object of the server-data reply. A value greater than zero
     * shows a badge on the matching tile.
     */
    private int newsCount;
    private int noticeCount;
    private int rankCount;
    private int clubCount;
    private int openStatus;
    private int serviceCount;
    private int teamCount;
    private int sponsorCount;
    private int shareCount;
    private int helpCount;
    public static int undo_event_count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigate);

        initData();
        initViews();
    }

    private void initData() {
        gridItems = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.main_icon_zuweihui);//加入图片
        map.put("ItemText", "公告栏");
        map.put("ItemIcon", null);
        gridItems.add(map);

        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("ItemImage", R.drawable.main_icon_news);//加入图片
        map1.put("ItemText", "新闻");
        map1.put("ItemIcon", null);
        gridItems.add(map1);

        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("ItemImage", R.drawable.main_icon_score);//加入图片
        map2.put("ItemText", "成绩榜");
        map2.put("ItemIcon", null);
        gridItems.add(map2);

        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("ItemImage", R.drawable.main_icon_tips);//加入图片
        map3.put("ItemText", "球场攻略");
        map3.put("ItemIcon", null);
        gridItems.add(map3);

        HashMap<String, Object> map4 = new HashMap<String, Object>();
        map4.put("ItemImage", R.drawable.main_icon_regist);//加入图片
        map4.put("ItemText", "报名注册");
        map4.put("ItemIcon", null);
        gridItems.add(map4);

        HashMap<String, Object> map5 = new HashMap<String, Object>();
        map5.put("ItemImage", R.drawable.main_icon_service);//加入图片
        map5.put("ItemText", "赛事服务");
        map5.put("ItemIcon", null);
        gridItems.add(map5);

        HashMap<String, Object> map6 = new HashMap<String, Object>();
        map6.put("ItemImage", R.drawable.main_icon_zixun);//加入图片
        map6.put("ItemText", "球队资讯");
        map6.put("ItemIcon", null);
        gridItems.add(map6);

        HashMap<String, Object> map7 = new HashMap<String, Object>();
        map7.put("ItemImage", R.drawable.main_icon_zanzhu);//加入图片
        map7.put("ItemText", "赞助商");
        map7.put("ItemIcon", null);
        gridItems.add(map7);

        HashMap<String, Object> map8 = new HashMap<String, Object>();
        map8.put("ItemImage", R.drawable.main_icon_happy);//加入图片
        map8.put("ItemText", "君子论坛");
        map8.put("ItemIcon", null);
        gridItems.add(map8);
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup fails. onResume
     * sends this value to the server for the update check.
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = "";
        if (packInfo != null)
            version = packInfo.versionName;
        DebugLog.logd("teeoff version name:" + version);
        return version;
    }

    /**
     * Intentionally empty. It gives EventBus a subscriber method to find when onResume registers
     * this activity, and it also receives the NewNoticeEvent that applyServerData posts, which it
     * ignores.
     */
    public void onEventMainThread(NewNoticeEvent evt) {

    }

    /**
     * Binds the banner and the grid, then starts the banner request. It needs initData to have run
     * first, because each tile reads its image and label from gridItems.
     */
    private void initViews() {
        adLayout = (RelativeLayout) findViewById(R.id.main_page_ad);
        ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) adLayout.getLayoutParams();
        WindowManager manager = (WindowManager)this.getWindowManager();
        int window_width = manager.getDefaultDisplay().getWidth();
        // Keeps the banner at a 2:1 width-to-height ratio: for example, a screen 1080 pixels wide
        // gets a banner 540 pixels tall.
        lp.height = (window_width / 2);
        adLayout.setLayoutParams(lp);

        slideLayout = (SlideLayout) findViewById(R.id.main_page_slide);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // One local placeholder image fills the pager until parseResponse swaps in an adapter
        // built from the server's banner URLs.
        int[] localdata = {R.drawable.main_page_header_bg0};
        adapter = new ImageAdapter(this, localdata);
        viewPager.setAdapter(adapter);
        gridItemViews[0] = (RelativeLayout) findViewById(R.id.grid_item_00);
        gridItemViews[1] = (RelativeLayout) findViewById(R.id.grid_item_01);
        gridItemViews[2] = (RelativeLayout) findViewById(R.id.grid_item_02);
        gridItemViews[3] = (RelativeLayout) findViewById(R.id.grid_item_03);
        gridItemViews[4] = (RelativeLayout) findViewById(R.id.grid_item_04);
        gridItemViews[5] = (RelativeLayout) findViewById(R.id.grid_item_05);
        gridItemViews[6] = (RelativeLayout) findViewById(R.id.grid_item_06);
        gridItemViews[7] = (RelativeLayout) findViewById(R.id.grid_item_07);
        gridItemViews[8] = (RelativeLayout) findViewById(R.id.grid_item_08);
        for (int i = 0; i < gridItemViews.length; i++) {
            gridItemViews[i].setOnClickListener(this);
            ImageView iv = (ImageView) gridItemViews[i].findViewById(R.id.ItemImage);
            // gridItems must already hold one entry per tile, in the same order as gridItemViews.
            // initData() fills it before initViews() runs, and a shorter list throws
            // here.
            iv.setImageResource((int) (Integer) gridItems.get(i).get("ItemImage"));
            TextView tv = (TextView) gridItemViews[i].findViewById(R.id.ItemText);
            tv.setText((String) gridItems.get(i).get("ItemText"));
        }
        // The reply comes back asynchronously through parseResponse under request id 0.
        loadAdvertisements();
    }

    private void loadAdvertisements() {
        showNetLoading();
        ApiClient.advertise(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause, so the activity only receives events while
        // it is in the foreground.
        EventBus.getDefault().register(this);
        if (NetworkChecker.hasInternet(getApplicationContext())) {
            // Runs on every resume while a connection is available. The reply is handled under
            // request id 100, and updateCheckPending keeps the update dialog from appearing again.
            ApiClient.requestUpdateVersion(this, getVersionName());
        }
    }

    /**
     * Routes each tile by its view id to its screen. The default branch shows a "coming soon"
     * style toast for any other view registered with this listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.grid_item_00:
                openNoticeBoard();
                break;
            case R.id.grid_item_01:
                openNews();
                break;
            case R.id.grid_item_02:
                openScoreBoard();
                break;
            case R.id.grid_item_03:
                openStrategy();
                break;
            case R.id.grid_item_04:
                openRegistration();
                break;
            case R.id.grid_item_05:
                openService();
                break;
            case R.id.grid_item_06:
                openGolfTeam();
                break;
            case R.id.grid_item_07:
                openSponsor();
                break;
            case R.id.grid_item_08:
                openFriendsCircle();
                break;
            default:
                Toast.makeText(this, "敬请期待！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Sends the current committeeUrl, which may have been replaced by the server's zuweihui_url,
     * to the web view screen.
     */
    private void openNoticeBoard() {
        Bundle param = new Bundle();
        param.putString("url", committeeUrl);
        param.putString("title", "公告栏");
        UIHelper.startActivity(WebViewActivity.class, param, 1);
    }

    private void openGolfTeam() {
        UIHelper.startActivity(TeachTeamActivity.class);
    }

    private void openNews() {
        Bundle param = new Bundle();
        param.putString("url", newsUrl);
        param.putString("title", "赛事新闻");
        param.putBoolean("single_column", false);
        UIHelper.startActivity(WebViewActivity.class, param, 1);
    }

    private void openFriendsCircle() {
        Bundle param = new Bundle();
        param.putSerializable("group_id", 5);
        param.putString("group_name", "君子论坛");
        UIHelper.startActivity(FriendsCircleActivity.class, param, 1);
    }

    /**
     * Registration is blocked while openStatus is 0. That is its value until a server reply
     * carries a non-zero open_status, because optInt returns 0 for a missing key.
     */
    private void openRegistration() {
        if (openStatus == 0) {
            showToast("暂未开放!");
        } else {
            Bundle param = new Bundle();
            param.putString("huiyuanzu_url", huiyuanzuUrl);
            // Both URLs are static fields that stay null until a server-data reply sets them.
            param.putString("gongkaizu_url", gongkaizuUrl);

            UIHelper.startActivity(TeamRegistSelectActivity.class, param, 1);
        }
    }

    private void openService() {
        Bundle param = new Bundle();
        param.putSerializable("group_id", 6);
        param.putString("group_name", "赛事服务");
        param.putString("club_url", hotelUrl);
        UIHelper.startActivity(QiuchangActivity.class, param, 1);
    }

    private void openStrategy() {
        Bundle param = new Bundle();
        param.putInt("group_id", 4);
        param.putString("group_name", "攻略");
        param.putString("club_url", clubUrl);
        UIHelper.startActivity(QiuchangActivity.class, param, 1);
    }

    /**
     * Default URLs that the first server-data reply replaces. If that reply lacks these keys,
     * optString turns them into empty strings.
     */
    private String committeeUrl = "http://m.teeoff.example/club/index.php?r=app/show&id=1";

    private String newsUrl = "http://m.teeoff.example/club/index.php?r=app/show&id=2";

    private void openScoreBoard() {
        Bundle param = new Bundle();
        param.putString("url", rankingUrl);
        param.putString("title", "成绩榜");
        UIHelper.startActivity(WebViewActivity.class, param, 1);
    }

    private String clubUrl = "";
    private String hotelUrl = "";
    private String sponsorUrl = "";
    /**
     * No initial value: this stays null, and so does the score board's url extra, until a
     * server-data reply sets it.
     */
    private String rankingUrl;

    private void openSponsor() {
        Bundle bundle = new Bundle();
        bundle.putString("url", sponsorUrl);
        UIHelper.startActivity(WebViewActivity.class, bundle, 0);
    }

    /**
     * Dispatches API replies by request id. Id 0 carries the banner advertisement list and id 100
     * carries the server configuration. Any other id is ignored.
     */
    @Override
    public void parseResponse(ApiResponse request) {
        switch(request.getRequestId()) {
            case 0:
                JSONObject data = request.getJsonData();
                advertisements = new ArrayList<Advertisement>();
                try {
                    // If parsing throws, advertisements keeps whatever it held before the
                    // exception. The new empty list assigned above means the banner code below
                    // then runs with zero pages.
                    advertisements = Advertisement.parse(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(advertisements != null) {
                    // Collects one photo URL per advertisement, in order. A tapped page's position
                    // later indexes the same list, so the two must stay aligned.
                    String url[] = new String[advertisements.size()];
                    if (advertisements != null) {
                        for (int i = 0; i < advertisements.size(); i++) {
                            url[i] = advertisements.get(i).photoUrl;
                        }
                        adapter = new ImageAdapter(this, url);
                        adapter.setCropToFit(false);
                        adapter.setReleaseAble(false);
                    } else {
                        int[] localdata = {R.drawable.main_page_header_bg0};
                        adapter = new ImageAdapter(this, localdata);
                    }
                    adapter.setUrls(url);
                    // Replacing the adapter drops the placeholder page that was set in initViews.
                    viewPager.setAdapter(adapter);

                    viewPager.setCurrentItem(0);
                    // The page listener is attached only here, so the indicator starts tracking
                    // swipes once real banner data exists.
                    viewPager.setOnPageChangeListener(this);
                    // getRealCount is used instead of the pager's own count because onPageSelected
                    // reduces every page index modulo this number.
                    slideLayout.updateIndicator(this, adapter.getRealCount(), 0);
                    adapter.setOnPageClickListener(new ShareDetailActivity.OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(int position, String url) {
                            // This local value, not the static linkUrl field, comes from the
                            // advertisement at the tapped position. Advertisements without a link
                            // do nothing when tapped.
                            String linkUrl = advertisements.get(position).linkUrl;
                            if (linkUrl != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", linkUrl);
                                UIHelper.startActivity(WebViewActivity.class, bundle, 0);
                            }
                        }
                    });
                    //自动轮播
                    scrollThread = new Thread(new Runnable() {
                        public void run() {
                            // Loops until interrupted. Each pass optionally posts message 0 to
                            // scrollHandler and then sleeps 5000 ms, so the banner advances about
                            // every five seconds while autoScroll is true.
                            while (true) {
                                try {
                                    if (autoScroll) {
                                        // The pager is only touched on the main thread. This
                                        // thread just sends an empty message, and scrollHandler
                                        // moves the page.
                                        scrollHandler.sendEmptyMessage(0);
                                    }
                                    // If the thread is interrupted, this sleep throws, even when
                                    // the interrupt arrives outside the sleep, because the
                                    // interrupt flag is still set when sleep is called.
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    // Leaving the loop ends the thread. This is how the interrupt
                                    // call in onDestroy stops the ticker.
                                    break;
                                }
                            }
                        }
                    });
                    scrollThread.start();
                }
                break;
            case 100:
                applyServerData(request.getJsonData());
                break;
        }
    }

    private String golfRuleUrl = "http://m.teeoff.example";

    private String golfDetailUrl = "http://m.teeoff.example";

    /**
     * Copies the server configuration into the URL fields, then applies the version check and the
     * badge counts. With a null json it changes nothing and returns. Each sub-object is optional,
     * and a missing one ends processing at that point.
     */
    private void applyServerData(JSONObject json) {
        if(json != null) {
            // optString yields an empty string for a missing key, so a reply without a key clears
            // that field instead of keeping its default.
            mallUrl = json.optString("mall_url");
            golfRuleUrl = json.optString("golf_rule_url");
            golfDetailUrl = json.optString("golf_detail_url");
            committeeUrl = json.optString("zuweihui_url");
            newsUrl = json.optString("news_url");
            clubUrl = json.optString("club_url");
            hotelUrl = json.optString("hotel_url");
            sponsorUrl = json.optString("zanzhushang_url");
            linkUrl = json.optString("link_url");
            searchUrl = json.optString("search_url");
            gongkaizuUrl = json.optString("gongkaizu_url");
            huiyuanzuUrl = json.optString("huiyuanzu_url");
            rankingUrl = json.optString("chengjibang_url");
            helpPhone = json.optString("zuweihui_phone");
            payInfo = json.optString("pay_info");
            downloadImageUrl = json.optString("download_image_url");
            aboutShareUrl = json.optString("weixin_share_url");
            guideUrl = json.optString("guide_url");
        }
        if (json == null) {
            return;
        }

        // Without an app_version object the version check is skipped, but the message badges below
        // are still processed.
        JSONObject appVersion = json.optJSONObject("app_version");
        if(appVersion != null) {
            int flag = appVersion.optInt("has_new_version");
            String newVersion = appVersion.optString("latest_version");
            String url = appVersion.optString("download_url");
            String description = appVersion.optString("description");

            // weiStation is overwritten from this object whenever it is present, whether or not a
            // new version exists.
            weiStation = appVersion.optString("tiny_website");
            switch (flag) {
                case 1: //Has new version
                    // Flag 1 shows the dialog only once, and the flag is cleared after the dialog
                    // is requested. Any value other than 1, including a missing flag (0), shows
                    // nothing.
                    if (updateCheckPending) {
                        showUpdateDialog(url, newVersion, description);
                        updateCheckPending = false;
                    }
                    break;
                case 0: //No new version found
                    break;
            }
        }

        // A missing message object leaves every badge count and every tile badge as it was.
        JSONObject message = json.optJSONObject("message");
        if (message == null) {
            return;
        }
        undo_event_count = message.optInt("undo_event_count");
        noticeCount = message.optInt("notice_count");
        newsCount = message.optInt("news_count");
        rankCount = message.optInt("rank_count");
        clubCount = message.optInt("club_count");
        // openStatus both controls the badge on tile 4 and decides whether openRegistration lets
        // the user continue.
        openStatus = message.optInt("open_status");
        serviceCount = message.optInt("service_count");
        teamCount = message.optInt("team_count");
        sponsorCount = message.optInt("zanzhushang_count");
        shareCount = message.optInt("share_count");
        helpCount = message.optInt("help_count");

        // Announces the pending-event count to any registered subscriber. This activity's own
        // handler ignores it.
        EventBus.getDefault().post(new NewNoticeEvent(undo_event_count));

        // Each tile's badge shows its count only when the count is above zero, for example a
        // noticeCount of 3 shows "3". Otherwise it is made INVISIBLE, which keeps its layout
        // space.
        if(noticeCount>0) {
            TextView tv = (TextView) gridItemViews[0].findViewById(R.id.ItemIcon);
            tv.setVisibility(View.VISIBLE);
            tv.setText("" + noticeCount);
        } else {
            gridItemViews[0].findViewById(R.id.ItemIcon).setVisibility(View.INVISIBLE);
        }

        if(newsCount>0) {
            TextView tv = (TextView) gridItemViews[1].findViewById(R.id.ItemIcon);
            tv.setVisibility(View.VISIBLE);
            tv.setText("" + newsCount);
        } else {
            gridItemViews[1].findViewById(R.id.ItemIcon).setVisibility(View.INVISIBLE);
        }

        if(rankCount>0) {
            TextView tv = (TextView) gridItemViews[2].findViewById(R.id.ItemIcon);
            tv.setVisibility(View.VISIBLE);
            tv.setText("" + rankCount);
        } else {
            gridItemViews[2].findViewById(R.id.ItemIcon).setVisibility(View.INVISIBLE);
        }

        if(clubCount>0) {
            TextView tv = (TextView) gridItemViews[3].findViewById(R.id.ItemIcon);
            tv.setVisibility(View.VISIBLE);
            tv.setText("" + clubCount);
        } else {
            gridItemViews[3].findViewById(R.id.ItemIcon).setVisibility(View.INVISIBLE);
        }

        // Tile 4 shows a background image instead of a number, because openStatus is a state
        // rather than a count.
        if(openStatus>0) {
            TextView tv = (TextView) gridItemViews[4].findViewById(R.id.ItemIcon);
            tv.setVisibility(View.VISIBLE);
            tv.setBackgroundResource(R.drawable.regist_open);
        } else {
            gridItemViews[4].findViewById(R.id.ItemIcon).setVisibility(View.INVISIBLE);
        }

        if(serviceCount>0) {
            TextView tv = (TextView) gridItemViews[5].findViewById(R.id.ItemIcon);
            tv.setVisibility(View.VISIBLE);
            tv.setText("" + serviceCount);
        } else {
            gridItemViews[5].findViewById(R.id.ItemIcon).setVisibility(View.INVISIBLE);
        }

        if(teamCount>0) {
            TextView tv = (TextView) gridItemViews[6].findViewById(R.id.ItemIcon);
            tv.setVisibility(View.VISIBLE);
            tv.setText("" + teamCount);
        } else {
            gridItemViews[6].findViewById(R.id.ItemIcon).setVisibility(View.INVISIBLE);
        }

        if(sponsorCount>0) {
            TextView tv = (TextView) gridItemViews[7].findViewById(R.id.ItemIcon);
            tv.setVisibility(View.VISIBLE);
            tv.setText("" + sponsorCount);
        } else {
            gridItemViews[7].findViewById(R.id.ItemIcon).setVisibility(View.INVISIBLE);
        }

        if(shareCount>0) {
            TextView tv = (TextView) gridItemViews[8].findViewById(R.id.ItemIcon);
            tv.setVisibility(View.VISIBLE);
            tv.setText("" + shareCount);
        } else {
            gridItemViews[8].findViewById(R.id.ItemIcon).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Releases banner resources and stops the ticker before handing off to the superclass.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.recycleViews();
            viewPager.removeAllViews();
        }
        if (scrollThread != null) {
            // This ends the scroll loop through its InterruptedException branch.
            scrollThread.interrupt();
        }
        // Removes any page-advance messages still queued, so the handler does not move the pager
        // after the activity is destroyed.
        scrollHandler.removeMessages(0);
        super.onDestroy();
    }

    private int unusedCounterM = 0;
    private int unusedCounterN = 0;
    private int unusedCounterO = 0;
    private int unusedCounterP = 0;
    public static String huiyuanzuUrl;
    public static String gongkaizuUrl;

    /**
     * The negative button opens the download URL with ACTION_VIEW, and the positive button only
     * closes the dialog.
     */
    private void showUpdateDialog(final String url, String newVersion, String description) {
        AlertDialog m_alertdialog = new AlertDialog.Builder(this)
                .setMessage("检测到最新版本" + newVersion)
                .setNegativeButton(R.string.update_left_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        // The request code 0 is passed with this intent, but no result handling
                        // for it appears in this class.
                        startActivityForResult(i, 0);
                    }
                })
                .setPositiveButton(R.string.update_easy_right_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
        // Showing a dialog for an activity that is finishing can fail because its window is going
        // away, so the dialog is only shown while the activity is still active.
        if (!this.isFinishing())
            m_alertdialog.show();
    }

    /**
     * Created on the main thread, so messages from the scroll thread are handled there. What 0
     * advances the banner, what 1 shows a saved-image toast and hides the loading indicator, and
     * what 2 does nothing.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (viewPager != null) {
                        // Steps forward one page each tick. The indicator wraps through the modulo
                        // in onPageSelected.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                    break;
                case 1:
                    if (NavigateActivity.this != null && !NavigateActivity.this.isFinishing())
                        Toast.makeText(NavigateActivity.this, "保存图片成功！", Toast.LENGTH_SHORT).show();
                    dismissNetLoading();
                    break;
                case 2:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled, and repeats from a held key fall through. The
        // exit is passed to UIHelper and the default back behaviour is suppressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            UIHelper.Exit(this);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        // Maps the pager position to a dot in the indicator. For example, with 3 banners, page 7
        // lights dot 7 % 3 = 1.
        slideLayout.updateIndicator(this, adapter.getRealCount(), index % adapter.getRealCount());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the register call in onResume, so the activity is never registered twice across
        // resume cycles.
        EventBus.getDefault().unregister(this);
    }
}
