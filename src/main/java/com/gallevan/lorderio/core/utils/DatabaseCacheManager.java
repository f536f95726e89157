/*
 * SQLite cache for four lists (topo, service, dest and bus stop), each in its own table, plus
 * objectTopoTable, which holds for each dataId the topo id its cached list was saved with. Each
 * save method empties its table, inserts every item, then writes the list's topo id into
 * objectTopoTable. Each load method reads every row back into a new list and attaches that stored
 * topo id. Reference lists are flattened to comma-separated text on save and split again on load.
 * Any failure, including a null column during loading, is rethrown as BTWSDataException.
 */
package com.gallevan.lorderio.core.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.data.BTRefList;
import com.gallevan.lorderio.core.data.BusStop;
import com.gallevan.lorderio.core.data.BusStopList;
import com.gallevan.lorderio.core.data.Dest;
import com.gallevan.lorderio.core.data.DestList;
import com.gallevan.lorderio.core.data.Service;
import com.gallevan.lorderio.core.data.ServiceList;
import com.gallevan.lorderio.core.data.Topo;
import com.gallevan.lorderio.core.data.TopoList;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;

/**
* Gestion de la base de données de cache
*/

public class DatabaseCacheManager extends SQLiteOpenHelper {
	
	/**
	 * onCreate only runs when no database file exists, and onUpgrade does nothing, so a changed
	 * CREATE statement below only takes effect on a fresh install.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "iBusTracker";
	
	/**
	 * Holds one row per dataId, seeded in onCreate; updateObjectTopoId only updates rows, so it
	 * relies on that row existing.
	 */
	private static final String OBJECT_TOPO_TABLE_NAME = "objectTopoTable";
	private static final String OBJECT_TOPO_TABLE_CREATE =
		"CREATE TABLE " + OBJECT_TOPO_TABLE_NAME + " (dataId INT, topoId TEXT);";
	
	private static final String TOPO_TABLE_NAME = "topoTable";
	private static final String TOPO_TABLE_CREATE =
		"CREATE TABLE " + TOPO_TABLE_NAME + " (operatorId TEXT, topoId TEXT);";
	
	private static final String SERVICE_TABLE_NAME = "serviceTable";
	private static final String SERVICE_TABLE_CREATE =
		"CREATE TABLE " + SERVICE_TABLE_NAME + " (ref TEXT, operatorId TEXT, mnemo TEXT, name TEXT, dests TEXT);";
	
	private static final String DEST_TABLE_NAME = "destTable";
	private static final String DEST_TABLE_CREATE =
		"CREATE TABLE " + DEST_TABLE_NAME + " (ref TEXT, operatorId TEXT, name TEXT, service TEXT, direction TEXT);";
	
	private static final String BUSSTOP_TABLE_NAME = "stopTable";
	private static final String BUSSTOP_TABLE_CREATE =
		"CREATE TABLE " + BUSSTOP_TABLE_NAME + " (ref TEXT, operatorId TEXT, stopId TEXT, name TEXT, x FLOAT, y FLOAT," +
		" cap INT, services TEXT, dests TEXT);";
	
	/**
	 * constructeur simple, à partir du contexte
	 */
	DatabaseCacheManager (Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Création de la base de données
	 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(OBJECT_TOPO_TABLE_CREATE);
		db.execSQL(TOPO_TABLE_CREATE);
		db.execSQL(SERVICE_TABLE_CREATE);
		db.execSQL(DEST_TABLE_CREATE);
		db.execSQL(BUSSTOP_TABLE_CREATE);
		
		// Seeds the four dataIds with an empty topo id. Without these rows the UPDATE in
		// updateObjectTopoId would match nothing, and getObjectTopoId would keep returning "".
		int[] dataIds = {
			DataProvider.DATA_ID_TOPO, DataProvider.DATA_ID_SERVICE, DataProvider.DATA_ID_DEST, DataProvider.DATA_ID_BUSSTOP
		};
		
		for(int i = 0 ; i < dataIds.length ; i++) {
			ContentValues insertValues = new ContentValues();
			insertValues.put("dataId", dataIds[i]);
			insertValues.put("topoId", "");
			db.insert(OBJECT_TOPO_TABLE_NAME, null, insertValues);
		}
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}
	
