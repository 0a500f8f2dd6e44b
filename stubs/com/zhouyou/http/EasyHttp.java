/* Stand-in for the RxEasyHttp library (not served): entry point holding the global base URL and making requests. */
package com.zhouyou.http;

import android.app.Application;

import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

public final class EasyHttp {

    private static EasyHttp instance;
    private String baseUrl;

    private EasyHttp() {
    }

    // The application is not needed here: requests only need the base URL and OkHttp.
    public static void init(Application app) {
        getInstance();
    }

    public static synchronized EasyHttp getInstance() {
        if (instance == null) {
            instance = new EasyHttp();
        }
        return instance;
    }

    public EasyHttp setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url).baseUrl(getInstance().baseUrl);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url).baseUrl(getInstance().baseUrl);
    }
}
