/*
 * Robolectric tests that drive the SDK the way the platform does. Broadcasts reach the receiver
 * once the main looper is idled, and the SDK queues tasks that the helpers wait for. The tests
 * then read what was posted, started or handed to listeners from Robolectric's shadows. The
 * received list collects every message given to the shared listener. sdk() goes through
 * getInstance, while several tests build a fresh AppLovinSdkImpl that shares the same
 * SharedPreferences to mimic a restart.
 */
package com.applovin.impl.sdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.notifications.AppLovinBarNotificationFactory;
import com.applovin.notifications.AppLovinNotificationMessage;
import com.applovin.sdk.AppLovinNotificationListener;
import com.applovin.sdk.AppLovinNotificationService;
import com.applovin.sdk.AppLovinSdk;
import com.syvadex.specialops.FlashWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
    /**
     * Each test gets its own application, so getInstance builds a new SDK for it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<AppLovinNotificationMessage> received = new ArrayList<AppLovinNotificationMessage>();
    private final AppLovinNotificationListener listener = received::add;

    /**
     * Public and static with an implicit no-argument constructor so
     * Class.forName(...).newInstance() can build it; the "plain " prefix shows it was used.
     */
    public static class PlainFactory implements AppLovinBarNotificationFactory
    {
        @Override
        public Notification createNotification(AppLovinNotificationMessage message, Context context)
        {
            return new Notification.Builder( context ).setContentTitle( "plain " + message.getTitle() ).build();
        }
    }

    private AppLovinSdkImpl sdk()
    {
        return (AppLovinSdkImpl) AppLovinSdk.getInstance( app );
    }

    // delivers the broadcasts sent, then waits for the tasks they queued
    private static void waitForTasks(AppLovinSdkImpl sdk) throws InterruptedException
    {
        // Delivers broadcasts already sent, which queues their tasks.
        shadowOf( Looper.getMainLooper() ).idle();
        // MAIN runs its tasks one at a time in order, so this latch counts down only after every
        // earlier task is done; the assert fails if that takes over ten seconds.
        final CountDownLatch done = new CountDownLatch( 1 );
        sdk.getTaskManager().execute( done::countDown, TaskQueue.MAIN );
        assertTrue( done.await( 10, SECONDS ) );
    }

    private static Intent registered() throws InterruptedException
    {
        // The setup task is a Thread subclass; joining it waits until any registration request has
        // been sent.
        for ( Thread thread : Thread.getAllStackTraces().keySet() )
        {
            if ( thread instanceof NotificationSetupTask )
            {
                thread.join();
            }
        }
        // Returns null when no service was started; reading a service also removes it, so each
        // call sees only new requests.
        return shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedService();
    }

    private void c2dm(String action, String extra, String value) throws InterruptedException
    {
        app.sendBroadcast( new Intent( action ).addCategory( app.getPackageName() ).putExtra( extra, value ) );
        waitForTasks( sdk() );
    }

    // the status-bar notification that the push posts, or null
    private Notification push(String message) throws InterruptedException
    {
        final NotificationManager manager = (NotificationManager) app.getSystemService( Context.NOTIFICATION_SERVICE );
        // Clears earlier posts so that index 0 below is this push's notification.
        manager.cancelAll();
        c2dm( "com.google.android.c2dm.intent.RECEIVE", "message", message );
        final List<Notification> posted = shadowOf( manager ).getAllNotifications();
        // Null when the factory returned null or the task failed.
        return posted.isEmpty() ? null : posted.get( 0 );
    }

    private Intent tap(Notification notification) throws Exception
    {
        // Fires the notification's PendingIntent; the activity it started is read back from the
        // shadow.
        notification.contentIntent.send();
        return shadowOf( app ).getNextStartedActivity();
    }

    /**
     * Creating the game activity is expected to start the SDK, whose setup thread asks C2DM to
     * register.
     */
    @Test
    public void startingRegistersWithC2dmUntilARegistrationIdIsKept() throws Exception
    {
        Robolectric.buildActivity( FlashWebView.class ).create();
        final Intent register = registered();
        assertEquals( "com.google.android.c2dm.intent.REGISTER", register.getAction() );
        assertEquals( "com.google.android.gsf", register.getPackage() );
        assertNotNull( register.getParcelableExtra( "app" ) );
        assertNotNull( register.getStringExtra( "sender" ) );

        // An error stores no id, so a newly built SDK registers again.
        c2dm( "com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE" );
        new AppLovinSdkImpl( app );
        assertNotNull( registered() );

        // Once an id is saved, a newly built SDK skips registration and no service starts.
        c2dm( "com.google.android.c2dm.intent.REGISTRATION", "registration_id", "c2dm-id" );
        new AppLovinSdkImpl( app );
        assertNull( registered() );
    }

    @Test
    public void aPushIsPostedAndOpensItsAddress() throws Exception
    {
        sdk().getNotificationService().addNotificationListener( listener );
        // A local file URI, so the picture loads through URL.openStream without a network.
        final String picture = new File( "src/main/res/drawable/button.png" ).toURI().toString();
        final Notification notification = push( "{t: 'Special Ops', s: 'New mission', e: 'extra', p: '" + picture + "', a: {t: 'u', v: 'market://details?id=com.syvadex.specialops'}}" );

        final View shown = notification.contentView.apply( app, null );
        final Resources android = Resources.getSystem();
        assertEquals( "Special Ops", ((TextView) shown.findViewById( android.getIdentifier( "title", "id", "android" ) )).getText().toString() );
        assertEquals( "New mission", ((TextView) shown.findViewById( android.getIdentifier( "text", "id", "android" ) )).getText().toString() );
        // The decoded picture appears in the icon view, checked here by its width.
        assertEquals( 133, ((ImageView) shown.findViewById( android.getIdentifier( "icon", "id", "android" ) )).getDrawable().getIntrinsicWidth() );
        assertEquals( app.getApplicationInfo().icon, notification.icon );
        assertEquals( Notification.FLAG_AUTO_CANCEL, notification.flags );
        assertEquals( Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults );
        // Listeners get the same message, picture included.
        assertNotNull( received.get( 0 ).getTitlePicture() );

        // Action "u" opens its address with ACTION_VIEW, carrying the extra and the whole original
        // JSON.
        final Intent opened = tap( notification );
        assertEquals( Intent.ACTION_VIEW, opened.getAction() );
        assertEquals( "market://details?id=com.syvadex.specialops", opened.getDataString() );
        assertEquals( "extra", opened.getStringExtra( "com.applovin.message.extra" ) );
        assertEquals( "New mission", new JSONObject( opened.getStringExtra( "com.applovin.message.original" ) ).getString( "s" ) );
    }

    @Test
    public void actionsPicturesTitlesAndVibration() throws Exception
    {
        sdk().getNotificationService().addNotificationListener( listener );
        final ComponentName game = new ComponentName( "com.example.game", "com.example.game.Main" );
        // Registers a fake installed app with a launcher activity, so action "a" can resolve it.
        shadowOf( app.getPackageManager() ).addActivityIfNotPresent( game );
        final IntentFilter launcher = new IntentFilter( Intent.ACTION_MAIN );
        launcher.addCategory( Intent.CATEGORY_LAUNCHER );
        shadowOf( app.getPackageManager() ).addIntentFilterForActivity( game, launcher );
        assertEquals( game, tap( push( "{t: 'Special Ops', a: {t: 'a', v: 'com.example.game'}}" ) ).getComponent() );
        // Action "u" without an address opens the game's own FlashWebView.
        assertEquals( FlashWebView.class.getName(), tap( push( "{t: 'Special Ops', a: {t: 'u'}}" ) ).getComponent().getClassName() );
        // An unknown package and a missing picture still give a notification whose tap carries the
        // extra.
        assertEquals( "second", tap( push( "{t: 'Special Ops', e: 'second', p: 'file:///missing.png', a: {t: 'a', v: 'com.example.missing'}}" ) ).getStringExtra( "com.applovin.message.extra" ) );
        assertNotNull( push( "{t: 'Special Ops', p: 'file:///missing.png'}" ) );
        // Index 2 is the push two lines above, whose picture file is missing.
        assertNull( received.get( 2 ).getTitlePicture() );

        // No title: the factory posts nothing, yet the listener still counts it, for five messages
        // in all.
        assertNull( push( "{s: 'No title'}" ) );
        assertEquals( 5, received.size() );

        // Without the VIBRATE permission the factory leaves vibration out of the defaults.
        shadowOf( app.getPackageManager() ).getInternalMutablePackageInfo( app.getPackageName() ).requestedPermissions = new String[0];
        assertEquals( 0, push( "{t: 'Special Ops'}" ).defaults & Notification.DEFAULT_VIBRATE );
    }

    @Test
    public void listenersGetEachPushUntilRemoved() throws Exception
    {
        final AppLovinNotificationService service = sdk().getNotificationService();
        // Added first and throws on every push; the next listener must still receive messages.
        service.addNotificationListener( message -> { throw new IllegalStateException( "broken listener" ); } );
        service.addNotificationListener( listener );
        push( "{t: 'first'}" );
        service.removeNotificationListener( listener );
        push( "{t: 'second'}" );

        assertEquals( 1, received.size() );
        assertEquals( "first", received.get( 0 ).getTitle() );
        // A null listener is rejected right away rather than failing when a push arrives.
        assertThrows( IllegalArgumentException.class, () -> service.addNotificationListener( null ) );
    }

    @Test
    public void theBarNotificationFactoryIsKeptAcrossStarts() throws Exception
    {
        // Stored in the settings, not only in memory.
        sdk().getNotificationService().setBarNotificationFactory( PlainFactory.class );
        assertEquals( "plain first", push( "{t: 'first'}" ).extras.getString( Notification.EXTRA_TITLE ) );

        // A new SDK over the same SharedPreferences stands in for a restart; the intent goes
        // straight to handleC2dmMessage rather than through a broadcast.
        final AppLovinSdkImpl restarted = new AppLovinSdkImpl( app );
        restarted.getNotificationService().handleC2dmMessage( app, new Intent( "com.google.android.c2dm.intent.RECEIVE" ).putExtra( "message", "{t: 'second'}" ) );
        waitForTasks( restarted );
        final NotificationManager manager = (NotificationManager) app.getSystemService( Context.NOTIFICATION_SERVICE );
        assertEquals( "plain second", shadowOf( manager ).getAllNotifications().get( 0 ).extras.getString( Notification.EXTRA_TITLE ) );
        assertThrows( IllegalArgumentException.class, () -> sdk().getNotificationService().setBarNotificationFactory( null ) );
    }

    @Test
    public void withoutAnSdkKeyPushesAreIgnored() throws Exception
    {
        // Cleared before sdk() builds the SDK, so its constructor finds no key.
        shadowOf( app.getPackageManager() ).getInternalMutablePackageInfo( app.getPackageName() ).applicationInfo.metaData = null;
        sdk().getNotificationService().addNotificationListener( listener );
        assertNull( push( "{t: 'Special Ops'}" ) );
        assertTrue( received.isEmpty() );
    }
}
