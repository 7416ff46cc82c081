/*
 * Stand-in for ARCore's session configuration (ARCore is a device service, not served): it holds
 * the session it is made for and the update mode that its callers set.
 */
package com.google.ar.core;

public class Config {
    /** How a session hands out camera images: waiting for each, or the latest one at once. */
    public enum UpdateMode { BLOCKING, LATEST_CAMERA_IMAGE }

    private final Session session;
    private UpdateMode updateMode = UpdateMode.BLOCKING;

    public Config(Session session) {
        this.session = session;
    }

    public void setUpdateMode(UpdateMode updateMode) {
        this.updateMode = updateMode;
    }
}
