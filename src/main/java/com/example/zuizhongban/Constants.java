/*
 * Process-wide settings. APP_ID is mutable static state shared by the WeChat code, while BASE_URL
 * is read once when the class loads.
 */
package com.example.zuizhongban;

public class Constants {

    // WeChat app id (placeholder). BecomeMemberActivity replaces it with the appid of a WeChat order.
    public static String APP_ID = "wx0000000000000000";

    // Backend address. Runs and tests point it at the local stand-in server with -Dzuizhongban.server.
    public static final String BASE_URL = System.getProperty("zuizhongban.server", "http://203.0.113.10:9080/");
}
