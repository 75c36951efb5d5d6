/*
 * Holds the camera's device-info values in private fields with getters only and no setters, so an
 * instance is filled by the JSON reader and afterwards only read.
 */
package com.ralvelix.socket.bean;

/**
 * Device info the camera returns in GET_DEVICE_INFO (read with Gson; field names are the JSON keys).
 */
public class CameraInfoBean {
    private String name;
    private String type;
    private String softversion;
    /**
     * model, networkstatus and timeout are int and runtimes is long, so their JSON values must be
     * numbers; a key the JSON lacks leaves 0 or null.
     */
    private int model;
    private String hardversion;
    private int networkstatus;
    private long runtimes;
    private String serialnum;
    private String startdate;
    private int timeout;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSoftversion() {
        return softversion;
    }

    public int getModel() {
        return model;
    }

    public String getHardversion() {
        return hardversion;
    }

    public int getNetworkstatus() {
        return networkstatus;
    }

    public long getRuntimes() {
        return runtimes;
    }

    public String getSerialnum() {
        return serialnum;
    }

    public String getStartdate() {
        return startdate;
    }

    public int getTimeout() {
        return timeout;
    }
}
