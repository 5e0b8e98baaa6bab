/*
 * Turns app actions into server requests. Each static method copies its arguments into a key-value
 * map under the key names the target path expects, creates a new ApiResponse, tags it with one of
 * the numeric constants declared at the top, and passes the activity's handler, a path, the map,
 * "POST" and "JSON" to its send method. Most methods call showLoading on the activity first, but
 * the club, appointment, moderation, app-info and several list calls do not. Several tag constants
 * share a value, so requests of different kinds can carry the same number. Apart from
 * getNetBitmap, which reads an image synchronously on the calling thread, nothing is returned and
 * no state is kept between calls.
 */
package com.ixsatra.sports.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.database.PrivMsgDetail;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.network.FileDownloadRequest;
import com.ixsatra.sports.utils.DebugLog;
import com.ixsatra.sports.utils.RecordManager;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class ApiClient {

	/**
	 * Tag for advertise. Each tag is handed to setRequestType by the matching method below. The
	 * values are not in declaration order, so check for a clash by value rather than by position
	 * before adding one.
	 */
	public static final int	TAG_REQ_AD								= 0;

	// / user
	public static final int	TAG_REQ_REGISTER						= 12;
	/**
	 * Login takes 11 and register takes 12, so the numbers in this group do not follow the order
	 * of the lines.
	 */
	public static final int	TAG_REQ_LOGIN							= 11;
	public static final int	TAG_REQ_LOGOUT							= 22;
	/**
	 * Used by requestUpdateVersion, whose path is /app/messages.
	 */
	public static final int	TAG_REQ_UPDATE							= 100;
	/**
	 * Used by requestNotice for /notice/list.
	 */
	public static final int	TAG_REQ_NOTICE							= 99;
	public static final int	TAG_REQ_USER_INFO						= 13;
	public static final int	TAG_REQ_USER_EDIT						= 15;
	public static final int	TAG_REQ_USER_FACE						= 14;
	public static final int	TAG_REQ_FOLLOW							= 16;
	public static final int	TAG_REQ_UNFOLLOW						= 17;
	public static final int	TAG_REQ_FOLLOW_LIST						= 18;
	public static final int	TAG_REQ_FANS_LIST						= 19;
	public static final int	TAG_REQ_FRIENDS_LIST					= 20;
	public static final int	TAG_REQ_FEEDBACK						= 21;

	/**
	 * Shared by both getIdentityCode overloads, even though they post to different paths.
	 */
	public static final int	TAG_REQ_IDENTITY						= 23;
	/**
	 * Shared by resetPasswordByTel and resetPasswordByEmail, which also share one path.
	 */
	public static final int	TAG_REQ_RESET_PASSWORD					= 24;
	public static final int	TAG_REQ_RECOMMEND_LOGIN					= 25;
	public static final int	TAG_REQ_SET_PASSWORD					= 26;
	/**
	 * Used by updateInfo for /user/info/update, not by a call with "confirm" in its name.
	 */
	public static final int	TAG_REQ_CONFIRM_INFO					= 27;
	public static final int	TAG_REQ_GET_USERINFO					= 28;
	public static final int	TAG_REQ_UPDATE_USERINFO					= 29;
	/**
	 * Used by getRegistUrl.
	 */
	public static final int	TAG_REQ_REGIST_URL						= 30;

	/**
	 * Has the value 113, which TAG_REQ_FORBID also uses, so getGolfUnionList and forbid send the
	 * same tag number.
	 */
	public static final int TAG_REQ_GOLF_UNION						= 113;
	/**
	 * Has the value 115, the same as TAG_REQ_GET_RECOMMEND_ALL.
	 */
	public static final int TAG_REQ_PARENT_UNION					= 115;
	/**
	 * Has the value 114, the same as TAG_REQ_KICK.
	 */
	public static final int TAG_REQ_SUB_UNION						= 114;
	// / player
	public static final int	TAG_REQ_PLAYER_LIST						= 31;

	// / club site
	public static final int	TAG_REQ_SITE_LIST						= 71;
	public static final int	TAG_REQ_SITE_SHOW						= 72;
	public static final int	TAG_REQ_SITE_DATE						= 73;
	public static final int	TAG_REQ_SITE_TIME						= 74;
	public static final int	TAG_REQ_SITE_FAIRWAY					= 75;
	public static final int	TAG_REQ_SITE_BOOK						= 76;

	// / appoint
	public static final int	TAG_REQ_APPOINT_LIST					= 81;
	public static final int	TAG_REQ_APPOINT_SHOW					= 82;
	public static final int	TAG_REQ_APPOINT_CREATE					= 83;
	public static final int	TAG_REQ_APPOINT_APPLY					= 84;

	// / team
	public static final int	TAG_REQ_TEAM_SHOW						= 45;
	public static final int	TAG_REQ_TEAM_JOIN						= 46;
	public static final int	TAG_REQ_TEAM_CREATED					= 47;
	public static final int	TAG_REQ_TEAM_APPLY						= 48;
	public static final int	TAG_REQ_TEAM_INVITE						= 49;
	public static final int	TAG_REQ_TEAM_REMOVE_MEMBER				= 50;
	public static final int	TAG_REQ_MEMBER_LIST						= 51;
	public static final int	TAG_REQ_TEAM_EDIT_NOTICE				= 52;
	public static final int	TAG_REQ_TEAM_APPLY_LIST					= 53;
	public static final int	TAG_REQ_TEAM_APPLY_HANDLE				= 54;
	public static final int	TAG_REQ_TEAM_APPLY_AGREE				= 55;
	/**
	 * The team tags run from 41 to 55, and create through upload (41 to 44) are declared after the
	 * rest.
	 */
	public static final int	TAG_REQ_TEAM_CREATE						= 41;
	public static final int	TAG_REQ_TEAM_EDIT						= 42;
	public static final int	TAG_REQ_TEAM_LIST						= 43;
	public static final int	TAG_REQ_TEAM_UPLOAD						= 44;
	/**
	 * Has the value 110, the same as TAG_REQ_ADD_RECOMMEND, so getEventList and addRecommend send
	 * the same number.
	 */
	public static final int TAG_REQ_GET_EVENT_LIST					= 110;
	/**
	 * Used by multipleInvite. It has the value 112, the same as TAG_REQ_DELETE_EVENT.
	 */
	public static final int TAG_REQ_MULTIPLE_RECOMMEND				= 112;

	// / chat
	public static final int	TAG_REQ_GROUP_LIST						= 102;
	/**
	 * Has the value 103, the same as TAG_REQ_DELETE_DEMAND. TAG_REQ_GROUP_LIST above (102)
	 * likewise equals TAG_REQ_GET_MY_DEMAND.
	 */
	public static final int	TAG_REQ_GROUP_JION						= 103;
	/**
	 * Used by requestGroupMemberRemove. It has the value 104, the same as TAG_REQ_SEARCH_DEMAND.
	 */
	public static final int	TAG_REQ_GROUP_MEMBER_REMOVE				= 104;
	/**
	 * Used by both getGroupMemberList and requestGroupMemberList. It has the value 105, the same
	 * as TAG_REQ_EDIT_DEMAND.
	 */
	public static final int	TAG_REQ_GROUP_MEMBER_LIST				= 105;
	/**
	 * Used by requestGroupMember. It has the value 106, the same as TAG_REQ_GET_ALL_DEMAND.
	 */
	public static final int	TAG_REQ_GROUP_MEMBER					= 106;
	/**
	 * Used by requestGroupInfo. It has the value 107, the same as TAG_REQ_RE_DEMAND.
	 */
	public static final int	TAG_REQ_GROUP_INFO						= 107;
	/**
	 * Has the value 108, the same as TAG_REQ_CANCEL_DEMAND.
	 */
	public static final int	TAG_REQ_GROUP_DELETE					= 108;
	/**
	 * Used by createGroup and createGolfGroup. It has the value 101, the same as
	 * TAG_REQ_ADD_DEMAND.
	 */
	public static final int	TAG_REQ_GROUP_CREATE					= 101;
	/**
	 * The only tag here given to a FileDownloadRequest rather than an ApiResponse.
	 */
	public static final int	TAG_REQ_AUDIO_FILE						= 109;
	
	//new group
	public static final int TAG_REQ_GROUP_CATEGORY_LIST 			= 183;
	/**
	 * The group and feed tags run from 160 to 183 and are declared from highest to lowest.
	 */
	public static final int TAG_REQ_ALL_FORBID_GROUP 				= 182;
	public static final int TAG_REQ_UP_GROUP 						= 181;
	public static final int TAG_REQ_CLOSE_GROUP 					= 180;
	public static final int TAG_REQ_DELETE_GROUP_MEMBER 			= 179;
	public static final int TAG_REQ_APPLY_JOIN_GROUP 				= 178;
	public static final int TAG_REQ_INVITE_GROUP_MEMBER 			= 177;
	public static final int TAG_REQ_FORBID_GROUP 					= 176;
	public static final int TAG_REQ_QUIT_GROUP 						= 175;
	public static final int TAG_REQ_GROUP_MEMBERS 					= 174;
	public static final int TAG_REQ_GROUP_DETAIL 					= 173;
	public static final int TAG_REQ_EDIT_GROUP						= 172;
	public static final int TAG_REQ_GROUP_GET_LIST 					= 171;
	public static final int TAG_REQ_CREATE_GROUP 					= 170;
	/**
	 * The feed tags from 160 to 169 are shared by the circle, group and channel feed methods, so
	 * for those calls only the path tells the feed kinds apart.
	 */
	public static final int TAG_REQ_FEED_EDIT 						= 169;
	public static final int TAG_REQ_FEED_UP							= 168;
	public static final int TAG_REQ_FEED_GET_COMMENTS				= 167;
	public static final int TAG_REQ_FEED_DELETE_COMMEND				= 166;
	public static final int TAG_REQ_FEED_ADD_COMMENT				= 165;
	public static final int TAG_REQ_FEED_GET_LIKES					= 164;
	public static final int TAG_REQ_FEED_LIKE						= 163;
	public static final int TAG_REQ_FEED_DELETE						= 162;
	public static final int TAG_REQ_FEED_GET_LIST					= 161;
	public static final int TAG_REQ_FEED_PUBLISH 					= 160;


	// / demand
	public static final int	TAG_REQ_GET_GUARANTEE					= 130;
	/**
	 * Used with TAG_REQ_GET_GUARANTEE by the two guarantee calls. The demand tags that follow (101
	 * to 108) repeat the chat tag values above.
	 */
	public static final int	TAG_REQ_ADD_GUARANTEE					= 131;
	public static final int	TAG_REQ_ADD_DEMAND						= 101;
	public static final int	TAG_REQ_GET_MY_DEMAND					= 102;
	public static final int	TAG_REQ_DELETE_DEMAND					= 103;
	public static final int	TAG_REQ_SEARCH_DEMAND					= 104;
	public static final int	TAG_REQ_EDIT_DEMAND						= 105;
	public static final int	TAG_REQ_GET_ALL_DEMAND					= 106;
	/**
	 * Belongs to cancelShare even though it is declared among the demand tags. 125 is the value
	 * missing from the 120 to 126 run of share tags.
	 */
	public static final int	TAG_REQ_CANCEL_SHARES					= 125;
	public static final int TAG_REQ_RE_DEMAND						= 107;
	public static final int TAG_REQ_CANCEL_DEMAND					= 108;

	// / share
	public static final int	TAG_REQ_ADD_SHARE						= 120;
	public static final int	TAG_REQ_GET_SHARE						= 121;
	public static final int	TAG_REQ_DELETE_SHARE					= 122;
	public static final int	TAG_REQ_EDIT_SHARE						= 123;
	public static final int	TAG_REQ_GET_ALL_SHARES					= 124;
	public static final int	TAG_REQ_RE_SHARES						= 126;

	// / recommend
	public static final int TAG_REQ_ADD_RECOMMEND					= 110;
	/**
	 * TAG_REQ_GET_RECOMMEND and TAG_REQ_DEAL_EVENT are both 111, so getMyRecommend and dealEvent
	 * send the same tag.
	 */
	public static final int TAG_REQ_GET_RECOMMEND					= 111;
	public static final int TAG_REQ_DEAL_EVENT						= 111;
	/**
	 * Has the value 115, the same as TAG_REQ_PARENT_UNION.
	 */
	public static final int TAG_REQ_GET_RECOMMEND_ALL				= 115;
	public static final int TAG_REQ_DELETE_RECOMMEND				= 116;
	/**
	 * Has the value 114, the same as TAG_REQ_SUB_UNION.
	 */
	public static final int TAG_REQ_KICK							= 114;
	/**
	 * Has the value 113, the same as TAG_REQ_GOLF_UNION.
	 */
	public static final int TAG_REQ_FORBID                          = 113;
	/**
	 * Has the value 112, the same as TAG_REQ_MULTIPLE_RECOMMEND.
	 */
	public static final int TAG_REQ_DELETE_EVENT					= 112;

    // demand
    public static final int TAG_REQ_DEMAND_COLLECT 					= 147;
    /**
     * The demand like, comment and collect tags (147 to 153) are reused as they are by the channel
     * demand methods.
     */
    public static final int TAG_REQ_DEMAND_LIKE						= 148;
    public static final int TAG_REQ_DEMAND_ADD_COMMENT				= 149;
    public static final int TAG_REQ_DEMAND_GET_COMMENTS				= 150;
    public static final int TAG_REQ_DEMAND_GET_LIKES 				= 151;
    public static final int TAG_REQ_DEMAND_GET_COLLECT 				= 152;
    
    public static final int TAG_REQ_DEMAND_DELETE_COMMENT 			= 153;
    /**
     * Used by both deleteShareComment and deleteChannelShareComment.
     */
    public static final int TAG_REQ_SHARE_DELETE_COMMENT				= 154;

	// / share
	public static final int	TAG_REQ_SHARE_COLLECT					= 140;
	/**
	 * The share tags from 140 to 145 are reused by the matching channel share methods.
	 */
	public static final int	TAG_REQ_SHARE_LIKE						= 141;
	public static final int	TAG_REQ_SHARE_ADD_COMMENT				= 142;
	public static final int	TAG_REQ_SHARE_GET_COMMENTS				= 143;
	public static final int	TAG_REQ_SHARE_GET_LIKES					= 144;
	public static final int TAG_REQ_SHARE_GET_COLLECT				= 145;

	// / search
	public static final int	TAG_REQ_SEARCH_SHARES					= 127;
	/**
	 * TAG_REQ_SEARCH_USER and TAG_REQ_SEARCH_USER_LIST are both 128, and searchUser and both
	 * searchUserList overloads pass TAG_REQ_SEARCH_USER.
	 */
	public static final int	TAG_REQ_SEARCH_USER						= 128;
	public static final int	TAG_REQ_SEARCH_USER_LIST				= 128;

	// / new channel
	public static final int CHANNEL_MEMBER_LIST 					= 205;
	/**
	 * The channel tags run from 200 to 210 and are not declared in value order.
	 */
	public static final int CHANNEL_EDIT 							= 207;
	public static final int CHANNEL_CREATE 							= 206;
	public static final int CHANNEL_DISMISS 						= 208;
	public static final int CHANNEL_UNION_LIST 						= 209;
	public static final int UP_CHANNEL 								= 210;
	
	/**
	 * SECOND_CHANNEL_LIST below serves both getSecondChannelList and getGolfChannelList.
	 */
	public static final int FIRST_CHANNEL_LIST 						= 203;
	public static final int SECOND_CHANNEL_LIST 					= 204;
	public static final int GET_CHANNEL_LIST 						= 200;
	public static final int GET_MY_CHANNEL_LIST 					= 201;
	public static final int FOLLOW_CHANNEL 							= 202;
	

	// / 球赛
	public static final int GAME_LIST                               = 400;
	/**
	 * Used by both gameRegist and updateMemberInfo.
	 */
	public static final int GAME_REGIST                             = 401;
	public static final int GAME_MEMBER_LIST                        = 402;
	public static final int GAME_TEAM_LIST                          = 403;
	public static final int GAME_TEAM_REGIST                        = 404;
	public static final int GAME_REGION_LIST                        = 405;
	public static final int GAME_TEAM_STATUS                        = 406;
    /**
     * GAME_SEARCH_URL and GAME_COMMIT_MEMBER are both 407. getNewsSearchUrl and commitMembers both
     * pass GAME_SEARCH_URL.
     */
    public static final int GAME_SEARCH_URL                         = 407;
    public static final int GAME_COMMIT_MEMBER                      = 407;
	public static final int GAME_TEAM_INFO                          = 408;
	public static final int GAME_MEMBER_INFO                        = 409;
	public static final int GAME_REMOVE_MEMBER                      = 410;

	// / 球赛支付
	public static final int PAY_CREATE_ORDER                        = 500;
	/**
	 * Used by checkOrder, the partner of createOrder's PAY_CREATE_ORDER.
	 */
	public static final int PAY_CHECK_ORDER                         = 501;

    // / tag_push_bind
	public static final int			PUSH_BIND								= 300;

	// / user type
	public static final int			PLAYER_TYPE_ALL							= 0;
	/**
	 * These player types are a separate numbering from the tags, and nothing in this class passes
	 * them to setRequestType.
	 */
	public static final int			PLAYER_TYPE_LOCAL						= 1;
	public static final int			PLAYER_TYPE_NEAR						= 2;
	public static final int			PLAYER_TYPE_AUTH						= 3;
	public static final int			PLAYER_TYPE_NOT_AUTH					= 4;

	/**
	 * Sends the account and password exactly as given, with no local check, in a map that holds
	 * only Strings.
	 */
	public static void login(BaseActivity activity, String account, String password) {
		// Starts the loading indicator before sending. No method in this class hides it, so that
		// is left to whoever deals with the reply.
		activity.showLoading();

		// A String-valued map: every value must already be text, unlike the Object maps further
		// down, which keep numbers boxed.
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("account", account);
		registerMap.put("password", password);

		// Each call builds a fresh ApiResponse. No request object is kept or shared between calls.
		ApiResponse request = new ApiResponse();
		// The tag is set before send, as in every other method here.
		request.setRequestType(TAG_REQ_LOGIN);
		// The activity's handler is handed to send as the receiver for this request. The path is
		// relative, unlike the full URL given to the download in requestAudioFile.
		request.send(activity.getHandler(), "/passport/login", registerMap, "POST", "JSON");
	}

	/**
	 * Sends an empty map, so this request carries only its path and tag.
	 */
	public static void logout(BaseActivity activity) {
		activity.showLoading();

		HashMap<String, String> registerMap = new HashMap<String, String>();

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_LOGOUT);
		request.send(activity.getHandler(), "/passport/logout", registerMap, "POST",
				"JSON");
	}

	/**
	 * Argument names differ from the keys sent: cellphone goes out as account, nickName as
	 * user_name and identifyCode as captcha. The map holds Objects, so gender stays a boxed
	 * Integer.
	 */
	public static void register(BaseActivity activity, String cellphone, int gender, String nickName, String password, String email, String identifyCode) {
		activity.showLoading();

		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("account", cellphone);
		registerMap.put("password", password);
		registerMap.put("user_name", nickName);
		registerMap.put("email", email);
		registerMap.put("gender", gender);
		registerMap.put("captcha", identifyCode);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_REGISTER);
		request.send(activity.getHandler(), "/passport/register", registerMap, "POST",
				"JSON");
	}

    /**
     * Unlike the other passport calls, this one shows no loading indicator and sends no
     * parameters.
     */
    public static void getRegistUrl(BaseActivity activity) {
        HashMap<String, Object> registerMap = new HashMap<String, Object>();

        ApiResponse request = new ApiResponse();
        request.setRequestType(TAG_REQ_REGIST_URL);
        request.send(activity.getHandler(), "/passport/register/url", registerMap, "POST",
                "JSON");
    }
    
	/**
	 * Takes no user argument. The id comes from SharedPrefHelper.getUserId(), so the request asks
	 * about whichever user is stored there when it is called.
	 */
	public static void requestUserInfo(BaseActivity activity) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("id", SharedPrefHelper.getUserId());
		
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_USER_INFO);
		request.send(activity.getHandler(), "/user/show", registerMap, "POST",
				"JSON");
	}
	
	/**
	 * Uses camelCase keys (userName, realName, sfzId) for /user/edit, whereas updateInfo uses
	 * snake_case keys for a different path. gender is turned into text because this map holds
	 * Strings.
	 */
	public static void requestUserInfoEdit(BaseActivity activity, String name, int gender, String city,
			String description, String realName, String sfzId) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("userName", name);
		registerMap.put("gender", String.valueOf(gender));
		registerMap.put("city", city);
		registerMap.put("description", description);
		registerMap.put("realName", realName);
		registerMap.put("sfzId", sfzId);
		
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_USER_EDIT);
		request.send(activity.getHandler(), "/user/edit", registerMap, "POST",
				"JSON");
	}

	/**
	 * Puts only the target userId. requestUnfollow sends the same key and differs only in path and
	 * tag.
	 */
	public static void requestFollow(BaseActivity activity, String userId) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("userId", userId);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FOLLOW);
		request.send(activity.getHandler(), "/relation/follow", registerMap, "POST",
				"JSON");
	}

	public static void requestUnfollow(BaseActivity activity, String userId) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("userId", userId);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_UNFOLLOW);
		request.send(activity.getHandler(), "/relation/unFollow", registerMap, "POST",
				"JSON");
	}

	/**
	 * Pages by offset and limit, converted to text. Most later list calls name the same pair start
	 * and count and keep them as Integers.
	 */
	public static void requestFollowList(BaseActivity activity, int offset, int limit) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("offset", String.valueOf(offset));
		registerMap.put("limit", String.valueOf(limit));

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FOLLOW_LIST);
		request.send(activity.getHandler(), "/relation/followList", registerMap, "POST",
				"JSON");
	}

	/**
	 * Same offset and limit paging as requestFollowList; the request carries no user id, only the
	 * page window.
	 */
	public static void requestFansList(BaseActivity activity, int offset, int limit) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("offset", String.valueOf(offset));
		registerMap.put("limit", String.valueOf(limit));

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FANS_LIST);
		request.send(activity.getHandler(), "/relation/fansList", registerMap, "POST",
				"JSON");
	}

	/**
	 * Same shape as requestFansList and requestFollowList; only the path and the tag differ.
	 */
	public static void requestFriendsList(BaseActivity activity, int offset, int limit) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("offset", String.valueOf(offset));
		registerMap.put("limit", String.valueOf(limit));

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FRIENDS_LIST);
		request.send(activity.getHandler(), "/relation/friendList", registerMap, "POST",
				"JSON");
	}

	/**
	 * type is sent as text with no range check. The PLAYER_TYPE constants hold 0 to 4, but any int
	 * is passed on. A null city is stored as a null map value, and how it is encoded is up to
	 * ApiResponse.
	 */
	public static void requestPlayerList(BaseActivity activity, int type, int offset, int limit, String city) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("type", String.valueOf(type));
		registerMap.put("offset", String.valueOf(offset));
		registerMap.put("limit", String.valueOf(limit));
		registerMap.put("city", city);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_PLAYER_LIST);
		request.send(activity.getHandler(), "/user/list", registerMap, "POST",
				"JSON");
	}

	/**
	 * All eight fields are put whether or not they are empty or null. logo is passed through as
	 * the caller's string.
	 */
	public static void requestTeamCreate(BaseActivity activity, String name, String city, String logo, String contacts,
			String phone, String createdDate, String purpose, String description) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("name", name);
		registerMap.put("city", city);
		registerMap.put("logo", logo);
		registerMap.put("contacts", contacts);
		registerMap.put("phone", phone);
		registerMap.put("createdDate", createdDate);
		registerMap.put("purpose", purpose);
		registerMap.put("description", description);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_TEAM_CREATE);
		request.send(activity.getHandler(), "/team/create", registerMap, "POST",
				"JSON");
	}

	/**
	 * Mirrors requestTeamCreate, but the team goes under id and createdDate is not sent.
	 */
	public static void requestTeamEdit(BaseActivity activity, String teamId, String name, String city, String logo,
			String contacts, String phone, String purpose, String description) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("id", teamId);
		registerMap.put("name", name);
		registerMap.put("city", city);
		registerMap.put("logo", logo);
		registerMap.put("contacts", contacts);
		registerMap.put("phone", phone);
		registerMap.put("purpose", purpose);
		registerMap.put("description", description);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_TEAM_EDIT);
		request.send(activity.getHandler(), "/team/edit", registerMap, "POST",
				"JSON");
	}

	/**
	 * Changes only the notice text of the team given under id.
	 */
	public static void requestTeamEditNotice(BaseActivity activity, String teamId, String notice) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("id", teamId);
		registerMap.put("notice", notice);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_TEAM_EDIT_NOTICE);
		request.send(activity.getHandler(), "/team/editNotice", registerMap, "POST",
				"JSON");
	}

	/**
	 * A city filter with offset and limit paging. A null city is put as a null value rather than
	 * being left out.
	 */
	public static void requestTeamList(BaseActivity activity, String city, int offset, int limit) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("city", city);
		registerMap.put("offset", String.valueOf(offset));
		registerMap.put("limit", String.valueOf(limit));

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_TEAM_LIST);
		request.send(activity.getHandler(), "/team/list", registerMap, "POST",
				"JSON");
	}

	/**
	 * The team is sent under id, whereas the apply, invite and member calls send it under teamId.
	 * A caller that builds keys by hand has to match each call.
	 */
	public static void requestTeamShow(BaseActivity activity, String teamId) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("id", teamId);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_TEAM_SHOW);
		request.send(activity.getHandler(), "/team/show", registerMap, "POST",
				"JSON");
	}

	/**
	 * Sends only the page window, with no user or team id, so nothing in the request names whose
	 * teams are listed.
	 */
	public static void requestJoinList(BaseActivity activity, int offset, int limit) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("offset", String.valueOf(offset));
		registerMap.put("limit", String.valueOf(limit));

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_TEAM_JOIN);
		request.send(activity.getHandler(), "/team/joinList", registerMap, "POST",
				"JSON");
	}

	/**
	 * Same paging-only request as requestJoinList, sent to a different path with
	 * TAG_REQ_TEAM_CREATED.
	 */
	public static void requestCreatedList(BaseActivity activity, int offset, int limit) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("offset", String.valueOf(offset));
		registerMap.put("limit", String.valueOf(limit));

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_TEAM_CREATED);
		request.send(activity.getHandler(), "/team/createdList", registerMap, "POST",
				"JSON");
	}

	/**
	 * A single teamId; no user id goes with it.
	 */
	public static void requestTeamApply(BaseActivity activity, String teamId) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("teamId", teamId);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_TEAM_APPLY);
		request.send(activity.getHandler(), "/team/apply", registerMap, "POST",
				"JSON");
	}

	/**
	 * Pages through the applications for one team, which is sent under teamId.
	 */
	public static void requestTeamApplyList(BaseActivity activity, String teamId, int offset, int limit) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("teamId", teamId);
		registerMap.put("offset", String.valueOf(offset));
		registerMap.put("limit", String.valueOf(limit));

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_TEAM_APPLY_LIST);
		request.send(activity.getHandler(), "/team/applyList", registerMap, "POST",
				"JSON");
	}

	/**
	 * status is an int converted to text and passed without any check. Its values are defined by
	 * the server.
	 */
	public static void requestTeamApplyHandle(BaseActivity activity, String teamId, String userId, int status) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("teamId", teamId);
		registerMap.put("userId", userId);
		registerMap.put("status", String.valueOf(status));

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_TEAM_APPLY_HANDLE);
		request.send(activity.getHandler(), "/team/apply/handle", registerMap, "POST",
				"JSON");
	}

	/**
	 * userIds is one string passed through unchanged, so the caller must join several ids into
	 * whatever form the server accepts.
	 */
	public static void requestTeamApplyAgree(BaseActivity activity, String teamId, String userIds) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("teamId", teamId);
		registerMap.put("userIds", userIds);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_TEAM_APPLY_AGREE);
		request.send(activity.getHandler(), "/team/apply/agreeAll", registerMap, "POST",
				"JSON");
	}

	/**
	 * The argument order is userId then teamId, the reverse of requestTeamApplyHandle. Swapping
	 * the arguments would send each id under the other's key.
	 */
	public static void requestTeamInvite(BaseActivity activity, String userId, String teamId) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("userId", userId);
		registerMap.put("teamId", teamId);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_TEAM_INVITE);
		request.send(activity.getHandler(), "/team/invite", registerMap, "POST",
				"JSON");
	}

	/**
	 * Takes userId then teamId, the same order as requestTeamInvite.
	 */
	public static void requestTeamRemoveMember(BaseActivity activity, String userId, String teamId) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("userId", userId);
		registerMap.put("teamId", teamId);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_TEAM_REMOVE_MEMBER);
		// The path string is sent as given.
		request.send(activity.getHandler(), "/team/removeMember", registerMap, "POST",
				"JSON");
	}

	/**
	 * Same team-scoped paging as requestTeamApplyList, using the teamId, offset and limit keys.
	 */
	public static void requestMemberList(BaseActivity activity, String teamId, int offset, int limit) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("teamId", teamId);
		registerMap.put("offset", String.valueOf(offset));
		registerMap.put("limit", String.valueOf(limit));

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_MEMBER_LIST);
		request.send(activity.getHandler(), "/team/memberList", registerMap, "POST",
				"JSON");
	}

	/**
	 * This call and the club and appointment calls after it, up to requestAppointApply, do not
	 * call showLoading. requestAppointApply is the only one of them that does.
	 */
	public static void requestSiteList(BaseActivity activity, String city, int offset, int limit) {
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("city", city);
		registerMap.put("offset", String.valueOf(offset));
		registerMap.put("limit", String.valueOf(limit));

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SITE_LIST);
		request.send(activity.getHandler(), "/club/list", registerMap, "POST",
				"JSON");
	}

	/**
	 * Identifies the club by id, while the date, time and booking calls send it as clubId.
	 */
	public static void requestSiteShow(BaseActivity activity, String id) {
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("id", id);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SITE_SHOW);
		request.send(activity.getHandler(), "/club/show", registerMap, "POST",
				"JSON");
	}

	/**
	 * Sends only clubId. requestSiteTime sends the same clubId together with a selectedDate.
	 */
	public static void requestSiteDate(BaseActivity activity, String clubId) {
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("clubId", clubId);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SITE_DATE);
		request.send(activity.getHandler(), "/club/availableDate", registerMap, "POST",
				"JSON");
	}

	/**
	 * The date argument goes out under selectedDate, as the string the caller passes.
	 */
	public static void requestSiteTime(BaseActivity activity, String clubId, String date) {
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("clubId", clubId);
		registerMap.put("selectedDate", date);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SITE_TIME);
		request.send(activity.getHandler(), "/club/availableTime", registerMap, "POST",
				"JSON");
	}

	/**
	 * Renames arguments as it fills the map: time becomes teeTime, fairway becomes fairWays and
	 * names becomes playerNames. playerNum and totalPrice are already strings, so any number
	 * formatting is the caller's job.
	 */
	public static void requestSiteBook(BaseActivity activity, String clubId, String time, String fairway,
			String names, String playerNum, String totalPrice) {
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("clubId", clubId);
		registerMap.put("teeTime", time);
		registerMap.put("fairWays", fairway);
		registerMap.put("playerNames", names);
		registerMap.put("playerNum", playerNum);
		registerMap.put("totalPrice", totalPrice);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SITE_BOOK);
		request.send(activity.getHandler(), "/club/book", registerMap, "POST",
				"JSON");
	}

	/**
	 * City plus offset and limit paging, with no loading indicator, like requestSiteList.
	 */
	public static void requestAppointList(BaseActivity activity, String city, int offset, int limit) {
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("city", city);
		registerMap.put("offset", String.valueOf(offset));
		registerMap.put("limit", String.valueOf(limit));

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_APPOINT_LIST);
		request.send(activity.getHandler(), "/appoint/list", registerMap, "POST",
				"JSON");
	}

	/**
	 * The appointment is sent under id, while requestAppointApply sends one as appointId.
	 */
	public static void requestAppointShow(BaseActivity activity, String id) {
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("id", id);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_APPOINT_SHOW);
		request.send(activity.getHandler(), "/appoint/show", registerMap, "POST",
				"JSON");
	}

	/**
	 * Renames arguments as keys: time becomes appointTime, cost avgPrice, sex gender, minScore
	 * minHandicap, maxScore maxHandicap and isPrivate privateSetting. Every value is a string
	 * passed unchanged.
	 */
	public static void requestAppointCreate(BaseActivity activity, String clubId, String time, String cost, String sex,
			String minScore, String maxScore, String isPrivate, String description, String city) {
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("clubId", clubId);
		registerMap.put("appointTime", time);
		registerMap.put("avgPrice", cost);
		registerMap.put("gender", sex);
		registerMap.put("minHandicap", minScore);
		registerMap.put("maxHandicap", maxScore);
		registerMap.put("privateSetting", isPrivate);
		registerMap.put("description", description);
		registerMap.put("city", city);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_APPOINT_CREATE);
		request.send(activity.getHandler(), "/appoint/create", registerMap, "POST",
				"JSON");
	}

	/**
	 * The only appointment call here that shows the loading indicator.
	 */
	public static void requestAppointApply(BaseActivity activity, String appointId) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("appointId", appointId);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_APPOINT_APPLY);
		request.send(activity.getHandler(), "/appoint/apply", registerMap, "POST",
				"JSON");
	}

	/**
	 * Downloads a voice message's audio rather than posting JSON. FileDownloadRequest is given the
	 * message, the full URL from msg.getUrl() instead of a server path, and a local path that
	 * RecordManager builds from the audio id. msg is dereferenced before sending, so it must not
	 * be null. No loading indicator is shown and the parameter map is empty.
	 */
	public static void requestAudioFile(BaseActivity activity, PrivMsgDetail msg) {
		HashMap<String, String> registerMap = new HashMap<String, String>();

		FileDownloadRequest request = new FileDownloadRequest();
		request.setPrivMsgDetail(msg);
		request.setRequestType(TAG_REQ_AUDIO_FILE);
		request.send(activity.getHandler(), msg.getUrl(), registerMap, "POST",
		        RecordManager.getFileFullPath(msg.getAudioId()));
	}

	/**
	 * Fetches and decodes an image synchronously. It blocks the calling thread until the stream is
	 * read, so it belongs on a worker thread. It returns the Bitmap, or null when the download
	 * fails or the bytes cannot be decoded.
	 */
	public static Bitmap getNetBitmap(String url) {
		InputStream in = null;
		// Only IOException is caught. Runtime exceptions thrown while opening or reading reach the
		// caller.
		try {
			// A malformed url throws MalformedURLException, a subclass of IOException, so it ends
			// in the same logged null result as a network failure.
			URL __url = new URL(url);

			in = __url.openStream();
			// decodeStream returns null when the data is not a decodable image. That null is
			// returned directly, with no log entry.
			Bitmap bm = BitmapFactory.decodeStream(in);
			return bm;
		} catch (IOException e) {
			// Logs the URL and the exception message as a warning, then falls through to the final
			// return.
			DebugLog.logw("ApiClient", "Couldn't load bitmap from url: " + url + "  " + e.getMessage());
		} finally {
			// The stream is closed on every path, including after the early return. A failure
			// while closing is swallowed, so it cannot replace the bitmap or the null result.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e2) {
				}
			}
		}
		// Reached only after an IOException has been caught and logged.
		return null;
	}

	/**
	 * photo_id goes out under photo_ids. channel_type is the only number and stays a boxed
	 * Integer. addChannelDemand sends the same fields with channel_id in place of channel_type.
	 */
	public static void addDemand(BaseActivity activity, String name, String price, String desc, String category,
			String photo_id, String city, String phone, String email, String qq, String weixin, int channel_type) {
		activity.showLoading();

		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("name", name);
		registerMap.put("price", price);
		registerMap.put("desc", desc);
		registerMap.put("category", category);
		registerMap.put("city", city);
		registerMap.put("photo_ids", photo_id);
		registerMap.put("phone", phone);
		registerMap.put("email", email);
		registerMap.put("qq", qq);
		registerMap.put("weixin", weixin);
		registerMap.put("channel_type", channel_type);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_ADD_DEMAND);
		request.send(activity.getHandler(), "/demand/add", registerMap, "POST",
				"JSON");
	}

	/**
	 * limit goes out as count and type as status. userId is always put, even when null. The tag
	 * value 102 equals TAG_REQ_GROUP_LIST.
	 */
	public static void getMyDemand(BaseActivity activity, String userId, int start, int limit, int type) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("user_id", userId);
		registerMap.put("start", start);
		registerMap.put("count", limit);
		registerMap.put("status", type);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GET_MY_DEMAND);
		request.send(activity.getHandler(), "/demand/gets", registerMap, "POST",
				"JSON");
	}

	/**
	 * The id is sent as an Integer under demand_id. The tag value 103 equals TAG_REQ_GROUP_JION.
	 */
	public static void deleteDemand(BaseActivity activity, int demand_id) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demand_id);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DELETE_DEMAND);
		request.send(activity.getHandler(), "/demand/delete", registerMap, "POST",
				"JSON");
	}

	/**
	 * Search calls send keyword together with the fixed app_key string from the source. offset
	 * becomes start and limit becomes count.
	 */
	public static void searchDemand(BaseActivity activity, String key, int offset, int limit) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("keyword", key);
		registerMap.put("app_key", "YOUR_APP_KEY");
		registerMap.put("start", offset);
		registerMap.put("count", limit);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SEARCH_DEMAND);
		request.send(activity.getHandler(), "/demand/search", registerMap, "POST",
				"JSON");
	}

	/**
	 * The same four keys as searchDemand, sent to the share search path.
	 */
	public static void searchShare(BaseActivity activity, String key, int offset, int limit) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("keyword", key);
		registerMap.put("app_key", "YOUR_APP_KEY");
		registerMap.put("start", offset);
		registerMap.put("count", limit);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SEARCH_SHARES);
		request.send(activity.getHandler(), "/share/search", registerMap, "POST",
				"JSON");
	}

	/**
	 * searchUser and both searchUserList overloads pass TAG_REQ_SEARCH_USER. Replies from a search
	 * path and a list path therefore carry the same tag.
	 */
	public static void searchUser(BaseActivity activity, String key, int offset, int limit) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("keyword", key);
		registerMap.put("app_key", "YOUR_APP_KEY");
		registerMap.put("start", offset);
		registerMap.put("count", limit);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SEARCH_USER);
		request.send(activity.getHandler(), "/user/search", registerMap, "POST",
				"JSON");
	}

	/**
	 * The four-argument list form sends no source or group_id, unlike the overload below.
	 */
	public static void searchUserList(BaseActivity activity, String key, int offset, int limit) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("keyword", key);
		registerMap.put("app_key", "YOUR_APP_KEY");
		registerMap.put("start", offset);
		registerMap.put("count", limit);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SEARCH_USER);
		request.send(activity.getHandler(), "/user/allList", registerMap, "POST",
				"JSON");
	}

	/**
	 * Adds publicChat unchanged under source and group as a boxed Integer under group_id. The path
	 * and tag are the same as the shorter overload.
	 */
	public static void searchUserList(BaseActivity activity, String key, int offset, int limit, String publicChat,
			int group) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("keyword", key);
		registerMap.put("app_key", "YOUR_APP_KEY");
		registerMap.put("start", offset);
		registerMap.put("count", limit);
		registerMap.put("source", publicChat);
		registerMap.put("group_id", group);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SEARCH_USER);
		request.send(activity.getHandler(), "/user/allList", registerMap, "POST",
				"JSON");
	}

	/**
	 * Each of phone and email is added only when StringUtils.isEmpty reports it as not empty. If
	 * both are empty, the request carries only app_key.
	 */
	public static void getIdentityCode(BaseActivity activity, String phoneNumber, String email) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		if (!StringUtils.isEmpty(phoneNumber)) {
			registerMap.put("phone_number", phoneNumber);
		}
		if (!StringUtils.isEmpty(email)) {
			registerMap.put("email", email);
		}
		registerMap.put("app_key", "YOUR_APP_KEY");

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_IDENTITY);
		request.send(activity.getHandler(), "/passport/captcha", registerMap, "POST",
				"JSON");
	}

	/**
	 * Same tag as the three-argument overload, but a different path and no email. With an empty
	 * phone number only app_key is sent.
	 */
	public static void getIdentityCode(BaseActivity activity, String phoneNumber) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		if (!StringUtils.isEmpty(phoneNumber)) {
			registerMap.put("phone_number", phoneNumber);
		}
		registerMap.put("app_key", "YOUR_APP_KEY");

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_IDENTITY);
		request.send(activity.getHandler(), "/passport/registerCaptcha", registerMap, "POST",
				"JSON");
	}

	/**
	 * Identifies the account by phone_number. resetPasswordByEmail sends email instead, with the
	 * same path and tag. indetifyCode goes out under captcha.
	 */
	public static void resetPasswordByTel(BaseActivity activity, String phoneNumber, String indetifyCode,
			String newPassword) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("phone_number", phoneNumber);
		registerMap.put("app_key", "YOUR_APP_KEY");
		registerMap.put("password", newPassword);
		registerMap.put("captcha", indetifyCode);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_RESET_PASSWORD);
		request.send(activity.getHandler(), "/passport/password/reset", registerMap, "POST",
				"JSON");
	}

	/**
	 * The email counterpart of resetPasswordByTel. Everything except the identifying key is the
	 * same.
	 */
	public static void resetPasswordByEmail(BaseActivity activity, String email, String indetifyCode,
			String newPassword) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("email", email);
		registerMap.put("app_key", "YOUR_APP_KEY");
		registerMap.put("password", newPassword);
		registerMap.put("captcha", indetifyCode);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_RESET_PASSWORD);
		request.send(activity.getHandler(), "/passport/password/reset", registerMap, "POST",
				"JSON");
	}

	/**
	 * Builds the recommendation from caller text. gender is derived from sex, and three optional
	 * fields are dropped when empty. The tag value 110 equals TAG_REQ_GET_EVENT_LIST.
	 */
	public static void addRecommend(BaseActivity activity, String username, String sex, String city, String province,
			String phone, String profession, String certificate, String remark) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("user_name", username);
		// sex must not be null, because startsWith on null throws. Any value not starting with 男,
		// including an empty string, is sent as gender 0.
		if (sex.startsWith("男")) {
			registerMap.put("gender", 1);
		} else {
			registerMap.put("gender", 0);
		}
		registerMap.put("phone_number", phone);
		registerMap.put("province", province);
		registerMap.put("city", city);
		
		// profession, certificate and remark are left out when null or empty. phone, province and
		// city are put even if null.
		if (profession != null && !"".equals(profession)) {
			registerMap.put("industry", profession);
		}
		if (certificate != null && !"".equals(certificate)) {
			registerMap.put("identity", certificate);
		}
		if (remark != null && !"".equals(remark)) {
			registerMap.put("desc", remark);
		}

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_ADD_RECOMMEND);
		request.send(activity.getHandler(), "/user/recommend", registerMap, "POST",
				"JSON");
	}

	/**
	 * user_id is left out when StringUtils.isEmpty reports it empty. status is always sent. The
	 * tag value 111 equals TAG_REQ_DEAL_EVENT.
	 */
	public static void getMyRecommend(BaseActivity activity, int offset, int limit, String userId, int status) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", offset);
		registerMap.put("count", limit);
		if (!StringUtils.isEmpty(userId)) {
			registerMap.put("user_id", userId);
		}
		registerMap.put("status", status);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GET_RECOMMEND);
		request.send(activity.getHandler(), "/user/recommend/list", registerMap, "POST",
				"JSON");
	}

	/**
	 * The unpaged form of getMyRecommend with the same optional user_id. The tag value 115 equals
	 * TAG_REQ_PARENT_UNION.
	 */
	public static void getMyRecommendAll(BaseActivity activity, String userId, int status) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		if (!StringUtils.isEmpty(userId)) {
			registerMap.put("user_id", userId);
		}
		registerMap.put("status", status);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GET_RECOMMEND_ALL);
		request.send(activity.getHandler(), "/user/recommend/all", registerMap, "POST",
				"JSON");
	}

	/**
	 * rangeValue goes out under range, and type and channel_type are boxed Integers. Every text
	 * field is put even when empty. addChannelShare sends channel_id instead of channel_type.
	 */
	public static void addShare(BaseActivity activity, String name, String categoryId, String price, String desc,
			String photo_ids, String city, String phone, String email, String qq, String weixin, int rangeValue,
			int type, int channel_type) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("name", name);
		registerMap.put("category", categoryId);
		registerMap.put("price", price);
		registerMap.put("desc", desc);
		registerMap.put("photo_ids", photo_ids);
		registerMap.put("city", city);
		registerMap.put("phone", phone);
		registerMap.put("email", email);
		registerMap.put("qq", qq);
		registerMap.put("weixin", weixin);
		registerMap.put("range", rangeValue);
		registerMap.put("type", type);
		registerMap.put("channel_type", channel_type);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_ADD_SHARE);
		request.send(activity.getHandler(), "/share/add", registerMap, "POST",
				"JSON");
	}

	/**
	 * The int named offset is sent as count, the page size, while start is the first index. type
	 * goes out as share_type, and the fixed app_key is included.
	 */
	public static void getShares(BaseActivity activity, String user_id, int start, int offset, int status, int type) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("app_key", "YOUR_APP_KEY");
		registerMap.put("user_id", user_id);
		registerMap.put("start", start);
		registerMap.put("count", offset);
		registerMap.put("status", status);
		registerMap.put("share_type", type);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GET_SHARE);
		request.send(activity.getHandler(), "/share/gets", registerMap, "POST",
				"JSON");
	}

	/**
	 * The id is sent as an Integer under share_id. deleteChannelShare sends the same key with the
	 * same tag.
	 */
	public static void deleteShare(BaseActivity activity, int id) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", id);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DELETE_SHARE);
		request.send(activity.getHandler(), "/share/delete", registerMap, "POST",
				"JSON");
	}

	/**
	 * identifyCode is sent under rec_code, not captcha as in register.
	 */
	public static void loginByRecommend(BaseActivity activity, String phoneNumber, String identifyCode) {
		activity.showLoading();

		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("phone_number", phoneNumber);
		registerMap.put("rec_code", identifyCode);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_RECOMMEND_LOGIN);
		request.send(activity.getHandler(), "/passport/recLogin", registerMap, "POST",
				"JSON");
	}

	/**
	 * Sends only the new password, with no account or old password.
	 */
	public static void setPassWord(BaseActivity activity, String passWord) {
		activity.showLoading();

		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("password", passWord);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SET_PASSWORD);
		request.send(activity.getHandler(), "/passport/password/set", registerMap, "POST",
				"JSON");
	}

	// ///////////////////user_update
	public static void updateInfo(BaseActivity activity, String user_id, String userName, String province, String city,
			String sex, String profession, String certificate, String email, String qq, String weixin) {
		// user_id is always put. userName is left out when empty. city, province, industry,
		// identity, email, qq and weixin are put even when null.
		activity.showLoading();

		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("user_id", user_id);
		if (!StringUtils.isEmpty(userName)) {
			registerMap.put("user_name", userName);
		}
		// sex must not be null. If it starts with neither 男 nor 女, no gender key is sent at all,
		// whereas addRecommend falls back to 0 in that case.
		if (sex.startsWith("男")) {
			registerMap.put("gender", 1);
		}
		if (sex.startsWith("女")) {
			registerMap.put("gender", 0);
		}
		registerMap.put("city", city);
		registerMap.put("province", province);
		registerMap.put("industry", profession);
		registerMap.put("identity", certificate);
		registerMap.put("email", email);
		registerMap.put("qq", qq);
		registerMap.put("weixin", weixin);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_CONFIRM_INFO);
		request.send(activity.getHandler(), "/user/info/update", registerMap, "POST",
				"JSON");
	}

	// ///////////////////share_edit

	public static void editShare(BaseActivity activity, int share_id, String name, String categoryId, String price,
			String desc, String photo_ids, String city, String phone, String email, String qq, String weixin,
			int rangeValue) {
		// Sends the same fields as addShare, with share_id in place of type and channel_type.
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", share_id);
		registerMap.put("name", name);
		registerMap.put("category", categoryId);
		registerMap.put("price", price);
		registerMap.put("desc", desc);
		registerMap.put("photo_ids", photo_ids);
		registerMap.put("city", city);
		registerMap.put("phone", phone);
		registerMap.put("email", email);
		registerMap.put("range", rangeValue);
		registerMap.put("qq", qq);
		registerMap.put("weixin", weixin);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_EDIT_SHARE);
		request.send(activity.getHandler(), "/share/edit", registerMap, "POST",
				"JSON");
	}

	/**
	 * Delegates with fromRec false, so no fromRec key is sent.
	 */
	public static void getUserInfo(BaseActivity activity, String userId) {
		getUserInfo(activity, userId,  false);
	}
	
	/**
	 * fromRec is added as 1 only when true. Otherwise the request carries user_id alone.
	 */
	public static void getUserInfo(BaseActivity activity, String userId, boolean fromRec) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("user_id", userId);
		if(fromRec) {
			registerMap.put("fromRec", 1);
		}

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GET_USERINFO);
		request.send(activity.getHandler(), "/user/info/get", registerMap, "POST",
				"JSON");
	}

	/**
	 * category is added only when it is non-null and not empty. offset is sent as count and
	 * sharType as share_type. type and channelType are always put.
	 */
	public static void getAllShares(BaseActivity activity, String category, int start, int offset, int type, int sharType,
			int channelType) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("app_key", "YOUR_APP_KEY");
		if (category != null && !StringUtils.isEmpty(category)) {
			registerMap.put("category", category);
		}
		registerMap.put("start", start);
		registerMap.put("count", offset);
		registerMap.put("type", type);
		registerMap.put("share_type", sharType);
		registerMap.put("channel_type", channelType);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GET_ALL_SHARES);
		request.send(activity.getHandler(), "/share/list", registerMap, "POST",
				"JSON");
	}

	/**
	 * Delegates with channelType 0, so channel_type is still sent, with the value 0.
	 */
	public static void getAllShares(BaseActivity activity, String category, int start, int offset, int type, int sharType) {
		getAllShares(activity, category, start, offset, type, sharType, 0);
	}
	
	// //////////demand_edit

	public static void editDemand(BaseActivity activity, int demand_id, String name, String price, String desc,
			String category, String photo_id, String city, String phone, String email, String qq, String weixin) {
		// The fields of addDemand, with demand_id in place of channel_type. The tag value 105
		// equals TAG_REQ_GROUP_MEMBER_LIST.
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demand_id);
		registerMap.put("name", name);
		registerMap.put("price", price);
		registerMap.put("desc", desc);
		registerMap.put("category", category);
		registerMap.put("photo_ids", photo_id);
		registerMap.put("city", city);
		registerMap.put("phone", phone);
		registerMap.put("email", email);
		registerMap.put("qq", qq);
		registerMap.put("weixin", weixin);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_EDIT_DEMAND);
		request.send(activity.getHandler(), "/demand/edit", registerMap, "POST",
				"JSON");
	}

	/**
	 * phoneNumbers is one string passed unchanged. The tag value 112 equals TAG_REQ_DELETE_EVENT.
	 */
	public static void multipleInvite(BaseActivity activity, String phoneNumbers) {
		activity.showLoading();

		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("phone_numbers", phoneNumbers);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_MULTIPLE_RECOMMEND);
		request.send(activity.getHandler(), "/user/recommend/invite", registerMap, "POST",
				"JSON");
	}

	/**
	 * reShare and cancelShare send the same single share_id and differ only in path and tag.
	 */
	public static void reShare(BaseActivity activity, int share_id) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", share_id);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_RE_SHARES);
		request.send(activity.getHandler(), "/share/repost", registerMap, "POST",
				"JSON");

	}


	/**
	 * The counterpart of reShare, with TAG_REQ_CANCEL_SHARES (125).
	 */
	public static void cancelShare(BaseActivity activity, int share_id) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", share_id);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_CANCEL_SHARES);
		request.send(activity.getHandler(), "/share/cancel", registerMap, "POST",
				"JSON");

	}

	/**
	 * The int named category goes out as type, offset as count and channeltType as channel_type.
	 * The tag value 106 equals TAG_REQ_GROUP_MEMBER.
	 */
	public static void getAllDemand(BaseActivity activity, int start, int offset, int category, int channeltType) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", offset);
		registerMap.put("type", category);
		registerMap.put("channel_type", channeltType);
		
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GET_ALL_DEMAND);
		request.send(activity.getHandler(), "/demand/list", registerMap, "POST",
				"JSON");

	}
	
	/**
	 * start and count only; no user id is sent.
	 */
	public static void getMyGuarantee(BaseActivity activity, int start, int offset) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", offset);
		
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GET_GUARANTEE);
		request.send(activity.getHandler(), "/user/guarantee/list", registerMap, "POST",
				"JSON");
		
	}
	
	/**
	 * userId is an int here, while most user ids elsewhere are Strings. guaranCost goes out as
	 * money and ratingStar as star. A null ratingStar is put as a null value.
	 */
	public static void addGuarantee(BaseActivity activity, int userId, int guaranCost, Double ratingStar) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("user_id", userId);
		registerMap.put("money", guaranCost);
		registerMap.put("star", ratingStar);
		
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_ADD_GUARANTEE);
		request.send(activity.getHandler(), "/user/guarantee", registerMap, "POST",
				"JSON");
	}

	/**
	 * The demand counterpart of reShare. The tag value 107 equals TAG_REQ_GROUP_INFO.
	 */
	public static void reDemand(BaseActivity activity, int demandId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demandId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_RE_DEMAND);
		request.send(activity.getHandler(), "/demand/repost", registerMap, "POST", "JSON");
	}

	/**
	 * Unlike reDemand, shows no loading indicator. The tag value 108 equals TAG_REQ_GROUP_DELETE.
	 */
	public static void cancelDemand(BaseActivity activity, int demandId) {
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demandId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_CANCEL_DEMAND);
		request.send(activity.getHandler(), "/demand/cancel", registerMap, "POST", "JSON");
	}
	
	/**
	 * op is passed through unchanged and no loading is shown. The tag value 113 equals
	 * TAG_REQ_GOLF_UNION.
	 */
	public static void forbid(BaseActivity activity, String userId, int op) {
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("user_id",userId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FORBID);
		request.send(activity.getHandler(), "/user/forbid", registerMap, "POST", "JSON");
	}
	
	/**
	 * Identifies the recommendation by phone_number rather than by an id.
	 */
	public static void deleteRecommend(BaseActivity activity, String phoneNumber) {
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("phone_number",phoneNumber);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DELETE_RECOMMEND);
		request.send(activity.getHandler(), "/user/recommend/delete", registerMap, "POST", "JSON");
	}
	
	/**
	 * Same shape as forbid, with user_id and op. The tag value 114 equals TAG_REQ_SUB_UNION.
	 */
	public static void kick(BaseActivity activity, String Id, int op) {
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("user_id",Id);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_KICK);
		request.send(activity.getHandler(), "/user/kick", registerMap, "POST", "JSON");
	}
    
	/**
	 * Sends only the content text, with no loading indicator.
	 */
	public static void feedback(BaseActivity activity, String content) {
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("content", content);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEEDBACK);
		request.send(activity.getHandler(), "/user/feedback", registerMap, "POST", "JSON");
	}

	/**
	 * An empty map and no loading indicator; tag 0.
	 */
	public static void advertise(BaseActivity activity) {
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_AD);
		request.send(activity.getHandler(), "/app/advertise", registerMap, "POST", "JSON");
	}

	/**
	 * Sends the version string the caller supplies to /app/messages under TAG_REQ_UPDATE.
	 */
	public static void requestUpdateVersion(BaseActivity activity, String version) {
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("version", version);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_UPDATE);
		request.send(activity.getHandler(), "/app/messages", registerMap, "POST", "JSON");
	}
	
	/**
	 * start, count and type are all boxed Integers, and no loading is shown.
	 */
	public static void requestNotice(BaseActivity activity, int start, int count, int type) {
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		registerMap.put("type", type);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_NOTICE);
		request.send(activity.getHandler(), "/notice/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * op is passed through unchanged. The same share_id plus op pair is used by doShareLike and by
	 * the channel share variants.
	 */
	public static void doShareCollect(BaseActivity activity, int shareId, int op) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", shareId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SHARE_COLLECT);
		request.send(activity.getHandler(), "/share/collect", registerMap, "POST", "JSON");
	}
	
	/**
	 * Differs from doShareCollect only in path and tag.
	 */
	public static void doShareLike(BaseActivity activity, int shareId, int op) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", shareId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SHARE_LIKE);
		request.send(activity.getHandler(), "/share/like", registerMap, "POST", "JSON");
	}
	
	/**
	 * reply_comment_id is added only when TextUtils.isEmpty is false, that is, when replyId is
	 * neither null nor empty. Otherwise a plain comment is posted.
	 */
	public static void addShareComment(BaseActivity activity, int shareId, String text, String replyId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", shareId);
		registerMap.put("text", text);
		if (!TextUtils.isEmpty(replyId)) {
			registerMap.put("reply_comment_id", replyId);
		}
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SHARE_ADD_COMMENT);
		request.send(activity.getHandler(), "/share/comment/add", registerMap, "POST", "JSON");
	}
	
	/**
	 * Comments of one share, paged by start and count.
	 */
	public static void getShareComments(BaseActivity activity, int shareId, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", shareId);
		registerMap.put("start", start);
		registerMap.put("count", count);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SHARE_GET_COMMENTS);
		request.send(activity.getHandler(), "/share/comment/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * Like getShareComments but for the like list, with its own tag.
	 */
	public static void getShareLikes(BaseActivity activity, int shareId, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", shareId);
		registerMap.put("start", start);
		registerMap.put("count", count);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SHARE_GET_LIKES);
		request.send(activity.getHandler(), "/share/like/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * Filters by share_type rather than by a share id. getDemandCollect sends no type at all.
	 */
	public static void getShareCollect(BaseActivity activity, int shareType, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_type", shareType);
		registerMap.put("start", start);
		registerMap.put("count", count);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SHARE_GET_COLLECT);
		request.send(activity.getHandler(), "/share/collect/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * The demand counterpart of doShareCollect, keyed by demand_id.
	 */
	public static void doDemandCollect(BaseActivity activity, int demandId, int op) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demandId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DEMAND_COLLECT);
		request.send(activity.getHandler(), "/demand/collect", registerMap, "POST", "JSON");
	}

	/**
	 * The demand counterpart of doShareLike.
	 */
	public static void doDemandLike(BaseActivity activity, int demandId, int op) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demandId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DEMAND_LIKE);
		request.send(activity.getHandler(), "/demand/like", registerMap, "POST", "JSON");
	}
	
	/**
	 * Same optional reply rule as addShareComment: an empty or null replyId leaves
	 * reply_comment_id out.
	 */
	public static void addDemandComment(BaseActivity activity, int demandId, String text, String replyId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demandId);
		registerMap.put("text", text);
		if (!TextUtils.isEmpty(replyId)) {
			registerMap.put("reply_comment_id", replyId);
		}
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DEMAND_ADD_COMMENT);
		request.send(activity.getHandler(), "/demand/comment/add", registerMap, "POST", "JSON");
	}
	
	/**
	 * Demand comments paged by start and count under TAG_REQ_DEMAND_GET_COMMENTS.
	 */
	public static void getDemandComments(BaseActivity activity, int demandId, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demandId);
		registerMap.put("start", start);
		registerMap.put("count", count);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DEMAND_GET_COMMENTS);
		request.send(activity.getHandler(), "/demand/comment/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * Demand likes, paged the same way as the comments.
	 */
	public static void getDemandLikes(BaseActivity activity, int demandId, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demandId);
		registerMap.put("start", start);
		registerMap.put("count", count);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DEMAND_GET_LIKES);
		request.send(activity.getHandler(), "/demand/like/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * Only paging is sent, with no demand or type filter.
	 */
	public static void getDemandCollect(BaseActivity activity, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DEMAND_GET_COLLECT);
		request.send(activity.getHandler(), "/demand/collect/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * text is always put and photo_ids only when non-empty. The tag is shared with
	 * publishGroupFeed and publishChannelFeed.
	 */
	public static void publishFeed(BaseActivity activity, String text, String photoIds) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("text", text);
		if (!TextUtils.isEmpty(photoIds)) {
			registerMap.put("photo_ids", photoIds);
		}
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_PUBLISH);
		request.send(activity.getHandler(), "/circle/feed/publish", registerMap, "POST", "JSON");
	}
	
	/**
	 * Shares TAG_REQ_FEED_DELETE with deleteGroupFeed and deleteChannelFeed.
	 */
	public static void deleteFeed(BaseActivity activity, String feedId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("feed_id", feedId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_DELETE);
		request.send(activity.getHandler(), "/circle/feed/delete", registerMap, "POST", "JSON");
	}

	/**
	 * Pins a circle feed, as upGroupFeed does for a group's.
	 */
	public static void upFeed(BaseActivity activity, String feedId) {
		// Only feed_id is sent. upGroupFeed also passes an op value.
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("feed_id", feedId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_UP);
		request.send(activity.getHandler(), "/circle/feed/toUp", registerMap, "POST", "JSON");
	}
	
	/**
	 * The circle feed list takes only start and count. The group and channel lists add their own
	 * id.
	 */
	public static void getFeedList(BaseActivity activity, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_GET_LIST);
		request.send(activity.getHandler(), "/circle/feed/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * feed_id is a String here, unlike the int share and demand ids.
	 */
	public static void doFeedLike(BaseActivity activity, String feedId, int op) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("feed_id", feedId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_LIKE);
		request.send(activity.getHandler(), "/circle/feed/like", registerMap, "POST", "JSON");
	}
	
	/**
	 * The argument order is text, feedId, replyId, whereas addShareComment takes the id first.
	 * Mixing them up would send the text as the feed id.
	 */
	public static void addFeedComment(BaseActivity activity, String text, String feedId, String replyId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("text", text);
		registerMap.put("feed_id", feedId);
		if (!TextUtils.isEmpty(replyId)) {
			registerMap.put("reply_comment_id", replyId);
		}
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_ADD_COMMENT);
		request.send(activity.getHandler(), "/circle/feed/comment/add", registerMap, "POST", "JSON");
	}

	/**
	 * Sends both ids. The tag constant is spelled COMMEND and has the value 166.
	 */
	public static void deleteFeedComment(BaseActivity activity, String feedId, String commentId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("feed_id", feedId);
		registerMap.put("comment_id", commentId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_DELETE_COMMEND);
		request.send(activity.getHandler(), "/circle/feed/comment/delete", registerMap, "POST", "JSON");
	}
	
	/**
	 * Takes String ids, while addShareComment takes an int share id.
	 */
	public static void deleteShareComment(BaseActivity activity, String shareId, String commentId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", shareId);
		registerMap.put("comment_id", commentId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SHARE_DELETE_COMMENT);
		request.send(activity.getHandler(), "/share/comment/delete", registerMap, "POST", "JSON");
	}

	/**
	 * Takes String ids, like deleteShareComment.
	 */
	public static void deleteDemandComment(BaseActivity activity, String demandId, String commentId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demandId);
		registerMap.put("comment_id", commentId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DEMAND_DELETE_COMMENT);
		request.send(activity.getHandler(), "/demand/comment/delete", registerMap, "POST", "JSON");
	}

	/**
	 * Puts start and count before feed_id. Key order carries no meaning in a HashMap.
	 */
	public static void getFeedCommentList(BaseActivity activity, String feedId, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		registerMap.put("feed_id", feedId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_GET_COMMENTS);
		request.send(activity.getHandler(), "/circle/feed/comment/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * Pages the likes of one circle feed under TAG_REQ_FEED_GET_LIKES.
	 */
	public static void getFeedLikeList(BaseActivity activity, String feedId, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		registerMap.put("feed_id", feedId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_GET_LIKES);
		request.send(activity.getHandler(), "/circle/feed/like/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * text and group_id are always sent. Each media id is added only when TextUtils.isEmpty is
	 * false, so an empty id leaves its key out rather than sending an empty value.
	 */
	public static void publishGroupFeed(BaseActivity activity, int groupId, String text, String photoId, String audioId, String videoId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("text", text);
		registerMap.put("group_id", groupId);
		if (!TextUtils.isEmpty(photoId)) {
			registerMap.put("photo_ids", photoId);
		}
		if (!TextUtils.isEmpty(audioId)) {
			registerMap.put("audio_id", audioId);
		}
		if (!TextUtils.isEmpty(videoId)) {
			registerMap.put("video_id", videoId);
		}
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_PUBLISH);
		request.send(activity.getHandler(), "/group/feed/publish", registerMap, "POST", "JSON");
	}
	
	/**
	 * Same optional media rule as publishGroupFeed, but keyed by feed_id with no group_id. An
	 * empty media argument sends no key for it.
	 */
	public static void editGroupFeed(BaseActivity activity, String feedId, String text, String photoId, String audioId, String videoId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("text", text);
		registerMap.put("feed_id", feedId);
		if (!TextUtils.isEmpty(photoId)) {
			registerMap.put("photo_ids", photoId);
		}
		if (!TextUtils.isEmpty(audioId)) {
			registerMap.put("audio_id", audioId);
		}
		if (!TextUtils.isEmpty(videoId)) {
			registerMap.put("video_id", videoId);
		}
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_EDIT);
		request.send(activity.getHandler(), "/group/feed/edit", registerMap, "POST", "JSON");
	}
	
	/**
	 * Shares path style and tag with the circle and channel deletes.
	 */
	public static void deleteGroupFeed(BaseActivity activity, String feedId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("feed_id", feedId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_DELETE);
		request.send(activity.getHandler(), "/group/feed/delete", registerMap, "POST", "JSON");
	}
	
    /**
     * Sends op together with feed_id. The tag TAG_REQ_FEED_UP is also used by upFeed.
     */
    public static void upGroupFeed(BaseActivity activity, String feedId, int op) {
        activity.showLoading();
        HashMap<String, Object> registerMap = new HashMap<String, Object>();
        registerMap.put("feed_id", feedId);
        registerMap.put("op", op);
        ApiResponse request = new ApiResponse();
        request.setRequestType(TAG_REQ_FEED_UP);
        request.send(activity.getHandler(), "/group/feed/toUp", registerMap, "POST", "JSON");
    }
	
    /**
     * op is passed unchanged. upGolfGroup sends the same path and tag.
     */
    public static void upGroup(BaseActivity activity, int groupId, int op) {
        activity.showLoading();
        HashMap<String, Object> registerMap = new HashMap<String, Object>();
        registerMap.put("group_id", groupId);
        registerMap.put("op", op);
        ApiResponse request = new ApiResponse();
        request.setRequestType(TAG_REQ_UP_GROUP);
        request.send(activity.getHandler(), "/group/toUp", registerMap, "POST", "JSON");
    }
    
    /**
     * Differs from upGroup only by a type entry fixed at 9.
     */
    public static void upGolfGroup(BaseActivity activity, int groupId, int op, int type) {
        activity.showLoading();
        HashMap<String, Object> registerMap = new HashMap<String, Object>();
        registerMap.put("group_id", groupId);
        registerMap.put("op", op);
        registerMap.put("type", 9);
        ApiResponse request = new ApiResponse();
        request.setRequestType(TAG_REQ_UP_GROUP);
        request.send(activity.getHandler(), "/group/toUp", registerMap, "POST", "JSON");
    }

	/**
	 * No loading indicator. key_word is always put, even when null, and it uses a different key
	 * spelling from the keyword used elsewhere.
	 */
	public static void getGroupFeedList(BaseActivity activity, int groupId, int start, int count, String keyWord) {
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		registerMap.put("group_id", groupId);
		registerMap.put("key_word", keyWord);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_GET_LIST);
		request.send(activity.getHandler(), "/group/feed/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * The group feed counterpart of doFeedLike, with the same tag.
	 */
	public static void doGroupFeedLike(BaseActivity activity, String feedId, int op) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("feed_id", feedId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_LIKE);
		request.send(activity.getHandler(), "/group/feed/like", registerMap, "POST", "JSON");
	}
	
	/**
	 * Same argument order as addFeedComment: text, then feedId, then the optional replyId.
	 */
	public static void addGroupFeedComment(BaseActivity activity, String text, String feedId, String replyId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("text", text);
		registerMap.put("feed_id", feedId);
		if (!TextUtils.isEmpty(replyId)) {
			registerMap.put("reply_comment_id", replyId);
		}
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_ADD_COMMENT);
		request.send(activity.getHandler(), "/group/feed/comment/add", registerMap, "POST", "JSON");
	}

	/**
	 * Same tag as the circle and channel comment deletes.
	 */
	public static void deleteGroupFeedComment(BaseActivity activity, String feedId, String commentId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("feed_id", feedId);
		registerMap.put("comment_id", commentId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_DELETE_COMMEND);
		request.send(activity.getHandler(), "/group/feed/comment/delete", registerMap, "POST", "JSON");
	}
	
	/**
	 * Group feed comments paged by start and count.
	 */
	public static void getGroupFeedCommentList(BaseActivity activity, String feedId, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		registerMap.put("feed_id", feedId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_GET_COMMENTS);
		request.send(activity.getHandler(), "/group/feed/comment/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * Group feed likes paged by start and count.
	 */
	public static void getGroupFeedLikeList(BaseActivity activity, String feedId, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		registerMap.put("feed_id", feedId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_GET_LIKES);
		request.send(activity.getHandler(), "/group/feed/like/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * group_type is fixed at 1 and keyword is always put. rangeValue is added only when myType is
	 * 0 or more: -1 leaves it out, 0 sends 0.
	 */
	public static void getGolfGroup(BaseActivity activity, int type, String key, int start, int count, int teamType, int myType) {
	    activity.showLoading();
        HashMap<String, Object> registerMap = new HashMap<String, Object>();
        registerMap.put("start", start);
        registerMap.put("count", count);
        registerMap.put("keyword", key);
        registerMap.put("type", type);
        registerMap.put("group_type", 1);
        registerMap.put("team_type", teamType);
        if (myType >= 0) {
            registerMap.put("rangeValue", myType);
        }
        ApiResponse request = new ApiResponse();
        request.setRequestType(TAG_REQ_GROUP_GET_LIST);
        request.send(activity.getHandler(), "/group/list", registerMap, "POST", "JSON");	    
	}
	
	/**
	 * Delegates with myCategory -1, which the overload below treats as no category.
	 */
	public static void getGroupList(BaseActivity activity, int type, String key, int start, int count) {
	    getGroupList(activity, type, key, start, count, -1);
	}
	
	/**
	 * category is added only when it is above 0, so both 0 and -1 leave it out. For example, 3
	 * sends category 3.
	 */
	public static void getGroupList(BaseActivity activity, int type, String key, int start, int count, int myCategory) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		registerMap.put("keyword", key);
		registerMap.put("type", type);
		if (myCategory > 0) {
			registerMap.put("category", myCategory);
		}
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GROUP_GET_LIST);
		request.send(activity.getHandler(), "/group/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * Looks up one group by its int id under TAG_REQ_GROUP_DETAIL.
	 */
	public static void getGroupDetail(BaseActivity activity, int groupId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("group_id", groupId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GROUP_DETAIL);
		request.send(activity.getHandler(), "/group/get", registerMap, "POST", "JSON");
	}
	
	/**
	 * All six fields are always sent. The tag value 101 equals TAG_REQ_ADD_DEMAND.
	 */
	public static void createGroup(BaseActivity activity, String name, String des, String photoid, int isOpen, int category, int range) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("name", name);
		registerMap.put("description", des);
		registerMap.put("photo_id", photoid);
		registerMap.put("is_open", isOpen);
		registerMap.put("category", category);
		registerMap.put("range", range);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GROUP_CREATE);
		request.send(activity.getHandler(), "/group/create", registerMap, "POST", "JSON");
	}
	
	/**
	 * createGroup's fields plus team_type and group_type, with the same path and tag.
	 */
	public static void createGolfGroup(BaseActivity activity, String name, String des, String photoid, int isOpen, int category, int range, int myTeamType, int groupType) {
	    activity.showLoading();
	    HashMap<String, Object> registerMap = new HashMap<String, Object>();
	    registerMap.put("name", name);
	    registerMap.put("description", des);
	    registerMap.put("photo_id", photoid);
	    registerMap.put("is_open", isOpen);
	    registerMap.put("category", category);
	    registerMap.put("range", range);
	    registerMap.put("team_type", myTeamType);
	    registerMap.put("group_type", groupType);
	    ApiResponse request = new ApiResponse();
	    request.setRequestType(TAG_REQ_GROUP_CREATE);
	    request.send(activity.getHandler(), "/group/create", registerMap, "POST", "JSON");
	}
	
	/**
	 * logo is sent under photo_id and channel_type is fixed at 1. editGolfChannel uses the same
	 * keys plus channel_id.
	 */
	public static void createGolfChannel(BaseActivity activity, String name, String des, String logo, int clubType) {
	    activity.showLoading();
	    HashMap<String, Object> registerMap = new HashMap<String, Object>();
	    registerMap.put("name", name);
	    registerMap.put("description", des);
	    registerMap.put("photo_id", logo);
	    registerMap.put("channel_type", 1);
	    registerMap.put("club_type", clubType);
	    ApiResponse request = new ApiResponse();
	    request.setRequestType(CHANNEL_CREATE);
	    request.send(activity.getHandler(), "/channel/create", registerMap, "POST", "JSON");
	}
	
	/**
	 * Same fields as createGolfChannel plus channel_id, with CHANNEL_EDIT as the tag.
	 */
	public static void editGolfChannel(BaseActivity activity, int channelId, String name, String des, String logo, int clubType) {
        activity.showLoading();
        HashMap<String, Object> registerMap = new HashMap<String, Object>();
        registerMap.put("channel_id", channelId);
        registerMap.put("name", name);
        registerMap.put("description", des);
        registerMap.put("photo_id", logo);
        registerMap.put("channel_type", 1);
        registerMap.put("club_type", clubType);
        ApiResponse request = new ApiResponse();
        request.setRequestType(CHANNEL_EDIT);
        request.send(activity.getHandler(), "/channel/edit", registerMap, "POST", "JSON");	    
	}
	
	/**
	 * Every field is sent each time, so the caller must pass the current values for anything not
	 * being changed.
	 */
	public static void editGroup(BaseActivity activity, int groupId, String name, String des, String photoId, int isOpen, int category, int range) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("group_id", groupId);
		registerMap.put("name", name);
		registerMap.put("description", des);
		registerMap.put("photo_id", photoId);
		registerMap.put("is_open", isOpen);
		registerMap.put("category", category);
		registerMap.put("range", range);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_EDIT_GROUP);
		request.send(activity.getHandler(), "/group/edit", registerMap, "POST", "JSON");
	}
	
    /**
     * editGroup's fields plus team_type and group_type, with the same path and tag.
     */
    public static void editGolfGroup(BaseActivity activity, int groupId, String name, String des, String photoId, int isOpen, int category, int range, int teamType, int groupType) {
        activity.showLoading();
        HashMap<String, Object> registerMap = new HashMap<String, Object>();
        registerMap.put("group_id", groupId);
        registerMap.put("name", name);
        registerMap.put("description", des);
        registerMap.put("photo_id", photoId);
        registerMap.put("is_open", isOpen);
        registerMap.put("category", category);
        registerMap.put("range", range);
        registerMap.put("team_type", teamType);
        registerMap.put("group_type", groupType);
        ApiResponse request = new ApiResponse();
        request.setRequestType(TAG_REQ_EDIT_GROUP);
        request.send(activity.getHandler(), "/group/edit", registerMap, "POST", "JSON");
    }
	
	/**
	 * keyword is added only when not empty. It uses the same path and tag as
	 * requestGroupMemberList but the keys group_id, start and count.
	 */
	public static void getGroupMemberList(BaseActivity activity, int groupId, int start, int count, String key) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		registerMap.put("group_id", groupId);
		if (!TextUtils.isEmpty(key)) {
			registerMap.put("keyword", key);
		}
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GROUP_MEMBER_LIST);
		request.send(activity.getHandler(), "/group/member/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * Sends only group_id, with no user id.
	 */
	public static void quitGroup(BaseActivity activity, int groupId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("group_id", groupId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_QUIT_GROUP);
		request.send(activity.getHandler(), "/group/member/quit", registerMap, "POST", "JSON");
	}
	
	/**
	 * Sent to the dismiss path under TAG_REQ_CLOSE_GROUP.
	 */
	public static void closeGroup(BaseActivity activity, int groupId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("group_id", groupId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_CLOSE_GROUP);
		request.send(activity.getHandler(), "/group/dismiss", registerMap, "POST", "JSON");
	}
	
	/**
	 * Mutes or unmutes one member according to op, which is passed unchanged. forbidGroup applies
	 * to the whole group.
	 */
	public static void forbidGroupMember(BaseActivity activity, int groupId, String userId, int op) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("group_id", groupId);
		registerMap.put("user_id", userId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FORBID_GROUP);
		request.send(activity.getHandler(), "/group/member/forbid", registerMap, "POST", "JSON");
	}
	
	/**
	 * userId is a String while groupId is an int, so the map mixes both kinds.
	 */
	public static void deleteGroupMember(BaseActivity activity, int groupId, String userId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("group_id", groupId);
		registerMap.put("user_id", userId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DELETE_GROUP_MEMBER);
		request.send(activity.getHandler(), "/group/member/delete", registerMap, "POST", "JSON");
	}
	
	/**
	 * userId is a single string passed unchanged.
	 */
	public static void inviteGroupMember(BaseActivity activity, int groupId, String userId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("group_id", groupId);
		registerMap.put("user_id", userId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_INVITE_GROUP_MEMBER);
		request.send(activity.getHandler(), "/group/member/invite", registerMap, "POST", "JSON");
	}
	
	/**
	 * Posts a membership application under TAG_REQ_APPLY_JOIN_GROUP.
	 */
	public static void joinGroup(BaseActivity activity, int groupId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("group_id", groupId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_APPLY_JOIN_GROUP);
		request.send(activity.getHandler(), "/group/member/apply", registerMap, "POST", "JSON");
	}
	
	/**
	 * Applies op to the whole group, without a user id, under TAG_REQ_ALL_FORBID_GROUP.
	 */
	public static void forbidGroup(BaseActivity activity, int groupId, int op) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("group_id", groupId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_ALL_FORBID_GROUP);
		request.send(activity.getHandler(), "/group/member/forbidAll", registerMap, "POST", "JSON");
	}
	
	/**
	 * The tag value 110 equals TAG_REQ_ADD_RECOMMEND.
	 */
	public static void getEventList(BaseActivity activity, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GET_EVENT_LIST);
		request.send(activity.getHandler(), "/notice/event/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * unionHuoType goes out as union_type. The tag value 113 equals TAG_REQ_FORBID.
	 */
	public static void getGolfUnionList(BaseActivity activity, int unionHuoType) {
	    activity.showLoading();
	    HashMap<String, Object> registerMap = new HashMap<String, Object>();
	    registerMap.put("union_type", unionHuoType);
	    ApiResponse request = new ApiResponse();
	    request.setRequestType(TAG_REQ_GOLF_UNION);
	    request.send(activity.getHandler(), "/group/allSubUnionList", registerMap, "POST", "JSON");
	}
	
	/**
	 * Lists the sub-unions of parentUnion. The tag value 114 equals TAG_REQ_KICK.
	 */
	public static void getSubUnionList(BaseActivity activity, int parentUnion) {
	    activity.showLoading();
	    HashMap<String, Object> registerMap = new HashMap<String, Object>();
	    registerMap.put("parent_union", parentUnion);
	    ApiResponse request = new ApiResponse();
	    request.setRequestType(TAG_REQ_SUB_UNION);
	    request.send(activity.getHandler(), "/group/subUnionList", registerMap, "POST", "JSON");
	}
	
	/**
	 * Same union_type key as getGolfUnionList, sent to the parent list. The tag value 115 equals
	 * TAG_REQ_GET_RECOMMEND_ALL.
	 */
	public static void getParentUnionList(BaseActivity activity, int unionType) {
	    activity.showLoading();
	    HashMap<String, Object> registerMap = new HashMap<String, Object>();
	    registerMap.put("union_type", unionType);
	    ApiResponse request = new ApiResponse();
	    request.setRequestType(TAG_REQ_PARENT_UNION);
	    request.send(activity.getHandler(), "/group/parentUnionList", registerMap, "POST", "JSON");
	}
	
	/**
	 * op is passed unchanged. The tag value 111 equals TAG_REQ_GET_RECOMMEND.
	 */
	public static void dealEvent(BaseActivity activity, int eventId, int op) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("event_id", eventId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DEAL_EVENT);
		request.send(activity.getHandler(), "/notice/event/deal", registerMap, "POST", "JSON");
	}
	
	/**
	 * The tag value 112 equals TAG_REQ_MULTIPLE_RECOMMEND.
	 */
	public static void deleteEvent(BaseActivity activity, int eventId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("event_id", eventId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DELETE_EVENT);
		request.send(activity.getHandler(), "/notice/event/delete", registerMap, "POST", "JSON");
	}
	
	/**
	 * Uses a String map with camelCase keys (groupId, userId), unlike deleteGroupMember's group_id
	 * and user_id.
	 */
	public static void requestGroupMemberRemove(BaseActivity activity, String groupId, String userId) {
		activity.showLoading();
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("groupId", groupId);
		registerMap.put("userId", userId);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GROUP_MEMBER_REMOVE);
		request.send(activity.getHandler(), "/group/delUser", registerMap, "POST",
				"JSON");
	}
	
	/**
	 * No loading indicator. Same path and tag as getGroupMemberList, but with groupId, offset and
	 * limit as text.
	 */
	public static void requestGroupMemberList(BaseActivity activity, String groupId, int offset, int limit) {
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("groupId", groupId);
        registerMap.put("offset", String.valueOf(offset));
        registerMap.put("limit", String.valueOf(limit));

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GROUP_MEMBER_LIST);
		request.send(activity.getHandler(), "/group/member/list", registerMap, "POST",
				"JSON");
	}
	
	/**
	 * userIds is one string passed unchanged. No loading is shown.
	 */
	public static void requestGroupMember(BaseActivity activity, String groupId, String userIds) {
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("groupId", groupId);
		registerMap.put("userIds", userIds);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GROUP_MEMBER);
		request.send(activity.getHandler(), "/group/getSpecifyUsers", registerMap, "POST",
				"JSON");
	}
	
	/**
	 * No loading indicator; the group id is a String under groupId.
	 */
	public static void requestGroupInfo(BaseActivity activity, String groupId) {
		HashMap<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("groupId", groupId);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GROUP_INFO);
		request.send(activity.getHandler(), "/group/getInfo", registerMap, "POST",
				"JSON");
	}
	
	/**
	 * module is added only when myType is above 0. category and keyword are always put, even when
	 * null.
	 */
	public static void getChannelList(BaseActivity activity, int category, String keyword, int start, int count, int myType) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("category", category);
		registerMap.put("keyword", keyword);
		registerMap.put("start", start);
		registerMap.put("count", count);
		if (myType > 0) {
			registerMap.put("module", myType);
		}

		ApiResponse request = new ApiResponse();
		request.setRequestType(GET_CHANNEL_LIST);
		request.send(activity.getHandler(), "/channel/list", registerMap, "POST",
				"JSON");
	}
	
	/**
	 * Same module rule as getChannelList, without category.
	 */
	public static void getMyChannelList(BaseActivity activity, String keyword, int start, int count, int myType) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("keyword", keyword);
		registerMap.put("start", start);
		registerMap.put("count", count);
		if (myType > 0) {
			registerMap.put("module", myType);
		}

		ApiResponse request = new ApiResponse();
		request.setRequestType(GET_MY_CHANNEL_LIST);
		request.send(activity.getHandler(), "/channel/mine/list", registerMap, "POST",
				"JSON");
	}
	
	/**
	 * op is passed unchanged and no loading indicator is shown.
	 */
	public static void followChannel(BaseActivity activity, int channelId, int op) {
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("channel_id", channelId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(FOLLOW_CHANNEL);
		request.send(activity.getHandler(), "/channel/follow", registerMap, "POST", "JSON");	
	}
	
	/**
	 * The id goes out under group_id even though the path is a channel one. No loading indicator
	 * is shown.
	 */
	public static void upChannel(BaseActivity activity, int groupId, int op) {
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("group_id", groupId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(UP_CHANNEL);
		request.send(activity.getHandler(), "/channel/toUp", registerMap, "POST", "JSON");	
	}
	
	/**
	 * Shows no loading indicator, unlike the channel create and edit calls.
	 */
	public static void dismissChannel(BaseActivity activity, int channelId) {
	    HashMap<String, Object> registerMap = new HashMap<String, Object>();
	    registerMap.put("channel_id", channelId);
	    ApiResponse request = new ApiResponse();
	    request.setRequestType(CHANNEL_DISMISS);
	    request.send(activity.getHandler(), "/channel/dismiss", registerMap, "POST", "JSON");  
	}
	
	/**
	 * addShare's fields with channel_id in place of channel_type, sharing TAG_REQ_ADD_SHARE.
	 */
	public static void addChannelShare(BaseActivity activity, int channelId, String name, String categoryId, String price, String desc,
			String photo_ids, String city, String phone, String email, String qq, String weixin, int rangeValue, int type) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("channel_id", channelId);
		registerMap.put("name", name);
		registerMap.put("category", categoryId);
		registerMap.put("price", price);
		registerMap.put("desc", desc);
		registerMap.put("photo_ids", photo_ids);
		registerMap.put("city", city);
		registerMap.put("phone", phone);
		registerMap.put("email", email);
		registerMap.put("qq", qq);
		registerMap.put("weixin", weixin);
		registerMap.put("range", rangeValue);
		registerMap.put("type", type);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_ADD_SHARE);
		request.send(activity.getHandler(), "/channel/share/add", registerMap, "POST",
				"JSON");
	}
	
	/**
	 * offset is sent as count and type as share_type, along with the fixed app_key. Unlike
	 * getShares, no user_id or status is sent.
	 */
	public static void getChannelShares(BaseActivity activity, int channelId, int start, int offset, int type) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("app_key", "YOUR_APP_KEY");
		registerMap.put("channel_id", channelId);
		registerMap.put("start", start);
		registerMap.put("count", offset);
		registerMap.put("share_type", type);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GET_SHARE);
		request.send(activity.getHandler(), "/channel/share/list", registerMap, "POST",
				"JSON");
	}
	
	/**
	 * Same key and tag as deleteShare, sent to the channel path.
	 */
	public static void deleteChannelShare(BaseActivity activity, int id) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", id);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DELETE_SHARE);
		request.send(activity.getHandler(), "/channel/share/delete", registerMap, "POST",
				"JSON");
	}
	
	/**
	 * The same fields as editShare, sent to the channel path with the same tag.
	 */
	public static void editChannelShare(BaseActivity activity, int share_id, String name, String categoryId, String price,
			String desc, String photo_ids, String city, String phone, String email, String qq, String weixin,
			int rangeValue) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", share_id);
		registerMap.put("name", name);
		registerMap.put("category", categoryId);
		registerMap.put("price", price);
		registerMap.put("desc", desc);
		registerMap.put("photo_ids", photo_ids);
		registerMap.put("city", city);
		registerMap.put("phone", phone);
		registerMap.put("email", email);
		registerMap.put("range", rangeValue);
		registerMap.put("qq", qq);
		registerMap.put("weixin", weixin);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_EDIT_SHARE);
		request.send(activity.getHandler(), "/channel/share/edit", registerMap, "POST",
				"JSON");
	}
	
	/**
	 * addDemand's fields with channel_id in place of channel_type.
	 */
	public static void addChannelDemand(BaseActivity activity, int channelId, String name, String price, String desc,
			String category, String photo_id, String city, String phone, String email, String qq, String weixin) {
		activity.showLoading();

		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("channel_id", channelId);
		registerMap.put("name", name);
		registerMap.put("price", price);
		registerMap.put("desc", desc);
		registerMap.put("category", category);
		registerMap.put("city", city);
		registerMap.put("photo_ids", photo_id);
		registerMap.put("phone", phone);
		registerMap.put("email", email);
		registerMap.put("qq", qq);
		registerMap.put("weixin", weixin);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_ADD_DEMAND);
		request.send(activity.getHandler(), "/channel/demand/add", registerMap, "POST",
				"JSON");
	}
	
	/**
	 * Pages by start and count with channel_id. The tag TAG_REQ_GET_ALL_DEMAND has the value 106.
	 */
	public static void getChannelDemand(BaseActivity activity, int channelId, int start, int offset) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", offset);
		registerMap.put("channel_id", channelId);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_GET_ALL_DEMAND);
		request.send(activity.getHandler(), "/channel/demand/list", registerMap, "POST",
				"JSON");
	}
	
	/**
	 * Same demand_id key and tag as deleteDemand.
	 */
	public static void deleteChannelDemand(BaseActivity activity, int demand_id) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demand_id);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DELETE_DEMAND);
		request.send(activity.getHandler(), "/channel/demand/delete", registerMap, "POST",
				"JSON");
	}
	
	/**
	 * The same fields and tag as editDemand.
	 */
	public static void editChannelDemand(BaseActivity activity, int demand_id, String name, String price, String desc,
			String category, String photo_id, String city, String phone, String email, String qq, String weixin) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demand_id);
		registerMap.put("name", name);
		registerMap.put("price", price);
		registerMap.put("desc", desc);
		registerMap.put("category", category);
		registerMap.put("photo_ids", photo_id);
		registerMap.put("city", city);
		registerMap.put("phone", phone);
		registerMap.put("email", email);
		registerMap.put("qq", qq);
		registerMap.put("weixin", weixin);

		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_EDIT_DEMAND);
		request.send(activity.getHandler(), "/channel/demand/edit", registerMap, "POST",
				"JSON");
	}
	
	/**
	 * The channel counterpart of doShareCollect.
	 */
	public static void doChannelShareCollect(BaseActivity activity, int shareId, int op) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", shareId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SHARE_COLLECT);
		request.send(activity.getHandler(), "/channel/share/collect", registerMap, "POST", "JSON");
	}
	
	/**
	 * The channel counterpart of doShareLike.
	 */
	public static void doChannelShareLike(BaseActivity activity, int shareId, int op) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", shareId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SHARE_LIKE);
		request.send(activity.getHandler(), "/channel/share/like", registerMap, "POST", "JSON");
	}
	
	/**
	 * Same optional reply rule as addShareComment.
	 */
	public static void addChannelShareComment(BaseActivity activity, int shareId, String text, String replyId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", shareId);
		registerMap.put("text", text);
		if (!TextUtils.isEmpty(replyId)) {
			registerMap.put("reply_comment_id", replyId);
		}
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SHARE_ADD_COMMENT);
		request.send(activity.getHandler(), "/channel/share/comment/add", registerMap, "POST", "JSON");
	}

	/**
	 * Takes String ids, like deleteShareComment.
	 */
	public static void deleteChannelShareComment(BaseActivity activity, String shareId, String commentId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", shareId);
		registerMap.put("comment_id", commentId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SHARE_DELETE_COMMENT);
		request.send(activity.getHandler(), "/channel/share/comment/delete", registerMap, "POST", "JSON");
	}
	
	/**
	 * Channel share comments paged by start and count.
	 */
	public static void getChannelShareComments(BaseActivity activity, int shareId, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", shareId);
		registerMap.put("start", start);
		registerMap.put("count", count);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SHARE_GET_COMMENTS);
		request.send(activity.getHandler(), "/channel/share/comment/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * Channel share likes paged by start and count.
	 */
	public static void getChannelShareLikes(BaseActivity activity, int shareId, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("share_id", shareId);
		registerMap.put("start", start);
		registerMap.put("count", count);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_SHARE_GET_LIKES);
		request.send(activity.getHandler(), "/channel/share/like/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * The channel counterpart of doDemandCollect.
	 */
	public static void doChannelDemandCollect(BaseActivity activity, int demandId, int op) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demandId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DEMAND_COLLECT);
		request.send(activity.getHandler(), "/channel/demand/collect", registerMap, "POST", "JSON");
	}
	
	/**
	 * The channel counterpart of doDemandLike, with the same op pass-through.
	 */
	public static void doChanelemandLike(BaseActivity activity, int demandId, int op) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demandId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DEMAND_LIKE);
		request.send(activity.getHandler(), "/channel/demand/like", registerMap, "POST", "JSON");
	}
	
	/**
	 * Same optional reply rule as addDemandComment.
	 */
	public static void addChannelDemandComment(BaseActivity activity, int demandId, String text, String replyId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demandId);
		registerMap.put("text", text);
		if (!TextUtils.isEmpty(replyId)) {
			registerMap.put("reply_comment_id", replyId);
		}
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DEMAND_ADD_COMMENT);
		request.send(activity.getHandler(), "/channel/demand/comment/add", registerMap, "POST", "JSON");
	}
	
	/**
	 * Channel demand comments paged by start and count.
	 */
	public static void getChannelDemandComments(BaseActivity activity, int demandId, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demandId);
		registerMap.put("start", start);
		registerMap.put("count", count);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DEMAND_GET_COMMENTS);
		request.send(activity.getHandler(), "/channel/demand/comment/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * Channel demand likes paged by start and count.
	 */
	public static void getChannelDemandLikes(BaseActivity activity, int demandId, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demandId);
		registerMap.put("start", start);
		registerMap.put("count", count);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DEMAND_GET_LIKES);
		request.send(activity.getHandler(), "/channel/demand/like/list", registerMap, "POST", "JSON");
	}

	/**
	 * Takes String ids, like deleteDemandComment.
	 */
	public static void deleteChannelDemandComment(BaseActivity activity, String demandId, String commentId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("demand_id", demandId);
		registerMap.put("comment_id", commentId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_DEMAND_DELETE_COMMENT);
		request.send(activity.getHandler(), "/channel/demand/comment/delete", registerMap, "POST", "JSON");
	}
	
	/**
	 * text and channel_id are always sent, and photo_ids only when non-empty. Unlike the group
	 * feed, no audio or video ids are sent.
	 */
	public static void publishChannelFeed(BaseActivity activity, int channelId, String text, String photoIds) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("text", text);
		registerMap.put("channel_id", channelId);
		if (!TextUtils.isEmpty(photoIds)) {
			registerMap.put("photo_ids", photoIds);
		}
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_PUBLISH);
		request.send(activity.getHandler(), "/channel/feed/publish", registerMap, "POST", "JSON");
	}
	
	/**
	 * Only photo_ids is optional here. There is no audio or video key, unlike editGroupFeed.
	 */
	public static void editChannelFeed(BaseActivity activity, String feedId, String text, String photoIds) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("text", text);
		registerMap.put("feed_id", feedId);
		if (!TextUtils.isEmpty(photoIds)) {
			registerMap.put("photo_ids", photoIds);
		}
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_EDIT);
		request.send(activity.getHandler(), "/channel/feed/edit", registerMap, "POST", "JSON");
	}
	
	/**
	 * Same tag as the circle and group feed deletes.
	 */
	public static void deleteChannelFeed(BaseActivity activity, String feedId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("feed_id", feedId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_DELETE);
		request.send(activity.getHandler(), "/channel/feed/delete", registerMap, "POST", "JSON");
	}
	
	/**
	 * Channel feed list keyed by the int channel_id.
	 */
	public static void getChannelFeedList(BaseActivity activity, int channelId, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		registerMap.put("channel_id", channelId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_GET_LIST);
		request.send(activity.getHandler(), "/channel/feed/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * Same op pass-through as the circle and group likes.
	 */
	public static void doChannelFeedLike(BaseActivity activity, String feedId, int op) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("feed_id", feedId);
		registerMap.put("op", op);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_LIKE);
		request.send(activity.getHandler(), "/channel/feed/like", registerMap, "POST", "JSON");
	}
	
	/**
	 * Argument order is text, feedId, replyId, as in addFeedComment.
	 */
	public static void addChannelFeedComment(BaseActivity activity, String text, String feedId, String replyId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("text", text);
		registerMap.put("feed_id", feedId);
		if (!TextUtils.isEmpty(replyId)) {
			registerMap.put("reply_comment_id", replyId);
		}
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_ADD_COMMENT);
		request.send(activity.getHandler(), "/channel/feed/comment/add", registerMap, "POST", "JSON");
	}

	/**
	 * Shares TAG_REQ_FEED_DELETE_COMMEND with the circle and group variants.
	 */
	public static void deleteChannelFeedComment(BaseActivity activity, String feedId, String commentId) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("feed_id", feedId);
		registerMap.put("comment_id", commentId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_DELETE_COMMEND);
		request.send(activity.getHandler(), "/channel/feed/comment/delete", registerMap, "POST", "JSON");
	}
	
	/**
	 * Channel feed comments paged by start and count.
	 */
	public static void getChannelFeedCommentList(BaseActivity activity, String feedId, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		registerMap.put("feed_id", feedId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_GET_COMMENTS);
		request.send(activity.getHandler(), "/channel/feed/comment/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * Channel feed likes paged by start and count.
	 */
	public static void getChannelFeedLikeList(BaseActivity activity, String feedId, int start, int count) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		registerMap.put("feed_id", feedId);
		ApiResponse request = new ApiResponse();
		request.setRequestType(TAG_REQ_FEED_GET_LIKES);
		request.send(activity.getHandler(), "/channel/feed/like/list", registerMap, "POST", "JSON");
	}

	/**
	 * keyword is added only when not empty and module only when myType is above 0. For example,
	 * myType 0 leaves module out.
	 */
	public static void getFirstChannelList(BaseActivity activity, String keyword, int start, int count, int myType) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		if (!TextUtils.isEmpty(keyword)) {
			registerMap.put("keyword", keyword);
		}
		if (myType > 0) {
			registerMap.put("module", myType);
		}
		ApiResponse request = new ApiResponse();
		request.setRequestType(FIRST_CHANNEL_LIST);
		request.send(activity.getHandler(), "/channel/listNew", registerMap, "POST", "JSON");
	}
	
	/**
	 * keyword is added only when not empty. No module or category is sent.
	 */
	public static void getChanneltUnionList(BaseActivity activity, String keyword, int start, int count) {
		activity.showLoading();
        HashMap<String, Object> registerMap = new HashMap<String, Object>();
        registerMap.put("start", start);
        registerMap.put("count", count);
        if (!TextUtils.isEmpty(keyword)) {
            registerMap.put("keyword", keyword);
        }
        ApiResponse request = new ApiResponse();
        request.setRequestType(CHANNEL_UNION_LIST);
        request.send(activity.getHandler(), "/channel/listUnion", registerMap, "POST", "JSON");
	}
	
	/**
	 * keyword is always put, even when null or empty, unlike getFirstChannelList.
	 */
	public static void getSecondChannelList(BaseActivity activity, int firstChannel, int start, int count, String keyword) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		registerMap.put("first_channel", firstChannel);
		registerMap.put("keyword", keyword);
		ApiResponse request = new ApiResponse();
		request.setRequestType(SECOND_CHANNEL_LIST);
		request.send(activity.getHandler(), "/channel/channelList", registerMap, "POST", "JSON");
	}
	
	/**
	 * Same path and tag as getSecondChannelList, plus channel_type fixed at 1 and club_type.
	 */
	public static void getGolfChannelList(BaseActivity activity, int firstChannel, int start, int count, String keyword, int clubType) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		registerMap.put("first_channel", firstChannel);
		registerMap.put("keyword", keyword);
		registerMap.put("channel_type", 1);
		registerMap.put("club_type", clubType);
		ApiResponse request = new ApiResponse();
		request.setRequestType(SECOND_CHANNEL_LIST);
		request.send(activity.getHandler(), "/channel/channelList", registerMap, "POST", "JSON");
	}

	/**
	 * Sent to the followList path. keyword is added only when not empty.
	 */
	public static void getChannelMemberList(BaseActivity activity, int channelId, int start, int count, String key) {
		activity.showLoading();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("start", start);
		registerMap.put("count", count);
		registerMap.put("channel_id", channelId);
		if (!TextUtils.isEmpty(key)) {
			registerMap.put("keyword", key);
		}
		ApiResponse request = new ApiResponse();
		request.setRequestType(CHANNEL_MEMBER_LIST);
		request.send(activity.getHandler(), "/channel/followList", registerMap, "POST", "JSON");
	}
	
	/**
	 * An empty map. The request is identified by its path and tag alone.
	 */
	public static void getGroupCategoryList(BaseActivity activity) {
	    activity.showLoading();
	    HashMap<String, Object> registerMap = new HashMap<String, Object>();
	    ApiResponse request = new ApiResponse();
	    request.setRequestType(TAG_REQ_GROUP_CATEGORY_LIST);
        request.send(activity.getHandler(), "/group/categoryList", registerMap, "POST", "JSON");
	}
	
	/**
	 * The request is created before the map is filled. That order has no effect, because both are
	 * used only by send at the end.
	 */
	public static void getGameList(BaseActivity activity, String key, int start, int count) {
	    activity.showLoading();
	    HashMap<String, Object> registerMap = new HashMap<String, Object>();
        ApiResponse request = new ApiResponse();
        registerMap.put("keyword", key);
        registerMap.put("start", start);
        registerMap.put("count", count);
        request.setRequestType(GAME_LIST);
        request.send(activity.getHandler(), "/game/list", registerMap, "POST", "JSON");
	}
	
	/**
	 * The caller builds the whole parameter map. Nothing is added or checked here.
	 */
	public static void gameRegist(BaseActivity activity, HashMap<String, Object> data) {
        activity.showLoading();
        ApiResponse request = new ApiResponse();
        request.setRequestType(GAME_REGIST);
        request.send(activity.getHandler(), "/game/member/register", data, "POST", "JSON");
	}
	
	/**
	 * Uses GAME_REGIST, the same tag as gameRegist, with a different path.
	 */
	public static void updateMemberInfo(BaseActivity activity, HashMap<String, Object> data) {
        activity.showLoading();
        ApiResponse request = new ApiResponse();
        request.setRequestType(GAME_REGIST);
        request.send(activity.getHandler(), "/game/member/update", data, "POST", "JSON");	    
	}
	
	/**
	 * Delegates with teamId -1, so team_id is not sent.
	 */
	public static void getGameMemberList(BaseActivity activity, int type, int from) {
	    getGameMemberList(activity, type, from, -1);
	}
	
	/**
	 * team_id is added only when teamId is 0 or more: -1 leaves it out, 0 sends 0.
	 */
	public static void getGameMemberList(BaseActivity activity, int type, int from, int teamId) {
        activity.showLoading();
        HashMap<String, Object> registerMap = new HashMap<String, Object>();
        registerMap.put("type", type);
        registerMap.put("from_member", from);
        if (teamId >= 0) {
            registerMap.put("team_id", teamId);
        }
        ApiResponse request = new ApiResponse();
        request.setRequestType(GAME_MEMBER_LIST);
        request.send(activity.getHandler(), "/game/member/list", registerMap, "POST", "JSON");	    
	}
	
	/**
	 * Shows no loading indicator, unlike the other game list calls.
	 */
	public static void getGameTeamList(BaseActivity activity, int start, int count, int type) {
        HashMap<String, Object> registerMap = new HashMap<String, Object>();
        ApiResponse request = new ApiResponse();
        registerMap.put("start", start);
        registerMap.put("count", count);
        registerMap.put("type", type);
        request.setRequestType(GAME_TEAM_LIST);
        request.send(activity.getHandler(), "/game/team/list", registerMap, "POST", "JSON");	    
	}

	/**
	 * An empty map and no loading indicator.
	 */
	public static void getGameRegionList(BaseActivity activity) {
        HashMap<String, Object> registerMap = new HashMap<String, Object>();
        ApiResponse request = new ApiResponse();
        request.setRequestType(GAME_REGION_LIST);
        request.send(activity.getHandler(), "/game/region/list", registerMap, "POST", "JSON");	    
	}
	
	/**
	 * Forwards the caller's map unchanged under GAME_TEAM_REGIST.
	 */
	public static void gameTeamRegist(BaseActivity activity, HashMap<String, Object> data) {
        activity.showLoading();
        ApiResponse request = new ApiResponse();
        request.setRequestType(GAME_TEAM_REGIST);
        request.send(activity.getHandler(), "/game/team/register", data, "POST", "JSON");
	}
	
	/**
	 * Forwards the caller's map unchanged under GAME_TEAM_INFO.
	 */
	public static void gameTeamInfo(BaseActivity activity, HashMap<String, Object> data) {
        activity.showLoading();
        ApiResponse request = new ApiResponse();
        request.setRequestType(GAME_TEAM_INFO);
        request.send(activity.getHandler(), "/game/team/info", data, "POST", "JSON");  	    
	}
	
    /**
     * Forwards the caller's map unchanged under GAME_MEMBER_INFO.
     */
    public static void gameMemberInfo(BaseActivity activity, HashMap<String, Object> data) {
        activity.showLoading();
        ApiResponse request = new ApiResponse();
        request.setRequestType(GAME_MEMBER_INFO);
        request.send(activity.getHandler(), "/game/member/info", data, "POST", "JSON");
    }
    
    /**
     * Forwards the caller's order parameters unchanged. checkOrder uses the same pattern for the
     * lookup.
     */
    public static void createOrder(BaseActivity activity, HashMap<String, Object> data) {
        activity.showLoading();
        ApiResponse request = new ApiResponse();
        request.setRequestType(PAY_CREATE_ORDER);
        request.send(activity.getHandler(), "/game/pay/order/create", data, "POST", "JSON");        
    }
    
    /**
     * The caller's map is sent as is to the order lookup path.
     */
    public static void checkOrder(BaseActivity activity, HashMap<String, Object> data) {
        activity.showLoading();
        ApiResponse request = new ApiResponse();
        request.setRequestType(PAY_CHECK_ORDER);
        request.send(activity.getHandler(), "/game/pay/order/get", data, "POST", "JSON");        
    }
    
    /**
     * Sent under GAME_TEAM_STATUS. All parameters come from the caller.
     */
    public static void getGameStatus(BaseActivity activity, HashMap<String, Object> data) {
        activity.showLoading();
        ApiResponse request = new ApiResponse();
        request.setRequestType(GAME_TEAM_STATUS);
        request.send(activity.getHandler(), "/game/both/status", data, "POST", "JSON");              
    }
    
    /**
     * GAME_SEARCH_URL has the value 407, which commitMembers also uses.
     */
    public static void getNewsSearchUrl(BaseActivity activity, HashMap<String, Object> data) {
        activity.showLoading();
        ApiResponse request = new ApiResponse();
        request.setRequestType(GAME_SEARCH_URL);
        request.send(activity.getHandler(), "/game/search/url", data, "POST", "JSON"); 
    }
    
    /**
     * Passes GAME_SEARCH_URL, whose value 407 equals GAME_COMMIT_MEMBER. The tag therefore matches
     * either name.
     */
    public static void commitMembers(BaseActivity activity, HashMap<String, Object> data) {
        activity.showLoading();
        ApiResponse request = new ApiResponse();
        request.setRequestType(GAME_SEARCH_URL);
        request.send(activity.getHandler(), "/game/member/submit", data, "POST", "JSON");         
    }
    
    /**
     * Forwards the caller's map unchanged under GAME_REMOVE_MEMBER.
     */
    public static void removeMember(BaseActivity activity, HashMap<String, Object> data) {
        activity.showLoading();
        ApiResponse request = new ApiResponse();
        request.setRequestType(GAME_REMOVE_MEMBER);
        request.send(activity.getHandler(), "/game/member/remove", data, "POST", "JSON");
    }
    
}
