package com.applovin.impl.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Asks C2DM to register the application for push messages, unless it already has a
 * registration id; C2DM answers with a REGISTRATION intent.
 */
class NotificationSetupTask extends Thread
{
    // the account that AppLovin's server sends push messages from
    private static final String C2DM_SENDER = "YOUR_C2DM_SENDER";

    private final AppLovinSdkImpl sdk;

    NotificationSetupTask(AppLovinNotificationServiceImpl service, AppLovinSdkImpl sdk)
    {
        super( "AppLovinNotificationSetup" );
        this.sdk = sdk;
    }

    @Override
    public void run()
    {
        // Registers only while no id is kept; the id that C2dmRegistrationTask saves ends these
        // requests.
        if ( null == sdk.getSettingsManager().get( SettingKey.C2DM_REGISTRATION_ID ) )
        {
            final Context context = sdk.getContext();
            final Intent registration = new Intent( "com.google.android.c2dm.intent.REGISTER" );

            registration.setPackage( "com.google.android.gsf" );
            // C2DM uses this pending intent to identify the requesting application; the empty
            // intent inside it only serves that purpose.
            registration.putExtra( "app", PendingIntent.getBroadcast( context, 0, new Intent(), 0 ) );
            registration.putExtra( "sender", C2DM_SENDER );

            sdk.getLogger().d( "NotificationSetupTask", "Registering with C2DM" );
            // Returns at once; the answer arrives later as a REGISTRATION broadcast.
            context.startService( registration );
        }
    }
}
