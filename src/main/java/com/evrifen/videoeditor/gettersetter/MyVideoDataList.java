package com.evrifen.videoeditor.gettersetter;

/**
 * One file of the app folder in the My Video list.
 */
public class MyVideoDataList {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
