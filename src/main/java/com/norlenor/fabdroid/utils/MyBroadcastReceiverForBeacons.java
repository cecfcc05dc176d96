package com.norlenor.fabdroid.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.BeaconsAmif;
import com.norlenor.fabdroid.bean.BeaconsMessageAmif;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Receives the results of the background BLE scan that SplashScreenActivity starts with a
 * PendingIntent (API 26 and up). A result from one of the known beacons
 * (FabdroidApplication.beaconsAmifHashMap, matched by MAC address) posts each of that beacon's
 * messages whose time window contains now, once per message, like AmifBeaconsService does for its
 * scans. Outside every window nothing is posted.
 */
public class MyBroadcastReceiverForBeacons extends BroadcastReceiver {

    public static final String TAG = "MyBroadcastReceiverForBeacons";

    /**
     * Same channel id as AmifBeaconsService.
     */
    private static final String CHANNEL_ID = "2334_Amif";

    /**
     * Last notification id posted by this receiver.
     */
    private static int lastNotificationId = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            List<ScanResult> results = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
            if (results == null) {
                return;
            }
            for (ScanResult result : results) {
                if (result != null && result.getDevice() != null) {
                    showBeaconMessages(context, result.getDevice().getAddress());
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Posts the current, not yet displayed messages of the known beacon with this MAC address. An
     * unknown address posts nothing. A message counts as current strictly between its start and
     * end times, and is marked displayed once posted.
     */
    public static void showBeaconMessages(Context context, String macAddress) {
        try {
            for (Map.Entry<Integer, BeaconsAmif> entry : FabdroidApplication.beaconsAmifHashMap.entrySet()) {
                if (!entry.getValue().macAdress.equals(macAddress)) {
                    continue;
                }
                for (Map.Entry<Integer, BeaconsMessageAmif> entryMessage : FabdroidApplication.beaconsMessageAmifHashMap.entrySet()) {
                    BeaconsMessageAmif message = entryMessage.getValue();
                    if (message.idBeacon == entry.getKey()
                            && message.dateDeFin.isAfterNow() && message.dateDeDepart.isBeforeNow()
                            && !message.getHasBeenAlreadyDisplayed()) {
                        notify(context, message.message);
                        message.setHasBeenAlreadyDisplayed();
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The notification id is the second of the day, as in AmifBeaconsService, raised past the last
     * id posted here so that messages posted within one second do not replace each other.
     */
    private static void notify(Context context, String text) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                // From API 26 a notification is shown only on an existing channel; creating it
                // again is a no-op.
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Balises", NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("Nouvelle notification !")
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            lastNotificationId = Math.max(new DateTime().secondOfDay().get(), lastNotificationId + 1);
            NotificationManagerCompat.from(context).notify(lastNotificationId, builder.build());
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
