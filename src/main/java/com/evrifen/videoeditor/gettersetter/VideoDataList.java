package com.evrifen.videoeditor.gettersetter;

/**
 * One row of the device's video list: the file path and the title from MediaStore.
 */
public class VideoDataList {
    private String videopath;
    private String videotitle;

    public String getVideopath() {
        return videopath;
    }

    public void setVideopath(String videopath) {
        this.videopath = videopath;
    }

    public String getVideotitle() {
        return videotitle;
    }

    public void setVideotitle(String videotitle) {
        this.videotitle = videotitle;
    }
}
