package com.applovin.impl.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in the application's SharedPreferences: what is put is read
 * back once saved, and holds after a restart.
 */
public class SettingsManager
{
    private final SharedPreferences preferences;
    /**
     * One editor is shared by all puts; get sees nothing put until save commits it.
     */
    private final SharedPreferences.Editor editor;

    SettingsManager(Context context)
    {
        preferences = context.getSharedPreferences( "com.applovin.sdk.settings", Context.MODE_PRIVATE );
        editor = preferences.edit();
    }

    void put(SettingKey key, String value)
    {
        editor.putString( key.name(), value );
    }

    void save()
    {
        // commit writes before returning, so it blocks the calling thread.
        editor.commit();
    }

    String get(SettingKey key)
    {
        // Falls back to the key's default, which is null for C2DM_REGISTRATION_ID.
        return preferences.getString( key.name(), key.getDefault() );
    }
}
