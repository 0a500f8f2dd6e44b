/* Stand-in for the RxEasyHttp library (not served): base callback of a request, called on the main thread. */
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

public abstract class CallBack<T> {

    /**
     * RxEasyHttp's CallBack also declares onStart and onCompleted, which this one lacks.
     */
    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
