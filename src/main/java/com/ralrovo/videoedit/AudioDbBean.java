package com.ralrovo.videoedit;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * A saved (cut) audio track: stored with LitePal (name, path, length in ms). The selection flag
 * only marks the row chosen in the music list and is not stored.
 */
public class AudioDbBean extends LitePalSupport {
    private String name;
    private String path;
    private long time;
    @Column(ignore = true)
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        return "AudioDbBean{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", time=" + time +
                ", select=" + select +
                '}';
    }
}
