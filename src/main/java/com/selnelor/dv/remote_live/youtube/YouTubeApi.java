/*
 * Wraps YouTube Data API calls in two static steps. createLiveEvent inserts a broadcast tagged
 * with LIVE_DESCRIPTION, then an RTMP stream with the same title, then binds the stream to the
 * broadcast; getLiveEvents later finds broadcasts by that tag and resolves each bound stream into
 * a push address wrapped in EventData. Every request runs synchronously through execute(), so both
 * methods block and must run off the main thread, and API failures surface as IOException.
 */
package com.selnelor.dv.remote_live.youtube;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamSnippet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * YouTube live events through the YouTube Data API: createLiveEvent makes a broadcast and an RTMP
 * stream and binds them; getLiveEvents lists this app's broadcasts with their ingestion
 * addresses.
 */
public class YouTubeApi {
    /** Description given to every broadcast this app creates; getLiveEvents looks for it. */
    public static final String LIVE_DESCRIPTION = "Live From XTU";
    private static final String INGESTION_TYPE_RTMP = "rtmp";

    /**
     * @param privacyStatus public, private or unlisted
     * @param quality       stream format: 480p, 720p, 1080p or 4k
     */
    public static void createLiveEvent(YouTube youtube, String title, String privacyStatus, String quality)
            throws IOException {
        // The scheduled start is set to the current time.
        LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet()
                .setTitle(title)
                .setDescription(LIVE_DESCRIPTION)
                .setScheduledStartTime(new DateTime(new Date()));
        LiveBroadcast broadcast = new LiveBroadcast()
                .setKind("youtube#liveBroadcast")
                .setSnippet(broadcastSnippet)
                .setStatus(new LiveBroadcastStatus().setPrivacyStatus(privacyStatus));
        // The part list names which parts are written and returned; the returned broadcast carries
        // the server-assigned id that bind needs.
        LiveBroadcast insertedBroadcast = youtube.liveBroadcasts().insert("snippet,status", broadcast).execute();

        LiveStream stream = new LiveStream()
                .setKind("youtube#liveStream")
                .setSnippet(new LiveStreamSnippet().setTitle(title))
                .setCdn(new CdnSettings().setFormat(quality).setIngestionType(INGESTION_TYPE_RTMP));
        // The cdn part carries the requested format and the RTMP ingestion type; the returned
        // stream's id is what gets bound.
        LiveStream insertedStream = youtube.liveStreams().insert("snippet,cdn", stream).execute();

        // An IOException from any earlier step stops the sequence before this call, so whatever
        // was already inserted on the account stays unbound.
        youtube.liveBroadcasts().bind(insertedBroadcast.getId(), "id,contentDetails")
                .setStreamId(insertedStream.getId()).execute();
    }

    /**
     * The broadcasts whose description equals description, oldest first, each with the ingestion address of
     * its bound stream.
     */
    public static List<EventData> getLiveEvents(YouTube youtube, String description) throws IOException {
        List<EventData> events = new ArrayList<>();
        // setMine(true) limits the list to the authorised channel's broadcasts, and only the items
        // returned by this single call are examined.
        List<LiveBroadcast> broadcasts = youtube.liveBroadcasts().list("id,snippet,contentDetails")
                .setMine(true).execute().getItems();
        if (broadcasts == null) {
            return events;
        }
        for (LiveBroadcast broadcast : broadcasts) {
            // Broadcasts are kept only on an exact, case-sensitive description match and only when
            // a stream is bound; all others are skipped.
            if (broadcast.getSnippet() == null || !description.equals(broadcast.getSnippet().getDescription())
                    || broadcast.getContentDetails() == null
                    || broadcast.getContentDetails().getBoundStreamId() == null) {
                continue;
            }
            // One more request per kept broadcast, asking for just the cdn part of its bound
            // stream.
            List<LiveStream> streams = youtube.liveStreams().list("cdn")
                    .setId(broadcast.getContentDetails().getBoundStreamId()).execute().getItems();
            if (streams == null || streams.isEmpty() || streams.get(0).getCdn() == null) {
                continue;
            }
            IngestionInfo ingestionInfo = streams.get(0).getCdn().getIngestionInfo();
            if (ingestionInfo == null) {
                continue;
            }
            // The push address joins the ingestion address and the stream name with a slash; for
            // example, address A and stream name K give A/K.
            events.add(new EventData(broadcast.getSnippet().getTitle(),
                    ingestionInfo.getIngestionAddress() + "/" + ingestionInfo.getStreamName()));
        }
        return events;
    }
}
