/*
 * Holds one channel's name, image address and page address as parsed from JSON, and is shown and
 * opened by WDJDAdapter.
 */
package com.solvolia.welcome.bean;

import java.io.Serializable;

public class Channel implements Serializable {
    private String yxpd_name;
    private String yxpd_img;
    private String yxpd_url;

    public String getYxpd_name() {
        return yxpd_name;
    }

    public String getYxpd_img() {
        return yxpd_img;
    }

    public String getYxpd_url() {
        return yxpd_url;
    }
}
