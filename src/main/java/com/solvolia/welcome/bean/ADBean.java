/*
 * Holds an advertisement's image and link as parsed from JSON.
 */
package com.solvolia.welcome.bean;

import java.io.Serializable;

public class ADBean implements Serializable {
    private String jdyxgg_img;
    private String jdyxgg_url;

    public String getJdyxgg_img() {
        return jdyxgg_img;
    }

    public String getJdyxgg_url() {
        return jdyxgg_url;
    }
}
