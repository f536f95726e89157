/*
 * Builds a dialog for one disruption: an expiry line, the message, an icon chosen by level, a
 * title chosen by type, and a "don't display" checkbox. Pressing OK first records the disruption
 * with DataProvider.addDisruptionMemo when the box is checked, then dismisses the dialog. The
 * icon, title and expiry helpers each read the dis field, so they need it set before
 * onCreateDialog runs.
 */
package com.gallevan.lorderio.core.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.R;
import com.gallevan.lorderio.core.data.Disruption;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A dialog for one disruption. setDisruption must be called before showing, because onCreateDialog
 * reads dis; a dialog rebuilt after recreation reads it back from its saved state.
 */
public class DisruptionAlert extends DialogFragment {
	/**
	 * Bundle key shared by onSaveInstanceState and onCreateDialog.
	 */
	private static final String SAVE_DISRUPTION = "DISRUPTION";

    // Global view components
	Disruption dis;
	Dialog associatedDialog;
	CheckBox dontDisplayBox;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			dis = (Disruption) savedInstanceState.getSerializable(SAVE_DISRUPTION);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();

	    // Inflate and set the layout for the dialog
	    // Pass null as the parent view because its going in the dialog layout
	    View v = inflater.inflate(R.layout.dialog_disruption, null);
	    
	    TextView validText = (TextView)v.findViewById(R.id.disruptionValidUntil);
	    validText.setText(getDisruptionValidUntil());
	    TextView contentText = (TextView)v.findViewById(R.id.disruptionContent);
	    contentText.setText(dis.getMessage());
	    // Kept as a field because the OK listener reads its state after the view is built.
	    dontDisplayBox = (CheckBox)v.findViewById(R.id.disruptionDontDisplay);
		
		builder
				.setView(v)
				.setIcon(getDisruptionIcon())
		  	  	.setTitle(getDisruptionTitle())
			   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
					// Recording runs before dismissing.
					checkIfMemorized();
					dismissDialog();
			   }
			});
		associatedDialog = builder.create();
		return associatedDialog;
	}
	
	public void setDisruption(Disruption dis) {
		this.dis = dis;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back under the same key in onCreateDialog; putSerializable needs Disruption to be
		// Serializable.
		outState.putSerializable(SAVE_DISRUPTION, dis);
	}
	
	private int getDisruptionIcon() {
		int info;
		// Levels 1 to 3 map to the info, minimal and major icons; any other level falls back to
		// info.
		switch(dis.getLevel()) {
			case 1: info = R.drawable.info; break;
			case 2: info = R.drawable.minimal; break;
			case 3: info = R.drawable.major; break;
			default: info = R.drawable.info;
		}
		return info;
	}
	
	private String getDisruptionTitle() {
		String title;
		// Types 1 to 3 pick the global, service or stop title; any other type gets a fixed,
		// untranslated text.
		switch(dis.getType()) {
			case 1: title = getResources().getString(R.string.DisruptionGlobalTitle); break;
			case 2: title = getResources().getString(R.string.DisruptionServiceTitle); break;
			case 3: title = getResources().getString(R.string.DisruptionStopTitle); break;
			default: title = "Unknow type";
		}
		return title;
	}
	
	private String getDisruptionValidUntil() {
		String text;
		// A missing date gives an empty line; otherwise the localized label is followed by
		// day/month/two-digit year and 24-hour time in the default locale.
		if (dis.getValidUntil() == null) {
			text = "";
		} else {
			SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
			text = getResources().getString(R.string.DisruptionValidUntil) + " " + dateFormatter.format(dis.getValidUntil());
		}		
		return text;
	}
	
	private void dismissDialog() {
		associatedDialog.dismiss();
	}
	
	private void checkIfMemorized() {
		// Only a checked box records the disruption with the provider.
		if (dontDisplayBox.isChecked()) {
			DataProvider.getInstance().addDisruptionMemo(dis);
		}
	}
}
