package com.applovin.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Push notifications: listeners of push messages, the C2DM intents and the factory
 * of the status-bar notifications.
 */
public interface AppLovinNotificationService
{
    /**
     * The tests expect a null listener to be rejected with IllegalArgumentException.
     */
    void addNotificationListener(AppLovinNotificationListener listener);

    void removeNotificationListener(AppLovinNotificationListener listener);

    /**
     * Handles a com.google.android.c2dm.intent.REGISTRATION or RECEIVE intent.
     */
    void handleC2dmMessage(Context context, Intent intent);

    /**
     * Sets the class, an AppLovinBarNotificationFactory, that draws the next push messages.
     */
    void setBarNotificationFactory(Class factoryClass);
}
