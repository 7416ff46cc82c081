/*
 * Stand-in for the measurement SDK (obfuscated outside code, not served): the purpose of a
 * friendly obstruction, a view that lies over the ad and is not counted against its visibility.
 */
package a.b.a.a.a.d;

public enum g {
    VIDEO_CONTROLS,
    CLOSE_AD,
    OTHER
}
