package com.applovin.impl.sdk;

import android.content.Intent;

/**
 * Keeps the registration id of C2DM's REGISTRATION intent; an "error" keeps nothing.
 */
class C2dmRegistrationTask implements Runnable
{
    private final Intent intent;
    private final AppLovinSdkImpl sdk;

    C2dmRegistrationTask(Intent intent, AppLovinSdkImpl sdk)
    {
        this.intent = intent;
        this.sdk = sdk;
    }

    @Override
    public void run()
    {
        // An error wins over any id: the kept id stays as it was, so a start without one asks C2DM
        // again.
        final String error = intent.getStringExtra( "error" );

        if ( null != error )
        {
            sdk.getLogger().e( "C2dmRegistrationTask", "Unable to register with C2DM: " + error, null );
        }
        else
        {
            // no registration id (C2DM's "unregistered") removes the one kept
            final SettingsManager settings = sdk.getSettingsManager();
            settings.put( SettingKey.C2DM_REGISTRATION_ID, intent.getStringExtra( "registration_id" ) );
            // Saved at once, so the next start finds the id and skips registration.
            settings.save();
        }
    }
}
