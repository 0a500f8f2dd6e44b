/*
 * Static helper whose server field lives across tests in the same JVM. fresh must run before each
 * test. waitFor bridges the app's background HTTP threads and Robolectric's paused main looper.
 * sms, voiceUser and get let tests act as a second client of the server without touching the app's
 * screens.
 */
package com.example.zuizhongban;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import stubserver.StubServer;

/**
 * Shared by the tests: the stand-in backend on the address the app reads (zuizhongban.server, set
 * by the build), and a wait for the app's requests, which answer on other threads.
 */
public final class Backend {
    private static StubServer server;

    private Backend() {
    }

    /** Starts the backend once, seeds it anew and clears the app's logged-in state. */
    public static StubServer fresh() {
        if (server == null) {
            // Started only on the first call, on the port taken from BASE_URL, so the app's
            // requests reach it.
            server = StubServer.start(URI.create(Constants.BASE_URL).getPort());
        }
        // reset reseeds the data for every test. The static MyApplication fields are cleared as
        // well, since they would otherwise carry one test's login into the next.
        server.reset();
        MyApplication.mUserData = null;
        MyApplication.mUserBean = null;
        MyApplication.isCe = false;
        return server;
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first runs the main-thread callbacks posted by finished requests, so the
            // condition sees their effects. An always-true condition therefore means idle exactly
            // once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Sleeping 20 ms gives the background request threads time before the next poll;
                // an interrupt fails the test.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The SMS arriving: the code the backend keeps for the phone (it only prints it). */
    @SuppressWarnings("unchecked")
    public static String sms(String phone) throws Exception {
        // Read by reflection from the server's private map. The result is null when no code was
        // requested for the phone.
        Field f = StubServer.class.getDeclaredField("smsCodes");
        f.setAccessible(true);
        return ((Map<String, String>) f.get(server)).get(phone);
    }

    /** The voice user's JSON from an SMS login at the backend (created on its first login). */
    public static String voiceUser(String phone) throws Exception {
        get("mobileCode?mobile=" + phone);
        // The code request on the line above must come first, so sms finds a code to log in with.
        return get("mobileLogin?name=" + phone + "&code=" + sms(phone));
    }

    public static String get(String path) throws Exception {
        // Blocking OkHttp call on the test thread, separate from the app's EasyHttp client. The
        // body is returned whatever the HTTP status.
        Request request = new Request.Builder().url(Constants.BASE_URL + path).build();
        // try-with-resources closes the response once the body has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
