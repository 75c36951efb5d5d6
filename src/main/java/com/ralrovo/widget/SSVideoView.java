package com.ralrovo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvelix.widget.VideoView;

/**
 * The SS screens' video surface (remote file playback). It is the ijkplayer-backed
 * {@link VideoView} of the Amba screens under the name the SS code uses: setVideoPath opens the
 * stream, the prepared listener hears when it can start, setMediaController takes the controls
 * from {@link com.ralrovo.widget.controller.SSPlayerControlView#getSSMediaControlWrapper()}.
 */
public class SSVideoView extends VideoView {

    public SSVideoView(Context context) {
        super(context);
    }

    public SSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
