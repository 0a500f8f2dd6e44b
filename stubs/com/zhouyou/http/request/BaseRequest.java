/* Stand-in for the RxEasyHttp library (not served): shared part of a request (url, params, headers), sent with OkHttp. */
package com.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;

import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

// Self-typed, so chained calls keep the concrete request type.
public abstract class BaseRequest<R extends BaseRequest<R>> {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected final String url;
    protected String baseUrl;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, String> headers = new LinkedHashMap<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    protected R self() {
        return (R) this;
    }

    public R baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return self();
    }

    public R params(String key, String value) {
        params.put(key, value);
        return self();
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return self();
    }

    public R timeStamp(boolean timeStamp) {
        if (timeStamp) {
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        }
        return self();
    }

    // The real library adds a stored token; this stand-in has no token store, so it adds nothing.
    public R accessToken(boolean accessToken) {
        return self();
    }

    // Sets the url (the request url resolved against the base) and the method on the builder.
    protected abstract void build(Request.Builder builder, HttpUrl url);

    public <T> void execute(CallBack<T> callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        HttpUrl base = baseUrl == null ? null : HttpUrl.parse(baseUrl);
        HttpUrl full = base == null ? HttpUrl.parse(url) : base.resolve(url);
        if (full == null) {
            main.post(() -> callBack.onError(new ApiException(-1, "bad url: " + baseUrl + " + " + url)));
            return;
        }
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.addHeader(e.getKey(), e.getValue());
        }
        build(builder, full);
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callBack.onError(new ApiException(-1, String.valueOf(e))));
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    // Both branches hand over the raw body text. RxEasyHttp converts the response
                    // into T, but here onSuccess gets the text through an unchecked cast, so a
                    // callback typed other than String throws ClassCastException when the posted
                    // call reaches it.
                    if (response.isSuccessful()) {
                        // T is String for every caller in the project.
                        main.post(() -> callBack.onSuccess((T) text));
                    } else {
                        ApiException error = new ApiException(response.code(),
                                "HTTP " + response.code() + " " + response.message() + ": " + text);
                        main.post(() -> callBack.onError(error));
                    }
                } catch (IOException e) {
                    main.post(() -> callBack.onError(new ApiException(-1, String.valueOf(e))));
                }
            }
        });
    }
}
