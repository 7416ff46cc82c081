/*
 * The kinds of player failure that reports and video events carry.
 */
package jp.obnotia.vamp.player;

public enum VAMPPlayerError {
    UNSPECIFIED,
    FILE_NOT_FOUND,
    PLAYBACK_FAILED
}
