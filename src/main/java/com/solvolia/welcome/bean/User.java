/*
 * Holds the logged-in user as parsed from the login answer. Extending Bean adds the code field
 * that LoginActivity checks, where 500 means failed.
 */
package com.solvolia.welcome.bean;

import java.io.Serializable;

/**
 * Gson fills the inherited code field as well as the fields declared here.
 */
public class User extends Bean implements Serializable {
    private int user_id;
    private String user_name;
    private int user_type;
    private String user_yx;
    private String user_zch;
    private int isReport;

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getUser_yx() {
        return user_yx;
    }

    public String getUser_zch() {
        return user_zch;
    }

    public int getIsReport() {
        return isReport;
    }
}
