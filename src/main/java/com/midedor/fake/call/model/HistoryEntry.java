package com.midedor.fake.call.model;

/**
 * A voice file: title, size, path, duration and modified time. The modified time is stamped at
 * construction and the duration stays 0 until set.
 */
public class HistoryEntry {

    private String title;
    private long size;
    private String path;
    private long duration;
    private long modifiedTime;

    public HistoryEntry() {
        this.title = "";
        this.path = "";
        this.modifiedTime = System.currentTimeMillis();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
