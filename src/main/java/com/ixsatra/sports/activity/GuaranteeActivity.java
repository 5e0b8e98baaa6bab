/*
 * Lists the current user's guarantees in two tabs, split by each user's guarantee flag. Every
 * resume checks login: a logged-out user gets a dialog leading to the login screen, and a
 * logged-in user triggers a request for the first 20 entries. The response rebuilds coveredUsers
 * (flag 1) and uncoveredUsers (any other value) and then re-applies the current tab, which points
 * the adapter at one of the two lists. Item clicks look up the same list through currentTab, so
 * the row index matches what is shown.
 */
package com.ixsatra.sports.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.ListViewMyGuaranteeAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.GuaranteeUser;
import com.ixsatra.sports.listener.ItemListener;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.CommonTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuaranteeActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ListView listView;
    private ListViewMyGuaranteeAdapter adapter;
    private Button backButton;
    private CommonTabLayout tabLayout;
    private JSONObject responseData;
    private List<GuaranteeUser> guarantees = new ArrayList<GuaranteeUser>(); // 所有请求结果列表
    private List<GuaranteeUser> coveredUsers = new ArrayList<GuaranteeUser>();
    private List<GuaranteeUser> uncoveredUsers = new ArrayList<GuaranteeUser>();
    private String[] tabTitles = { "已担保", "未担保" };
    /**
     * 0 shows coveredUsers and any other value shows uncoveredUsers. The tab is kept across
     * reloads.
     */
    private int currentTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_guarantee_layout);
        
        initViews();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the login screen or returning later fetches a
        // fresh list.
        checkLogin();
    }
    
    private void checkLogin() {
        if (!SharedPrefHelper.hasLogin()) {
            AlertDialog mAlertdialog = new AlertDialog.Builder(this).setMessage("对不起！您还没有登陆！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    UIHelper.startActivity(LoginActivity.class);
                }
            }).create();
            // Avoids showing the dialog over an activity that is already finishing.
            if (!isFinishing()) {
                mAlertdialog.show();
            }
        } else {
        	requestGuarantees();
        }
    }

    private void requestGuarantees() {
        showNetLoading();
        // Offset 0, limit 20: only the first 20 entries are fetched, with no paging.
        ApiClient.getMyGuarantee(this, 0, 20);
    }

    private void initViews() {
        backButton = (Button) this.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        titleView.setText("我的担保");
        
        tabLayout = (CommonTabLayout) findViewById(R.id.tab_guarantee);
        tabLayout.setTitles(tabTitles);
        tabLayout.setOnTabSelectedListener(new ItemListener() {
            @Override
            public void onSelected(int index) {
            	switchTab(index);
            }
        });

        listView = (ListView) findViewById(R.id.list_recommend);
        // Starts with the full list; after the first response, switchTab replaces it with one of
        // the filtered lists.
        adapter = new ListViewMyGuaranteeAdapter(this, guarantees, R.layout.my_guarantee_listitem);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	String userId = "";
            	// arg2 is the row index in the list the adapter shows, and switchTab keeps that
            	// list in line with currentTab.
            	if(currentTab == 0){
            		userId = coveredUsers.get(arg2).getUserId();
            	}else{
            		userId = uncoveredUsers.get(arg2).getUserId();
            	}
                
                Bundle bundle = new Bundle();
                bundle.putString("user_id", userId);
                UIHelper.startActivity(UserInfoActivity.class, bundle, 0);
            }
        });
    }
    
    private void switchTab(int index) {
        currentTab = index;
    	// The adapter is told the mode before its list is swapped, so rows render for the selected
    	// tab.
    	adapter.setGuaranteeMode(currentTab);
    	if(index == 0){
    		showCovered();
    	}else{
    		showUncovered();
    	}
    }

    
    private void showCovered() {
    	adapter.setUsers(coveredUsers);
    	adapter.notifyDataSetChanged();
    }

    private void showUncovered() {
    	adapter.setUsers(uncoveredUsers);
    	adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int v = view.getId();

        switch (v) {
        case R.id.btn_back:
            AppManager.getInstance().finishActivity(this);
            break;
        default:
            break;
        }
    }

    @Override
    public void parseResponse(final ApiResponse request) {
        switch (request.getRequestCode()) {
        case 130:
            responseData = (JSONObject) request.getData();
            try {
            	// If parsing throws, guarantees keeps its previous list and the tabs are rebuilt
            	// from that.
            	guarantees = GuaranteeUser.parseGuarantees(responseData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
            // Cleared first so repeated responses do not duplicate entries. For example, flags 1,
            // 0, 2 give one covered user and two uncovered.
            coveredUsers.clear();
            uncoveredUsers.clear();
            for(GuaranteeUser u : guarantees){
            	if(u.getGuarantee() == 1){
            		coveredUsers.add(u);
            	}else{
            		uncoveredUsers.add(u);
            	}
            }
            
            // Re-binds the adapter to the rebuilt list for whichever tab is open.
            switchTab(currentTab);
            
            break;
        default:
            break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first back press finishes the activity and consumes the key; other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getInstance().finishActivity(this);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
