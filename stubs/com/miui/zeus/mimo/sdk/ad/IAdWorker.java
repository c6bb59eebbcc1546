// Stand-in for the MiMo ad service: a banner or interstitial ad.
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    void load(String id);

    void show();

    void loadAndShow(String id);

    void recycle();
}
