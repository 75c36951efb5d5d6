package com.ralvelix.socket;

/**
 * Result of one camera request: success when the camera accepted it, failure otherwise.
 */
public interface AmbaRequestCallback {
    void success();

    void failure();
}
