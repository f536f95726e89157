package com.gallevan.lorderio.core.data;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;

import com.gallevan.lorderio.core.Static;

/**
 * Backs up the favorites file of the files directory, which DataProvider reports changed after
 * each save.
 */
public class FavoritesBackupAgent extends BackupAgentHelper {

	@Override
	public void onCreate() {
		addHelper("favorites", new FileBackupHelper(this, Static.getConstants().FAVORITES_FILE()));
	}
}
