package com.selnelor.dv.localimage.obj;

/**
 * EventBus message between the album, editor, browser and dialog screens. Each poster sets the
 * flags for what happened; subscribers test the flags they care about.
 */
public class MesageEvent {

    /** Storage permission granted (true) or refused (false). */
    private boolean permissionGranted;
    /** An edited image was saved. */
    private boolean clip;
    /** The crop screen produced a new image at {@link #path}. */
    private boolean updateImageEditActivity;
    private String path;
    private boolean downloadFinish;
    private boolean downloadCancel;
    private boolean deleteFinish;
    private boolean refershPriview;
    private boolean SDCardFull;

    public MesageEvent() {
    }

    public MesageEvent(boolean permissionGranted) {
        this.permissionGranted = permissionGranted;
    }

    public boolean isPermissionGranted() {
        return permissionGranted;
    }

    public void setPermissionGranted(boolean permissionGranted) {
        this.permissionGranted = permissionGranted;
    }

    public boolean isClip() {
        return clip;
    }

    public void setClip(boolean clip) {
        this.clip = clip;
    }

    public boolean isUpdateImageEditActivity() {
        return updateImageEditActivity;
    }

    public void setUpdateImageEditActivity(boolean updateImageEditActivity) {
        this.updateImageEditActivity = updateImageEditActivity;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDownloadFinish() {
        return downloadFinish;
    }

    public void setDownloadFinish(boolean downloadFinish) {
        this.downloadFinish = downloadFinish;
    }

    public boolean isDownloadCancel() {
        return downloadCancel;
    }

    public void setDownloadCancel(boolean downloadCancel) {
        this.downloadCancel = downloadCancel;
    }

    public boolean isDeleteFinish() {
        return deleteFinish;
    }

    public void setDeleteFinish(boolean deleteFinish) {
        this.deleteFinish = deleteFinish;
    }

    public boolean isRefershPriview() {
        return refershPriview;
    }

    public void setRefershPriview(boolean refershPriview) {
        this.refershPriview = refershPriview;
    }

    public boolean isSDCardFull() {
        return SDCardFull;
    }

    public void setSDCardFull(boolean SDCardFull) {
        this.SDCardFull = SDCardFull;
    }
}
