/*
 * Loads a cached data list from a JSON file in the app's cache directory on a background task and
 * reports the outcome to a delegate. requestLoadFromCache records the request in fields and starts
 * a BTAsyncTask with this object as its delegate. taskToExecute picks the list type from the data
 * id, and tryLoadFromCache reads and checks the file, setting two flags. executionFinished then
 * runs on the UI thread and reads those flags to choose one delegate callback. The static helpers
 * save, read, date and delete the same per-list file.
 */
package com.gallevan.lorderio.core.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.gallevan.lorderio.core.AiBusTracker;
import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.Logger;
import com.gallevan.lorderio.core.Static;
import com.gallevan.lorderio.core.data.BusStopList;
import com.gallevan.lorderio.core.data.DestList;
import com.gallevan.lorderio.core.data.IBTList;
import com.gallevan.lorderio.core.data.ServiceList;
import com.gallevan.lorderio.core.data.ServicePointList;
import com.gallevan.lorderio.core.data.TopoList;
import com.gallevan.lorderio.core.exceptions.BTException;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.exceptions.BTWSException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Date;

public class DataCacheLoader implements BTAsyncTask.IBTAsyncTaskDelegate<Integer, IBTList> {

	//###############################################
	//						Properties
	//###############################################
	private IWSDataCacheLoaderDelegate delegate;
	/**
	 * Each call to requestLoadFromCache overwrites these fields; objectId goes into
	 * ServicePointList and is echoed in every delegate callback.
	 */
	String objectId;
	int dataId;
	/**
	 * Both flags are set on the background thread by tryLoadFromCache and read afterwards by
	 * executionFinished.
	 */
	boolean cacheDataInvalid;
	boolean cacheDataNotAvailable;
	/**
	 * When true, cached non-topo data is accepted even if its topo id differs from the global topo
	 * id.
	 */
	boolean force;


	public void requestLoadFromCache(IWSDataCacheLoaderDelegate delegate, int dataId, String objectId, boolean force){
		this.delegate = delegate;
		this.dataId = dataId;
		this.objectId = objectId;
		this.force = force;
		// Resetting is needed because tryLoadFromCache never sets cacheDataNotAvailable back to
		// false, so a previous request's flag would otherwise carry over.
		cacheDataNotAvailable = false;
		cacheDataInvalid = false;

    	BTAsyncTask<Integer, IBTList> loadTask = new BTAsyncTask<Integer, IBTList>();
    	loadTask.startTask(this, new Integer[]{dataId});
	}

	/**
	 * The short overloads pass an empty objectId and force false.
	 */
	public void requestLoadFromCache(IWSDataCacheLoaderDelegate delegate, int dataId){
		this.requestLoadFromCache(delegate, dataId, "", false);
	}

	public void requestLoadFromCache(IWSDataCacheLoaderDelegate delegate, int dataId, String objectId){
		this.requestLoadFromCache(delegate, dataId, objectId, false);
	}

	@Override
	public IBTList taskToExecute(Integer... params) throws BTException {
		//Instance de la liste à charger
		IBTList curList;
		Class toClass;
		// Each case pairs an empty list, used for its cache id, cache setting and class, with the
		// concrete class Jackson deserialises into.
		switch(params[0]){
			case DataProvider.DATA_ID_TOPO:
				curList = new TopoList();
				toClass = TopoList.class;
				break;
			case DataProvider.DATA_ID_SERVICE:
				curList = new ServiceList();
				toClass = ServiceList.class;
				break;
			case DataProvider.DATA_ID_DEST:
				curList = new DestList();
				toClass = DestList.class;
				break;
			case DataProvider.DATA_ID_BUSSTOP:
				curList = new BusStopList();
				toClass = BusStopList.class;
				break;
			case DataProvider.DATA_ID_SERVICE_POINT:
				curList = new ServicePointList(this.objectId);
				toClass = ServicePointList.class;
				break;
			default:
				// BTAsyncTask catches this, so an unknown id reaches the delegate through
				// cacheDataLoadedException.
				throw new BTWSDataException("Unknow data id");
		}
		return this.tryLoadFromCache(curList, toClass);
	}

	@Override
	public void executionStarted(Integer... params) {
		this.delegate.startLoadingCacheData(params[0], this.objectId);
	}

	/**
	 * An error takes precedence over the flags and is wrapped in BTWSException; otherwise
	 * not-available wins over invalid, and the invalid case still hands over the loaded list.
	 */
	@Override
	public void executionFinished(BTAsyncTaskResult<IBTList> result, Integer... params) {
		//Erreur rencontrée lors du chargement du cache
        if(!result.status)
        	this.delegate.cacheDataLoadedException(this.dataId, this.objectId, new BTWSException(result.e));
        else {
        	//S'il n'y a rien dans le cache
        	if(this.cacheDataNotAvailable)
        		this.delegate.cacheDataIsNotAvailable(this.dataId, this.objectId);
        	else if (this.cacheDataInvalid)
        		//S'il y a des données dans le cache dans pas valides
            	this.delegate.cacheDataLoadedButInvalid(this.dataId, this.objectId, result.result);
        	//Le cache est chargé
        	else
        		this.delegate.cacheDataIsLoaded(this.dataId, this.objectId, result.result);
        }			
	}

