/*
 * Runs a search screen with a keyword field, five catalog buttons and a result list whose footer
 * shows load state. A search starts on a button click, an Enter or Search key press, or a catalog
 * switch. search() only checks that the key is not empty, shows progress and reveals the list.
 * sHandler16 reads each Message: what is the item count (0 or more), or -1 on error; arg1 is the
 * action (1, 2 or 4 replace the list, 3 appends a page); obj is a SearchList or an AppException.
 * The handler updates results, sLvData and sLvState, and a scroll to the footer while sLvState is
 * 1 asks for the next 20-item page.
 */
package com.ixsatra.sports.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.ListViewSearchAdapter;
import com.ixsatra.sports.app.AppException;
import com.ixsatra.sports.bean.SearchList;
import com.ixsatra.sports.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 * 
 */
public class Search extends BaseActivity {
    private Button btnSearch;
    private EditText etSearch;
    private ProgressBar pbSearch;
    private Button btnSearchSoftware;
    private Button btnSearchPost;
    private Button btnSearchCode;
    private Button btnSearchBlog;
    private Button btnSearchNews;

    // 表格
    private List<SearchList.SearchResult> results = new ArrayList<SearchList.SearchResult>();// 搜索结果列表
    private ListView sListView;
    private ListViewSearchAdapter sListAdapter;

    private View sListFooter;
    private TextView sListFoot_more;
    private ProgressBar sListFoot_pb;
    /**
     * Assigned in initHandler after initViews, but the listeners only read the field when clicked,
     * by which time it is set.
     */
    private Handler sHandler16;

    /**
     * Number of items received so far: replaced on actions 1, 2 and 4, increased on action 3, and
     * divided by 20 to get the next page index.
     */
    private int sLvData = 0;

    // 列表状态：1 可加载更多，3 已全部加载，4 无数据
    private int sLvState;

