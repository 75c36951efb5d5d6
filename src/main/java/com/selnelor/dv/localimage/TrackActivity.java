/*
 * Shows a single album file full screen, choosing between the video view and the image view once
 * in onCreate. The lifecycle methods after it act only when the video view is the visible one:
 * onPause records the playback position in mPlayPosition, and onResume seeks back to it. The views
 * are looked up before the path is checked, so they are already set when the early return runs.
 */
package com.selnelor.dv.localimage;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.callario.xtugo.R;
import com.selnelor.dv.refesh.FileUtils;

import java.io.File;

/**
 * Opens one local album file, passed as the String extra "LocalVideoPath": a video is played with
 * the platform player and its media controller, any other file is shown as an image. A missing or
 * vanished file closes the screen.
 */
public class TrackActivity extends AppCompatActivity {

    private static final String TAG = "TrackActivity";
    private static final String ARG_PATH = "LocalVideoPath";

    private VideoView mVideoView;
    private ImageView mImageView;
    private int mPlayPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        mVideoView = findViewById(R.id.track_video);
        mImageView = findViewById(R.id.track_image);

        // A missing intent, a null or empty extra and a path with no file all end here. The return
        // is needed because finish() does not stop the rest of onCreate from running.
        String path = getIntent() == null ? null : getIntent().getStringExtra(ARG_PATH);
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            Log.e(TAG, "no file to open: " + path);
            finish();
            return;
        }
        setTitle(new File(path).getName());
        if (FileUtils.isVideo(path)) {
            mImageView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
            MediaController controller = new MediaController(this);
            controller.setAnchorView(mVideoView);
            mVideoView.setMediaController(controller);
            mVideoView.setVideoURI(Uri.fromFile(new File(path)));
            // Returning true marks the error as handled, so the platform's own "cannot play"
            // dialog is not shown and the screen just closes.
            mVideoView.setOnErrorListener((mp, what, extra) -> {
                Log.e(TAG, "cannot play " + path + " (" + what + "," + extra + ")");
                finish();
                return true;
            });
            mVideoView.start();
        } else {
            mVideoView.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(path).dontAnimate().into(mImageView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is only recorded while the video is actually playing, so a video the user
        // had already paused keeps the earlier value of mPlayPosition.
        if (mVideoView.getVisibility() == View.VISIBLE && mVideoView.isPlaying()) {
            mPlayPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate sees 0 and does not start the video a second time.
        if (mVideoView.getVisibility() == View.VISIBLE && mPlayPosition > 0) {
            mVideoView.seekTo(mPlayPosition);
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }
}
