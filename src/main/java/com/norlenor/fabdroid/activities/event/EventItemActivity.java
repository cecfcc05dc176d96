/*
 * Shows the detail of one event and lets the user add it to a calendar, call its number, toggle it
 * as a favorite, open a map or directions, and share it. The newInstance overloads pass the Event,
 * and optionally a category and a Feature, as extras. onCreate then runs the base-class setup
 * steps, fills the fields when an event is present and shows the favorite state. A favorite toggle
 * updates the icon at once and sends a request to the user's favorites endpoint. On back, the
 * screen returns the event with a result code that tells whether the favorite state was changed.
 */
package com.norlenor.fabdroid.activities.event;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.activity.BaseEvent;
import com.norlenor.fabdroid.bean.Event;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.helper.DateHelper;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class EventItemActivity extends BaseEvent {
	
    public final static String TAG = EventItemActivity.class.getName();
    protected ImageView iv_favorite;
    /**
     * Set by any favorite toggle and never cleared, so toggling twice still reports the event as
     * modified.
     */
    private boolean mIsModified;
    /**
     * Result codes passed to setResult in onBackPressed: 200 when a favorite was toggled, 201
     * otherwise.
     */
    public static final int RESULT_CODE_EVENT_IS_MODIFIED = 200;
    public static final int RESULT_CODE_EVENT_ISNT_MODIFIED = 201;
    public static final int RESULT_CODE_EVENT = 2;
    
    /**
     * The event travels as a Serializable extra "EVENT". The other overloads add a "category"
     * string and a Parcelable feature under PARAM_FEATURE.
     */
    public static void newInstance(Activity fa, Event event) {
    	try{
    		Intent i = new Intent(fa.getApplicationContext(), EventItemActivity.class);
    		Bundle b = new Bundle();
    		b.putSerializable("EVENT", event);
    		i.putExtras(b);
    		fa.startActivity(i);
    	}catch(Exception e){
    		new ExceptionUtils(e);
    	}

    }
    
    public static void newInstance(Activity fa, Event event,String category) {
    	try{
    		Intent i = new Intent(fa.getApplicationContext(), EventItemActivity.class);
    		Bundle b = new Bundle();
    		b.putSerializable("EVENT", event);
    		b.putString("category", category);
    		i.putExtras(b);
    		fa.startActivity(i);
    	}catch(Exception e){
    		new ExceptionUtils(e);
    	}

    }
    
    public static void newInstance(Activity fa, Event event,String category,Feature feature) {
    	try{
    		Intent i = new Intent(fa.getApplicationContext(), EventItemActivity.class);
    		Bundle b = new Bundle();
    		b.putSerializable("EVENT", event);
    		b.putString("category", category);
    		b.putParcelable("PARAM_FEATURE",feature);
    		i.putExtras(b);
    		fa.startActivity(i);
    	}catch(Exception e){
    		new ExceptionUtils(e);
    	}

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
        	
        	// The order matters: getBundle runs before fillFields, and fillFields is skipped when
        	// mCurrentEvent is null.
        	super.onCreate(savedInstanceState);
        	
        	initContext(this);
        	
        	initActionBar();
        	
            getBundle();
            
            init();

            setClickAction();
            
            getPushEvent();
            
            adaptMapView();
               
            if(mCurrentEvent != null)
                fillFields();
            // Travel duration is computed only when the application has a last known location.
            mCurrentLocation = ((FabdroidApplication) getApplication()).getLastKnownLocation();
            if (mCurrentLocation != null) {
            	getDuration();
            }
            
            iv_favorite = (ImageView) findViewById(R.id.iv_favorite);
	 	    // The icon is filled when the event is already a favorite and shown as an outline
	 	    // otherwise.
	 	    if(mCurrentEvent.is_favorite) {
	 	    	mCurrentEvent.is_favorite = true;
			    iv_favorite.setBackgroundResource(R.drawable.poi_v2_favori_full_medium_grey);
	 	    } else if(!mCurrentEvent.is_favorite) {
	 	    	mCurrentEvent.is_favorite = false;
	 	    	iv_favorite.setBackgroundResource(R.drawable.poi_v2_favori_medium_grey);
	 	    }
	 	   
        }catch(Exception e){
        	
    		new ExceptionUtils(e);
    	}

    }
    
    @Override
	public void onStart()
	{
        try{
        	super.onStart();
        }catch(Exception e){
        	new ExceptionUtils(e);
        }
	}

	@Override
	public void onStop()
	{
	
	try{
		super.onStop();
	}catch(Exception e){
		new ExceptionUtils(e);
	}

	}
	
    /**
     *  Gestion des clics
     */
    @Override
    public void onClick(View v) {
    	try{
	        // Several ids map to one action so that the label, the icon and the surrounding layout
	        // all respond. The default case sits among the others, which does not change which
	        // case a given id matches.
	        switch (v.getId()) {
	        case R.id.calendar_description_start_tv:
	        case R.id.picto_calendar:
	        case R.id.layout_event_calendar:
	        	Analytics.sendEvent("button", "click", "calendar");
	            Helper.createEvent(this, mCurrentEvent);
	            break;
	        case R.id.phone:
	        case R.id.layout_event_call:
	        	Analytics.sendEvent("button", "click", "call");
	            Helper.callNumber(this, mPhoneTextView.getText().toString());
	            break;
	        case R.id.layout_event_favorite:
				// The flag and the icon change before the request is sent, and neither request
				// callback changes them back.
				mIsModified = true;
				if(mCurrentEvent.is_favorite) {
					mCurrentEvent.is_favorite = false;
			 	    iv_favorite.setBackgroundResource(R.drawable.poi_v2_favori_medium_grey);
			 	    deleteFavorite();
				} else if(!mCurrentEvent.is_favorite) {
					mCurrentEvent.is_favorite = true;
					iv_favorite.setBackgroundResource(R.drawable.poi_v2_favori_full_medium_grey);
					addFavorite();
				}
			break;
	        default:
	            break;
	        case R.id.address:
	        	if(isLocated())
	        		showMap(mCurrentEvent);
	            break;
	        case R.id.layout_event_location:
	        	if(isLocated()){
	        		// Builds a destination with an empty provider name from the event's
	        		// coordinates, then asks for directions from mCurrentLocation.
	        		Location destinationLocation = new Location("");
	        		destinationLocation.setLatitude(mCurrentEvent.getLatitude());
	        		destinationLocation.setLongitude(mCurrentEvent.getLongitude());
	        		Helper.openMapForDirection(_context, mCurrentLocation, destinationLocation);
	        	}
	            break;
	        case R.id.layout_event_share:
	       
	    			        	Analytics.sendEvent("button", "click", "share");
	        	// For an event named Concert starting at 20:30 in a known city, the text reads
	        	// "Concert à 20:30 le <date> à <city>". A new line follows with a store link built
	        	// from this app's package name. When city is null, the city part is left out.
	        	String heure = DateHelper.df_hourMin.format(mCurrentEvent.start_date);
	            String date = DateHelper.dateToFrenchDate(mCurrentEvent.start_date);
	        	String shareMsg = mCurrentEvent.name+" à "+heure+" le "+date;
	        	if(mCurrentEvent.city != null)
	        		shareMsg += " à "+mCurrentEvent.city;
	        	shareMsg += "\nPour en savoir plus téléchargez l'application: http://play.google.com/store/apps/details?id="+getPackageName();
	        	Helper.share(this,getString(R.string.share_chooser),mCurrentEvent.name,shareMsg);
	            break;
	        }
    	}catch(Exception e){
    		new ExceptionUtils(e);
    	}
    }
    
    public void addFavorite() {
    	try{
	     	// Targets users/{userId}/favorites?subject_id={eventId} under the base API URL;
	     	// deleteFavorite builds the same URL and differs only in the operation code passed to
	     	// modifyObject.
	     	String api_url = BuildConfigData.getBASE_URL_API()+"users/"+FabdroidApplication.getSession().getUserId()+"/favorites?subject_id="+ mCurrentEvent.id;
	        QueriesModifyObject qmo = new QueriesModifyObject(this, new QueriesModifyObject.Listener() {
                 
				// Both callbacks only log the outcome, so a failed request leaves the local
				// favorite state as already toggled.
				@Override
				public void onSuccess(String response, int code) {
					try{
						Log.w(TAG, "success query: "+response.toString());
					}catch(Exception e){
						new ExceptionUtils(e);
					}

				}

				@Override
				public void onError(Exception e) {
					try{
						Log.w(TAG, "error query: "+e.toString());
					}catch(Exception e1){
						new ExceptionUtils(e1);
					}

				}
            });
	        
	        qmo.modifyObject(api_url,1,null,mFeature.id); 
    	}catch(Exception e){
    		new ExceptionUtils(e);
    	}
    }
    
    public void deleteFavorite() {
    	try{
	        String api_url = BuildConfigData.getBASE_URL_API()+"users/"+FabdroidApplication.getSession().getUserId()+"/favorites?subject_id="+mCurrentEvent.id;
	        QueriesModifyObject qmo = new QueriesModifyObject(this, new QueriesModifyObject.Listener() {
                    
				@Override
				public void onSuccess(String response, int code) {
					try{
						Log.w(TAG, "success query: "+response.toString());
					}catch(Exception e){
						new ExceptionUtils(e);
					}

				}

				
				@Override
				public void onError(Exception e) {
					try{
						Log.w(TAG, "error query: "+e.toString());
					}catch(Exception e1){
						new ExceptionUtils(e1);
					}

				}
            });
	        
            qmo.modifyObject(api_url,3,null,mFeature.id);
    	}catch(Exception e){
    		new ExceptionUtils(e);
    	}

    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// When is_push is set, back reopens the event list flagged as coming from a push, finishes
		// this screen and returns true so the key is not passed to the default handling. is_push
		// is reset to null first; when it is null, the key goes to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			try{
				if(is_push!=null){
					is_push = null;
					EventActivity.newInstance(this,true);
					finish();
					return true;
				}
				else{
					return super.onKeyDown(keyCode, event);
				}
			}catch(Exception e){
				new ExceptionUtils(e);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		try{
			// The result must be set before super.onBackPressed finishes the activity. The
			// returned intent carries the event, with any favorite change, under "EVENT".
			Intent returnIntent = new Intent();
		    Bundle bundle = new Bundle();
		    bundle.putSerializable("EVENT", mCurrentEvent);
		    returnIntent.putExtras(bundle);
		    setResult(mIsModified ? RESULT_CODE_EVENT_IS_MODIFIED : RESULT_CODE_EVENT_ISNT_MODIFIED, returnIntent);
		    super.onBackPressed();
		    Analytics.sendEvent("button", "click", "back");
		}catch(Exception e){
			new ExceptionUtils(e);
		}

	}
    
}
