package com.selnelor.UpdateManager.model;

/**
 * A firmware file ready to be sent to the camera: the local path of the downloaded file and its
 * file name, which is also the name the camera receives it under.
 */
public class UpgradeModel {
    public String updateFilePath;
    public String updateVersionName;

    public UpgradeModel(String updateFilePath, String updateVersionName) {
        this.updateFilePath = updateFilePath;
        this.updateVersionName = updateVersionName;
    }
}
