/*
 * Two-outcome callback with no arguments: success() or failure(), and no result data is passed.
 */
package com.selnelor.dv.live.mode;

public interface CameraStatusCallback {
    void success();
    void failure();
}