    /**
     * Starts as "software", matching the software button being disabled at startup to mark it
     * selected.
     */
    private String sCatalog = "software";
    private String sKey = "";
    private InputMethodManager imm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        initViews();
        initHandler();
    }

    // 加载数据
    private void setLoading(int actionId) {
        // Action 1 blocks the search button and shows progress, 2 undoes both, and any other value
        // does nothing.
        switch (actionId) {
        case 1:
            btnSearch.setClickable(false);
            pbSearch.setVisibility(View.VISIBLE);
            break;
        case 2:
            btnSearch.setClickable(true);
            pbSearch.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        btnSearch = (Button) findViewById(R.id.search_btn);
        etSearch = (EditText) findViewById(R.id.search_editer);
        pbSearch = (ProgressBar) findViewById(R.id.search_progress);
        // 搜索
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus first triggers the focus listener, which hides the keyboard
                // before the search starts.
                etSearch.clearFocus();
                sKey = etSearch.getText().toString();
                search(sCatalog, 0, sHandler16, 1);
            }
        });
        // 文本输入
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.showSoftInput(v, 0);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey gets both the key-down and key-up events of one press; toggling the view's
                // tag runs the search on the first and only resets the tag on the second, so each
                // press searches once.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    if (v.getTag() == null) {
                        v.setTag(1);
                        etSearch.clearFocus();
                        sKey = etSearch.getText().toString();
                        search(sCatalog, 0, sHandler16, 1);
                    } else {
                        v.setTag(null);
                    }
                    // Enter and Search are consumed so the field does not act on them; other keys
                    // are passed on.
                    return true;
                }
                return false;
            }
        });

        // Software
        btnSearchSoftware = (Button) findViewById(R.id.search_catalog_software);
        btnSearchPost = (Button) findViewById(R.id.search_catalog_post);
        btnSearchCode = (Button) findViewById(R.id.search_catalog_code);
        btnSearchBlog = (Button) findViewById(R.id.search_catalog_blog);
        btnSearchNews = (Button) findViewById(R.id.search_catalog_news);
        // Each listener is tied to its own button and catalog string.
        btnSearchSoftware.setOnClickListener(createCatalogListener(btnSearchSoftware, "software"));
        btnSearchPost.setOnClickListener(createCatalogListener(btnSearchPost, "post"));
        btnSearchCode.setOnClickListener(createCatalogListener(btnSearchCode, "code"));
        btnSearchBlog.setOnClickListener(createCatalogListener(btnSearchBlog, "blog"));
        btnSearchNews.setOnClickListener(createCatalogListener(btnSearchNews, "news"));
        btnSearchSoftware.setEnabled(false);

        // 加载底部动态栏
        sListFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
        sListFoot_more = (TextView) sListFooter.findViewById(R.id.listview_foot_more);
        sListFoot_pb = (ProgressBar) sListFooter.findViewById(R.id.listview_foot_progress);

        sListAdapter = new ListViewSearchAdapter(this, results, R.layout.search_listitem);
        sListView = (ListView) findViewById(R.id.search_listview);
        // The list stays hidden until search() first passes its empty-key check.
        sListView.setVisibility(View.GONE);
        sListView.addFooterView(sListFooter);// 添加底部视图 必须在setAdapter前
        sListView.setAdapter(sListAdapter);
        sListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击头部、底部栏无效
                if (view == sListFooter)
                    return;

                SearchList.SearchResult res = null;
                // 判断是否是TextView
                if (view instanceof TextView) {
                    res = (SearchList.SearchResult) view.getTag();
                } else {
                    TextView tv = (TextView) view.findViewById(R.id.search_listitem_title);
                    res = (SearchList.SearchResult) tv.getTag();
                }
            }
        });
        sListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 数据为空--不用继续下面代码了
                if (results.size() == 0)
                    return;

                // 判断是否滚动到底部
                boolean scrollEnd = false;
                // If the footer is the last visible position the list has reached its end; any
                // exception from the lookup is ignored and leaves scrollEnd false.
                try {
                    if (view.getPositionForView(sListFooter) == view.getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                }

                // Loading more happens only in state 1; states 3 (all loaded) and 4 (empty) stop
                // further requests.
                if (scrollEnd && sLvState == 1) {
                    sListView.setTag(2);
                    sListFoot_more.setText(R.string.load_ing);
                    sListFoot_pb.setVisibility(View.VISIBLE);
                    // 当前pageIndex
                    int pageIndex = sLvData / 20;
                    search(sCatalog, pageIndex, sHandler16, 3);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void initHandler() {
        // Created on the UI thread in onCreate, so list and footer updates in handleMessage run
        // there.
        sHandler16 = new Handler() {
            public void handleMessage(Message msg) {
                // 恢复控件的可用性
                setLoading(2);
                if (msg.what >= 0) {
                    // listview数据处理
                    SearchList list = (SearchList) msg.obj;

                    switch (msg.arg1) {
                    case 1:
                    case 2:
                    case 4:
                        // Replacing actions set the count and swap the whole list for the new
                        // page.
                        sLvData = msg.what;
                        // 清除原有数据
                        results.clear();
                        // 追加新数据
                        results.addAll(list.getResultlist());
                        break;
                    case 3:
                        // Appended items are matched by getId with ==, and only new ids are added:
                        // with ids 1 to 20 shown and a page of ids 20 to 39, 19 items are added,
                        // though sLvData still grows by 20.
                        sLvData += msg.what;
                        if (results.size() > 0) {
                            boolean isEmpty = false;
                            for (SearchList.SearchResult news1 : list.getResultlist()) {
                                isEmpty = false;
                                for (SearchList.SearchResult news2 : results) {
                                    if (news1.getId() == news2.getId()) {
                                        isEmpty = true;
                                        break;
                                    }
                                }
                                // 如果不存在，则添加当前news到以上list
                                if (!isEmpty) {
                                    results.add(news1);
                                }
                            }
                        } else {
                            // With nothing shown yet, the whole page is added without the
                            // duplicate check.
                            results.addAll(list.getResultlist());
                        }
                        break;
                    }

                    // A short page (under 20) means everything is loaded; exactly 20 means more
                    // may exist; a count above 20 matches neither branch.
                    if (msg.what < 20) {
                        sLvState = 3;
                        sListAdapter.notifyDataSetChanged();
                        sListFoot_more.setText(R.string.load_full);
                    } else if (msg.what == 20) {
                        sLvState = 1;
                        sListAdapter.notifyDataSetChanged();
                        sListFoot_more.setText(R.string.load_more);
                    }
                } else if (msg.what == -1) {
                    // 有异常--显示加载出错 & 弹出错误消息
                    sLvState = 1;
                    sListFoot_more.setText(R.string.load_error);
                    ((AppException) msg.obj).makeToast(Search.this);
                }
                // An empty list overrides any earlier state with 4, which also stops load-more.
                if (results.size() == 0) {
                    sLvState = 4;
                    sListFoot_more.setText(R.string.load_empty);
                }
                sListFoot_pb.setVisibility(View.GONE);
                // 处理ListView数据
                if (msg.arg1 != 3) {
                    sListView.setSelection(0);// 置顶显示
                }
            }
        };
    }

    private void search(String catalog, int pageIndex, Handler handler, int action) {
        // An empty key only shows a toast, and the loading state and list visibility stay as they
        // were.
        if (StringUtils.isEmpty(sKey)) {
            showToast("\u8bf7\u8f93\u5165\u641c\u7d22\u5185\u5bb9");
            return;
        }
        setLoading(1);
        sListView.setVisibility(View.VISIBLE);
    }

    // 切换搜索分类
    private View.OnClickListener createCatalogListener(final Button btn, final String catalog) {
        // Only the clicked button is disabled, so exactly one of the five marks the current
        // catalog; the search then reruns with the current text under action 4.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSearchBlog.setEnabled(btn != btnSearchBlog);
                btnSearchCode.setEnabled(btn != btnSearchCode);
                btnSearchNews.setEnabled(btn != btnSearchNews);
                btnSearchPost.setEnabled(btn != btnSearchPost);
                btnSearchSoftware.setEnabled(btn != btnSearchSoftware);
                etSearch.clearFocus();
                sKey = etSearch.getText().toString();
                sCatalog = catalog;
                // 搜索
                search(sCatalog, 0, sHandler16, 4);
            }
        };
    }
}
