package com.applovin.sdk;

import android.util.Log;

/**
 * Writes the SDK's messages to the Android log.
 */
public class Logger
{
    private static final String TAG = "AppLovinSdk";

    public void d(String tag, String message)
    {
        // One log tag for everything, with the caller's tag in brackets, e.g. "[C2dmReceiveTask]
        // Unable to handle push message".
        Log.d( TAG, "[" + tag + "] " + message );
    }

    public void e(String tag, String message, Throwable th)
    {
        Log.e( TAG, "[" + tag + "] " + message, th );
    }
}
