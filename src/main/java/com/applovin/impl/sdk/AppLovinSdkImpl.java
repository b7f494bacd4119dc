/*
 * Builds one application's SDK: a logger, settings kept in SharedPreferences, a task manager and
 * the notification service, then checks the manifest for an SDK key. Without the key the SDK
 * records critical errors and never starts the notification task. With the key, the notification
 * service starts its task at once. The getters hand these same objects to the tasks, which reach
 * the context, settings and logger through them.
 */
package com.applovin.impl.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.Logger;

/**
 * The SDK of one application: its logger, settings, tasks and notification service.
 */
public class AppLovinSdkImpl extends AppLovinSdk
{
    /**
     * Application context, so holding it does not keep an activity alive.
     */
    private final Context context;
    private final Logger logger;
    private final SettingsManager settingsManager;
    private final TaskManager taskManager;
    private final AppLovinNotificationServiceImpl notificationService;
    private final boolean criticalErrors;

    public AppLovinSdkImpl(Context context)
    {
        this.context = context;
        this.logger = new Logger();
        this.settingsManager = new SettingsManager( context );
        this.taskManager = new TaskManager();

        // Assigned before the service is given this, so the service's constructor sees every field
        // set except notificationService, which is still null then.
        this.criticalErrors = !hasSdkKey();
        this.notificationService = new AppLovinNotificationServiceImpl( this );

        if ( criticalErrors )
        {
            // The SDK still exists but stays idle; callers can check hasCriticalErrors.
            logger.e( "AppLovinSdk", "No SDK key: add the meta-data applovin.sdk.key to the application in AndroidManifest.xml", null );
        }
        else
        {
            notificationService.startNotificationTask();
        }
    }

    private boolean hasSdkKey()
    {
        try
        {
            // metaData is null when the application declares no meta-data at all.
            final Bundle metaData = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA ).metaData;
            // getString gives null both when the key is absent and when its value is not a string.
            return null != metaData && null != metaData.getString( "applovin.sdk.key" );
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            // An unknown package counts as having no key.
            return false;
        }
    }

    public Context getContext()
    {
        return context;
    }

    public Logger getLogger()
    {
        return logger;
    }

    public boolean hasCriticalErrors()
    {
        return criticalErrors;
    }

    public SettingsManager getSettingsManager()
    {
        return settingsManager;
    }

    public TaskManager getTaskManager()
    {
        return taskManager;
    }

    @Override
    public AppLovinNotificationServiceImpl getNotificationService()
    {
        return notificationService;
    }
}
