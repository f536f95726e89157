/*
 * Dialog for editing a favorite's name and stop id, prefilled through initWithValues, that adds it
 * through the DataProvider. The Add button's listener is attached in onStart. A failed add shows
 * an error alert and leaves the dialog open; a successful one notifies the optional delegate and
 * dismisses. Cancel only dismisses.
 */
package com.gallevan.lorderio.core.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.R;

public class FavoritePopup extends DialogFragment {
	
	String name;
	String stopId;
	EditText nameText;
	EditText stopIdText;
	Dialog associatedDialog;
	/**
	 * Optional; when null, a successful add notifies no one.
	 */
	IFavoriteDelegate delegate;
	
	public interface IFavoriteDelegate {
		public void favoritesUpdated();
	}
	
	
	/**
	 * Empty defaults mean a popup shown without initWithValues opens with blank fields.
	 */
	public FavoritePopup() {
		name = "";
		stopId = "";
		delegate = null;
	}
	
	/**
	 * Must be called before the dialog is created, since onCreateDialog copies these values into
	 * the text fields.
	 */
	public void initWithValues(String name, String stopId) {
		this.name = name;
		this.stopId = stopId;
	}
	
	public void setDelegate(IFavoriteDelegate delegate) {
		this.delegate = delegate;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());    
	    // Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    
    	// Inflate and set the layout for the dialog
	    // Pass null as the parent view because its going in the dialog layout
	    View v = inflater.inflate(R.layout.dialog_favorites, null);
	    
	    nameText = (EditText)v.findViewById(R.id.favoriteName);
	    nameText.setText(name);
	    
	    stopIdText = (EditText)v.findViewById(R.id.favoriteStopId);
	    stopIdText.setText(stopId);
	    
	    
	    builder.setView(v)
	    	   .setIcon(R.drawable.favorites)
	    	   .setTitle(R.string.favoritesTitle)
		       // Its listener is set in onStart: the dialog's own would dismiss on every click.
		       .setPositiveButton(R.string.button_add, null)
		       
		       .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   dismissDialog();
			           }
			       });
		
	    associatedDialog = builder.create();
	    
		return associatedDialog;
	}
	
	@Override
	public void onStart() {
		// super.onStart shows the dialog, after which getButton returns the positive button, so
		// the listener is replaced only after this call.
		super.onStart();
		((AlertDialog) associatedDialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismisses only when the add succeeded; otherwise the user can correct the
				// fields.
				if (addFavorite()) {
					dismissDialog();
				}
			}
		});
	}
	
	private boolean addFavorite() {
		
		boolean added = false;
		
		// Uses the edited field text, not the values passed to initWithValues.
		String name = nameText.getText().toString();
		String stopId = stopIdText.getText().toString();
		
		// A stop id the provider doesn't know is rejected before any add is attempted.
		if (DataProvider.getInstance().getBusStops().getBusStopFromStopId(stopId) == null) {
			// Stop ID is not valid
			WSCommonViews.showAlert(
					getActivity(),
					getResources().getString(R.string.dialog_title_error),
					getResources().getString(R.string.dialog_error_bus_stop_invalid));
		} else {
			// A false return shows the already-added error and keeps the dialog open.
			if (DataProvider.getInstance().addFavorite(name, stopId)) {
				// Call delegate
				if (delegate != null) {
					delegate.favoritesUpdated();
				}
				
				added = true;
			} else {		
				WSCommonViews.showAlert(
					getActivity(),
					getResources().getString(R.string.dialog_title_error),
					getResources().getString(R.string.dialog_error_already_added));
			}
		}
		
		return added;
	}
	
	private void dismissDialog() {
		associatedDialog.dismiss();
	}
}
