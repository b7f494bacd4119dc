package com.applovin.sdk;

import android.content.Context;

import com.applovin.impl.sdk.AppLovinSdkImpl;

/**
 * Entry point of the AppLovin SDK: one SDK per application.
 */
public abstract class AppLovinSdk
{
    private static AppLovinSdk instance;
    private static Context instanceContext;

    /**
     * Returns the SDK of the given context's application, starting it on the first call.
     */
    public static synchronized AppLovinSdk getInstance(Context context)
    {
        // Keyed on the application context, so all activities and receivers of one app share one
        // SDK and no activity is held.
        final Context applicationContext = context.getApplicationContext();

        // Another application context builds a fresh SDK, and that SDK starts registration again.
        if ( null == instance || instanceContext != applicationContext )
        {
            instance = new AppLovinSdkImpl( applicationContext );
            instanceContext = applicationContext;
        }

        return instance;
    }

    public abstract AppLovinNotificationService getNotificationService();
}
