/*
 * Overlay identities used as keys of PlayerControls' EnumMap, which iterates them in this
 * declaration order; VideoPlayer wires clicks by these keys.
 */
package jp.obnotia.vamp.viewability;

/**
 * The views that lie over the video. The player screen picks the purpose of a friendly
 * obstruction by type: clickable area and text and the sound button are video controls, the close
 * button closes the ad, the others are other.
 */
public enum OverlayType {
    CLICKABLE_AREA,
    CLICKABLE_TEXT,
    COUNT_DOWN_VIEW,
    IMARK_BUTTON,
    SOUND_BUTTON_AREA,
    CLOSE_BUTTON,
    INSTALL_BUTTON,
    HEADER_VIEW,
    FOOTER_VIEW
}
