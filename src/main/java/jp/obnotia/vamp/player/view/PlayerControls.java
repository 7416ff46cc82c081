/*
 * Builds every overlay once in the constructor and keeps each in a map by overlay type, so
 * VideoPlayer can look views up, hang click listeners on them and change their text, colour and
 * visibility. Child order sets the drawing order: the clickable area comes first and lies lowest,
 * then header and footer, then the labels on top; an end card is later inserted at index 1, just
 * above the clickable area. Close and install start hidden, and the auto-install flag is the one
 * piece of state the player reads back when the video ends.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.obnotia.vamp.player.VAMPPlayerAd;
import jp.obnotia.vamp.viewability.OverlayType;

/**
 * The views over the video, by OverlayType: clickable area and text, countdown, info mark, sound
 * toggle, close (skip) button, install button, header and footer, and the end card once shown.
 * Plain placeholders: a word on a solid colour each.
 */
public class PlayerControls extends FrameLayout {
    /**
     * ARGB colours, package-private so VideoPlayer can repaint the sound and close labels with the
     * same values.
     */
    static final int GREY = 0xCC333333;
    static final int MUTED = 0xFFE65100;
    static final int CLOSE = 0xFFB00020;
    static final int INSTALL = 0xFF2E7D32;
    static final int INSTALL_QUEUED = 0xFFFFC107;

    /**
     * Header and footer keys exist only when their HTML was given, so callers test with hasView
     * before using them.
     */
    private final Map<OverlayType, View> views = new EnumMap<>(OverlayType.class);
    private final boolean skippable;
    private WebView endCard;
    private boolean autoInstall;

    public PlayerControls(Context context, boolean skippable, String footerHtml, String headerHtml) {
        super(context);
        this.skippable = skippable;
        View area = new View(context);
        // Added first so it fills the screen under everything else and catches taps that miss the
        // labels.
        add(OverlayType.CLICKABLE_AREA, area, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        if (headerHtml != null) {
            add(OverlayType.HEADER_VIEW, html(headerHtml), LayoutParams.MATCH_PARENT, dp(48), Gravity.TOP);
        }
        if (footerHtml != null) {
            add(OverlayType.FOOTER_VIEW, html(footerHtml), LayoutParams.MATCH_PARENT, dp(48), Gravity.BOTTOM);
        }
        int wrap = LayoutParams.WRAP_CONTENT;
        add(OverlayType.COUNT_DOWN_VIEW, label("", GREY), wrap, wrap, Gravity.TOP | Gravity.START);
        add(OverlayType.CLOSE_BUTTON, label(skippable ? "Skip" : "Close", GREY), wrap, wrap, Gravity.TOP | Gravity.END);
        add(OverlayType.IMARK_BUTTON, label("Info", GREY), wrap, wrap, Gravity.BOTTOM | Gravity.END);
        add(OverlayType.SOUND_BUTTON_AREA, label("Mute", GREY), wrap, wrap, Gravity.BOTTOM | Gravity.START);
        add(OverlayType.CLICKABLE_TEXT, label("Learn more", GREY), wrap, wrap, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        add(OverlayType.INSTALL_BUTTON, label("Install", INSTALL), wrap, wrap, Gravity.CENTER);
        views.get(OverlayType.CLOSE_BUTTON).setVisibility(GONE);
        views.get(OverlayType.INSTALL_BUTTON).setVisibility(GONE);
    }

    private void add(OverlayType type, View view, int width, int height, int gravity) {
        LayoutParams params = new LayoutParams(width, height, gravity);
        // Only the wrap-sized labels get margins; 56dp top and bottom keeps them below a 48dp
        // header and above a 48dp footer.
        if (width != LayoutParams.MATCH_PARENT) {
            params.setMargins(dp(8), dp(56), dp(8), dp(56));
        }
        addView(view, params);
        views.put(type, view);
    }

    private TextView label(String text, int color) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(color);
        label.setPadding(dp(12), dp(6), dp(12), dp(6));
        return label;
    }

    private WebView html(String html) {
        WebView web = new WebView(getContext());
        web.setBackgroundColor(Color.TRANSPARENT);
        web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        return web;
    }

    /**
     * Truncates toward zero: at density 2.625, 48dp gives 126 pixels and 8dp gives 21.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** Header and footer show in portrait only. */
    public void setOrientation(int orientation) {
        // Any orientation other than landscape, including undefined, shows them.
        int visibility = orientation == Configuration.ORIENTATION_LANDSCAPE ? GONE : VISIBLE;
        for (OverlayType type : new OverlayType[] {OverlayType.HEADER_VIEW, OverlayType.FOOTER_VIEW}) {
            if (views.containsKey(type)) {
                views.get(type).setVisibility(visibility);
            }
        }
    }

    public void setup(VAMPPlayerAd.ControlOptions options, boolean autoInstall, VAMPPlayerAd ad) {
        // Null options hide the install button.
        views.get(OverlayType.INSTALL_BUTTON).setVisibility(options != null && options.installButton ? VISIBLE : GONE);
        setAutoInstall(autoInstall);
    }

    public boolean hasView(OverlayType type) {
        return views.containsKey(type);
    }

    public View getView(OverlayType type) {
        return views.get(type);
    }

    boolean isSkippable() {
        return skippable;
    }

    /** The end card's page, that back navigates inside. */
    void setEndCard(WebView endCard) {
        this.endCard = endCard;
    }

    public boolean canGoBack() {
        // False until showEndScreen has placed an end card.
        return endCard != null && endCard.canGoBack();
    }

    /**
     * Call only after canGoBack() is true; before an end card is set, endCard is null.
     */
    public void goBack() {
        endCard.goBack();
    }

    /** An install asked for while the video plays is done when it ends. */
    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
        TextView install = (TextView) views.get(OverlayType.INSTALL_BUTTON);
        // Text and colours of the install label follow the flag, so they stay consistent whichever
        // caller changes it.
        install.setText(autoInstall ? "Install at end" : "Install");
        install.setTextColor(autoInstall ? Color.BLACK : Color.WHITE);
        install.setBackgroundColor(autoInstall ? INSTALL_QUEUED : INSTALL);
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public void onInstallClicked() {
        // A click only queues the install; showEndScreen in VideoPlayer clears the flag and
        // reports install_button when the video ends.
        setAutoInstall(true);
    }
}
