/*
 * A channel search screen whose hint, title, adapter and first load depend on an int module read
 * from the Intent extras. The keyword and the page counter feed ApiClient.getChannelList; the
 * answer comes back through parseResponse. There, page 0 replaces the list and later pages are
 * appended, and the pull mode is narrowed when fewer than 10 items come back. The item button
 * either opens a followed channel or sends a follow request and flips the local followed flag; a
 * 202 status is then answered with a toast, the shared RefreshState flag and a redraw. readExtras
 * has to run before initViews and loadChannels.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.ListViewSearchChannelAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Channel;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * (搜索频道)
 *
 */
public class SearchChannelActivity extends BaseActivity implements View.OnClickListener
{
    private EditText searchInput;
    private PullToRefreshListView refreshListView;
    private ListViewSearchChannelAdapter adapter;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Null until the first search; loadChannels turns null or empty into "".
     */
    private String keyword;
    private TextView searchButton;
    
    private List<Channel> channels = new ArrayList<Channel>();
    
    /**
     * The page is zero-based and is multiplied by 10 for the request, so page 2 sends 20 together
     * with a size of 10.
     */
    private int page = 0;   //请求列表分页参数
    /**
     * Stays 0 when no "module" extra is present, because Bundle.getInt returns 0 for a missing
     * key; values 1 to 5 change the wording and the empty-keyword rule.
     */
    private int module = 0; //列表对应type
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_user_layout);
        readExtras();

        initViews();
        loadChannels();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    /**
     * 读取传入的模块类型
     */
    private void readExtras()
    {
        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                module = bundle.getInt("module");
            }
        }
    }
    /**
     * 按关键字加载当前页的频道列表
     */
    private void loadChannels()
    {
        // With no keyword, modules 1, 3, 4 and 5 send no request, so their list stays hidden until
        // a search. Modules 0 and 2 fall through and load with "", which happens on start.
        if(StringUtils.isEmpty(keyword)){
            keyword = "";
            if(module == 1 || module == 3 || module == 4 || module ==5){
                return;
            }
        }
        // The mode is reset to BOTH before every request so pulling up works again; parseResponse
        // may narrow it afterwards.
        refreshListView.setMode(StateModeInfo.Mode.BOTH);
        // The searched keyword is written back into the input, so the field shows what the list
        // belongs to.
        searchInput.setText(keyword);
        ApiClient.getChannelList(this, 1, keyword, page*10, 10, module);
    }
    
    private void initViews()
    {
        backButton = (ImageView)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        
        searchButton = (TextView)findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        
        findViewById(R.id.btn_action).setVisibility(View.INVISIBLE);
        
        searchInput = (EditText)findViewById(R.id.et_search);
        searchInput.setHint("搜索频道");
        if(module == 1){
            searchInput.setHint("搜索分享会");
        }else if(module == 2){
            searchInput.setHint("搜索保健");
        }else if(module == 3){
            searchInput.setHint("搜索球场");
        }else if(module == 4){
            searchInput.setHint("搜索装备");
        }else if(module == 5){
            searchInput.setHint("搜索艺品会");
        }
        
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText("搜索频道");
        if(module == 1){
            titleView.setText("搜索分享会");
        }else if(module == 2){
            titleView.setText("搜索保健");
        }else if(module == 3){
            titleView.setText("搜索球场");
        }else if(module == 4){
            titleView.setText("搜索装备");
        }else if(module == 5){
            titleView.setText("搜索艺品会");
        }
        
        refreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list_weibo);
        
        ListView commonListView = refreshListView.getRefreshableView();
        refreshListView.setMode(StateModeInfo.Mode.BOTH);
        // The adapter shares the channels list and gets the module; because parseResponse can
        // replace channels with a new list, it later calls setChannels to keep the adapter pointed
        // at the current one.
        adapter = new ListViewSearchChannelAdapter(this, channels, R.layout.channel_listitem, this.module);
        adapter.setItemButtonListener(new ListViewSearchChannelAdapter.OnItemButtonClickListener()
        {
            @Override
            public void onItemButtonClick(int position)
            {
                // A followed channel (followed == 1) opens its detail screen. Any other value
                // sends followChannel with the current value, and the flag is then flipped locally
                // before any reply arrives. For example, 0 becomes 1, so the next tap opens the
                // detail screen.
                Channel info = channels.get(position);
                if(info.followed==1){
                    Bundle param = new Bundle();
                    if ((channels != null) && (channels.get(position)!= null)){
                        param.putSerializable("channel_id", info.channelId);
                        param.putString("channel_name", info.name);
                        UIHelper.startActivity(ChannelDetailActivity.class, param, 1);
                    }
                }else{
                    ApiClient.followChannel(SearchChannelActivity.this, info.channelId, info.followed);
                    info.followed = (info.followed == 0)?1:0;
                }
                
            }
        });
        // The list stays hidden until a response with items makes it visible.
        refreshListView.setVisibility(View.GONE);
        commonListView.setAdapter(adapter); 
        
        refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>()
        {
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                //加载下一页
                ++page;
                loadChannels();
            }
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                //重新加载第一页
                page = 0;
                loadChannels();
            }
        });
        commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Channel info = channels.get(position);
                Bundle param = new Bundle();
                if ((channels != null) && (channels.get(position)!= null)){
                    param.putSerializable("channel_id", info.channelId);
                    param.putString("channel_name", info.name);
                    UIHelper.startActivity(ChannelDetailActivity.class, param, 1);
                }
            }
        });
    }
    
    /**
     * (多个不同Button单击响应事件)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.btn_back:
                AppManager.getInstance().finishActivity(this);
                break;
            case R.id.btn_search:
                //搜索指定关键字
                if(StringUtils.isEmpty(searchInput.getText().toString())){
                    keyword = "";
                }else{
                    keyword = searchInput.getText().toString();
                }
                // Emptying and notifying here clears the visible rows at once, before the new
                // request is answered.
                channels.clear();
                adapter.notifyDataSetChanged();
                // page is reset here, so a new search always asks for the first page.
                page = 0;
                loadChannels();
                break;
        }
    }
    
    @Override
    public void parseResponse(final ApiResponse request)
    {
        List<Channel> tempData = null;
        // The keyboard is hidden and the refresh indicator stopped for every response, whatever
        // its status.
        hideSoftkeboard();
        refreshListView.onRefreshComplete();
        final int result = request.getStatusCode();
        switch (result)
        {
            case 200:
                JSONObject jsonData = request.getJsonData();
                if(jsonData != null){
                    // tempData stays null when there is no JSON body, which then takes the
                    // no-result branch.
                    tempData = Channel.praseList(jsonData.optJSONArray("channels"));
                }
                if((tempData != null) && (tempData.size()>=1)){
                    // On the first page the shared old list is cleared and replaced by the parsed
                    // list, then the adapter is bound again; later pages are appended to the
                    // current list.
                    if (page == 0){
                        channels.clear();
                        channels = tempData;
                        refreshListView.bindAdapter(adapter);
                    }else{
                        for(Channel info : tempData){
                            channels.add(info);
                        }
                    }
                    // Fewer than 10 items marks the last page, leaving only pull-down; for
                    // example, 7 results disable pull-up. Exactly 10 keeps BOTH, so one more
                    // pull-up may return nothing.
                    if (tempData.size() < 10){
                        refreshListView.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                    }else{//数据满一页，还可以继续加载
                        refreshListView.setMode(StateModeInfo.Mode.BOTH);
                    }
                    if(channels.size()>0){
                        refreshListView.setVisibility(View.VISIBLE);
                    }else{
                        refreshListView.setVisibility(View.GONE);
                    }
                    adapter.setChannels(channels);
                    adapter.notifyDataSetChanged();
                }else{
                    // The no-result toast and hiding happen only when nothing is loaded yet; an
                    // empty later page leaves the shown items in place.
                    if ((channels != null) && (channels.size() < 1)){
                        refreshListView.setVisibility(View.GONE);
                        Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // 202 answers a follow request; the followed flag was already flipped locally, so a
            // redraw is enough to show the new state.
            case 202:
                Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
                RefreshState.setNeedRefresh(true);
                adapter.notifyDataSetChanged();
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean toReturn = false;
        // This handles the back key the same way as SearchActivity: only the first press closes
        // the screen through AppManager.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            AppManager.getInstance().finishActivity(this);
            toReturn = true;
        }
        else
        {
            toReturn = super.onKeyDown(keyCode, event);
        }
        
        return toReturn;
    }
}
