/*
 * Immutable command pairing a type with a directory, created once and read only through getters.
 */
package com.example.zuizhongban.flow;

/**
 * Recording command for SoundService: type 1 starts recording into the directory url, type 2 stops.
 */
public class RecordEvent {

    private int type;
    private String url;

    public RecordEvent(int type, String url) {
        this.type = type;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
