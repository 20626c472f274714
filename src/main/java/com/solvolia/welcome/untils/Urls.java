package com.solvolia.welcome.untils;

public class Urls {
    public static final String URL_API_HOST = "http://203.0.113.10/index_api.php";
    public static final String IMAGE_URL = "http://203.0.113.10";
    public static final String HOST = "203.0.113.10";
    public static String LOGIN = URL_API_HOST + "?act=login";
    public static String UPDATE_URL = URL_API_HOST + "?act=CheckUpDate";
    public static String GGGL = URL_API_HOST + "?act=gggl";
    public static String BDXZ = URL_API_HOST + "?act=bdxz";
    public static String WDJD = URL_API_HOST + "?act=wdjd";
    public static String YXPD = URL_API_HOST + "?act=yxpd";
    public static String YDPDXX = URL_API_HOST + "?act=yxpd_xx";
    public static String XGMM = URL_API_HOST + "?act=xgmm";
    public static String WELCMOE = URL_API_HOST + "?act=welcome";
    public static String GETXSXX = "https://portal.example/2016/api.php?act=xsxx";
    public static String UPDATEREPORT = "https://portal.example/2016/api.php?act=update";
    private static final String URL_SPLITTER = "/";
    private static final String HTTP = "http://";

}
