/*
 * Shows a single job offer: it reads a serialized Job from the launching intent, fills the header,
 * contract, sector, description and address views, loads a cover and a company logo, and embeds a
 * static map with a pin. newInstance packs the Job into the intent, and onCreate calls getBundle
 * before init and initializeMap because both read mCurrentJob. The map is set up in asynchronous
 * steps: a global-layout listener on the map frame requests the GoogleMap and resizes the frame to
 * the info block, and onMapReady stores and centers the map. Taps on apply go to candidate() for
 * logged-in users or to displayOverlay() otherwise, and taps on the address open directions. Most
 * methods and callbacks wrap their body in a try block that hands any exception to ExceptionUtils
 * instead of rethrowing it.
 */
package com.norlenor.fabdroid.activities.employment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.register.LoginActivity;
import com.norlenor.fabdroid.activities.register.RegisterActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Job;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.SetDrawableBg;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

public class JobDetailActivityOld extends BaseActivity implements View.OnClickListener, OnMapReadyCallback
{

	/**
	 * Log tag, used by the map layout listener.
	 */
	private static final String TAG = "JobDetailActivity";
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/**
	 * Intent extra key under which newInstance stores the Job and getBundle reads it back; both
	 * sides must use this same key.
	 */
	public static final String PARAM_JOB = "PARAM_JOB";

	/**
	 * Job shown by the screen, set by getBundle and read by init, centerMapOnMyLocation, candidate
	 * and onClick; if the extra is missing it stays null and init's first dereference throws into
	 * its catch.
	 */
	private Job mCurrentJob;

	private TextView mTitleTextView;
	private TextView mCompanyTextView;

	// Relativelayout Apply button <-- And its text
	private View mCandidate;
	/**
	 * Label inside the apply button; init gives it the Raleway typeface.
	 */
	private TextView mApplyAction;
	private TextView mAddressTextView;
	private TextView mContractTextView;
	private TextView mCategoryTextView;
	private TextView mDescriptionTextView;
	private RelativeLayout mCoverRelativeLayout;
	private ImageView mCompanyLogoImageView;

	//Map for show the job
	private GoogleMap mMap;
	/**
	 * Last known location taken from the application in onCreate; it gates map centering and is
	 * the origin passed for directions.
	 */
	private Location mCurrentLocation;

	/**
	 * Container of the map fragment; its first layout pass triggers mapViewListener, which later
	 * resizes it to the info block's height.
	 */
	private View frameMap;
	/**
	 * Fragment created in initializeMap; its id is used to fetch it back once layout has run.
	 */
	private MapFragment mapFrag;

