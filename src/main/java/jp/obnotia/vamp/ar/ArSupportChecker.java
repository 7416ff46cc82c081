/*
 * Calls ArCoreApk.requestInstall(Activity, boolean) by reflection and maps the status it returns,
 * by name, onto the two outcomes the caller handles.
 */
package jp.obnotia.vamp.ar;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;

/**
 * Asks ARCore whether it is installed, and has it request the install when the user asked for
 * it. ARCore is reached by reflection, as ARActivity does, so that the SDK runs without it; when
 * it is missing, or not installed without the user's request, this throws.
 */
final class ArSupportChecker {
    /** INSTALL_REQUESTED means the install was requested: no session is made on this resume. */
    enum Availability { INSTALL_REQUESTED, INSTALLED }

    private ArSupportChecker() { }

    static Availability checkAvailability(Activity activity, boolean userRequestedInstall) throws Exception {
        // If ARCore is not on the classpath, this throws ClassNotFoundException to the caller.
        Class<?> apk = Class.forName("com.google.ar.core.ArCoreApk");
        Object status;
        try {
            status = apk.getMethod("requestInstall", Activity.class, boolean.class)
                    .invoke(null, activity, userRequestedInstall);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so callers see ARCore's own exception. A thrown Error
            // stays wrapped in the InvocationTargetException.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
        // The status is compared by name because its enum type is reached only by reflection. Any
        // status other than INSTALL_REQUESTED counts as INSTALLED.
        return "INSTALL_REQUESTED".equals(String.valueOf(status))
                ? Availability.INSTALL_REQUESTED : Availability.INSTALLED;
    }
}
