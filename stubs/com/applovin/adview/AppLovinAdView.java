package com.applovin.adview;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.applovin.sdk.AppLovinAdSize;

/**
 * Stand-in for AppLovin's banner view, which is not rebuilt here: an empty view that
 * only logs the load that the real one asks AppLovin's ad server for.
 */
public class AppLovinAdView extends View
{
    private final AppLovinAdSize size;

    public AppLovinAdView(AppLovinAdSize size, Activity activity)
    {
        super( activity );
        this.size = size;
    }

    public void loadNextAd()
    {
        Log.i( "AppLovinAdView", "loadNextAd " + size );
    }
}
