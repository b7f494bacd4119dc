package com.applovin.notifications;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * A push message. Its original JSON holds "t" (title), "s" (subtitle), "e" (the extra
 * string handed back to the application), "p" (the address of the title picture) and
 * "a" (the action: {"t": "u", "v": address} or {"t": "a", "v": package of the app to launch}).
 */
public class AppLovinNotificationMessage
{
    private final JSONObject originalMessage;
    private final Bitmap titlePicture;

    /**
     * The picture was already fetched, so getTitlePicture never does I/O.
     */
    public AppLovinNotificationMessage(JSONObject originalMessage, Bitmap titlePicture)
    {
        this.originalMessage = originalMessage;
        this.titlePicture = titlePicture;
    }

    public JSONObject getOriginalMessage()
    {
        return originalMessage;
    }

    /**
     * Each text getter returns null when its key is absent from the JSON.
     */
    public String getTitle()
    {
        return originalMessage.optString( "t", null );
    }

    public String getSubtitle()
    {
        return originalMessage.optString( "s", null );
    }

    public Bitmap getTitlePicture()
    {
        // Null when the message has no "p" or its picture could not be loaded.
        return titlePicture;
    }

    public String getExtra()
    {
        // The "e" value is handed back to the application unchanged.
        return originalMessage.optString( "e", null );
    }
}
