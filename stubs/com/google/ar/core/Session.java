/*
 * Stand-in for ARCore's Session (ARCore is a device service for camera and tracking, not served).
 * Without a camera it keeps only what a session's callers change: its configuration and whether
 * it runs, is paused or closed. Like a camera session it needs the camera permission to be made.
 */
package com.google.ar.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class Session {
    private Config config;
    private boolean resumed;
    private boolean closed;

    public Session(Context context) {
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Camera permission is not granted.");
        }
    }

    /**
     * Any config is accepted here, whereas ARCore throws for settings the device does not support.
     */
    public void configure(Config config) {
        checkOpen();
        this.config = config;
    }

    public void resume() {
        checkOpen();
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void close() {
        resumed = false;
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("The session is closed.");
        }
    }
}