	/**
	 * Mise à jour d'un topo sur les objets (clef = dataId (1,2,3,4), topoId = nouveau topo)
	 */
	private void updateObjectTopoId(SQLiteDatabase writableDb, int dataId, String topoId) {
		ContentValues updateValues = new ContentValues();
		updateValues.put("topoId", topoId);
		// The int dataId is concatenated into the WHERE clause. If no row matches, nothing changes
		// and no error is raised.
		writableDb.update(OBJECT_TOPO_TABLE_NAME, updateValues, "dataId="+dataId, null);
	}
	
	/**
	 * Permet de connaître le topo id associé à un identifiant spécifique (dataId)
	 * @return topoId associé à ce objet (attention, le topoId peut être vide ("")
	 */
	private String getObjectTopoId(SQLiteDatabase readableDb, int dataId) {
		// Only the first matching row is read; each dataId has a single seeded row.
		Cursor cur = readableDb.rawQuery("SELECT * FROM " + OBJECT_TOPO_TABLE_NAME + " WHERE dataId="+dataId, null);
		try {
			if(cur.getCount()>0) {
				cur.moveToFirst();
				// Guards the case where moveToFirst fails, returning the same "" as when no row
				// matches.
				if(cur.isAfterLast()) return "";
				return cur.getString(cur.getColumnIndex("topoId"));
			} else {
				return "";
			}
		} finally {
			cur.close();
		}
	}
	
	/**
	 * Extrait une liste de BTRefList pour transmission vers texte
	 */
	private String implodeRefList(BTRefList list) {
		// Example: entries "A" and "B" give "A,B", and an empty list gives "". Entries must not
		// contain commas, because explodeRefList would split them into extra entries.
		StringBuilder ret = new StringBuilder();
		for(String s : list.getList()) {
			ret.append(s+",");
		}
		// Removes the trailing comma added after the last entry; skipped for an empty list.
		if(ret.length()>0) ret.deleteCharAt(ret.length()-1);
		return ret.toString();
	}
	
	/**
	 * Inverse of implodeRefList. Entries come back in stored order, and each entry is passed to
	 * addObject.
	 */
	private BTRefList explodeRefList(String list) {
		BTRefList ret = new BTRefList();
		// split drops trailing empty strings but returns the whole input when there is no comma,
		// so "" (an empty list) is not split and "A,B," gives A and B. A null column throws, which
		// the load methods wrap.
		String[] tabList = list.isEmpty() ? new String[0] : list.split(",");
		for(int i = 0 ; i < tabList.length ; i++) {
			ret.addObject(tabList[i]);
		}
		return ret;
	}
	
	public void saveTopoList(final TopoList list) throws BTWSDataException {
		try {
			final SQLiteDatabase db = getWritableDatabase();
			try {
				// The whole table is replaced rather than merged, so entries left out of the new
				// list disappear from the cache.
				db.delete(TOPO_TABLE_NAME, null, null);
				for(Topo cur : list.getList()) {
					final ContentValues insertValues = new ContentValues();
					insertValues.put("operatorId", cur.getOperatorId());
					insertValues.put("topoId", cur.getTopoId());
					db.insert(TOPO_TABLE_NAME, null, insertValues);
				}
				// The topo id is written only after every row is inserted, so an insert that
				// throws leaves the previous topo id in place. Unlike the other lists, this one
				// records getGlobalTopoId.
				updateObjectTopoId(db, DataProvider.DATA_ID_TOPO, list.getGlobalTopoId());
			} finally {
				// Runs on both the success and the exception path, before the outer catch wraps
				// the error.
				db.releaseReference();
			}
		} catch (Exception e) {
			throw new BTWSDataException("Saving topoList error : "+e.getMessage(), e);
		}
	}
	
	public void saveServiceList(final ServiceList list) throws BTWSDataException {
		try {
			final SQLiteDatabase db = getWritableDatabase();
			try {
				db.delete(SERVICE_TABLE_NAME, null, null);
				for(Service cur : list.getList()) {
					final ContentValues insertValues = new ContentValues();
					insertValues.put("operatorId", cur.getOperatorId());
					insertValues.put("ref", cur.getRef());
					insertValues.put("name", cur.getName());
					insertValues.put("mnemo", cur.getMnemo());
					// The dests references are stored as one comma-joined text column and rebuilt
					// by loadServiceList.
					insertValues.put("dests", implodeRefList(cur.getDests()));
					db.insert(SERVICE_TABLE_NAME, null, insertValues);
				}
				// Records which topo this service list belongs to; loadServiceList reads it back
				// into the list.
				updateObjectTopoId(db, DataProvider.DATA_ID_SERVICE, list.getTopoId());
			} finally {
				db.releaseReference();
			}
		} catch (Exception e) {
			throw new BTWSDataException("Saving serviceList error : "+e.getMessage(), e);
		}
	}
	
