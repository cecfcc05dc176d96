/*
 * Shows a titled list dialog of the block locations passed in the fragment arguments, one label
 * per block in list order. When an item is tapped, the tapped index picks the block again, its
 * directory entry is fetched from the server, and the matching feature is taken from the stored
 * settings. Only once QueriesGetObject reports success is the response parsed into a Directory and
 * opened with that feature.
 */
package com.norlenor.fabdroid.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.norlenor.fabdroid.activities.map.DirectoryV2ActivityRefactor;
import com.norlenor.fabdroid.bean.BlockLocation;
import com.norlenor.fabdroid.bean.Directory;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AlertDialogIndoorMapFragment extends DialogFragment {
	
	//CONSTANTS
	public static final String PARAM_ARRAY = "PARAM_ARRAY";
	public static final String PARAM_FEATURE = "PARAM_FEATURE";
	public static final String PARAM_DIRECTORY = "PARAM_DIRECTORY";
	
	//INSTANCES VARIABLES
	private Activity mActivity;
	/**
	 * Filled from the arguments in getBundle; its indices match mBlockLocationNames, which lets
	 * the click position pick the right block.
	 */
	private ArrayList<BlockLocation> blockList;
	private ArrayList<String> mBlockLocationNames;
	
	
	//FACTORY METHOD
	public static AlertDialogIndoorMapFragment newInstance(Activity activity, ArrayList<BlockLocation> block) {
		try {
			AlertDialogIndoorMapFragment fragment = new AlertDialogIndoorMapFragment();
			 // Supply the block list as an argument.
			Bundle args = new Bundle();
			args.putParcelableArrayList(PARAM_ARRAY, block);
			fragment.setArguments(args);
			//set activity
			fragment.mActivity = activity;
			return fragment;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return null;
	}
	
    // GET BUNDLE
    private void getBundle() {
    	try {
    		// Starts empty, so a missing arguments bundle gives a dialog with no items rather than
    		// leaving the list unset.
    		blockList = new ArrayList<BlockLocation>();
    		Bundle b = getArguments();
    		if(b!=null) {
    			blockList = b.getParcelableArrayList(PARAM_ARRAY);
    		}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	try {
			// The activity given to newInstance is kept only in a field, not in the arguments;
			// when it is absent, as for a fragment the framework recreates with its no-argument
			// constructor, the attached activity is used.
			if (mActivity == null) {
				mActivity = getActivity();
			}
			//GET BUNDLE
			getBundle();
			
			//SET ITEM NAMES
			mBlockLocationNames = new ArrayList<String>();
			for (BlockLocation block : blockList) {
				mBlockLocationNames.add(block.name);
			}
			
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		    builder.setTitle("Exposants :").setItems(mBlockLocationNames.toArray(new CharSequence[mBlockLocationNames.size()]), new DialogInterface.OnClickListener() {
		    	@Override
                public void onClick(DialogInterface dialog, int which) {
					try {	
						// For example, a block with id 12 and feature_id 3 gives URL_DIRECTORY
						// followed by /12?feature_id=3.
						final String url = ConstantsSDK.URL_DIRECTORY + "/" + blockList.get(which).getId() + "?feature_id=" + blockList.get(which).feature_id;
						ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(mActivity, "mypref", mActivity.MODE_PRIVATE);
						Settings settings = complexPreferences.getObject("current_settings", Settings.class);
						
						//GET FEATURE FROM BLOCKS
						Feature mfeature = null;
						for(int i=0; i<settings.features.size();i++){
							// Ids are compared as strings, so the two fields need not share a
							// type, e.g. 3 and "3" match; the loop does not stop at a hit, so the
							// last matching feature wins, and mfeature stays null when none
							// matches.
							if(String.valueOf(settings.features.get(i).id).equals(String.valueOf(blockList.get(which).feature_id))){
								mfeature = settings.features.get(i);
							}
						}
						// A final copy is needed so the anonymous listener below can capture it.
						final Feature finalMfeature = mfeature;
						
						new QueriesGetObject(mActivity, new QueriesGetObject.Listener() {					
							@Override
							public void onSuccess(JSONObject json_object) {
								try {
									Directory directory = (Directory) Helper.parseObjectFromJSONObject(json_object, new Directory(), SingletonDate.getDatetimeFormat());
									DirectoryV2ActivityRefactor.newInstance(AlertDialogIndoorMapFragment.this, mActivity, directory, finalMfeature);
								} catch (Exception e) {
									new ExceptionUtils(e);
								}
							}
							@Override
							public void onError(Exception exception) {
							}		
						}).getJSONObject(url);
					} catch (Exception e) {
						new ExceptionUtils(e);
					}
                }
		    });
			
			// Create the AlertDialog object and return it
			return builder.create();
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return null;		
    }
}
