/*
 * Immutable event carrying one file path; consumers must treat null as a stop request.
 */
package com.example.zuizhongban.flow;

/**
 * Asks SoundService to play the file url; a null url stops playback.
 */
public class PlaySoundEvent {

    private String url;

    public PlaySoundEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
