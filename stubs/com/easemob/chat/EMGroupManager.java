/* Stand-in for the chat SDK's groups: the user's groups from the chat data file (see EMChatManager). */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** Loads the groups whose members hold the logged-in user. */
    public synchronized void loadAllGroups() {
        groups.clear();
        String user = EMChatManager.getInstance().getCurrentUser();
        try {
            JSONArray list = EMChatManager.data().getJSONArray("groups");
            for (int i = 0; i < list.length(); i++) {
                JSONObject g = list.getJSONObject(i);
                if (g.getJSONArray("members").toString().contains("\"" + user + "\""))
                    groups.put(g.getString("id"), new EMGroup(g.getString("id"), g.getString("name")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("chat data: " + e);
        }
    }

    /**
     * In this stub the group comes from the chat data file, with no network call, unlike the SDK,
     * whose getGroupFromServer fetches it from the chat server.
     */
    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        try {
            JSONArray list = EMChatManager.data().getJSONArray("groups");
            for (int i = 0; i < list.length(); i++)
                if (list.getJSONObject(i).getString("id").equals(groupId))
                    return new EMGroup(groupId, list.getJSONObject(i).getString("name"));
        } catch (JSONException e) {
            throw new EaseMobException(e.toString());
        }
        throw new EaseMobException("no such group: " + groupId);
    }

    public synchronized void createOrUpdateLocalGroup(EMGroup group) {
        groups.put(group.getGroupId(), group);
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public synchronized List<EMGroup> getAllGroups() {
        return new ArrayList<>(groups.values());
    }
}
