/*
 * Stand-in for the YouTube Data API v3 client (live broadcasts and live streams). It keeps the
 * broadcasts and streams of this process in memory, per signed-in account; every request needs a
 * credential with a signed-in account (see the Google sign-in stand-in), else it fails with a 401
 * IOException. New streams get the ingestion address rtmp://a.rtmp.youtube.com/live2 and a random
 * stream name.
 */
package com.google.api.services.youtube;

import android.accounts.Account;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class YouTube {
    private static final String INGESTION_ADDRESS = "rtmp://a.rtmp.youtube.com/live2";
    /** account name -> broadcasts / streams of that account, in creation order. */
    private static final Map<String, java.util.List<LiveBroadcast>> BROADCASTS = new HashMap<>();
    private static final Map<String, java.util.List<LiveStream>> STREAMS = new HashMap<>();

    private final HttpRequestInitializer initializer;
    private final String applicationName;

    private YouTube(HttpRequestInitializer initializer, String applicationName) {
        this.initializer = initializer;
        this.applicationName = applicationName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public LiveBroadcasts liveBroadcasts() {
        return new LiveBroadcasts();
    }

    public LiveStreams liveStreams() {
        return new LiveStreams();
    }

    private String account() throws IOException {
        Account account = initializer instanceof GoogleAccountCredential
                ? ((GoogleAccountCredential) initializer).getSelectedAccount() : null;
        if (account == null) {
            throw new IOException("401 Unauthorized: Login Required");
        }
        return account.name;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    public abstract static class Request<T> {
        public abstract T execute() throws IOException;
    }

    public class LiveBroadcasts {
        /**
         * The part argument is ignored, and the caller's own object is stored and returned, so
         * later changes to it show in list results.
         */
        public Insert insert(String part, LiveBroadcast content) {
            return new Insert(content);
        }

        public Bind bind(String id, String part) {
            return new Bind(id);
        }

        public List list(String part) {
            return new List();
        }

        public class Insert extends Request<LiveBroadcast> {
            private final LiveBroadcast content;

            Insert(LiveBroadcast content) {
                this.content = content;
            }

            @Override
            public LiveBroadcast execute() throws IOException {
                String account = account();
                synchronized (BROADCASTS) {
                    content.setId(newId());
                    // Any content details the caller set are replaced by an empty object.
                    content.setContentDetails(new LiveBroadcastContentDetails());
                    BROADCASTS.computeIfAbsent(account, key -> new ArrayList<>()).add(content);
                }
                return content;
            }
        }

        public class Bind extends Request<LiveBroadcast> {
            private final String id;
            private String streamId;

            Bind(String id) {
                this.id = id;
            }

            public Bind setStreamId(String streamId) {
                this.streamId = streamId;
                return this;
            }

            @Override
            public LiveBroadcast execute() throws IOException {
                String account = account();
                synchronized (BROADCASTS) {
                    for (LiveBroadcast broadcast : BROADCASTS.getOrDefault(account, new ArrayList<>())) {
                        if (broadcast.getId().equals(id)) {
                            broadcast.getContentDetails().setBoundStreamId(streamId);
                            return broadcast;
                        }
                    }
                }
                throw new IOException("404 Not Found: liveBroadcast " + id);
            }
        }

        public class List extends Request<LiveBroadcastListResponse> {
            /**
             * The mine flag is ignored: the account's broadcasts are listed whether or not it was
             * set, all in one response with no paging.
             */
            private Boolean mine;

            public List setMine(Boolean mine) {
                this.mine = mine;
                return this;
            }

            @Override
            public LiveBroadcastListResponse execute() throws IOException {
                String account = account();
                synchronized (BROADCASTS) {
                    return new LiveBroadcastListResponse().setItems(
                            new ArrayList<>(BROADCASTS.getOrDefault(account, new ArrayList<>())));
                }
            }
        }
    }

    public class LiveStreams {
        public Insert insert(String part, LiveStream content) {
            return new Insert(content);
        }

        public List list(String part) {
            return new List();
        }

        public class Insert extends Request<LiveStream> {
            private final LiveStream content;

            Insert(LiveStream content) {
                this.content = content;
            }

            @Override
            public LiveStream execute() throws IOException {
                String account = account();
                synchronized (STREAMS) {
                    content.setId(newId());
                    // A stream with no cdn settings is stored without ingestion info instead of
                    // being refused, as the real API would refuse it.
                    if (content.getCdn() != null) {
                        content.getCdn().setIngestionInfo(new IngestionInfo()
                                .setIngestionAddress(INGESTION_ADDRESS)
                                .setStreamName(newId()));
                    }
                    STREAMS.computeIfAbsent(account, key -> new ArrayList<>()).add(content);
                }
                return content;
            }
        }

        public class List extends Request<LiveStreamListResponse> {
            private String id;

            public List setId(String id) {
                this.id = id;
                return this;
            }

            @Override
            public LiveStreamListResponse execute() throws IOException {
                String account = account();
                java.util.List<LiveStream> found = new ArrayList<>();
                synchronized (STREAMS) {
                    for (LiveStream stream : STREAMS.getOrDefault(account, new ArrayList<>())) {
                        // A null id lists every stream of the account, and the id is matched as
                        // one whole string, whereas the real API takes a comma-separated list of
                        // ids.
                        if (id == null || stream.getId().equals(id)) {
                            found.add(stream);
                        }
                    }
                }
                return new LiveStreamListResponse().setItems(found);
            }
        }
    }

    public static final class Builder {
        private final HttpRequestInitializer initializer;
        private String applicationName;

        /**
         * The transport and JSON factory are dropped, since nothing here is sent over HTTP.
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
            this.initializer = initializer;
        }

        public Builder setApplicationName(String applicationName) {
            this.applicationName = applicationName;
            return this;
        }

        public YouTube build() {
            return new YouTube(initializer, applicationName);
        }
    }
}