	//###############################################
	//						Cache
	//###############################################
	private IBTList tryLoadFromCache(IBTList objectList, Class toClass) throws BTWSDataException{
		// ret stays null when caching is off for the list or the file can't be read; both end as
		// cacheDataNotAvailable.
		IBTList ret = null;
		//Si le cache est actif et qu'il y a des données
		if(objectList.isCacheActive() && isCacheDataAvailable(objectList)){
			// loadFromCache throws on a read or parse error, so that case skips the checks below
			// and ends as a task failure.
			ret = loadFromCache(objectList, toClass);
			//Le cache ne peut pas être lu 
			if(ret == null){
				// Reached only when the file parses to a JSON null, since a parse failure throws
				// instead.
				Logger.log(Logger.DEBUG, "Cache file is corrupted for object " + objectList.getCacheId());
				this.cacheDataNotAvailable = true;
			}
			//Il n'y a pas de données dans le cache
			else if (ret.size() == 0){
				Logger.log(Logger.DEBUG, "Cache file is empty for object " + objectList.getCacheId());
				// An empty cached list counts the same as no cache at all.
				this.cacheDataNotAvailable = true;
			}
			//Si on ne force pas la mise à jour du cache pour les objets autre que la topo globale 
			//et que l'id de la topo des données en cache ne correspond pas à l'id de la topo globale
			else if (!this.force && objectList.getClass() != TopoList.class && ret.getTopoId().compareTo(DataProvider.getInstance().getTopos().getGlobalTopoId()) != 0) {
				Logger.log(Logger.DEBUG, "Cache invalid for object " + objectList.getCacheId());
				this.cacheDataInvalid = true;
			}
			else 
				this.cacheDataInvalid = false;
		}
		else 
			this.cacheDataNotAvailable = true;

		return ret;
	}

	/**
	 * Vérifie si le cache de l'objet est disponible
	 */
	public static boolean isCacheDataAvailable(IBTList objectList){
		File cacheFile = getCacheFile(objectList);
		// canRead is also false for a missing file, so this one check covers absence and
		// unreadability.
		return cacheFile.canRead();
	}

	/**
	 * Charge l'objet à partir du cache
	 */
	public static IBTList loadFromCache(IBTList objectList,  Class toClass) throws BTWSDataException {
		Logger.log(Logger.DEBUG, "Loading object " + objectList.getCacheId() + " from cache");
		File cacheFile = getCacheFile(objectList);

		try{
			long timeBegin = System.currentTimeMillis();
			FileReader reader =  new FileReader(cacheFile);
			IBTList cacheList;
			try{
				ObjectMapper mapper = new ObjectMapper();
				// toClass must be a concrete class, since Jackson cannot instantiate the IBTList
				// interface; the cast is unchecked.
				cacheList = (IBTList)mapper.readValue(reader, toClass);
			}
			finally{
				// Closing in finally releases the file handle even when Jackson throws.
				reader.close();
			}
			long timeEnd = System.currentTimeMillis();
			Logger.log(Logger.DEBUG, "Deserialisation " + objectList.getCacheId() + " : " + (timeEnd - timeBegin) + "ms");

			return cacheList;
		} catch(Exception e){
			// Every failure, including a missing file, becomes BTWSDataException naming the cache
			// id.
			throw new BTWSDataException("Error loading object " + objectList.getCacheId() + " from cache", e);
		}
	}

	public static void saveToCache(IBTList objectList) throws BTWSDataException {
		// With caching off for the list, nothing is written and no error is raised.
		if(objectList.isCacheActive()){
			Logger.log(Logger.DEBUG, "Saving object " + objectList.getCacheId() + " to cache");
			File cacheFile = getCacheFile(objectList);
			try{
				long timeBegin = System.currentTimeMillis();
				// FileWriter replaces any existing content; the writer is closed in finally even
				// if serialisation throws.
				FileWriter writer =  new FileWriter(cacheFile);
				try{
					ObjectMapper mapper = new ObjectMapper();
					mapper.writeValue(writer, objectList);
				}
				finally{
					writer.close();
				}
				long timeEnd = System.currentTimeMillis();
				Logger.log(Logger.DEBUG, "Serialisation " + objectList.getCacheId() + " : " + (timeEnd - timeBegin) + "ms");
			} catch(Exception e){
				throw new BTWSDataException("Error saving object " + objectList.getCacheId() + " to cache", e);
			}
		}
	}

	private static File getCacheFile(IBTList objectList){
		File cacheDir = AiBusTracker.getContext().getCacheDir();
		// Path is cacheDir + separator + prefix + cache id + suffix, so two lists share a file
		// only when their cache ids match.
		return new File(cacheDir.getAbsoluteFile() + 
				File.separator + 
				Static.getConstants().CACHE_FILE_PREF() + 
				objectList.getCacheId() + 
				Static.getConstants().CACHE_FILE_SUFF());
	}

	/**
	 * Returns null when no cache file exists.
	 */
	public static Date getCacheDate(IBTList objectList){
		return getFileLastModifDate(getCacheFile(objectList));
	}
	
	public static Date getFileLastModifDate(File file){
		if(file.exists())
			return new Date(file.lastModified());
		else
			return null;
	}

	public static void resetCache(IBTList objectList) throws BTWSDataException{
		try{
			File cacheFile = getCacheFile(objectList);
			// The boolean from delete is ignored, so a missing file resets silently; only a thrown
			// exception becomes BTWSDataException.
			cacheFile.delete();
		} catch(Exception e){
			throw new BTWSDataException("Error resetting cache for object " + objectList.getCacheId(), e);
		}
	}
}
