/*
 * Sends BOOT_COMPLETED and, once the main looper delivers it, expects exactly one log line under
 * its tag, containing FlashWebView.sollavikId.
 */
package com.sollavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.syvadex.specialops.FlashWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
	@Test
	public void bootLoadsTheNotificationAd() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcasts are only delivered when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("Sollavik").size());
		assertTrue(ShadowLog.getLogsForTag("Sollavik").get(0).msg.contains(FlashWebView.sollavikId));
	}
}
