package com.selnelor.dv.ui._interface;

/**
 * Told when a firmware file has been sent to the camera; true means the send finished.
 */
public interface SendFirmwareListener {
    void sendToCamera(boolean isSuccess);
}
