package com.selnelor.dv.ui.model;

/**
 * The multi-camera status of a driving recorder (getcamerastatus.cgi): count lists the selectable
 * cameras, one decimal digit each, and status is the one shown.
 */
public class CameraStatus {
    private int count;
    private int status;

    public CameraStatus() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "CameraStatus{count=" + count + ", status=" + status + "}";
    }
}
