/*
 * Callback given each push message the SDK handles.
 */
package com.applovin.sdk;

import com.applovin.notifications.AppLovinNotificationMessage;

public interface AppLovinNotificationListener
{
    void notificationRecieved(AppLovinNotificationMessage message);
}
