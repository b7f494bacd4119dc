package com.applovin.notifications;

import android.app.Notification;
import android.content.Context;

/**
 * Builds the status-bar notification of a push message; null posts none.
 */
public interface AppLovinBarNotificationFactory
{
    /**
     * Called once per push, after its title picture was fetched.
     */
    Notification createNotification(AppLovinNotificationMessage message, Context context);
}
