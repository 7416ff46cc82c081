/*
 * Holds process-wide privacy switches in static volatile fields. Each one is UNKNOWN until the app
 * sets it, and the getters can be read from any thread. The class also starts ad server requests,
 * each on its own thread.
 */
package jp.obnotia.vamp;

import android.app.Activity;

/**
 * The user's privacy answers as the app sets them; each adapter passes them on to its network.
 */
public final class VAMPPrivacySettings {
    public enum ChildDirected { TRUE, FALSE, UNKNOWN }

    public enum UnderAgeOfConsent { TRUE, FALSE, UNKNOWN }

    public enum ConsentStatus { ACCEPTED, DENIED, UNKNOWN }

    public interface UserConsentListener {
        void onRequired(boolean required);
    }

    /**
     * volatile so that a value set on the main thread is seen by request and adapter threads
     * without locking.
     */
    private static volatile ChildDirected childDirected = ChildDirected.UNKNOWN;
    private static volatile UnderAgeOfConsent underAgeOfConsent = UnderAgeOfConsent.UNKNOWN;
    private static volatile ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private VAMPPrivacySettings() { }

    /**
     * Runs an ad server request off the main thread.
     */
    static void runRequest(Activity activity, AdRequestTask task) {
        // Each request gets a new thread named "VAMP-AdRequest". The activity argument is not used
        // here, because AdRequestTask itself posts the answer back to the activity's UI thread.
        new Thread(task, "VAMP-AdRequest").start();
    }

    public static ChildDirected getChildDirected() {
        return childDirected;
    }

    /**
     * The setters store null as given, and the getters then return null rather than UNKNOWN.
     */
    public static void setChildDirected(ChildDirected value) {
        childDirected = value;
    }

    public static UnderAgeOfConsent getUnderAgeOfConsent() {
        return underAgeOfConsent;
    }

    public static void setUnderAgeOfConsent(UnderAgeOfConsent value) {
        underAgeOfConsent = value;
    }

    public static ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public static void setConsentStatus(ConsentStatus value) {
        consentStatus = value;
    }
}
