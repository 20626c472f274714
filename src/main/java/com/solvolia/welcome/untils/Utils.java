package com.solvolia.welcome.untils;

public class Utils {
    private static long lastClickTime;

    /** True for a tap within a second of the one before. */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < 1000;
        lastClickTime = time;
        return fast;
    }
}
