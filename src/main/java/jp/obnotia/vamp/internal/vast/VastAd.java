/*
 * Parses a VAST XML string once, in the constructor, into immutable values that the player reads:
 * the skip offset, duration, media file, click and impression URLs, linear tracking URLs by event,
 * the companion end card with its view trackings, verification script URLs and the VideoAsset
 * extension. All lookups go through first, texts and text. These search every descendant of an
 * element and turn blank text into null, so a missing element and an empty one read the same. The
 * getters hand out the lists the ad holds, not copies.
 */
package jp.obnotia.vamp.internal.vast;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * What the player uses of a VAST document's first ad: its linear ad, companion ad (the end card),
 * ad verifications and the "VideoAsset" extension.
 */
public class VastAd implements Serializable {
    /**
     * The raw skipoffset attribute, trimmed; null means the Linear element has none, so the ad is
     * not skippable. It is parsed only when getSkipOffset is asked.
     */
    private final String skipOffset;
    private final int durationMillis;
    private final MediaFile mediaFile;
    private final String clickThrough;
    private final ArrayList<String> clickTrackings;
    private final ArrayList<String> impressions;
    /**
     * Linear tracking URLs keyed by the event attribute, in document order; one event may have
     * several URLs.
     */
    private final HashMap<String, ArrayList<String>> trackings = new HashMap<>();
    private final AdResource companionAd;
    private final ArrayList<String> companionViewTrackings = new ArrayList<>();
    private final ArrayList<Verification> verifications = new ArrayList<>();
    private final VideoAsset videoAsset;

