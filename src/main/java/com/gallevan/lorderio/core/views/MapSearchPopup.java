/*
 * Builds an address search dialog around a single-line text field; the OK listener reads the field
 * only when pressed and passes its text to the delegate, while Cancel just dismisses.
 */
package com.gallevan.lorderio.core.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.gallevan.lorderio.core.R;

/**
 * A dialog with one address field. OK hands the typed text to the delegate, which must be set
 * before showing.
 */
public class MapSearchPopup extends DialogFragment {

	IMapSearchDelegate delegate;

	public interface IMapSearchDelegate {
		public void searchIsSelected(String search);
	}

	public void setDelegate(IMapSearchDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Final so that the anonymous OK listener can read it at click time, after the user has
		// typed.
		final EditText searchText = new EditText(getActivity());
		searchText.setSingleLine();

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_title_address_search)
				.setView(searchText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// An empty field is passed on as an empty string.
						delegate.searchIsSelected(searchText.getText().toString());
					}
				})
				.setNegativeButton(R.string.button_cancel, null)
				.create();
	}
}
