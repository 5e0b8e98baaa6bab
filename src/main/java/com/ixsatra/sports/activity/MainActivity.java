/*
 * Hosts the app's five bottom tabs in a TabHost, each tab being its own activity, and keeps a
 * custom tab bar, an unread-count badge and a red dot in step with it. onCreate registers with
 * EventBus and the event dispatcher, and starts the XMPP manager when a login is stored. It then
 * reads the launch intent through handleIntent, which picks the start tab and the navigate tab's
 * intent, and builds the tabs in initTabs. Tab-bar clicks go through TabClickListener to
 * setCurrentTab, and onTabChanged restyles the bar. Count callbacks are posted to messageHandler,
 * so setMsgCount changes views on the main thread.
 */
package com.ixsatra.sports.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppApplication;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.NewNoticeEvent;
import com.ixsatra.sports.xmpp.EventDispatcher;
import com.ixsatra.sports.xmpp.XmppListener;
import com.ixsatra.sports.utils.DebugLog;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener, XmppListener {
    /**
     * Tab index shown first. handleIntent may change it during onCreate, and initTabs applies it
     * once the TabHost exists.
     */
    public int defaultTab = NAVIGATE_ACTIVITY;

    public static final int MSG_XMPP_CONFLICT = 0x01;
    public static final int MSG_QUIT_WEB = 0x02;

    /**
     * Tab indices. They match the order of the addTab calls in initTabs and the numeric tags "0"
     * to "4" that onTabChanged parses back.
     */
    public static final int NAVIGATE_ACTIVITY = 0;
    public static final int MESSAGE_ACTIVITY = 1;
    public static final int MANAGEMENT_ACTIVITY = 2;
    public static final int USERCENTER_ACTIVITY = 3;
    public static final int SEARCH_ACTIVITY = 4;

    private boolean loaded = false;
    /**
     * Content intent of tab 0, built afresh by each handleIntent call; initTabs reads it, so it
     * must be set before the tabs are built.
     */
    private Intent navigateIntent;
    private TabHost tabHost;

    /**
     * Hex colours for tab titles, parsed by Color.parseColor in styleTab.
     */
    private String selectedColor = "#e5371d";
    private String normalColor = "#9f9f9f";

    private FrameLayout navigateTab;
    private FrameLayout messageTab;
    private FrameLayout managementTab;
    private FrameLayout userCenterTab;
    private FrameLayout searchTab;

    /**
     * These views are bound only at the end of initTabs, so setMsgCount and onEventMainThread rely
     * on initTabs having run.
     */
    private TextView msgCountView;
    private TabClickListener tabClickListener;
    private TextView redDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppManager.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
        // The XMPP manager starts only when a login is stored, but the dispatcher listener is set
        // either way, so count callbacks still reach this activity.
        if (SharedPrefHelper.hasLogin()) {
            AppApplication.getInstance().startXmppManager();
        }
        EventDispatcher.getInstance().setListener(this);
        // handleIntent must run before initTabs, because the first tab's content is
        // navigateIntent.
        handleIntent(getIntent(), true);
        initTabs();
    }

    private void initTabs() {
        tabClickListener = new TabClickListener();
        tabHost = (TabHost) findViewById(android.R.id.tabhost);

        // Each tag is the decimal form of its index, because onTabChanged turns the tag back into
        // an index with Integer.valueOf. The indicators are empty because the visible bar is made
        // of the FrameLayouts bound below.
        tabHost.addTab(tabHost.newTabSpec("0")
                .setIndicator("", null)
                .setContent(navigateIntent));
        tabHost.addTab(tabHost.newTabSpec("1")
                .setIndicator("", null)
                .setContent(new Intent(this, MessageActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("2")
                .setIndicator("", null)
                .setContent(new Intent(this, ManagementActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("3")
                .setIndicator("", null)
                .setContent(new Intent(this, UserCenterActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("4")
                .setIndicator("", null)
                .setContent(new Intent(this, MainSearchActivity.class)));

        tabHost.setOnTabChangedListener(this);

        navigateTab = (FrameLayout) findViewById(R.id.tab_navigate);
        navigateTab.setOnClickListener(tabClickListener);
        messageTab = (FrameLayout) findViewById(R.id.tab_message);
        messageTab.setOnClickListener(tabClickListener);
        managementTab = (FrameLayout) findViewById(R.id.tab_management);
        managementTab.setOnClickListener(tabClickListener);
        userCenterTab = (FrameLayout) findViewById(R.id.tab_usercenter);
        userCenterTab.setOnClickListener(tabClickListener);
        searchTab = (FrameLayout) findViewById(R.id.tab_search);
        searchTab.setOnClickListener(tabClickListener);

        // The navigate tab is highlighted directly here. setCurrentTab(defaultTab) then goes
        // through onTabChanged when it moves to another tab, and that restyles the whole bar.
        styleTab(navigateTab, R.id.tab_item_01, R.color.title_hl, R.drawable.icon_navigation_hl,
                selectedColor);
        styleTab(messageTab, R.id.tab_item_02, R.color.title_bg, R.drawable.icon_message, normalColor);
        styleTab(managementTab, R.id.tab_item_03, R.color.title_bg, R.drawable.icon_chat, normalColor);
        styleTab(userCenterTab, R.id.tab_item_04, R.color.title_bg, R.drawable.icon_setting,
                normalColor);
        styleTab(searchTab, R.id.tab_item_05, R.color.title_bg, R.drawable.icon_search, normalColor);
        setCurrentTab(defaultTab);
        redDot = (TextView) findViewById(R.id.red_icon);
        msgCountView = (TextView) findViewById(R.id.msg_count);
    }

    /**
     * Called by the tab-bar clicks and by handleIntent after create. Restyling happens in
     * onTabChanged, not here.
     */
    public void setCurrentTab(int type) {
        tabHost.setCurrentTab(type);
    }

    /**
     * Gives one tab its look. The third argument becomes the background of the inner layout tabId,
     * the fourth becomes the icon background, and color is the title's hex text colour, such as
     * "#e5371d". A null tabView is skipped.
     */
    private void styleTab(View tabView, int tabId, int drawableId, int backId, String color) {
        if (tabView != null) {
            LinearLayout layout = (LinearLayout) tabView.findViewById(tabId);
            layout.setBackgroundResource(drawableId);
            ImageView icon = (ImageView) tabView.findViewById(R.id.tab_icon);
            icon.setBackgroundResource(backId);
            TextView tvName = (TextView) tabView.findViewById(R.id.tv_title);
            tvName.setTextColor(Color.parseColor(color));
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // All five tabs are first reset to the normal look, then the one whose tag matches is
        // highlighted, so one tab stays highlighted after each change. A tag outside 0 to 4 leaves
        // all five normal.
        styleTab(navigateTab, R.id.tab_item_01, R.color.title_bg, R.drawable.icon_navigation,
                normalColor);
        styleTab(messageTab, R.id.tab_item_02, R.color.title_bg, R.drawable.icon_message, normalColor);
        styleTab(managementTab, R.id.tab_item_03, R.color.title_bg, R.drawable.icon_chat, normalColor);
        styleTab(userCenterTab, R.id.tab_item_04, R.color.title_bg, R.drawable.icon_setting,
                normalColor);
        styleTab(searchTab, R.id.tab_item_05, R.color.title_bg, R.drawable.icon_search, normalColor);

        int tabID = Integer.valueOf(tabId);
        switch (tabID) {
        case MainActivity.NAVIGATE_ACTIVITY:
            styleTab(navigateTab, R.id.tab_item_01, R.color.title_hl, R.drawable.icon_navigation_hl,
                    selectedColor);
            break;
        case MainActivity.MESSAGE_ACTIVITY:
            styleTab(messageTab, R.id.tab_item_02, R.color.title_hl, R.drawable.icon_message_hl,
                    selectedColor);
            break;
        case MainActivity.MANAGEMENT_ACTIVITY:
            styleTab(managementTab, R.id.tab_item_03, R.color.title_hl, R.drawable.icon_chat_hl,
                    selectedColor);
            break;
        case MainActivity.USERCENTER_ACTIVITY:
            styleTab(userCenterTab, R.id.tab_item_04, R.color.title_hl, R.drawable.icon_setting_hl,
                    selectedColor);
            break;
        case MainActivity.SEARCH_ACTIVITY:
            styleTab(searchTab, R.id.tab_item_05, R.color.title_hl, R.drawable.icon_search_hl,
                    selectedColor);
            break;
        default:
            break;
        }
    }

    /**
     * Sums both counts for the badge. For example, 3 and 4 show "7", while 15 and 10 give 25,
     * which is shown as "N". A total of 0 writes "0" for any type but hides the badge only for
     * "privmsg_count". Other types with a nonzero total change nothing.
     */
    public void setMsgCount(String type, int msgCount, int noteCount) {
        DebugLog.logd("msgCount:" + msgCount + ";noteCount:" + noteCount);
        int count = msgCount + noteCount;
        if (count == 0) {
            msgCountView.setText("0");
            dismissMsgCount(type);
        } else if (type.equals("privmsg_count")) {
            msgCountView.setVisibility(View.VISIBLE);
            if (count > 20) {
                msgCountView.setText("N");
            } else if (count > 0) {
                msgCountView.setText(String.valueOf(count));
            } else {
                // A negative total is treated as a decrease of the number shown. With "5" shown
                // and a total of -2 the badge reads "3", while "2" with -3 resets it to "0" and
                // hides it.
                String shown = msgCountView.getText().toString();
                if (shown.equals("N")) {
                    // The exact number behind "N" is unknown, so the badge keeps showing "N".
                } else if (Integer.valueOf(shown) + count > 0) {
                    msgCountView.setText(String.valueOf(Integer.valueOf(shown) + count));
                } else {
                    msgCountView.setText("0");
                    dismissMsgCount(type);
                }
            }
        }
    }

    /**
     * Only the "privmsg_count" type controls this badge's visibility.
     */
    public void dismissMsgCount(String type) {
        if (type.equals("privmsg_count")) {
            msgCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void xmppConflict() {
        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_XMPP_CONFLICT));
    }

    public void quitWeb(String msg) {
        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_QUIT_WEB, msg));
    }

    @Override
    public void notifyCountChange(String Type, int msgCount, int noteCount) {
        // Packs the callback into a message: what is 0, obj holds the type, and arg1 and arg2 hold
        // the counts. messageHandler unpacks it for setMsgCount on the main thread.
        Message msg = messageHandler.obtainMessage();
        msg.what = 0;
        msg.obj = Type;
        msg.arg1 = msgCount;
        msg.arg2 = noteCount;
        messageHandler.sendMessage(msg);
    }

    public void notifyShowProfileGuide() {
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main thread's looper and handleMessage may touch views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                setMsgCount(msg.obj.toString(), msg.arg1, msg.arg2);
                break;
            default:
                break;
            }
        };
    };

    /**
     * Maps each tab-bar frame's view id to its tab index, so the ids, not the layout order, decide
     * which tab opens.
     */
    class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.tab_navigate:
                setCurrentTab(MainActivity.NAVIGATE_ACTIVITY);
                break;
            case R.id.tab_search:
                setCurrentTab(MainActivity.SEARCH_ACTIVITY);
                break;
            case R.id.tab_message:
                setCurrentTab(MainActivity.MESSAGE_ACTIVITY);
                break;
            case R.id.tab_management:
                setCurrentTab(MainActivity.MANAGEMENT_ACTIVITY);
                break;
            case R.id.tab_usercenter:
                setCurrentTab(MainActivity.USERCENTER_ACTIVITY);
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Intents from notifications pick the starting tab; other types are passed on to the navigate tab.
    private void handleIntent(Intent intent, boolean isCreate) {
        // A new navigateIntent is made on every call, so extras from an earlier intent do not
        // carry over.
        navigateIntent = new Intent(this, NavigateActivity.class);
        if (intent != null) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                String from = extra.getString("from");
                // Only intents whose "from" extra equals "notificatoin" are examined, and the
                // "type" extra picks the action: 3 opens tab 1 and 4 opens tab 3, while 5 and 311
                // open EventActivity and leave the tab alone. A missing type reads as 0 and falls
                // to the default branch.
                if (from != null && from.equals("notificatoin")) {
                    int type = extra.getInt("type");
                    switch (type) {
                    case 1:
                    case 2:
                        // On create, tabHost does not exist yet, so only defaultTab is set then.
                        if (isCreate) {
                            defaultTab = 0;
                        } else {
                            setCurrentTab(0);
                        }
                        break;
                    case 3:
                        if (isCreate) {
                            defaultTab = 1;
                        } else {
                            setCurrentTab(1);
                        }
                        break;
                    case 4:
                        if (isCreate) {
                            defaultTab = 3;
                        } else {
                            setCurrentTab(3);
                        }
                        break;
                    case 5:
                        UIHelper.startActivity(EventActivity.class);
                        break;
                    case 311:
                        UIHelper.startActivity(EventActivity.class);
                        break;
                    default:
                        // Unknown types hand all their extras to the navigate tab, with NEW_TASK
                        // and CLEAR_TOP set on its intent.
                        navigateIntent.putExtras(extra);
                        navigateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rebuilds navigateIntent and switches tab; tabs already built are not reloaded.
        handleIntent(intent, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name. A positive
     * count shows the red dot, and zero or less hides it.
     */
    public void onEventMainThread(NewNoticeEvent event) {
        if (event.count > 0) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so EventBus holds no reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
