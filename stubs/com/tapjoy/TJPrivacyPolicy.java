// Stand-in for the Tapjoy SDK (an ad service, not served): keeps the user's privacy answers in
// the app's preferences ("tapjoy_privacy").
package com.tapjoy;

import android.content.Context;
import android.content.SharedPreferences;

public class TJPrivacyPolicy {
    private final SharedPreferences preferences;

    TJPrivacyPolicy(Context context) {
        preferences = context.getSharedPreferences("tapjoy_privacy", Context.MODE_PRIVATE);
    }

    public void setUserConsent(String consent) {
        preferences.edit().putString("user_consent", consent).apply();
    }

    public void setBelowConsentAge(boolean belowConsentAge) {
        preferences.edit().putBoolean("below_consent_age", belowConsentAge).apply();
    }
}
