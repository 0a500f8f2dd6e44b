/* Stand-in for the RxEasyHttp library (not served): callback that would drive a progress dialog; the project passes none. */
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

public abstract class ProgressDialogCallBack<T> extends CallBack<T> {

    // The first parameter is the dialog in the real library. The project always passes
    // (null, false, false), so no dialog type exists here and the arguments are unused.
    public ProgressDialogCallBack(Object progressDialog, boolean isShowProgress, boolean isCancel) {
    }

    // Would dismiss the dialog; there is none, so nothing to do. Callers call super.onError(e).
    @Override
    public void onError(ApiException e) {
    }
}
