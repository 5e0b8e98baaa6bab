/*
 * Shows a list of recommended users split over two tabs, with search by name, a side bar that
 * jumps to a first letter, a floating letter header, and row actions to add, delete or forbid.
 * onCreate builds the views. Each onResume checks login, and loadFromIntent then chooses whose
 * list to show and calls requestRecommendList. Replies come back to parseResponse by request type:
 * the list reply refills userList, the side bar letters, the tab counts and the adapter, and
 * delete and forbid replies reload the list. listMode, userList, selectedUser and recommendQuota
 * are shared between the click handlers and parseResponse.
 */
package com.ixsatra.sports.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.RecommendUser;
import com.ixsatra.sports.adapter.ListViewMyRecommendAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.api.WXTool;
import com.ixsatra.sports.listener.DataListener;
import com.ixsatra.sports.listener.ItemListener;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.utils.ToastHelper;
import com.ixsatra.sports.widget.CommonTabLayout;
import com.ixsatra.sports.widget.pulltofresh.OnPullEventListener;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;
import com.ixsatra.sports.widget.sortlist.CharacterParser;
import com.ixsatra.sports.widget.sortlist.ClearEditText;
import com.ixsatra.sports.widget.sortlist.PinyinComparator;
import com.ixsatra.sports.widget.sortlist.SideBar;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：我的推荐页面
 */
