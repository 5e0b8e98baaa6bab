/*
 * Holds a team's full registration record and builds it from JSON through prase; praseList applies
 * prase to each object in an array. Every field is read with optInt or optString, so a missing key
 * leaves 0 or an empty string rather than failing. Several fields take keys whose names differ
 * from the field names.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameTeamInfo extends Base{
	public int registerStatus;
	public int regionId;
	public String regionName;
	public int teamId;
	public String teamName;
	public int photoId;
	public String teamUrl;
	public String teamOwner;
	public String createDate;
	/**
	 * Kept as text: it is read from "member_num" with optString, so a numeric JSON value comes
	 * back as its string form, e.g. 12 becomes "12".
	 */
	public String memberCount;
	public String memberIdentity;
	public int hasHandicap;
	public String address;
	public String leader;
	public String leaderPhone;
	public String leaderEmail;
	public String secretary;
	public String secretaryPhone;
	public String secretaryEmail;
	public String manager;
	public String managerPhone;
	public String managerEmail;
	public int joinmateur;
	public int regularGame;
	public String history;
	public String invoiceitle;
	public int type;
	public String bankName;
	public String branchBankName;
	public String bankAccount;
	
	public static List<GameTeamInfo> praseList(JSONArray array) {
		List<GameTeamInfo> list = null;
		// A null or empty array gives null, not an empty list.
		if (array == null || array.length() < 1) {
			return list;
		}
		
		list = new ArrayList<GameTeamInfo>();
		for (int i = 0; i < array.length(); i++) {
			try {
				// A non-object element throws JSONException and is skipped by the catch.
				JSONObject item = array.getJSONObject(i);
				
				if(item == null){
                    continue;
                }
				GameTeamInfo group = prase(item);
				// Added without a null check because prase returns null only for a null argument.
				list.add(group);
			} catch (JSONException e) {
				continue;
			}
		}
		
		return list;
	}
	
	public static GameTeamInfo prase(JSONObject obj) {
		GameTeamInfo group = null;
		if (obj == null) {
			return group;
		}
		
		group  = new GameTeamInfo();
		group.registerStatus = obj.optInt("register_status");
		group.regionId = obj.optInt("region_id");
		group.regionName = obj.optString("region_name");
		group.teamId = obj.optInt("team_id");
		group.teamName = obj.optString("team_name");
		group.photoId = obj.optInt("photo_id");
		// The logo URL comes from the "team_logo" key.
		group.teamUrl = obj.optString("team_logo");
		group.teamOwner = obj.optString("team_owner");
		// Stored as the raw string from "created_date", with no date parsing.
		group.createDate = obj.optString("created_date");
		group.memberCount = obj.optString("member_num");
		group.memberIdentity = obj.optString("member_identity");
		group.hasHandicap = obj.optInt("has_handicap");
		group.address = obj.optString("address");
		group.leader = obj.optString("leader");
		group.leaderPhone = obj.optString("leader_phone");
		group.leaderEmail = obj.optString("leader_email");
		group.secretary = obj.optString("secretary");
		group.secretaryPhone = obj.optString("secretary_phone");
		group.secretaryEmail = obj.optString("secretary_email");
		group.manager = obj.optString("manager");
		group.managerPhone = obj.optString("manager_phone");
		group.managerEmail = obj.optString("manager_email");
		// Key "join_amateur" fills joinmateur.
		group.joinmateur = obj.optInt("join_amateur");
		group.regularGame = obj.optInt("regular_game");
		group.history = obj.optString("history");
		// Key "invoice_title" fills invoiceitle.
		group.invoiceitle = obj.optString("invoice_title");
		group.type = obj.optInt("type");
		group.bankName = obj.optString("bank_name");
		group.branchBankName = obj.optString("branch_bank_name");
		group.bankAccount = obj.optString("bank_account");

		return group;
	}
	
}