	public void saveDestList(final DestList list) throws BTWSDataException {
		try {
			final SQLiteDatabase db = getWritableDatabase();
			try {
				// Clears the previous destinations before inserting the new ones.
				db.delete(DEST_TABLE_NAME, null, null);
				for(Dest cur : list.getList()) {
					final ContentValues insertValues = new ContentValues();
					insertValues.put("operatorId", cur.getOperatorId());
					insertValues.put("ref", cur.getRef());
					insertValues.put("name", cur.getName());
					insertValues.put("service", cur.getService());
					insertValues.put("direction", cur.getDirection());
					db.insert(DEST_TABLE_NAME, null, insertValues);
				}
				// Records the list's topo id under DATA_ID_DEST once all rows are written.
				updateObjectTopoId(db, DataProvider.DATA_ID_DEST, list.getTopoId());
			} finally {
				db.releaseReference();
			}
		} catch (Exception e) {
			throw new BTWSDataException("Saving destList error : "+e.getMessage(), e);
		}
	}
	
	public void saveBusStopList(final BusStopList list) throws BTWSDataException {
		try {
			final SQLiteDatabase db = getWritableDatabase();
			try {
				// Clears the previous stops before inserting the new ones.
				db.delete(BUSSTOP_TABLE_NAME, null, null);
				for(BusStop cur : list.getList()) {
					final ContentValues insertValues = new ContentValues();
					insertValues.put("operatorId", cur.getOperatorId());
					insertValues.put("ref", cur.getRef());
					insertValues.put("stopId", cur.getStopId());
					insertValues.put("name", cur.getName());
					// The x and y columns are declared FLOAT and are read back with getFloat in
					// loadBusStopList.
					insertValues.put("x", cur.getX());
					insertValues.put("y", cur.getY());
					insertValues.put("cap", cur.getCap());
					// Both reference lists are joined with commas into text columns and split
					// again on load.
					insertValues.put("services", implodeRefList(cur.getServices()));
					insertValues.put("dests", implodeRefList(cur.getDests()));
					db.insert(BUSSTOP_TABLE_NAME, null, insertValues);
				}
				// Records the list's topo id under DATA_ID_BUSSTOP once all rows are written.
				updateObjectTopoId(db, DataProvider.DATA_ID_BUSSTOP, list.getTopoId());
			} finally {
				db.releaseReference();
			}
		} catch (Exception e) {
			throw new BTWSDataException("Saving busStopList error : "+e.getMessage(), e);
		}
	}
	
	public TopoList loadTopoList() throws BTWSDataException {
		TopoList list = new TopoList();
		try {
			final SQLiteDatabase db = getReadableDatabase();
			try {
				final Cursor cur = db.rawQuery("SELECT * FROM " + TOPO_TABLE_NAME, null);
				try {
					// An empty table skips the loop, giving an empty list that still receives the
					// stored topo id below.
					if(cur.getCount()>0) {
						cur.moveToFirst();
						while(!cur.isAfterLast()) {
							Topo curItem = new Topo();
							curItem.setOperatorId(cur.getString(cur.getColumnIndex("operatorId")));
							curItem.setTopoId(cur.getString(cur.getColumnIndex("topoId")));
							list.addObject(curItem);
							cur.moveToNext();
						}
					}
				} finally {
					cur.close();
				}
				// Reads the topo id after the row cursor is closed, while the database reference
				// is still held; it is "" if no save has recorded one.
				list.setTopoId(getObjectTopoId(db, DataProvider.DATA_ID_TOPO));
			} finally {
				db.releaseReference();
			}
		} catch (Exception e) {
			throw new BTWSDataException("Loading topoList error : "+e.getMessage(), e);
		}
		return list;
	}
	
