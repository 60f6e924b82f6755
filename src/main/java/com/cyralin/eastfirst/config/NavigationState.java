/*
 * Keeps app-wide navigation state in static fields shared by every caller: an enabled flag plus
 * the current and previous tab names, which both start as the nullLabel string. setCurrentTab does
 * not copy the old value into previousTab, so callers must set both.
 */
package com.cyralin.eastfirst.config;

public class NavigationState {

    private static boolean enabled = true;

    /**
     * These are public and non-final, so any code can reassign these tab names at runtime.
     */
    public static String nullLabel = "null";
    public static String subscribeTab = "subscribe";
    public static String discoverTab = "discoverPage";
    public static String searchTab = "searchPage";
    public static String userTab = "userPage";

    private static String currentTab = nullLabel; //当前tab
    private static String previousTab = nullLabel; //上一个tab


    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        NavigationState.enabled = enabled;
    }

    public static String getCurrentTab() {
        return currentTab;
    }

    public static void setCurrentTab(String currentTab) {
        NavigationState.currentTab = currentTab;
    }

    public static String getPreviousTab() {
        return previousTab;
    }

    public static void setPreviousTab(String previousTab) {
        NavigationState.previousTab = previousTab;
    }
}
