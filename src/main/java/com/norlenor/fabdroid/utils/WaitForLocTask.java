/*
 * Waits in the background for a device location while a non-cancelable progress dialog is shown,
 * then returns it to a listener. The constructor shows the dialog, so the task has to be created
 * on a thread that can show UI. onPreExecute asks the best enabled provider for one update, and
 * doInBackground polls once a second until that update arrives or a last known location turns up.
 * It keeps polling for as long as none is found; onPostExecute dismisses the dialog and calls
 * onTaskComplete with the result.
 */
package com.norlenor.fabdroid.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import com.norlenor.fabdroid.R;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class WaitForLocTask extends AsyncTask<Void, Void, Location>
{
	public static final String TAG = "WaitForLocTask";
	private Context context;
	private LocationManager locationManager;
	/**
	 * Volatile because the update listener writes it on the UI thread while the background loop
	 * reads it.
	 */
	private volatile Location location;
	private String locationProvider;
	private AsyncTaskCompleteListener listener;
	private ProgressDialog pd;

	public WaitForLocTask(Context context, AsyncTaskCompleteListener listener)
	{
		try
		{
			this.context = context;
			this.listener = listener;
			this.pd = new ProgressDialog(this.context);

			pd.setIndeterminate(true);
			pd.setMessage(this.context.getResources().getString(R.string.wait_gps));
			pd.show();
			pd.setCancelable(false);
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	@Override
	protected void onPreExecute()
	{

		try
		{
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Criteria locationCitera = new Criteria();
			// An empty Criteria with enabledOnly true lets the manager pick any enabled provider.
			locationProvider = locationManager.getBestProvider(locationCitera, true);
			// Asks that provider for a fix, which the loop in doInBackground picks up when the
			// device has no location cached yet.
			locationManager.requestSingleUpdate(locationProvider, new LocationListener()
			{
				@Override
				public void onLocationChanged(Location fix)
				{
					// With a null Looper the callback runs on the calling thread's looper, here
					// the UI thread that runs onPreExecute.
					location = fix;
				}
			}, null);
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	@Override
	protected Location doInBackground(Void... params)
	{
		try
		{
			final Location dummy = new Location("toto");
			// The monitor is a local object nothing else can reach, so wait(1000) always ends by
			// timing out and works as a one-second pause while holding its lock.
			final Object monitor = dummy;

			synchronized (monitor)
			{

				try
				{
					// Poll the last known location once per second until one is available
					while (location == null)
					{

						monitor.wait(1000);

						// Ends with the requested fix, or with the last location of the best
						// enabled provider, then of the network provider.
						if (locationManager.getLastKnownLocation(locationProvider) != null)
						{
							location = locationManager.getLastKnownLocation(locationProvider);
							break;
						}

						else if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null)
						{
							location = locationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							break;
						}
						else
						{
							Log.w(TAG,
									"location nulle for: LocationManager.GPS_PROVIDER & LocationManager.NETWORK_PROVIDER"
											+ locationProvider);

						}
					}
				}
				catch (Exception e)
				{
					new ExceptionUtils(e);
				}
			}

			// Holds the fix that ended the loop, or null if an exception stopped polling first.
			return location;
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Location position)
	{
		try
		{
			if (pd != null && pd.isShowing())
			{
				pd.dismiss();
			}

			// Called even when position is null, so the listener has to handle a missing location.
			listener.onTaskComplete(position);
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

}
