package com.Sollavik;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Sollavik's notification-ad SDK, which is not rebuilt here: it shows no ad
 * and only logs the load that the real SDK asks Sollavik's ad server for.
 */
public class AdController
{
	private final Context context;
	private final String id;

	public AdController(Context context, String id)
	{
		this.context = context;
		this.id = id;
	}

	public void loadNotification()
	{
		Log.i("Sollavik", "loadNotification " + id + " for " + context.getPackageName());
	}
}
