package com.gallevan.lorderio.core.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Dialogs and window settings shared by every screen.
 */
public class WSCommonViews {

	public static void showAlert(Context ctx, String title, String content) {
		showAlert(ctx, title, content, null);
	}

	/**
	 * One OK button; okListener, when given, is called by it.
	 */
	public static void showAlert(Context ctx, String title, String content, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton(android.R.string.ok, okListener)
				.show();
	}

	/**
	 * Yes/no question: only the positive button calls the listener, which acts on any call.
	 */
	public static void showConfirm(Context ctx, String title, String content, DialogInterface.OnClickListener yesListener) {
		new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton(android.R.string.yes, yesListener)
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	/**
	 * Shows Up in the action bar; the screens handle it as android.R.id.home.
	 */
	@SuppressLint("NewApi")
	public static void setDefaultActivityOptions(Activity activity) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	public static void hideKeyboard(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
