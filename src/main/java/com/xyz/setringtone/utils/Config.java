package com.xyz.setringtone.utils;

public class Config {
    /**
     * Every endpoint below is built from BaseURL once, at class load; changing BaseURL later does
     * not update them. The system property setringtone.baseUrl points the app at another server.
     */
    public static String BaseURL = System.getProperty("setringtone.baseUrl", "https://www.sample-app.example/api/v2/");
    public static String getPrefName = "setringtones";
    public static String token = "/YOUR_API_TOKEN";
    public static String getTrendingToneURL = BaseURL+"trending-ringtones/";
    public static String getLatestToneURL = BaseURL+"latest-ringtones/";
    public static String getTopToneURL = BaseURL+"top-ringtones/";
    /**
     * The category list URL ends in a fixed path segment of 0.
     */
    public static String getCategoryURL = BaseURL+"categories/0";
    public static String getToneByCategoryURL = BaseURL+"category/";
    public static String getRelateTonesURL = BaseURL+"related-ringtones/";
    public static String getDeeplinkToneURL = BaseURL+"ringtone/";

}
