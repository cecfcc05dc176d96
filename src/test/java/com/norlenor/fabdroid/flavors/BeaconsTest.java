/*
 * Tests beacon notifications. Joda's clock is frozen at a chosen instant, scan results are fed in,
 * and the posted notifications are read back. scanned builds a batch of scan results flagged
 * "o-scan", sends it to the receiver, and idles the main looper so the receiver has run before
 * notified reads the manager. notified also asserts that each notification's channel is
 * registered. The last test feeds a device through the beacon library's non-beacon callback
 * instead of a broadcast.
 */
package com.norlenor.fabdroid.flavors;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.utils.AmifBeaconsService;
import com.norlenor.fabdroid.utils.MyBroadcastReceiverForBeacons;

import org.altbeacon.beacon.BeaconManager;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The amif flavor's beacon notifications (not reached in this build): scan results in, notifications out. */
public class BeaconsTest extends AppTestCase {

    /** Beacon 1 of FabdroidApplication's table; its welcome message runs from 10 to 13 April 2018. */
    private static final String FIRST_BEACON = "E8:B8:C9:04:80:C7";
    private static final String WELCOME = "Bienvenue au Salon des Maires d’Ile-de-France !";

    private static void at(DateTime now) {
        // Fixes the current Joda time, so the time-window check uses this instant until it is
        // changed.
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
    }

    /** The scan result the system hands to the splash's PendingIntent, sent to the receiver. */
    private static void scanned(String mac) {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<ScanResult> results = new ArrayList<>();
        // A single result built from the MAC address, with no scan record, an RSSI of -60 and a
        // timestamp of 0.
        results.add(new ScanResult(ShadowBluetoothDevice.newInstance(mac), null, -60, 0));
        // The explicit component sends the broadcast to this receiver only.
        Intent scan = new Intent(app, MyBroadcastReceiverForBeacons.class).putExtra("o-scan", true)
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results);
        app.sendBroadcast(scan);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the posted notifications, each checked to be on a channel that exists. */
    private static List<String> notified() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // A null channel id maps to null, so assertNotNull fails with "no channel", and it
            // also fails when the id names no registered channel.
            assertNotNull("no channel", n.getChannelId() == null ? null : manager.getNotificationChannel(n.getChannelId()));
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    @Test
    public void aScanOfAKnownBeaconInItsWindowPostsTheMessageOnce() {
        at(new DateTime(2018, 4, 11, 12, 0));
        scanned("00:11:22:33:44:55");
        // An unknown MAC address posts nothing.
        assertEquals(0, notified().size());

        scanned(FIRST_BEACON);
        // Scanning the same beacon twice still leaves a single notification.
        scanned(FIRST_BEACON);
        assertEquals(List.of(WELCOME), notified());
    }

    @Test
    public void outsideEveryWindowAScanPostsNothing() {
        // This instant lies outside the first beacon's window, so nothing is posted.
        at(new DateTime(2018, 4, 13, 9, 0));
        scanned(FIRST_BEACON);
        assertEquals(0, notified().size());
    }

    @Test
    public void theBeaconServicePostsTheMessagesOfTheDevicesItSees() {
        at(new DateTime(2018, 4, 10, 8, 55));
        // The device is made to report Bluetooth LE support before the service is created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Robolectric.buildService(AmifBeaconsService.class).create();
        BeaconManager beacons = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());

        BluetoothDevice hallA = ShadowBluetoothDevice.newInstance("E3:4C:B1:A5:FF:E0");
        // A device goes straight into the library's non-beacon callback with an empty scan record,
        // and the resulting notification shows that the service handles it.
        beacons.getNonBeaconLeScanCallback().onNonBeaconLeScan(hallA, -60, new byte[0]);
        assertEquals(List.of("Visite inaugurale Départ de l’accueil du Hall A."), notified());
    }
}
