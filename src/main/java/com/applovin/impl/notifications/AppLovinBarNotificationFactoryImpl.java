/*
 * Builds a status-bar Notification from an AppLovinNotificationMessage. createNotification returns
 * null unless context and message are non-null and the title is non-empty. Otherwise it creates a
 * notification with the app icon and title as ticker, fills its content view, and attaches a click
 * PendingIntent. It then sets auto-cancel, lights and sound, plus vibration when the VIBRATE
 * permission is granted. The content view uses the platform's own notification layout when all
 * four resource ids resolve, and the deprecated setLatestEventInfo otherwise.
 */
package com.applovin.impl.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.applovin.notifications.AppLovinBarNotificationFactory;
import com.applovin.notifications.AppLovinNotificationMessage;

import org.json.JSONObject;

public class AppLovinBarNotificationFactoryImpl implements AppLovinBarNotificationFactory
{
    /**
     * Sets the notification's content intent from the action in the message,
     * falling back to launching the application.
     */
    private void buildContentIntent(Notification notification, AppLovinNotificationMessage msg, Context context)
    {
        // Stays null when the message has no "a" object, when its "t" is neither "u" nor "a", or
        // when parsing throws; the fallback below then applies.
        Intent intent = null;

        try
        {
            final JSONObject message = msg.getOriginalMessage();

            if ( message.has( "a" ) )
            {
                final JSONObject action = message.getJSONObject( "a" );

                // "t" selects the action kind: "u" treats "v" as a URI to view, "a" treats "v" as
                // a package name to launch.
                if ( "u".equals( action.getString( "t" ) ) )
                {
                    final String launchUri = action.getString( "v" );

                    intent = new Intent( Intent.ACTION_VIEW, Uri.parse( launchUri ) );
                }
                else if ( "a".equals( action.getString( "t" ) ) )
                {
                    final String packageName = action.getString( "v" );

                    // getLaunchIntentForPackage returns null if that package has no launcher
                    // activity, which also leads to the fallback.
                    intent = context.getPackageManager().getLaunchIntentForPackage( packageName );
                }
            }
        }
        catch ( Exception e )
        {
            // Any JSON or lookup error is logged and swallowed so the notification still gets a
            // click action.
            Log.e( "AppLovinSdk", "Unable to create notification message", e );
        }

        // If all else fails, launch the application
        if ( null == intent)
        {
            intent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
        }

        // setFlags replaces any flags the launch intent already had; NEW_TASK is needed because
        // the activity is started from outside an activity context.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        // Hands the raw JSON and the extra data to the launched activity so it can read the
        // message.
        intent.putExtra( "com.applovin.message.original", msg.getOriginalMessage().toString() );
        intent.putExtra( "com.applovin.message.extra", msg.getExtra() );

        // For intents that match (same action, data and component), request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its extras with this
        // message's.
        notification.contentIntent = PendingIntent.getActivity( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
    }

    private boolean hasPermission(final String permission, final Context context)
    {
        // Checks the permission against this app's own package.
        return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission( permission, context.getPackageName() );
    }

    @SuppressWarnings("deprecation")
    private void applyContentView(final Notification notification, final AppLovinNotificationMessage message, final Context context )
    {
        final int appIcon = context.getApplicationInfo().icon;

        // ad text
        final String title = message.getTitle();
        // A null subtitle becomes empty text so both layout branches get a non-null string.
        final String subtitle = ( null != message.getSubtitle() ) ? message.getSubtitle() : "";

        // ad picture
        final Bitmap titlePicture = message.getTitlePicture();

        // Looks up the platform's notification layout and view ids by name; getIdentifier returns
        // 0 for any name the running Android build lacks.
        final int statusBarLatestEventContentId = Resources.getSystem().getIdentifier( "status_bar_latest_event_content", "layout", "android" );
        final int iconId = Resources.getSystem().getIdentifier("icon", "id", "android");
        final int titleId = Resources.getSystem().getIdentifier("title", "id", "android");
        final int textId = Resources.getSystem().getIdentifier("text", "id", "android");

        // All four ids must resolve, since the RemoteViews would otherwise reference missing
        // views; if any is 0 the generic layout is used.
        if ( statusBarLatestEventContentId > 0 && iconId > 0 && titleId > 0 && textId > 0 )
        {
            // set the views
            final RemoteViews contentView = new RemoteViews( context.getPackageName(), statusBarLatestEventContentId );

            contentView.setTextViewText( titleId, title );
            contentView.setTextViewText( textId, subtitle );

            // The message picture takes the icon view's place when present, otherwise the app icon
            // is shown there.
            if ( null != titlePicture )
            {
                contentView.setImageViewBitmap( iconId, titlePicture );
            }
            else
            {
                contentView.setImageViewResource( iconId, appIcon );
            }

            notification.contentView = contentView;
        }
        else
        {
            // fallback to generic notification view
            notification.setLatestEventInfo( context, title, subtitle, null );
            // Only this fallback path sets the icon field directly.
            notification.icon = appIcon;
        }
    }

    @Override
    public Notification createNotification(AppLovinNotificationMessage message, Context context)
    {
        Notification notification = null;

        // A null context or message, or a null or empty title, makes this return null rather than
        // throw.
        if ( null != context &&  null != message )
        {
            final String text = message.getTitle();

            if ( text != null && text.length() >= 1 )
            {
                final int appIcon = context.getApplicationInfo().icon;
                notification = new Notification( appIcon, text, System.currentTimeMillis() );

                applyContentView( notification, message, context );
                buildContentIntent( notification, message, context );

                // Plain assignment leaves only auto-cancel in flags, so a tap dismisses the
                // notification.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                // OR-ing keeps any defaults already present.
                notification.defaults |= (Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);

                // Vibration is requested only when the app holds VIBRATE.
                if ( hasPermission( "android.permission.VIBRATE", context ) )
                {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
            }
        }

        return notification;
    }
}
