package com.selnelor.dv.ui.model;

/**
 * A selected file: its path and size in bytes.
 */
public class SelectModel {
    private String path;
    private long size;

    public SelectModel(String path, long size) {
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
