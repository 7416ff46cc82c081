/*
 * Immutable holder that VastAd fills from the first VideoAsset extension: a header resource, plus
 * a footer and an opt-out URL as plain text.
 */
package jp.obnotia.vamp.internal.vast;

import java.io.Serializable;

/**
 * The header, footer and opt-out page around the video, from the VAST extension "VideoAsset".
 */
public class VideoAsset implements Serializable {
    /**
     * Null when the Header has neither an HTML nor an iframe resource; the footer and opt-out URL
     * are null when blank.
     */
    private final AdResource header;
    private final String footer;
    private final String optOutUrl;

    public VideoAsset(AdResource header, String footer, String optOutUrl) {
        this.header = header;
        this.footer = footer;
        this.optOutUrl = optOutUrl;
    }

    public AdResource getHeader() {
        return header;
    }

    public String getFooter() {
        return footer;
    }

    public String getOptOutUrl() {
        return optOutUrl;
    }
}
