/*
 * Immutable bus message for one click tracking request. VAMPPlayerAd posts it with a response and
 * null info when the request is answered, or with a null response and the exception text in info
 * on an IOException.
 */
package jp.obnotia.vamp.player;

import jp.obnotia.vamp.internal.click.ClickThroughInfo;
import jp.obnotia.vamp.internal.network.ClickResponse;

/**
 * The answer to one click tracking request: the response, or the info of why there was none.
 */
public class ClickThroughEvent {
    private final ClickResponse response;
    private final ClickThroughInfo info;

    public ClickThroughEvent(ClickResponse response, ClickThroughInfo info) {
        this.response = response;
        this.info = info;
    }

    public ClickResponse getResponse() {
        return response;
    }

    public ClickThroughInfo getInfo() {
        return info;
    }
}
