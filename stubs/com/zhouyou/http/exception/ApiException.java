/* Stand-in for the RxEasyHttp library (not served): error of a request, with the HTTP code or -1 for an I/O failure. */
package com.zhouyou.http.exception;

public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ApiException{code=" + code + ", message=" + getMessage() + "}";
    }
}
