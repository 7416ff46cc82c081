// Stand-in for the Five SDK (an ad service, not served): a rewarded full-screen video ad. It loads
// and plays as the interstitial does.
package com.five_corp.ad;

import android.app.Activity;

public class FiveAdVideoReward extends FiveAdInterstitial {
    public FiveAdVideoReward(Activity activity, String slotId) {
        super(activity, slotId);
    }
}
