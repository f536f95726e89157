/*
 * Keeps the user's favorite stops in a table keyed by a small integer id, and persists the whole
 * table to one file in the app's files directory using Java object serialization. addFavorite,
 * updateFavorite and deleteFavorite change only memory, so saveToCache must be called to keep
 * those changes. loadFromCache replaces the table from the file, and resetCache empties both the
 * table and the file.
 */
package com.gallevan.lorderio.core.data;

import com.gallevan.lorderio.core.AiBusTracker;
import com.gallevan.lorderio.core.Logger;
import com.gallevan.lorderio.core.Static;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class FavoriteList {

	Dictionary<Integer, Favorite> list = new Hashtable<>();

	/**
	 * Returns false and adds nothing when a favorite with the same stop id exists, ignoring case;
	 * otherwise it stores the new favorite under the lowest unused id, starting at 1.
	 */
	public boolean addFavorite(String name, String stopId) {
		Favorite fav = new Favorite();
		fav.setName(name);
		fav.setStopId(stopId);

		// Control for duplicate
		for (Favorite _fav : Collections.list(list.elements())) {
			if (_fav.getStopId().equalsIgnoreCase(stopId))
				// Favorite already exists
				return false;
		}

		// Find an available id: among 1 to size + 1 one is always free
		for (int i = 1; i <= list.size() + 1; i++) {
			// With ids 1 and 3 stored, the size is 2, so ids 1 to 3 are tried: 1 is taken and 2 is
			// picked.
			if (list.get(i) == null) {
				fav.setId(i);
				break;
			}
		}
		list.put(fav.getId(), fav);
		return true;
	}

	/**
	 * Stores the favorite under its own id, replacing any entry with that id; unlike addFavorite,
	 * it does no duplicate stop id check.
	 */
	public void updateFavorite(Favorite fav) {
		list.put(fav.getId(), fav);
	}

	public void deleteFavorite(int favId) {
		list.remove(favId);
	}

	public List<Favorite> getList() {
		List<Favorite> favList = new ArrayList<>();
		// No sorting is applied, so callers get the table's enumeration order.
		for (int key : Collections.list(list.keys())) {
			favList.add(list.get(key));
		}
		return favList;
	}

	public void saveToCache() throws BTWSDataException {
		Logger.log(Logger.DEBUG, "Saving favorites");
		File cacheFile = getCacheFile();
		try {
			FileOutputStream fos = new FileOutputStream(cacheFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			try {
				oos.writeObject(list);
				oos.flush();
			} finally {
				oos.close();
			}
		} catch (Exception e) {
			throw new BTWSDataException("Error saving favorites", e);
		}
	}

	public void loadFromCache() throws BTWSDataException {
		Logger.log(Logger.DEBUG, "Loading favorites");
		File cacheFile = getCacheFile();
		try {
			// A missing or unreadable file leaves the current table as it is, and so does a null
			// object read from the file.
			if (cacheFile.canRead()) {
				FileInputStream fis = new FileInputStream(cacheFile);
				try {
					ObjectInputStream ois = new ObjectInputStream(fis);
					Dictionary<Integer, Favorite> loadedList = (Dictionary<Integer, Favorite>) ois.readObject();
					if (loadedList != null) {
						list = loadedList;
					}
				} finally {
					// Closing the file stream here also releases the object stream built on it.
					fis.close();
				}
			}
		} catch (Exception e) {
			throw new BTWSDataException("Error loading favorites", e);
		}
	}

	/**
	 * @return favorite cache file
	 */
	private static File getCacheFile() {
		File cacheDir = AiBusTracker.getContext().getFilesDir();
		return new File(cacheDir.getAbsoluteFile() + File.separator + Static.getConstants().FAVORITES_FILE());
	}

	/**
	 * Initialise favorite du service
	 */
	public void resetCache() throws BTWSDataException {
		try {
			list = new Hashtable<>();
			// suppression du fichier de cache
			getCacheFile().delete();
		} catch (Exception e) {
			throw new BTWSDataException("Erreur resetting favorite file : " + e.getMessage(), e);
		}
	}
}
