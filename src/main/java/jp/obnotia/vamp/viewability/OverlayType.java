package jp.obnotia.vamp.viewability;

/**
 * The views that lie over the video. The order is fixed: the player screen picks the purpose of a
 * friendly obstruction by ordinal (0 and 1 video controls, 2 countdown, 3 info mark, 4 sound,
 * 5 close).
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