public class RecommendActivity extends BaseActivity implements
		View.OnClickListener, SectionIndexer {

	private TextView titleText;// 页面标题
	private ImageView backButton;// 返回按钮
	private TextView actionButton;// 右上角的按钮
	private CommonTabLayout tabLayout;// tab栏目
	/**
	 * parseResponse overwrites both entries with member counts, so these strings only show until
	 * the first list reply.
	 */
	private String[] tabTitles = new String[] { "已入驻", "未入驻" };// tab栏目文字
	private ListView listView;// 记录列表
	private LinearLayout titleLayout;// 列表头部浮动
	private TextView catalogText;// 记录分类标签
	private TextView noFriendsText;// 搜索无结果
	private ClearEditText filterEdit;// 搜索框
	private CharacterParser characterParser;// 汉字转换成拼音的类
	private PinyinComparator pinyinComparator;// 根据拼音来排列ListView里面的数据类
	private SideBar sideBar;// 根据首字母快速定位
	private TextView dialogText;// 点击首字母浮动文字
	private PullToRefreshListView pullToRefreshListView;// 上下拉动刷新列表
	/**
	 * Stays null until the first list reply, and the adapter is built while it is still null.
	 */
	private List<RecommendUser> userList;// 记录数据
	private ListViewMyRecommendAdapter adapter;// 列表适配器
	/**
	 * Also decides whether a row click opens a profile, which happens only in mode 0.
	 */
	private int listMode = 0;// 列表显示模式 已入驻为0 未入驻为1
	/**
	 * Set to false when the intent carries user_id, and passed to the adapter before each request.
	 */
	private boolean showOwnList = true;// 列表显示模式本人列表或好友列表
	/**
	 * Sent with every list request and left empty unless the intent supplies user_id.
	 */
	private String userId = "";
	/**
	 * Set in onAddRecommend before the add request, then read by the add reply and by the SMS
	 * branch of showShareChooser.
	 */
	private RecommendUser selectedUser;
	/**
	 * Is 0 until a list reply arrives, and is forwarded to AddRecommendActivity.
	 */
	private int recommendQuota ;
	/**
	 * Starts at -1 so that the first onScroll call always resets the header.
	 */
	private int lastFirstVisibleItem = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_recommend_layout);
		// Must run before the extras are read, because selecting a tab calls setListMode, which
		// uses the adapter, filterEdit and sideBar that initViews creates.
		initViews();
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// This selects the second tab, whose listener sets the mode and sends a request. onResume
		// also loads the list, so a second request follows.
		if (bundle != null && bundle.containsKey("is_from_share")) {
			if (bundle.getBoolean("is_from_share") && tabLayout != null) {
				// 切换至未入驻列表
				tabLayout.setCurrentTab(1);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the list reloads each time the page returns, for example after
		// AddRecommendActivity closes.
		checkLogin();
		// showShareChooser sets this flag when a share option is picked. Switching to tab 1
		// re-requests that list, and clearing the flag makes the switch happen once.
		if(WXTool.IS_SHARE_SUCCESS){
			tabLayout.setCurrentTab(1);
			WXTool.IS_SHARE_SUCCESS = false;
		}
	}

	/**
	 * A user who is not logged in only sees a dialog that leads to LoginActivity, and no list is
	 * requested.
	 */
	private void checkLogin() {
		if (!SharedPrefHelper.hasLogin()) {
			AlertDialog mAlertdialog = new AlertDialog.Builder(this)
					.setMessage("对不起！您还没有登陆！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							UIHelper.startActivity(LoginActivity.class);
						}
					}).create();
			// Skips the dialog while the activity is finishing, since it could not be shown then.
			if (!this.isFinishing()) {
				mAlertdialog.show();
			}
		} else {
			loadFromIntent();
		}
	}

	private void loadFromIntent() {
		Intent intent = getIntent();
		Bundle bundle;
		if (intent != null) {
			bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey("user_id")) {
				// Once a user_id is present, the page shows that user's list instead of the
				// caller's own.
				userId = bundle.getString("user_id");
				if (bundle.containsKey("user_name")) {
					titleText.setText(bundle
							.getString("user_name")
							+ "的推荐");
				}
				showOwnList = false;
			}
		}
		adapter.setMyRecommend(showOwnList);
		requestRecommendList();
	}

	private void requestRecommendList() {
		showNetLoading();
		// Mode 0 sends the flag 1 and mode 1 sends 0. Any other mode calls showNetLoading but
		// sends no request.
		switch (listMode) {
		case 0:
			ApiClient.getMyRecommendAll(RecommendActivity.this, userId, 1);
			break;
		case 1:
			ApiClient.getMyRecommendAll(RecommendActivity.this, userId, 0);
			break;
		default:
			break;
		}
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("我的推荐");
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("推荐");
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);
		tabLayout = (CommonTabLayout) findViewById(R.id.tab_recommend);
		tabLayout.setTabTitles(tabTitles);
		// Selecting a tab goes through setListMode, which clears the side bar and requests the new
		// list.
		tabLayout.setOnTabSelectListener(new ItemListener() {
			@Override
			public void onSelected(int index) {
				setListMode(index);
			}
		});
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		catalogText = (TextView) findViewById(R.id.title_layout_catalog);
		noFriendsText = (TextView) findViewById(R.id.title_layout_no_friends);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialogText);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The touched letter's character code is used as the section. -1 means no shown
				// row starts with it, so the list does not move.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_recommend);
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				requestRecommendList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			}
		});
		pullToRefreshListView
				.setOnPullEventListener(new OnPullEventListener<ListView>() {
					@Override
					public void onPullEvent(
							PullToRefreshBase<ListView> refreshView,
							com.ixsatra.sports.widget.pulltofresh.StateModeInfo.State state,
							StateModeInfo.Mode direction) {
						// The floating header is hidden once a pull reaches PULL_TO_REFRESH, and
						// parseResponse makes it visible again when the reply has rows.
						if (state == StateModeInfo.State.PULL_TO_REFRESH) {
							titleLayout.setVisibility(View.GONE);
						}
					}
				});
		listView = pullToRefreshListView.getRefreshableView();
		// Only pull-down is enabled, which is why onPullUpToRefresh does nothing.
		pullToRefreshListView.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listMode == 0) {// 已入驻
					Bundle bundle = new Bundle();
					String userId = ((RecommendUser) adapter.getItem(position)).getUserId();
					// Rows with an empty id or the id "0" do not open a profile. Position indexes
					// the rows the adapter shows, filtered or not.
					if (!StringUtils.isEmpty(userId)
							&& !userId.equals("0")) {
						bundle.putString("user_id", userId);
						bundle.putBoolean("is_recommend", true);
						UIHelper.startActivity(UserInfoActivity.class,
								bundle, 0);
					}
				}
			}
		});
		adapter = new ListViewMyRecommendAdapter(this, userList,
				R.layout.my_recommend_listitem);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// getSectionForPosition reads a row, so an empty adapter must return before it is
				// called.
				if (adapter.getCount() < 1) {
					return;
				}
				// Example with rows sorted A, A, B and firstVisibleItem 1: section is 65,
				// nextSection is 66, and nextSecPosition is 2, which equals firstVisibleItem + 1,
				// so the push branch below runs.
				int section = getSectionForPosition(firstVisibleItem);
				int nextSection = getSectionForPosition(firstVisibleItem + 1);
				int nextSecPosition = getPositionForSection(+nextSection);
				// The margin and text are reset only when the first visible row changes, not on
				// every scroll callback.
				if (firstVisibleItem != lastFirstVisibleItem) {
					// 如果首个可视item有改变（即列表滚动了），处理标签的浮动
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
							.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					// 重置标签内容
					catalogText
							.setText(((RecommendUser) adapter.getItem(
									getPositionForSection(section)))
									.getSortLetters());
				}
				if (nextSecPosition == firstVisibleItem + 1) {
					// 如果下一个section的第一个item处于当前可视，则改变上一个标签的位置使得两个标签产生推挤效果
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();
						if (bottom < titleHeight) {
							// Example: a header 40 px high and a first child whose bottom is at 25
							// px give a topMargin of -15, so the next section's row pushes the
							// header up 15 px.
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(params);
						} else {
							if (params.topMargin != 0) {
								params.topMargin = 0;
								titleLayout.setLayoutParams(params);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});
		filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
		filterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke hides the header and refilters from the full userList, not from
				// the previous result.
				titleLayout.setVisibility(View.GONE);
				filterUsers(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The adapter's row buttons report back through these callbacks.
		adapter.setForbidListener(new DataListener() {

			@Override
			public void onAddRecommend(RecommendUser user) {
				showNetLoading();
				String mGender = "男";
				// Gender 0 is sent as "女", and every other value as "男".
				if (user.getGender() == 0) {
					mGender = "女";
				}
				// Kept so that the add reply (type 110) can build the share text for this user.
				selectedUser = user;
				ApiClient.addRecommend(RecommendActivity.this,
						user.getUsername(), mGender, user.getCity(),
						user.getProvince(), user.getTel(), user.getIndustry(),
						"",user.getServiceDescription() );

			}

			@Override
			public void onDeleteRecommend(RecommendUser user) {
				// Deletion is keyed by the row's phone number, not by a user id.
				confirmDelete(user.getTel());

			}

			@Override
			public void onForbid(String userId, int op) {
				confirmForbid(userId, op);
			}

		});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterUsers(String filterStr) {
		// An empty filter restores the full userList object itself. Otherwise a row matches when
		// its name contains the text, or when the string getSelling returns for the name starts
		// with it, with case kept as typed.
		List<RecommendUser> filterDateList = new ArrayList<RecommendUser>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = userList;
			noFriendsText.setVisibility(View.GONE);
		} else if (userList != null) {
			filterDateList.clear();
			for (RecommendUser sortModel : userList) {
				String name = sortModel.getUsername();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		adapter.setUsers(filterDateList);
		// The no-results text changes only for a non-empty filter. The empty branch above has
		// already hidden it.
		if (!TextUtils.isEmpty(filterStr)) {
			noFriendsText.setVisibility(filterDateList.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public Object[] getSections() {
		// The side bar and the scroll header look sections up only through the two methods below,
		// so no section array is built.
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Sections are character codes: this returns the first character of the shown row's sort
		// letters, so a row sorted under "B" gives 66. A position past the end is clamped to the
		// last row; an empty list would throw here, so callers check for it first.
		int i = position;
		if (position >= adapter.getCount()) {
			i = adapter.getCount() - 1;
		}
		return ((RecommendUser) adapter.getItem(i)).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns the index of the first row shown whose sort letters, upper-cased, start with the
		// given character code, or -1 if none do. This scan over the whole list is only correct
		// while the rows stay grouped by that first letter.
		for (int i = 0; i < adapter.getCount(); i++) {
			String sortStr = ((RecommendUser) adapter.getItem(i)).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	private void confirmForbid(final String userId, final int op) {
		String title;
		// Op 2 asks to allow sharing and any other op asks to forbid it. Op is passed unchanged to
		// ApiClient.forbid, and the type 113 reply reloads the list.
		if (op == 2) {
			title = "确认要允许该用户分享吗？";
		} else {
			title = "确认要禁止该用户分享吗？";
		}
		new AlertDialog.Builder(this)
				.setMessage(title)
				.setNegativeButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showNetLoading();
						ApiClient.forbid(RecommendActivity.this, userId, op);
					}
				}).create().show();
	}

	private void confirmDelete(final String phone_number) {
		String title = "确认要删除该用户吗？";
		new AlertDialog.Builder(this)
				.setMessage(title)
				.setNegativeButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showNetLoading();
						ApiClient.deleteRecommend(RecommendActivity.this,
								phone_number);
					}
				}).create().show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			// 点击推荐按钮动作
			if (SharedPrefHelper.getUserType() == 2) {
				ToastHelper.makeText(this,"非推荐用户不能推荐别人", Toast.LENGTH_SHORT).show();
			} else {
					Bundle bundle = new Bundle();
				
					bundle.putInt("recommendQuota",  recommendQuota);
					UIHelper.startActivity(AddRecommendActivity.class, bundle, 0);	
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestType()) {
		case 115:// 推荐列表
			// The refresh indicator is stopped before parsing, so it ends even when the parse
			// fails.
			pullToRefreshListView.onRefreshComplete();
			JSONObject recommenddata = request.getJsonData();
			try {
				// If parsing throws, userList is emptied. The sidebar letters and
				// the counts below are still taken from the new response.
				userList = RecommendUser.parseRecommends(recommenddata);
			} catch (JSONException e) {
				e.printStackTrace();
				userList = new ArrayList<RecommendUser>();
			}
			// optInt yields 0 when the key is missing.
			this.recommendQuota = recommenddata.optInt("recommendQuota");
			String[] letters = parseLetters(recommenddata);// 获得分类字母
			// letters is null when the reply has no non-empty "recommends" array. The side bar
			// then keeps its current letters, which setListMode has already cleared.
			if (letters != null) {
				sideBar.letters = letters;
				sideBar.invalidate();
				if (letters.length > 0) {
					catalogText.setText(letters[0]);
				}
			}
			// 更新标签文字
			int noMemberCount = recommenddata.optInt("noMemberCount");
			int memberCount = recommenddata.optInt("memberCount");
			// A missing count shows as 0 in the tab title.
			tabTitles[0] = "已入驻(" + String.valueOf(memberCount) + "人)";
			tabTitles[1] = "未入住(" + String.valueOf(noMemberCount) + "人)";
			tabLayout.setTabTitles(tabTitles);
			adapter.setUsers(userList);
			if (userList.isEmpty()) {
				titleLayout.setVisibility(View.GONE);
			} else {
				titleLayout.setVisibility(View.VISIBLE);
			}
			// An active search is applied again to the new list, so the rows shown stay filtered
			// after a reload.
			if (!TextUtils.isEmpty(filterEdit.getText().toString())) {
				titleLayout.setVisibility(View.GONE);
				filterUsers(filterEdit.getText().toString());
			}
			break;
		case 110:// 添加推荐
			JSONObject data = request.getJsonData();
			// 获取返回的应用连接
			String downloadUrl = data.optString("download_url");
			// 获取返回的推荐码
			if (selectedUser != null) {
				String gender;
				// Gender 1 is written with one title and every other value with the other.
				// onAddRecommend decides the gender sent in the request by testing for 0, so a value
				// other than 0 or 1 is handled differently in the two places.
				if (selectedUser.getGender() == 1) {
					gender = "先生";
				} else {
					gender = "女士";
				}
				String recCode = data.optString("rec_code");
				showShareChooser(selectedUser.getUsername(), gender,
						downloadUrl, recCode);
			}
			break;
		case 116:// 删除推荐
			Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
			// loadFromIntent reads the extras again and requests the list, so the deleted row
			// disappears.
			loadFromIntent();
			break;
		case 113:// 禁止或允许分享
			Toast.makeText(this, "操作成功！", Toast.LENGTH_SHORT).show();
			loadFromIntent();
			break;
		// This reply only shows a toast and does not reload the list.
		case 112:// 邀请
			Toast.makeText(this, "邀请成功，请耐心等待！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null for a missing or empty "recommends" array, otherwise one "letter" string per
	 * element. An element that cannot be read as an object leaves a null slot.
	 */
	private String[] parseLetters(JSONObject jsonObject) {
		String[] list = null;
		JSONArray recommends = jsonObject.optJSONArray("recommends");
		if (recommends == null || recommends.length() < 1) {
		} else {
			list = new String[recommends.length()];
			for (int i = 0; i < recommends.length(); i++) {
				try {
					list[i] = recommends.getJSONObject(i).optString("letter");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	private void showShareChooser(final String username, final String gender,
			final String downloadUrl, final String recCode) {
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(new String[] { "微信发送", "短信发送" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
							        // The first option builds a title and an invite link from
							        // recCode and the URL-encoded username, loads share.jpg from
							        // the assets, and sends them through WXTool.
							        WXTool tool = WXTool.getInstance();  
							        tool.init(RecommendActivity.this);  
									String title = "Hi！"+username+"，我在这里环球分享APP。互联互通、分享快乐。一起来体验吧！推荐码"+recCode;	
									String url="http://www.app-invite.example/rec?code="	+recCode+"&name="+ URLEncoder.encode(username);
									Bitmap bmp =  BitmapUtility.getImageFromAssetsFile(RecommendActivity.this,"share.jpg");
									tool.sendReq(RecommendActivity.this,title,url,bmp);	
									// Set right after sending, so the next onResume switches to
									// the second tab.
									WXTool.IS_SHARE_SUCCESS = true;
								}
								if (which == 1) {
									String recommend = "Hi！"
											+ username
											+ ", 您愿意拥有足以信赖的环球人脉圈子吗？通过熟人推荐的环球朋友网，不仅可以将你的资源让环球的朋友们分享，而且可以将你的需求通过环球朋友们的支持得以实现。人人是资源、处处有资源、个个是网商，这就是“环球分享”分享的价值！\n我愿意作为您加入“环球分享”的推荐者，并愿意对您在环球分享中的行为承担连带担保责任。“可上九洲访友，可下五洋交易”，此等快乐 ，何乐而不为？！随时欢迎您通过我的推荐，正式开启人生的惊喜！应用链接"
											+ downloadUrl + "，推荐码" + recCode;
									// The number comes from the selectedUser field at the moment
									// of the click, not from the method's parameters.
									Uri uri = Uri
											.parse("smsto:"
													+ selectedUser.getTel());
									Intent intent = new Intent(
											Intent.ACTION_SENDTO, uri);
									intent.putExtra("sms_body", recommend);
									WXTool.IS_SHARE_SUCCESS = true;
									RecommendActivity.this.startActivity(intent);
								}
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * 设置列表显示模式
	 * 
	 * @param flag
	 *            0 我的推荐；1 推荐尚未加入用户列表
	 */
	private void setListMode(int flag) {
		listMode = flag;
		adapter.setMode(listMode);
		// Clearing the text fires the TextWatcher, which refilters to the full list before the
		// search box is hidden.
		if (listMode == 1) {
			filterEdit.setText("");
			filterEdit.setVisibility(View.GONE);
			// 显示标签
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			filterEdit.setVisibility(View.VISIBLE);
		}
		// The side bar stays empty until a list reply supplies letters.
		sideBar.letters = new String[0];
		sideBar.invalidate();
		requestRecommendList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event finishes the page through AppManager, and returning true
		// consumes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
