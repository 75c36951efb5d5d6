package com.selnelor.dv.remote_live.youtube;

/**
 * One YouTube live event: its title and the address the camera pushes its stream to
 * (ingestion address plus stream name).
 */
public class EventData {
    private final String title;
    private final String ingestionAddress;

    public EventData(String title, String ingestionAddress) {
        this.title = title;
        this.ingestionAddress = ingestionAddress;
    }

    public String getTitle() {
        return title;
    }

    public String getIngestionAddress() {
        return ingestionAddress;
    }
}
