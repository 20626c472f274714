/* Stand-in for the chat UI kit's helper: a message's digest is its text. */
package com.easemob.easeui.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;

public class EaseCommonUtils {
    public static String getMessageDigest(EMMessage message, Context context) {
        return message.getText();
    }
}
