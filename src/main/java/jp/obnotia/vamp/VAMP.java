/*
 * Holds the SDK's global entry points. initialize hands off to VAMPInitializer. isEUAccess works
 * out the device's country and answers on the main thread. Three static switches (test mode, debug
 * mode and the ad server base URL) are stored for the rest of the SDK to read from any thread.
 */
package jp.obnotia.vamp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The app's way into the SDK: initialization for its placements, and the switches that reach the
 * adapters through their configurations.
 */
public final class VAMP {
    /**
     * The EU member states, the other EEA states and the United Kingdom.
     */
    static final Set<String> EU_ACCESS_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB"));

    /**
     * These fields are volatile so that a value set on the main thread is seen by request and
     * adapter threads without locking.
     */
    private static volatile boolean testMode;
    private static volatile boolean debugMode;
    /**
     * AdRequestTask builds each request address from this value, so it is set before initialize.
     */
    private static volatile String adServerURL;

    private VAMP() { }

    /**
     * Fetches each placement's configuration from the ad server, then initializes the networks'
     * adapters; the listener hears true when all is done, false for an empty list.
     */
    public static void initialize(Activity activity, List<String> placementIDs, VAMPInitializationListener listener) {
        VAMPInitializer.getInstance().initialize(activity, placementIDs, listener);
    }

    /**
     * Tells, on the main thread, whether the device is in the EU or EEA, from its SIM or network
     * country, else from its locale.
     */
    public static void isEUAccess(Activity activity, final VAMPPrivacySettings.UserConsentListener listener) {
        String country = null;
        // The TelephonyManager can be null on devices without telephony, in which case only the
        // locale is used.
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            // With no SIM the SIM country is empty, so the country of the current network is tried
            // next.
            if (TextUtils.isEmpty(country)) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            // A locale without a country gives "", which is not in the set, so the answer is
            // false.
            country = Locale.getDefault().getCountry();
        }
        // Telephony gives lowercase codes such as "de", so the code is upper-cased to "DE".
        // Locale.ROOT avoids locale-specific case rules such as the Turkish dotless i.
        final boolean required = EU_ACCESS_COUNTRIES.contains(country.toUpperCase(Locale.ROOT));
        // The answer is known at this point, but it is posted anyway. The listener therefore
        // always runs later on the main thread, never inside this call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequired(required);
            }
        });
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    /**
     * The ad server's base address, such as "http://localhost:8080".
     */
    public static String getAdServerURL() {
        return adServerURL;
    }

    public static void setAdServerURL(String url) {
        adServerURL = url;
    }
}
