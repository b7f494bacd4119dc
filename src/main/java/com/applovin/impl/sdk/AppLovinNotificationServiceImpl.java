/*
 * Keeps push-notification listeners grouped by NotificationType and routes C2DM intents to
 * background tasks. listenersByType holds one list per enum constant, indexed by ordinal, and
 * every read or change of those lists synchronizes on the array itself. The public
 * addNotificationListener registers only for USER, while addListener and notifyListeners serve any
 * type from within the package. REGISTRATION and RECEIVE intents become C2dmRegistrationTask and
 * C2dmReceiveTask on the MAIN queue, and are dropped while the sdk reports critical errors.
 */
package com.applovin.impl.sdk;

import android.content.Context;
import android.content.Intent;

import com.applovin.notifications.AppLovinNotificationMessage;
import com.applovin.sdk.AppLovinNotificationListener;
import com.applovin.sdk.AppLovinNotificationService;
import com.applovin.sdk.Logger;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implements push notification service.
 *
 * @see AppLovinNotificationService
 */
public class AppLovinNotificationServiceImpl implements AppLovinNotificationService
{
    private final AppLovinSdkImpl sdk;
    private final Logger logger;

    /**
     * Raw Collection array because Java cannot create generic arrays; each slot holds the
     * listeners for the type whose ordinal is its index.
     */
    private final Collection[] listenersByType;

    AppLovinNotificationServiceImpl(AppLovinSdkImpl sdk)
    {
        if ( null == sdk )
        {
            throw new IllegalArgumentException( "No sdk specified" );
        }

        this.sdk = sdk;
        this.logger = sdk.getLogger();

        // One slot per enum constant, so the array grows with NotificationType without changes
        // here.
        listenersByType = new Collection[NotificationType.values().length];
        for ( int i = 0; i < NotificationType.values().length; i++ )
        {
            listenersByType[i] = new ArrayList<AppLovinNotificationListener>( 2 );
        }
    }

    void startNotificationTask()
    {
        // Each call creates and starts a new NotificationSetupTask.
        new NotificationSetupTask( this, sdk ).start();
    }

    void notifyListeners(NotificationType messageType, AppLovinNotificationMessage message)
    {
        // A null type is ignored here, whereas addListener rejects it.
        if ( null != messageType )
        {
            // Listeners run while the lock is held, so registration from other threads waits until
            // every listener has been called.
            synchronized ( listenersByType )
            {
                for ( Object listenerObj : listenersByType[messageType.ordinal()] )
                {
                    final AppLovinNotificationListener listener = (AppLovinNotificationListener) listenerObj;

                    try
                    {
                        listener.notificationRecieved( message );
                    }
                    catch ( Exception e )
                    {
                        // A failing listener is logged and skipped so the remaining listeners
                        // still receive the message.
                        logger.e( "NotificationService", "Unable to notify listener of the new push message", e );
                    }
                }
            }
        }
    }

    void addListener(NotificationType messageType, AppLovinNotificationListener listener)
    {
        if ( null == messageType )
        {
            throw new IllegalArgumentException( "No message type specified" );
        }

        if ( null == listener )
        {
            throw new IllegalArgumentException( "No listener specified" );
        }

        synchronized ( listenersByType )
        {
            final Collection listeners = listenersByType[messageType.ordinal()];

            // Duplicate registrations for one type are ignored, so each listener is called at most
            // once per message of that type.
            if( !listeners.contains( listener ) )
            {
                listeners.add( listener );
            }
        }
    }

    @Override
    public void addNotificationListener(AppLovinNotificationListener listener)
    {
        // Public registration covers USER messages only.
        addListener( NotificationType.USER, listener );
    }

    @Override
    public void handleC2dmMessage(Context context, Intent intent)
    {
        final String action = intent.getAction();
        logger.d( "NotificationService", "Hanlding C2DM intent: " + action );

        // While the sdk has critical errors, C2DM intents are silently ignored.
        if ( !sdk.hasCriticalErrors() )
        {
            if ( "com.google.android.c2dm.intent.REGISTRATION".equals( action ) )
            {
                C2dmRegistrationTask task = new C2dmRegistrationTask( intent, sdk );
                // The intent is processed on the MAIN task queue rather than on the calling
                // thread.
                sdk.getTaskManager().execute( task, TaskQueue.MAIN );
            }
            else if ( "com.google.android.c2dm.intent.RECEIVE".equals( action ) )
            {
                C2dmReceiveTask task = new C2dmReceiveTask( intent, sdk );
                sdk.getTaskManager().execute( task, TaskQueue.MAIN );
            }
        }
    }

    @Override
    public void removeNotificationListener(AppLovinNotificationListener listener)
    {
        synchronized ( listenersByType )
        {
            // The caller does not say which type it registered under, so removal is tried on every
            // list; absent listeners are a no-op.
            for( int i = 0; i < NotificationType.values().length; i++ )
            {
                listenersByType[i].remove( listener );
            }
        }
    }

    @Override
    public void setBarNotificationFactory(Class factoryClass)
    {
        if ( null == factoryClass )
        {
            throw new IllegalArgumentException( "No factory class specified" );
        }

        final SettingsManager settings = sdk.getSettingsManager();
        // Only the fully qualified class name is stored and saved; the class is neither checked
        // nor instantiated here.
        settings.put( SettingKey.BAR_NOTIFICATION_FACTORY, factoryClass.getName() );
        settings.save();
    }
}
