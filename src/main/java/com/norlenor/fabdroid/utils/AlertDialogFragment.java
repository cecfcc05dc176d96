package com.norlenor.fabdroid.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Error dialog keyed by an integer id. Pressing OK finishes the host activity, not only the
 * dialog.
 */
public class AlertDialogFragment extends DialogFragment {
	
	//CONSTANTS
	protected static final String PARAM_ERROR = "ERROR";
	
	//INSTANCES VARIABLES
	private Integer errorId;
	
	//FACTORY METHOD
	public static AlertDialogFragment newInstance(Integer errorId) {
		try {
			AlertDialogFragment fragment = new AlertDialogFragment();
			 // Supply error id as an argument.
			Bundle args = new Bundle();
			// The Integer is unboxed here, so a null id throws, is caught, and newInstance returns
			// null.
			args.putInt(PARAM_ERROR, errorId);
			fragment.setArguments(args);
			return fragment;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return null;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	try {
			// Get error id from arguments
			errorId = getArguments().getInt(PARAM_ERROR);
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Error id 1: no internet connection
			if (errorId == 1) {
				builder.setTitle("Attention !");
				builder.setMessage("Veuillez v\u00e9rifier votre connexion internet pour pouvoir utiliser l\u2019application.");
			}
			// Only id 1 sets a title and message. Any other id gives a dialog with just the OK
			// button.
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   try {
	            		   getActivity().finish();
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
