// Stand-in for the Unity Ads SDK (an ad service, not served): present only so that the adapter's
// check of the SDK's classes finds it.
package com.unity3d.ads.mediation;

public interface IUnityAdsExtendedListener {
}
