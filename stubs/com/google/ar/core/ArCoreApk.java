/*
 * Stand-in for ARCore's install check (ARCore is a device service, not served). ARCore counts as
 * installed when its app package is on the device. When it is not, and the user asked for it,
 * the store page of the app is opened and the install counts as requested; otherwise the check
 * fails.
 */
package com.google.ar.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class ArCoreApk {
    static final String PACKAGE = "com.google.ar.core";

    public enum InstallStatus { INSTALLED, INSTALL_REQUESTED }

    /** ARCore is missing and may not be installed now. */
    public static class UnavailableException extends Exception {
        UnavailableException(String message) {
            super(message);
        }
    }

    private ArCoreApk() { }

    public static InstallStatus requestInstall(Activity activity, boolean userRequestedInstall)
            throws UnavailableException {
        try {
            activity.getPackageManager().getPackageInfo(PACKAGE, 0);
            return InstallStatus.INSTALLED;
        } catch (PackageManager.NameNotFoundException e) {
            // When ARCore is missing and userRequestedInstall is false, this stub throws at once.
            // ARCore's own check still shows its install prompt unless the user declined before.
            if (!userRequestedInstall) {
                throw new UnavailableException("ARCore is not installed.");
            }
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE)));
        return InstallStatus.INSTALL_REQUESTED;
    }
}
