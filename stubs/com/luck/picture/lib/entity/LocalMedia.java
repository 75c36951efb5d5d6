// Stand-in for PictureSelector v3 (com.luck.picture.lib, not served): one picked media item.
package com.luck.picture.lib.entity;

/**
 * A media item from the phone's MediaStore. path is its content URI, realPath its file path,
 * sandboxPath the app-owned copy reported by the sandbox engine (null when none).
 */
public class LocalMedia {
    /**
     * Only these eight fields exist here. The library's LocalMedia has many more, such as width,
     * height and compressed or cropped paths, and is Parcelable; this class is not.
     */
    private long id;
    private String path;
    private String realPath;
    private String sandboxPath;
    private String fileName;
    private String mimeType;
    private long duration;
    private long size;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public String getSandboxPath() {
        return sandboxPath;
    }

    public void setSandboxPath(String sandboxPath) {
        this.sandboxPath = sandboxPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "LocalMedia{" +
                "id=" + id +
                ", path='" + path + '\'' +
                ", realPath='" + realPath + '\'' +
                ", sandboxPath='" + sandboxPath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                '}';
    }
}
