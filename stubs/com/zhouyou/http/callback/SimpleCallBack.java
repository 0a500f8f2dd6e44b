/* Stand-in for the RxEasyHttp library (not served): plain callback, the caller writes onError and onSuccess. */
package com.zhouyou.http.callback;

public abstract class SimpleCallBack<T> extends CallBack<T> {
}
