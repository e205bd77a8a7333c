/*
 * Checks under Robolectric that sending a boot-completed broadcast to the application leads to a
 * start request for FirebaseMessagingReceiveService.
 */
package com.valviria.albumxpresspro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnBootBroadcastReceiverTest {

    @Test
    public void bootStartsTheMessagingService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered through the main looper, so it is idled first to let the
        // receivers run before the started services are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FirebaseMessagingReceiveService.class.getName(), started.getComponent().getClassName());
    }
}
