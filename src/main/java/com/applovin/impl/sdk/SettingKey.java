/*
 * Names each stored setting and its fallback; the constant's name is the preference key, so
 * renaming a constant orphans its stored value.
 */
package com.applovin.impl.sdk;

import com.applovin.impl.notifications.AppLovinBarNotificationFactoryImpl;

/**
 * The SDK's settings, each with its default.
 */
enum SettingKey
{
    BAR_NOTIFICATION_FACTORY( AppLovinBarNotificationFactoryImpl.class.getName() ),
    /**
     * Null until C2DM supplies an id, which is what triggers registration.
     */
    C2DM_REGISTRATION_ID( null );

    private final String defaultValue;

    SettingKey(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    String getDefault()
    {
        return defaultValue;
    }
}
