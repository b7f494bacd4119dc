package com.applovin.sdk;

/**
 * Stand-in for the ad sizes of AppLovin's banner view, which is not rebuilt here.
 */
public enum AppLovinAdSize
{
    /**
     * Only BANNER here; AppLovin's class also has MREC and LEADER.
     */
    BANNER
}
