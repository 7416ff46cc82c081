/*
 * ViewabilityTracker sends each constant's name as text, so renaming one changes what the session
 * records; only FINISH also ends the session.
 */
package jp.obnotia.vamp.viewability;

/**
 * What the player screen passes on to the measurement session.
 */
public enum TrackingEvent {
    IMPRESSION,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    PAUSE,
    BUFFER_START,
    BUFFER_END,
    VOLUME_CHANGE_OFF,
    VOLUME_CHANGE_ON,
    SKIPPED,
    USER_INTERACTION_CLICK,
    USER_CLICK_INTERACTION_INVITATIONACCEPTED,
    FINISH
}
