// Stand-in for the MiMo ad service: the ad kinds that XiaomiAd asks the worker factory for.
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_BANNER, AD_INTERSTITIAL, AD_REWARDED_VIDEO
}
