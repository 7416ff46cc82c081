// Stand-in for the ADG host SDK (the host that loads ad network plug-ins; its maker's, not fetched):
// the base of a plug-in, whose fields the host sets before it calls loadProcess.
package com.socdm.d.adgeneration.mediation;

import android.content.Context;
import android.view.ViewGroup;

public abstract class ADGNativeInterfaceChild {
    /** What a plug-in tells the host. */
    public interface Listener {
        void onReceiveAd();

        void onFailedToReceiveAd();

        void onClickAd();

        void onShowInterstitial();
    }

    public Context ct;
    public String adId;
    /** The network's parameters, as JSON text. */
    public String param;
    public ViewGroup layout;
    public Listener listener;
    public boolean enableTestMode;
    public int width;
    public boolean isOriginInterstitial;

    public abstract boolean loadProcess();

    public abstract void startProcess();

    public abstract void stopProcess();

    public abstract void finishProcess();
}
