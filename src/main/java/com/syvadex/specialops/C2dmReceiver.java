/*
 * Receives broadcasts and passes each intent to the notification service of the application's SDK,
 * which getInstance creates on first use.
 */
package com.syvadex.specialops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.applovin.sdk.AppLovinSdk;

public class C2dmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppLovinSdk.getInstance(context).getNotificationService().handleC2dmMessage(context, intent);
	}
}
