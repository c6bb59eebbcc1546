// Stand-in for the MiMo ad service: the events of a banner or interstitial ad.
package com.miui.zeus.mimo.sdk.listener;

public interface MimoAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String msg);

    void onAdLoaded(int count);

    void onStimulateSuccess();
}
