/*
 * Immutable event carrying one recorded file path out of SoundService.
 */
package com.example.zuizhongban.flow;

/**
 * Posted by SoundService when a recording has finished: url is the recorded file to convert.
 */
public class RequestEvent {

    private String url;

    public RequestEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
