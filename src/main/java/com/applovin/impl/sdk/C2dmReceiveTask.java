/*
 * Handles one C2DM RECEIVE intent. It parses the "message" extra as JSON, fetches the picture at
 * "p" if one is given, builds a status-bar notification with the factory class named in the
 * settings, posts it, and then hands the message to the USER listeners. Any exception in parsing,
 * creating the factory, building or posting is logged once and ends the task, so listeners are not
 * told.
 */
package com.applovin.impl.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.applovin.notifications.AppLovinBarNotificationFactory;
import com.applovin.notifications.AppLovinNotificationMessage;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;

/**
 * Handles C2DM's RECEIVE intent: the push message, as JSON in the "message" extra, is drawn
 * in the status bar by the factory in the settings and handed to the listeners.
 */
class C2dmReceiveTask implements Runnable
{
    /**
     * A fixed id, so each new push replaces the one still shown.
     */
    private static final int NOTIFICATION_ID = 0x0a11;

    private final Intent intent;
    private final AppLovinSdkImpl sdk;

    C2dmReceiveTask(Intent intent, AppLovinSdkImpl sdk)
    {
        this.intent = intent;
        this.sdk = sdk;
    }

    @Override
    public void run()
    {
        try
        {
            final Context context = sdk.getContext();
            // A missing or malformed extra throws here and is caught below.
            final JSONObject original = new JSONObject( intent.getStringExtra( "message" ) );
            // The picture is fetched on this thread; a failed fetch gives a null picture and the
            // message is still handled.
            final AppLovinNotificationMessage message = new AppLovinNotificationMessage( original, loadPicture( original.optString( "p", null ) ) );

            final String factoryName = sdk.getSettingsManager().get( SettingKey.BAR_NOTIFICATION_FACTORY );
            // The class comes from the settings, defaulting to the built-in factory; it needs a
            // public no-argument constructor.
            final AppLovinBarNotificationFactory factory = (AppLovinBarNotificationFactory) Class.forName( factoryName ).newInstance();
            final Notification notification = factory.createNotification( message, context );

            // A null notification posts nothing, yet listeners below still receive the message.
            if ( null != notification )
            {
                final NotificationManager manager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
                manager.notify( NOTIFICATION_ID, notification );
            }

            sdk.getNotificationService().notifyListeners( NotificationType.USER, message );
        }
        catch ( Exception e )
        {
            sdk.getLogger().e( "C2dmReceiveTask", "Unable to handle push message", e );
        }
    }

    private Bitmap loadPicture(String address)
    {
        Bitmap picture = null;

        if ( null != address )
        {
            try
            {
                final InputStream in = new URL( address ).openStream();
                try
                {
                    // decodeStream returns null for data that is not an image.
                    picture = BitmapFactory.decodeStream( in );
                }
                finally
                {
                    // Closes the stream even when decoding throws.
                    in.close();
                }
            }
            catch ( Exception e )
            {
                sdk.getLogger().e( "C2dmReceiveTask", "Unable to load picture " + address, e );
            }
        }

        return picture;
    }
}
