/*
 * Forwards live-event creation and listing to YouTubeApi.
 */
package com.selnelor.dv.remote_live.youtube;

import com.google.api.services.youtube.YouTube;

import java.io.IOException;
import java.util.List;

public class YouTubeLiveModel {

    public void createLiveEvent(YouTube youTube, String title, String public_status, String quality) throws IOException {
        YouTubeApi.createLiveEvent(youTube, title, public_status, quality);
    }

    /**
     * Unlike createLiveEvent, which lets IOException propagate, this prints the stack trace and
     * returns null on failure.
     */
    public List<EventData> getLiveEvent(YouTube youTube, String description){
        try {
            return YouTubeApi.getLiveEvents(youTube, description);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
