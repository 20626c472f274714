/* Stand-in for the chat UI kit's helper: shows a user's known nick, else the user's name. */
package com.easemob.easeui.utils;

import android.widget.TextView;

import java.util.Hashtable;
import java.util.Map;

public class EaseUserUtils {
    private static final Map<String, String> nicks = new Hashtable<>();

    public static void setNick(String username, String nick) {
        if (username != null && nick != null) nicks.put(username, nick);
    }

    public static void setUserNick(String username, TextView textView) {
        String nick = nicks.get(username);
        textView.setText(nick != null ? nick : username);
    }
}
