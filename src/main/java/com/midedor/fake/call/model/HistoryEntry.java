package com.midedor.fake.call.model;

/**
 * A titled entry with a count; created is stamped at construction and updated stays 0 until set.
 */
public class HistoryEntry {

    private String title;
    private long count;
    private String summary;
    private long updated;
    private long created;

    public HistoryEntry() {
        this.title = "";
        this.summary = "";
        this.created = System.currentTimeMillis();
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }
}
