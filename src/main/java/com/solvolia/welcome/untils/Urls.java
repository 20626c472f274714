/*
 * Holds the server endpoint URLs as static strings, built when the class loads from two system
 * properties with fallback defaults.
 */
package com.solvolia.welcome.untils;

public class Urls {
    // Where the two servers are: system properties "welcome.host" and "welcome.portal"
    public static final String HOST = System.getProperty("welcome.host", "203.0.113.10");
    public static final String PORTAL = System.getProperty("welcome.portal", "https://portal.example");
    public static final String URL_API_HOST = "http://" + HOST + "/index_api.php";
    public static final String IMAGE_URL = "http://" + HOST;
    /**
     * These endpoints differ only in the act query value, and they are not final, so code can
     * reassign them.
     */
    public static String LOGIN = URL_API_HOST + "?act=login";
    public static String UPDATE_URL = URL_API_HOST + "?act=CheckUpDate";
    public static String GGGL = URL_API_HOST + "?act=gggl";
    public static String BDXZ = URL_API_HOST + "?act=bdxz";
    public static String WDJD = URL_API_HOST + "?act=wdjd";
    public static String YXPD = URL_API_HOST + "?act=yxpd";
    public static String YXPDXX = URL_API_HOST + "?act=yxpd_xx";
    public static String XGMM = URL_API_HOST + "?act=xgmm";
    public static String WELCOME = URL_API_HOST + "?act=welcome";
    /**
     * No scheme is added to PORTAL here, unlike HOST, so the property value must include one.
     */
    public static String GETXSXX = PORTAL + "/2016/api.php?act=xsxx";
    public static String UPDATEREPORT = PORTAL + "/2016/api.php?act=update";
    private static final String URL_SPLITTER = "/";
    private static final String HTTP = "http://";

}
