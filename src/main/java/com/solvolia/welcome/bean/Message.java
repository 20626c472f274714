/*
 * Holds one message's title, content, image, link and creation time as parsed from JSON. It is
 * Serializable, so it can be passed in an Intent or cached by AppContext.saveObject.
 */
package com.solvolia.welcome.bean;

import java.io.Serializable;

public class Message implements Serializable {
    private String msg_title;
    private String msg_content;
    private String msg_image;
    private String msg_url;
    /**
     * Kept as the server's string. Bean.getFriendlyTime reads strings in the "yyyy-MM-dd HH:mm:ss"
     * form.
     */
    private String msg_createtime;

    public String getMsg_title() {
        return msg_title;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public String getMsg_image() {
        return msg_image;
    }

    public String getMsg_url() {
        return msg_url;
    }

    public String getMsg_createtime() {
        return msg_createtime;
    }
}
