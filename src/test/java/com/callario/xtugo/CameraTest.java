package com.callario.xtugo;

import org.junit.After;

import standin.camera.CameraStandIn;

/** A test with the camera stand-in: the camera it started is stopped after each test. */
public abstract class CameraTest {
    protected CameraStandIn camera;

    @After
    public void stopCamera() {
        if (camera != null) {
            camera.stop();
        }
    }
}