	/**
	 * Starts this screen for the given job; the Job travels as a Serializable extra under
	 * PARAM_JOB.
	 */
	public static void newInstance(Activity act, Job theJob)
	{
		try
		{

			Intent i = new Intent(act, JobDetailActivityOld.class);
			Bundle b = new Bundle();
			b.putSerializable(PARAM_JOB, theJob);
			i.putExtras(b);
			act.startActivity(i);

		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	/**
	 * If the intent has no extras, extras is null and the exception goes to ExceptionUtils,
	 * leaving mCurrentJob null.
	 */
	public void getBundle()
	{
		try
		{

			Bundle extras = getIntent().getExtras();
			mCurrentJob = (Job) extras.getSerializable(PARAM_JOB);

		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{

			super.onCreate(savedInstanceState);
			// The layout must be set before inflateInfosLayout and any findViewById call.
			setContentView(R.layout.sub_layout_poi_single);
			inflateInfosLayout(this, R.id.infos_text, R.layout.job_infos);
			hideActionBar();
			// Must run before init and initializeMap, which read mCurrentJob.
			getBundle();
			initContext(this);
			init();
			// Only commits the fragment and registers a layout listener; the map itself arrives
			// later in onMapReady.
			initializeMap();
			// Layout and map callbacks run after onCreate returns, so they see this value even
			// though it is assigned last.
			mCurrentLocation = ((FabdroidApplication)getApplication()).getLastKnownLocation();

		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	public void init()
	{
		try
		{

			// Used by onClick for login state and by candidate for the user id.
			_session = new SessionManager(getApplicationContext());

			// BEGINNING CONTENT
			ViewGroup group = (ViewGroup) findViewById(R.id.content_frame);
			RelativeLayout.LayoutParams params;
			View wc;
			// Full width, content height, with a 20-pixel top margin.
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 20, 0, 0);
			wc = View.inflate(this, R.layout.content_item, null);

			group.addView(wc,params);
			group.setVisibility(View.VISIBLE);
			// Hides the point-of-interest actions and dividers that a job offer does not use.
			findViewById(R.id.action_call).setVisibility(View.GONE);
			findViewById(R.id.action_route).setVisibility(View.GONE);
			findViewById(R.id.action_share).setVisibility(View.GONE);
			findViewById(R.id.actions_divider_1).setVisibility(View.GONE);
			findViewById(R.id.actions_divider_3).setVisibility(View.GONE);
			findViewById(R.id.acting_layout).setVisibility(View.GONE);
			findViewById(R.id.acting_layout).setVisibility(View.GONE);

			// Apply is visible only for a non-blank email; null or "  " (empty after trim) gives
			// INVISIBLE, which still keeps the button's space in the layout.
			if (mCurrentJob.email != null)
			{
				if (mCurrentJob.email.trim().isEmpty())
				{
					findViewById(R.id.action_apply).setVisibility(View.INVISIBLE);
				}
				else
				{
					findViewById(R.id.action_apply).setVisibility(View.VISIBLE);
				}
			}
			else
			{
				findViewById(R.id.action_apply).setVisibility(View.INVISIBLE);
			}

			ImageView header =  (ImageView) findViewById(R.id.header_bg);
			header.setImageResource(R.drawable.header_job_bg);

			mCandidate = findViewById(R.id.action_apply);
			mApplyAction = (TextView) findViewById(R.id.action_apply_textview);

			mTitleTextView = (TextView) findViewById(R.id.header_name);
			mCompanyTextView = (TextView) findViewById(R.id.header_add);
			mAddressTextView = (TextView) findViewById(R.id.address);
			mContractTextView = (TextView) findViewById(R.id.type);
			mCategoryTextView = (TextView) findViewById(R.id.sector);
			mDescriptionTextView = (TextView) findViewById(R.id.body_post);
			mCoverRelativeLayout = (RelativeLayout) findViewById(R.id.header);
			mCompanyLogoImageView = (ImageView) findViewById(R.id.header_logo);

			mTitleTextView.setText(mCurrentJob.title);
			mCompanyTextView.setText(mCurrentJob.company);

			// Load fonts
			TypefaceSpan.setRalewayTypeface(getApplicationContext(), mApplyAction);

			// A null or empty contract shows the placeholder text instead.
			if(mCurrentJob.contract != null && !mCurrentJob.contract.isEmpty())
			{
				mContractTextView.setText(mCurrentJob.contract);
			}
			else
			{
				mContractTextView.setText("Non renseign\u00e9");
			}

			if(mCurrentJob.sector != null && !mCurrentJob.sector.isEmpty())
			{
				// For example sector "IT" is shown as "Secteur: IT".
				mCategoryTextView.setText("Secteur: " + mCurrentJob.sector);
			}
			else
			{
				mCategoryTextView.setText("Secteur: Non renseign\u00e9");
			}

			// use html to populate and set movement method so clickable links work
			mDescriptionTextView.setText(Html.fromHtml(mCurrentJob.description));
			// LinkMovementMethod makes links from the HTML description tappable.
			mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

			// Each present part is followed by " \n" and the city ends the text; address "1 rue
			// X", zip null, city "Lyon" gives "1 rue X \nLyon".
			String address = "";

			if (mCurrentJob.address != null)
			{
				address = mCurrentJob.address + " \n";
			}

			if (mCurrentJob.zip_code != null)
			{
				address = address + mCurrentJob.zip_code + " \n";
			}

			if (mCurrentJob.city != null)
			{
				address = address + mCurrentJob.city;
			}

			// process incomming address string
			mAddressTextView.setText(address);

			//Register a listeners
			mCandidate.setOnClickListener(this);
			// Both views route to onClick, which tells them apart by view id.
			mAddressTextView.setOnClickListener(this);


			// The cover is fetched only when non-empty; SetDrawableBg gets the full URL and paints
			// it on the header layout.
			if (mCurrentJob.cover != null && !mCurrentJob.cover.equals(""))
			{
				SetDrawableBg mapAsync = new SetDrawableBg(BuildConfigData.getBASE_URL() + mCurrentJob.cover, mCoverRelativeLayout);
				mapAsync.execute();
			}

			// The logo URL joins base URL and photo path with "/", while the cover URL above is
			// joined directly; on failure the hub logo is shown instead.
			ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + "/" + mCurrentJob.photo, mCompanyLogoImageView, new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
					try
					{
						mCompanyLogoImageView.setImageDrawable(getResources().getDrawable(R.drawable.hub_logo));
					}
					catch (Exception e)
					{
						new ExceptionUtils(e);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{}

			});
		}

		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	/**
	 * Runs once the map frame has been laid out, so the fragment exists and the frame has a
	 * measured width.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mapViewListener = new ViewTreeObserver.OnGlobalLayoutListener()
	{

		@Override
		public void onGlobalLayout()
		{

			try
			{

				// The listener removes itself on its first call, because global layout fires on
				// every layout pass and the map must be requested once.
				Log.w(TAG, "mapViewListener ok");
				// Init map here
				frameMap.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				// Looks up the fragment committed in initializeMap; getMapAsync later calls
				// onMapReady on this activity.
				MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(mapFrag.getId());
				fragment.getMapAsync(JobDetailActivityOld.this);

				// Patch showing
				final View infosText = findViewById(R.id.infos_text);
				// Second one-shot listener: waits until infos_text is laid out so its height is
				// known, then removes itself.
				infosText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{

					@Override
					public void onGlobalLayout()
					{
						try
						{

							// The frame keeps its width and takes the info block's height, aligned
							// right and to its bottom; a 300-wide frame beside a 450-tall block
							// becomes 300 by 450.
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frameMap.getWidth(), infosText.getHeight());
							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							params.addRule(RelativeLayout.ALIGN_BOTTOM, infosText.getId());
							frameMap.setLayoutParams(params);
							infosText.getViewTreeObserver().removeGlobalOnLayoutListener(this);

						}
						catch (Exception e)
						{
							new ExceptionUtils(e);
						}
					}
				});

				// Centers here only if Play services are available, a location is known and the
				// map has already arrived; otherwise onMapReady does it.
				if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(JobDetailActivityOld.this)
						== ConnectionResult.SUCCESS && mCurrentLocation != null && mMap != null)
				{

					centerMapOnMyLocation();
				}
			}
			catch (Exception e)
			{
				new ExceptionUtils(e);
			}
		}
	};


	private void initializeMap()
	{

		try
		{

			// Initialising framelayout
			frameMap = findViewById(R.id.frame_layout_map);

			// Initialise map Fragment
			mapFrag = MapFragment.newInstance();
			// Puts a new map fragment into the map container; commit is applied asynchronously,
			// which is why the fragment is looked up again after layout.
			getFragmentManager().beginTransaction().replace(R.id.map, mapFrag).commit();

			// macth the map layout with its container
			if ( frameMap != null && frameMap.getViewTreeObserver().isAlive())
			{
				frameMap.getViewTreeObserver().addOnGlobalLayoutListener(mapViewListener);

			}

		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.maps.OnMapReadyCallback#onMapReady(com.google.android.gms.maps.GoogleMap)
	 */
	@Override
	public void onMapReady(GoogleMap googleMap)
	{

		try
		{

			mMap = googleMap;

			// The map is static: no zoom buttons, no location button and no gestures.
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			mMap.getUiSettings().setAllGesturesEnabled(false);

			// Without a last known location the map stays uncentered and shows no pin.
			if (mCurrentLocation != null)
			{
				centerMapOnMyLocation();
			}

		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	/**
	 * Reads the pin coordinates from the "MAP" preferences, adds a yellow pin there and animates
	 * the camera to it at zoom 13.
	 */
	private void centerMapOnMyLocation()
	{

		try
		{
			PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences prefsMap = getSharedPreferences("MAP", Context.MODE_PRIVATE);
			// Stored as floats and widened to double; a missing key gives 0.
			double lat = prefsMap.getFloat("LATITUDE", 0);
			double lng = prefsMap.getFloat("LONGITUDE", 0);

			// If no job offer, do not center the map
			if (mCurrentJob != null)
			{

				// The pin cannot be dragged, matching the disabled gestures.
				mMap.addMarker(new MarkerOptions()
				.position(new LatLng(lat, lng))
				.draggable(false)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_yellow)));

				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 13));

			}
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	protected void onStart()
	{
		try
		{
			super.onStart();
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	protected void onStop()
	{
		try
		{

			super.onStop();

		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	/*
	 * Asks for confirmation, then sends the application for the current job offer
	 */

	public void candidate()
	{
		try
		{

			// Confirmation dialog; only the positive button sends the application, the negative
			// button does nothing.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setMessage(getString(R.string.check_candidate))
	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				// The request body carries the session's user id and the job offer id.
				Map<String, String> theParams = new HashMap<String, String>();
				String url = ConstantsSDK.URL_JOB_OFFER_ANS;
				theParams.put("user_id", _session.getUserId());
				theParams.put("job_offer_id", String.valueOf(mCurrentJob.id));

				// Success shows the "sent" toast; any error is reported as the "already applied"
				// toast.
				final QueriesModifyObject queryJob = new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener()
				{

					@Override
					public void onSuccess(String Serial, int id)
					{
						try
						{

							StringHelper.displayShortToast(_context, getString(R.string.candidate_send));

						}
						catch (Exception e)
						{
							new ExceptionUtils(e);
						}
					}

					@Override
					public void onError(Exception exception)
					{
						try
						{

							StringHelper.displayShortToast(_context, getString(R.string.already_candidate));

						}
						catch (Exception e)
						{
							new ExceptionUtils(e);
						}
					}
				});

				// The outcome arrives through the listener above.
				queryJob.modifyObject(url, 1, theParams, null);

			}
			catch (Exception e)
			{
				new ExceptionUtils(e);
			}

		}
	})
	.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{

		}
	});

			builder.create();
			builder.show();

		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	@Override
	public void onClick(View v)
	{
		try
		{

			// Clicks come only from the apply button and the address text registered in init.
			int id = v.getId();

			if (id == R.id.action_apply)
			{
				// Guests get the register or login choice instead of applying.
				if (!_session.isLoggedIn())
				{
					displayOverlay();
				}
				else
				{
					candidate();
				}
			}
			else if (id == R.id.address)
			{
				// Directions run from the last known location to the job's own coordinates.
				Location destination = new Location("");
				destination.setLatitude(mCurrentJob.getLatitude());
				destination.setLongitude(mCurrentJob.getLongitude());
				Helper.openMapForDirection(_context, mCurrentLocation, destination);
			}

		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}


	/*
	* display of login overlay
	*
	* */
	public void displayOverlay()
	{
		try
		{

			// Positive button opens registration, negative opens login; both pass this class name
			// to the started activity.
			AlertDialog.Builder confirmation = new AlertDialog.Builder(this);
			confirmation.setMessage(getString(R.string.create_account_candidate))
			.setPositiveButton(getString(R.string.register), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					try
					{

						RegisterActivity.newInstance(JobDetailActivityOld.this, JobDetailActivityOld.class.getName());

					}
					catch (Exception e)
					{
						new ExceptionUtils(e);
					}
				}
			})
			.setNegativeButton(getString(R.string.connection), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					try
					{

						LoginActivity.newInstance(JobDetailActivityOld.this, JobDetailActivityOld.class.getName());

					}
					catch (Exception e)
					{
						new ExceptionUtils(e);
					}
				}
			});

			confirmation.create();
			confirmation.show();

		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}
}
