/*
 * Runs as a started service that binds to the AltBeacon BeaconManager on creation and unbinds on
 * destruction. Once the binding connects, it installs a handler for scanned Bluetooth LE devices
 * that are not parsed as beacons, then starts ranging. The handler matches each device's MAC
 * address against FabdroidApplication.beaconsAmifHashMap and posts a notification for each message
 * of that beacon that is inside its time window and not yet displayed. Both application maps and
 * the static notification counter are shared state touched on every scan result.
 */
package com.norlenor.fabdroid.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.BeaconsAmif;
import com.norlenor.fabdroid.bean.BeaconsMessageAmif;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.Map;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.scanner.NonBeaconLeScanCallback;
import org.joda.time.DateTime;

public class AmifBeaconsService extends Service implements BeaconConsumer {
    private BeaconManager beaconManager;
    /**
     * The channel created in onCreate and every notification built below use this same id; on API
     * 26 and later a notification is shown only on an existing channel.
     */
    private String CHANNEL_ID = "2334_Amif";
    /**
     * Last notification id posted by this service.
     */
    private static int lastNotificationId = -1;
    @Override
    public void onCreate(){
        super.onCreate();
        try {
            // From API 26 a notification is shown only on an existing channel.
            if (Build.VERSION.SDK_INT >= 26) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, "Balises", NotificationManager.IMPORTANCE_DEFAULT));
            }
            beaconManager = BeaconManager.getInstanceForApplication(this);
            BeaconManager.setDebug(true);
            // Binding is asynchronous: onBeaconServiceConnect runs once the beacon service is
            // connected, and only then are the scan callback and ranging set up.
            beaconManager.bind(this);
        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Pairs with the bind in onCreate; if onCreate failed before beaconManager was set,
            // the resulting exception is caught here.
            beaconManager.unbind(this);
        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only while started.
        return null;
    }

    @Override
    public void onBeaconServiceConnect() {

        try{
            // Show each active, not yet displayed message of a known beacon when its device is seen
            beaconManager.setNonBeaconLeScanCallback(new NonBeaconLeScanCallback() {
                @Override
                public void onNonBeaconLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
                    // Every scan result walks all beacons and, for each MAC match, all messages,
                    // so the work per result grows with the product of both map sizes.
                    for (Map.Entry<Integer, BeaconsAmif> entry : FabdroidApplication.beaconsAmifHashMap.entrySet()){
                        if(entry.getValue().macAdress.equals(bluetoothDevice.getAddress())){
                            for (Map.Entry<Integer, BeaconsMessageAmif> entrymessage : FabdroidApplication.beaconsMessageAmifHashMap.entrySet()){
                                // A message belongs to the beacon whose key in beaconsAmifHashMap
                                // equals its idBeacon.
                                if(entrymessage.getValue().idBeacon == entry.getKey()){
                                    // The window is strict: a message is shown only after its
                                    // start and before its end, so a scan at exactly either bound
                                    // skips it.
                                    if(entrymessage.getValue().dateDeFin.isAfterNow() && entrymessage.getValue().dateDeDepart.isBeforeNow()) {
                                        if(!entrymessage.getValue().getHasBeenAlreadyDisplayed()){

                                            NotificationCompat.Builder mBuilder =
                                                    new NotificationCompat.Builder(AmifBeaconsService.this, CHANNEL_ID)
                                                            .setSmallIcon(R.drawable.ic_launcher)
                                                            .setContentTitle("Nouvelle notification !")
                                                            .setContentText(entrymessage.getValue().message)
                                                            .setStyle(new NotificationCompat.BigTextStyle()
                                                                    .bigText(entrymessage.getValue().message)).setPriority(NotificationCompat.PRIORITY_DEFAULT);
// Gets an instance of the NotificationManager service
                                            NotificationManagerCompat mNotifyMgr =
                                                    NotificationManagerCompat.from(AmifBeaconsService.this);

                                            // The id is seconds since midnight (0–86399); for
                                            // example, 10:00:05 gives 36005. It is raised past the
                                            // last id posted here, so messages posted in the same
                                            // second do not replace each other.
                                            lastNotificationId = Math.max(new DateTime().secondOfDay().get(), lastNotificationId + 1);
                                            mNotifyMgr.notify(lastNotificationId, mBuilder.build());
                                            // Marked only after notify, so later scans of the same
                                            // device leave this message alone while the flag stays
                                            // set.
                                            entrymessage.getValue().setHasBeenAlreadyDisplayed();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // A Region with all identifiers null matches every beacon; ranging keeps Bluetooth
            // scans running, which feeds the non-beacon callback above.
            beaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null,null,null));
        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }
}
