/*
 * Stand-in for the chat SDK (neither it nor its server can be had here): an in-memory chat. What
 * the server would hold for a user (their groups, the chat rooms and the messages waiting for
 * them) is read from the JSON file that the system property "chat.data" names (stubs/chat.json).
 */
package com.easemob.chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private final Hashtable<String, EMConversation> conversations = new Hashtable<>();
    private final Hashtable<String, EMChatRoom> rooms = new Hashtable<>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    static JSONObject data() {
        try {
            File file = new File(System.getProperty("chat.data", "stubs/chat.json"));
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("chat data: " + e);
        }
    }

    /** Logs the user in and fetches their groups and waiting messages. */
    public synchronized void login(String userName) {
        // The chat SDK's own login takes a password and reports through a callback once its server
        // answers; this stub takes only the name, checks nothing, and has already loaded groups
        // and messages when it returns.
        currentUser = userName;
        conversations.clear();
        EMGroupManager.getInstance().loadAllGroups();
        loadAllConversations();
    }

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public synchronized void loadAllConversations() {
        if (currentUser == null || !conversations.isEmpty()) return;
        try {
            JSONObject data = data();
            JSONArray list = data.getJSONArray("rooms");
            for (int i = 0; i < list.length(); i++)
                rooms.put(list.getJSONObject(i).getString("id"), new EMChatRoom(list.getJSONObject(i).getString("name")));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            list = data.getJSONArray("messages");
            for (int i = 0; i < list.length(); i++) {
                JSONObject m = list.getJSONObject(i);
                String to = m.getString("to"), from = m.getString("from");
                EMConversation.EMConversationType type = EMGroupManager.getInstance().getGroup(to) != null
                        ? EMConversation.EMConversationType.GroupChat : rooms.containsKey(to)
                        ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
                if (type == EMConversation.EMConversationType.Chat && !to.equals(currentUser)) continue;
                EMMessage message = new EMMessage(from, m.getString("text"), format.parse(m.getString("time")).getTime());
                message.unread = true;
                getConversation(type == EMConversation.EMConversationType.Chat ? from : to, type).addMessage(message);
            }
        } catch (JSONException | java.text.ParseException e) {
            throw new IllegalStateException("chat data: " + e);
        }
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return conversations;
    }

    public synchronized EMConversation getConversation(String userName, EMConversation.EMConversationType type) {
        EMConversation conversation = conversations.get(userName);
        if (conversation == null) conversations.put(userName, conversation = new EMConversation(userName, type));
        return conversation;
    }

    public EMChatRoom getChatRoom(String roomId) {
        return rooms.get(roomId);
    }
}
