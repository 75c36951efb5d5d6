package com.ralvelix.widget.controller;

import android.view.View;
import android.view.ViewGroup;

import com.ralvelix.widget.MediaController;

/**
 * Puts a YunqiPlayerControlView behind the MediaController interface that VideoView drives.
 */
public class YunqiMediaControllerWrapper implements MediaController {
    private final YunqiPlayerControlView controlView;

    public YunqiMediaControllerWrapper(YunqiPlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        controlView.setPlayer(player);
    }

    /**
     * Lays the controls over the anchor when they are not placed in a layout yet.
     */
    @Override
    public void setAnchorView(View view) {
        if (controlView.getParent() == null && view instanceof ViewGroup) {
            controlView.attach((ViewGroup) view);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        controlView.setEnabled(enabled);
    }

    @Override
    public void show() {
        controlView.show();
    }

    @Override
    public void hide() {
        controlView.hide();
    }

    @Override
    public boolean isShowing() {
        return controlView.isShowing();
    }
}
