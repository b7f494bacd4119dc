/*
 * On each broadcast it receives, builds an AdController with FlashWebView.sollavikId and calls
 * loadNotification on it.
 */
package com.sollavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Sollavik.AdController;
import com.syvadex.specialops.FlashWebView;

public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
        AdController controller = new AdController(context, FlashWebView.sollavikId);
		controller.loadNotification();
	}
}
