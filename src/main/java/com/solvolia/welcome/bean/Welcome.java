/*
 * Holds a single cartoon id parsed from JSON.
 */
package com.solvolia.welcome.bean;

public class Welcome {
    private String cartoon_id;

    public String getCartoon_id() {
        return cartoon_id;
    }
}