	public ServiceList loadServiceList() throws BTWSDataException {
		ServiceList list = new ServiceList();
		try {
			final SQLiteDatabase db = getReadableDatabase();
			try {
				final Cursor cur = db.rawQuery("SELECT * FROM " + SERVICE_TABLE_NAME, null);
				try {
					if(cur.getCount()>0) {
						cur.moveToFirst();
						while(!cur.isAfterLast()) {
							Service curItem = new Service();
							curItem.setOperatorId(cur.getString(cur.getColumnIndex("operatorId")));
							curItem.setRef(cur.getString(cur.getColumnIndex("ref")));
							curItem.setName(cur.getString(cur.getColumnIndex("name")));
							curItem.setMnemo(cur.getString(cur.getColumnIndex("mnemo")));
							// A null dests column makes explodeRefList throw, and that error is
							// wrapped as a loading failure.
							curItem.setDests(explodeRefList(cur.getString(cur.getColumnIndex("dests"))));
							list.addObject(curItem);
							cur.moveToNext();
						}
					}
				} finally {
					cur.close();
				}
				// Attaches the topo id recorded by saveServiceList, or "" if the service list has
				// never been saved.
				list.setTopoId(getObjectTopoId(db, DataProvider.DATA_ID_SERVICE));
			} finally {
				db.releaseReference();
			}
		} catch (Exception e) {
			throw new BTWSDataException("Loading serviceList error : "+e.getMessage(), e);
		}
		return list;
	}
	public DestList loadDestList() throws BTWSDataException {
		DestList list = new DestList();
		try {
			final SQLiteDatabase db = getReadableDatabase();
			try {
				final Cursor cur = db.rawQuery("SELECT * FROM " + DEST_TABLE_NAME, null);
				try {
					// An empty table skips the loop, leaving only the stored topo id set on the
					// list.
					if(cur.getCount()>0) {
						cur.moveToFirst();
						while(!cur.isAfterLast()) {
							Dest curItem = new Dest();
							curItem.setOperatorId(cur.getString(cur.getColumnIndex("operatorId")));
							curItem.setRef(cur.getString(cur.getColumnIndex("ref")));
							curItem.setName(cur.getString(cur.getColumnIndex("name")));
							curItem.setService(cur.getString(cur.getColumnIndex("service")));
							curItem.setDirection(cur.getString(cur.getColumnIndex("direction")));
							list.addObject(curItem);
							cur.moveToNext();
						}
					}
				} finally {
					cur.close();
				}
				// Attaches the topo id recorded by saveDestList.
				list.setTopoId(getObjectTopoId(db, DataProvider.DATA_ID_DEST));
			} finally {
				db.releaseReference();
			}
		} catch (Exception e) {
			throw new BTWSDataException("Loading destList error : "+e.getMessage(), e);
		}
		return list;
	}
	public BusStopList loadBusStopList() throws BTWSDataException {
		BusStopList list = new BusStopList();
		try {
			final SQLiteDatabase db = getReadableDatabase();
			try {
				final Cursor cur = db.rawQuery("SELECT * FROM " + BUSSTOP_TABLE_NAME, null);
				try {
					if(cur.getCount()>0) {
						cur.moveToFirst();
						while(!cur.isAfterLast()) {
							BusStop curItem = new BusStop();
							curItem.setOperatorId(cur.getString(cur.getColumnIndex("operatorId")));
							curItem.setRef(cur.getString(cur.getColumnIndex("ref")));
							curItem.setStopId(cur.getString(cur.getColumnIndex("stopId")));
							curItem.setName(cur.getString(cur.getColumnIndex("name")));
							// Coordinates come back as float, whatever precision BusStop holds in
							// memory.
							curItem.setX(cur.getFloat(cur.getColumnIndex("x")));
							curItem.setY(cur.getFloat(cur.getColumnIndex("y")));
							curItem.setCap(cur.getInt(cur.getColumnIndex("cap")));
							// Splits the comma-joined services and dests columns back into
							// BTRefList objects.
							curItem.setServices(explodeRefList(cur.getString(cur.getColumnIndex("services"))));
							curItem.setDests(explodeRefList(cur.getString(cur.getColumnIndex("dests"))));
							list.addObject(curItem);
							cur.moveToNext();
						}
					}
				} finally {
					cur.close();
				}
				// Attaches the topo id recorded by saveBusStopList.
				list.setTopoId(getObjectTopoId(db, DataProvider.DATA_ID_BUSSTOP));
			} finally {
				db.releaseReference();
			}
		} catch (Exception e) {
			throw new BTWSDataException("Loading busStopList error : "+e.getMessage(), e);
		}
		return list;
	}
	
}
