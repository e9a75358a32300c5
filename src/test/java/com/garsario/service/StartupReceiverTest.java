/*
 * Sends the boot broadcast, lets the main looper run the receiver, waits for any network check
 * thread, then reads lastCheckTime from the receiver's preferences. A connectivity shadow turns
 * the active network on or off. With a network, the time is rewritten after three hours but not
 * after one; with no network, it stays unset.
 */
package com.garsario.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The system, not the game, calls the receiver: a boot broadcast reaches it through the manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class StartupReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("StartupReceiver", Context.MODE_PRIVATE);

    private void network(final boolean up) {
        // Up means a connected Wi-Fi network; down means no active network at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(up
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private void boot() throws InterruptedException {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The check runs on a NetworkCheckThread, so each one is joined for up to 5 seconds before
        // the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (final Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkCheckThread) {
                thread.join(5000);
            }
        }
    }

    @Test
    public void withNetworkRecordsTheCheckOnceTheIntervalHasPassed() throws InterruptedException {
        network(true);
        final long hour = 60 * 60 * 1000;
        // One hour ago is too recent, so the value stays. Three hours ago is old enough, and the
        // new value is at least the time read before that boot.
        final long recent = System.currentTimeMillis() - hour;
        prefs.edit().putLong("lastCheckTime", recent).commit();
        boot();
        assertEquals(recent, prefs.getLong("lastCheckTime", 0));

        final long start = System.currentTimeMillis();
        prefs.edit().putLong("lastCheckTime", start - 3 * hour).commit();
        boot();
        assertTrue(prefs.getLong("lastCheckTime", 0) >= start);
    }

    @Test
    public void withoutNetworkSkipsTheCheck() throws InterruptedException {
        network(false);
        boot();
        // 0 is the default, so the key was never written.
        assertEquals(0, prefs.getLong("lastCheckTime", 0));
    }
}
