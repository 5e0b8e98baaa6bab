/*
 * Parses game teams from JSON. praseList(JSONObject) reads the "teamList" array and passes it to
 * praseList(JSONArray), which builds one GameTeam per object element with prase. Null input, or a
 * missing or empty array, gives null instead of an empty list. Missing keys leave 0 for ints and
 * an empty string for strings.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameTeam extends Base {
    public int teamId;
    public String leader;
    public int memberCount;
    public String teamName;


    public static List<GameTeam> praseList(JSONArray array) {
        List<GameTeam> list = null;
        // An empty array also gives null, so callers must check for null before iterating.
        if (array == null || array.length() < 1) {
            return list;
        }

        list = new ArrayList<GameTeam>();
        for (int i = 0; i < array.length(); i++) {
            try {
                // A non-object element throws JSONException and is skipped; later elements are
                // still parsed.
                JSONObject item = array.getJSONObject(i);
                if (item == null) {
                    continue;
                }

                GameTeam region = GameTeam.prase(item);
                // prase cannot return null here because item is not null.
                list.add(region);
            } catch (JSONException e) {
                continue;
            }
        }

        return list;
    }

    public static GameTeam prase(JSONObject obj) {
        GameTeam group = null;
        if (obj == null) {
            return group;
        }

        group = new GameTeam();
        group.teamId = obj.optInt("team_id");
        group.leader = obj.optString("leader");
        group.memberCount = obj.optInt("member_count");
        group.teamName = obj.optString("team_name");

        return group;
    }

    public static List<GameTeam> praseList(JSONObject obj){
        List<GameTeam> list = null;
        if(obj ==  null){
            return list;
        }

        // A missing "teamList" key makes optJSONArray return null, which the array overload turns
        // into a null result.
        JSONArray array = obj.optJSONArray("teamList");
        list = praseList(array);

        return list;
    }
}
