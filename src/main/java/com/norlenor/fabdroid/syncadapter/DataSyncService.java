package com.norlenor.fabdroid.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norlenor.monsherif.utils.ExceptionUtils;

public class DataSyncService extends Service {

	public static final String TAG = "DataSyncService";

	// synchronization adapter
	private static SyncAdapter sSyncAdapter = null;
	// Object to use as a thread-safe lock
	private static final Object sSyncAdapterLock = new Object();

	/*
	 * Return the sync adapter's binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		try {
			// If creating the adapter failed, this throws, the catch logs it, and the service
			// binds to null.
			return sSyncAdapter.getSyncAdapterBinder();
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return null;
	}

	/*
	 * Instantiate the sync adapter object once.
	 */
	@Override
	public void onCreate() {
		// The adapter is static and shared. The lock ensures that only one is ever created, even
		// if onCreate runs again.
		synchronized (sSyncAdapterLock) {
			try {
				if (sSyncAdapter == null) {
					sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
				}
			} catch (Exception e) {
				new ExceptionUtils(e);
			}
		}
	}
}