    /**
     * Reads the document; throws IllegalArgumentException when it is not XML or has no linear ad.
     */
    public VastAd(String xml) {
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException("VAST not read", e);
        }
        // The first Ad element at any depth. When there is none, root and linear are both null and
        // the check below throws, so a document without an Ad fails as having no linear ad.
        Element root = first(document.getDocumentElement(), "Ad");
        Element linear = first(root, "Linear");
        if (linear == null) {
            throw new IllegalArgumentException("VAST has no linear ad");
        }
        skipOffset = linear.hasAttribute("skipoffset") ? linear.getAttribute("skipoffset").trim() : null;
        String duration = text(first(linear, "Duration"));
        // A missing Duration gives 0. A Duration that is not numeric makes parseTime throw
        // NumberFormatException, which is an IllegalArgumentException, so the constructor keeps
        // its documented contract.
        durationMillis = duration == null ? 0 : parseTime(duration);
        String media = text(first(linear, "MediaFile"));
        mediaFile = media == null ? null : new MediaFile(media);
        clickThrough = text(first(linear, "ClickThrough"));
        clickTrackings = texts(linear, "ClickTracking");
        // Impressions are read under the whole Ad, not only under the linear creative.
        impressions = texts(root, "Impression");
        // Only Tracking elements inside Linear are read here; the companion's are read separately
        // below.
        NodeList list = linear.getElementsByTagName("Tracking");
        for (int i = 0; i < list.getLength(); i++) {
            Element tracking = (Element) list.item(i);
            String event = tracking.getAttribute("event");
            if (!trackings.containsKey(event)) {
                trackings.put(event, new ArrayList<String>());
            }
            trackings.get(event).add(text(tracking));
        }
        Element companion = first(root, "Companion");
        companionAd = resource(companion);
        if (companion != null) {
            list = companion.getElementsByTagName("Tracking");
            for (int i = 0; i < list.getLength(); i++) {
                // Of the companion's trackings, only creativeView is kept; VAMPPlayerAd sends
                // these from onLandingPageFinished.
                if ("creativeView".equals(((Element) list.item(i)).getAttribute("event"))) {
                    companionViewTrackings.add(text(list.item(i)));
                }
            }
        }
        list = root.getElementsByTagName("Verification");
        for (int i = 0; i < list.getLength(); i++) {
            // Every Verification element gives one entry, whose script URL is null when it has no
            // JavaScriptResource text.
            verifications.add(new Verification(text(first((Element) list.item(i), "JavaScriptResource"))));
        }
        Element asset = null;
        list = root.getElementsByTagName("Extension");
        // The loop stops at the first Extension whose type is VideoAsset; later ones are ignored.
        for (int i = 0; i < list.getLength() && asset == null; i++) {
            if ("VideoAsset".equals(((Element) list.item(i)).getAttribute("type"))) {
                asset = (Element) list.item(i);
            }
        }
        // The header is read as a resource with HTML or an iframe URL, as the end card is; the
        // footer and the opt-out URL are plain text.
        videoAsset = asset == null ? null
            : new VideoAsset(resource(first(asset, "Header")), text(first(asset, "Footer")), text(first(asset, "OptOutURL")));
    }

    public boolean isSkippable() {
        return skipOffset != null;
    }

    /**
     * The time from which the ad may be skipped, in milliseconds, for a video of the given
     * duration: the offset as a time ("00:00:05.000") or as a percent of the duration ("25%"). An
     * ad that is not skippable gives the duration.
     */
    public int getSkipOffset(int duration) {
        // Example: skipoffset "25%" with duration 30000 gives 30000 * 25 / 100 = 7500; "00:00:05"
        // gives 5000 whatever the duration.
        if (skipOffset == null) {
            return duration;
        }
        if (skipOffset.endsWith("%")) {
            // The product is taken in long so that the duration times the percent cannot overflow
            // int before the division by 100. A non-integer percent such as "12.5%" makes
            // Integer.parseInt throw.
            return (int) ((long) duration * Integer.parseInt(skipOffset.substring(0, skipOffset.length() - 1).trim()) / 100);
        }
        return parseTime(skipOffset);
    }

    public int getDuration() {
        return durationMillis;
    }

    public MediaFile getMediaFile() {
        return mediaFile;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public List<String> getClickTrackings() {
        return clickTrackings;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    /**
     * The tracking URLs of a linear event ("start", "firstQuartile", "mute", …); empty when none.
     */
    public List<String> getTrackings(String event) {
        List<String> urls = trackings.get(event);
        return urls == null ? Collections.<String>emptyList() : urls;
    }

    public AdResource getCompanionAd() {
        return companionAd;
    }

    public List<String> getCompanionViewTrackings() {
        return companionViewTrackings;
    }

    public Collection<Verification> getVerifications() {
        return verifications;
    }

    public VideoAsset getVideoAsset() {
        return videoAsset;
    }

    /**
     * "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds.
     */
    static int parseTime(String time) {
        // Each part multiplies the running total by 60 before adding itself, so "01:02:03.5" gives
        // (1*60+2)*60+3.5 = 3723.5 s, that is 3723500 ms; a plain "90" gives 90000. A non-numeric
        // part throws NumberFormatException.
        String[] parts = time.trim().split(":");
        double seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        // Rounded to the nearest millisecond; the int result holds times below about 596 hours.
        return (int) Math.round(seconds * 1000);
    }

    private static AdResource resource(Element parent) {
        if (parent == null) {
            return null;
        }
        // Both resource kinds are read. The result is null only when both are missing or blank;
        // otherwise it carries whichever were found.
        String html = text(first(parent, "HTMLResource"));
        String url = text(first(parent, "IFrameResource"));
        return html == null && url == null ? null : new AdResource(html, url);
    }

    private static Element first(Element parent, String tag) {
        if (parent == null) {
            return null;
        }
        // getElementsByTagName searches every descendant in document order, so this finds the
        // first match at any depth, not only a direct child.
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static ArrayList<String> texts(Element parent, String tag) {
        ArrayList<String> texts = new ArrayList<>();
        NodeList list = parent.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            texts.add(text(list.item(i)));
        }
        return texts;
    }

    private static String text(Node node) {
        if (node == null) {
            return null;
        }
        // The trimmed text of the node and all its descendants; blank text becomes null, so
        // callers treat an empty element as absent.
        String text = node.getTextContent().trim();
        return text.isEmpty() ? null : text;
    }
}
