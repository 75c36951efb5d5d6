/*
 * Plays the file named by the "videoPath" extra in a loop and shares it through SSFileUtil.
 * initView finds the views and wires the buttons and the loop; addData then checks the file and
 * either starts playback or shows the missing-file notice with sharing disabled. The lifecycle
 * callbacks pause, resume and stop the same VideoView.
 */
package com.ralrovo.videoedit;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.callario.xtugo.R;
import com.ralrovo.base.BaseSSActivity;
import com.ralrovo.util.SSFileUtil;

import java.io.File;

/**
 * Shows the result of the video editor (extra "videoPath", set by CutActivity): plays it in a
 * loop and offers to share it with other apps.
 */
public class VideoShareActivity extends BaseSSActivity {
    private String videoPath;
    private VideoView video_share_view;
    private TextView tv_video_path;
    private Button btn_share;
    private Button btn_back;

    @Override
    public int setContentRes() {
        return R.layout.activity_video_share;
    }

    @Override
    public void initView() {
        // Null when the extra is absent; addData handles that case.
        videoPath = getIntent().getStringExtra("videoPath");
        video_share_view = findViewById(R.id.video_share_view);
        tv_video_path = findViewById(R.id.tv_video_path);
        btn_share = findViewById(R.id.btn_share);
        btn_back = findViewById(R.id.btn_back);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSFileUtil.shareMedia(videoPath);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Looping is set when preparation finishes, since only then is the MediaPlayer handed
        // over.
        video_share_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
    }

    @Override
    public void addData() {
        // Uses the views found in initView, so that must have run first.
        if (videoPath == null || !new File(videoPath).exists()) {
            // Nothing was written (the edit failed): say so instead of playing.
            tv_video_path.setText(R.string.video_share_no_file);
            btn_share.setEnabled(false);
            return;
        }
        tv_video_path.setText(videoPath);
        video_share_view.setVideoPath(videoPath);
        video_share_view.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback on return, unless it is already playing.
        if (videoPath != null && !video_share_view.isPlaying()) {
            video_share_view.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        video_share_view.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the screen goes away.
        video_share_view.stopPlayback();
    }

    /**
     * Nothing to cancel here: the progress dialog's cancel is ignored.
     */
    @Override
    protected void onProgressCancelListener(DialogInterface dialog) {

    }
}
