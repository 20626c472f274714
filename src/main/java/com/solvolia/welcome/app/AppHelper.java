package com.solvolia.welcome.app;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.utils.EaseUserUtils;

/**
 * The app's side of the chat: its login and the nick that the chat shows for this user.
 */
public class AppHelper {
    private static final AppHelper instance = new AppHelper();
    private final UserProfileManager userProfileManager = new UserProfileManager();

    public static AppHelper getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().isLoggedIn();
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    public static class UserProfileManager {
        public void setCurrentUserNick(String nick) {
            EaseUserUtils.setNick(EMChatManager.getInstance().getCurrentUser(), nick);
        }
    }
}
