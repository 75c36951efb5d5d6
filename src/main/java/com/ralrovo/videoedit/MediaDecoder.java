package com.ralrovo.videoedit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.util.Log;

/**
 * Grabs frames of one video file with MediaMetadataRetriever. Safe to call from several threads
 * (requests are served one at a time); each decodeFrame request calls its listener exactly once,
 * with the requested time as the timestamp.
 */
public class MediaDecoder {
    private static final String TAG = "MediaDecoder";
    private final String videoPath;
    private final Object lock = new Object();
    private MediaMetadataRetriever retriever;

    public MediaDecoder(String videoPath) {
        this.videoPath = videoPath;
    }

    public interface OnGetBitmapListener {
        void getBitmap(Bitmap bitmap, long timestamp);
    }

    /**
     * Decodes the frame nearest before or at timeMs (a key frame), scaled to width x height. When
     * the file gives no frame there, a black frame of that size is reported, so every request
     * still gets its one answer.
     */
    public void decodeFrame(long timeMs, int width, int height, OnGetBitmapListener listener) {
        Bitmap frame = null;
        synchronized (lock) {
            try {
                if (retriever == null) {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);
                }
                frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                if (frame == null) {
                    frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "decodeFrame " + timeMs + " ms of " + videoPath + ": " + e.getMessage());
            }
        }
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        Bitmap result;
        if (frame == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result.eraseColor(Color.BLACK);
        } else if (frame.getWidth() != w || frame.getHeight() != h) {
            result = Bitmap.createScaledBitmap(frame, w, h, true);
            if (result != frame) {
                frame.recycle();
            }
        } else {
            result = frame;
        }
        if (listener != null) {
            listener.getBitmap(result, timeMs);
        }
    }
}
