/*
 * An immutable set of four texts for the video player's cancel dialog, with English defaults.
 * Being Serializable, it can be placed in an Intent or Bundle as an extra.
 */
package jp.obnotia.vamp;

import java.io.Serializable;

/**
 * The texts of the video player's cancel dialog.
 */
public class VAMPVideoConfiguration implements Serializable {
    private final String playerAlertTitleText;
    private final String playerAlertBodyText;
    private final String playerAlertCloseButtonText;
    private final String playerAlertContinueButtonText;

    public VAMPVideoConfiguration() {
        // The default texts, in the order title, body, close button, continue button.
        this("Close the video?", "The video has not finished yet.", "Close", "Continue");
    }

    /**
     * The texts are stored as given. A null is kept as null and is not replaced by a default.
     */
    public VAMPVideoConfiguration(String title, String body, String closeButton, String continueButton) {
        playerAlertTitleText = title;
        playerAlertBodyText = body;
        playerAlertCloseButtonText = closeButton;
        playerAlertContinueButtonText = continueButton;
    }

    public String getPlayerAlertTitleText() {
        return playerAlertTitleText;
    }

    public String getPlayerAlertBodyText() {
        return playerAlertBodyText;
    }

    public String getPlayerAlertCloseButtonText() {
        return playerAlertCloseButtonText;
    }

    public String getPlayerAlertContinueButtonText() {
        return playerAlertContinueButtonText;
    }
}
