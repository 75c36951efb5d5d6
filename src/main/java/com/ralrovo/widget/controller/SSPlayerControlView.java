package com.ralrovo.widget.controller;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvelix.widget.MediaController;
import com.ralvelix.widget.controller.YunqiPlayerControlView;

/**
 * Play/pause, seek bar and time controls for {@link com.ralrovo.widget.SSVideoView}: the Amba
 * screens' {@link YunqiPlayerControlView} under the name the SS code uses.
 */
public class SSPlayerControlView extends YunqiPlayerControlView {

    public SSPlayerControlView(Context context) {
        super(context);
    }

    public SSPlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This view as the controller an {@link com.ralrovo.widget.SSVideoView} drives.
     */
    public MediaController getSSMediaControlWrapper() {
        return getYunqiMediaControlWrapper();
    }
}
