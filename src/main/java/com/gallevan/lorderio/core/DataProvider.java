/*
 * Central in-memory store of transit data, reached through one eagerly created instance, that
 * loads each kind of list from the disk cache or from the web service and reports progress to a
 * delegate supplied by the caller. A request method records the delegate under its data id and
 * starts DataCacheLoader or WSConnection, and their callbacks land here. A cache hit replaces the
 * held list. A web response is parsed by a BTAsyncTask into the existing list, stamped with the
 * global topology id and saved to cache. Favorites and disruption memos are loaded at construction
 * and written back when changed.
 */
package com.gallevan.lorderio.core;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;

import com.gallevan.lorderio.core.data.BusStopList;
import com.gallevan.lorderio.core.data.BusTimeList;
import com.gallevan.lorderio.core.data.DestList;
import com.gallevan.lorderio.core.data.Disruption;
import com.gallevan.lorderio.core.data.DisruptionList;
import com.gallevan.lorderio.core.data.DisruptionMemoList;
import com.gallevan.lorderio.core.data.Favorite;
import com.gallevan.lorderio.core.data.FavoriteList;
import com.gallevan.lorderio.core.data.IBTList;
import com.gallevan.lorderio.core.data.ServiceList;
import com.gallevan.lorderio.core.data.ServicePointList;
import com.gallevan.lorderio.core.data.TopoList;
import com.gallevan.lorderio.core.exceptions.BTException;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.exceptions.BTWSException;
import com.gallevan.lorderio.core.utils.BTAsyncTask;
import com.gallevan.lorderio.core.utils.BTAsyncTaskResult;
import com.gallevan.lorderio.core.utils.DataCacheLoader;
import com.gallevan.lorderio.core.utils.IWSConnectionDelegate;
import com.gallevan.lorderio.core.utils.IWSDataCacheLoaderDelegate;
import com.gallevan.lorderio.core.utils.Utils;
import com.gallevan.lorderio.core.utils.WSConnection;
import com.gallevan.lorderio.core.utils.WSError;
import com.gallevan.lorderio.core.utils.WSRequest;
import com.gallevan.lorderio.core.utils.WSResponse;
import com.gallevan.lorderio.core.views.LoadDataActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements three callback interfaces, so one object receives cache loader, web connection and
 * background task results, each routed by the request's data id.
 */
public class DataProvider implements IWSConnectionDelegate, IWSDataCacheLoaderDelegate, BTAsyncTask.IBTAsyncTaskDelegate<Dictionary<String, Object>, IBTList> {
	// #region Constants
	public static final int DATA_ID_TOPO = 1;
	public static final int DATA_ID_SERVICE = 2;
	public static final int DATA_ID_DEST = 3;
	public static final int DATA_ID_BUSSTOP = 4;
	public static final int DATA_ID_SERVICE_POINT = 5;
	public static final int DATA_ID_BUSTIME = 6;
	public static final int DATA_ID_DISRUPTION = 7;

	// #end region Constants

	// #region Attributes
	public Date lastUpdateCheck;

	/**
	 * Built during class initialization, so the constructor runs on first use of DataProvider. On
	 * an app upgrade it calls resetAllCache, which needs the AiBusTracker context and the
	 * registered constants.
	 */
	private static DataProvider instance = new DataProvider();

	/**
	 * Set to true for a data id after a web load finishes successfully; cache loads and failures
	 * leave it untouched.
	 */
	private Dictionary<Integer, Boolean> loadedFlags = new Hashtable<Integer, Boolean>();

	/**
	 * Holds one delegate per data id. A new request for an id replaces the previous delegate, so
	 * every later callback for that id goes to the most recent caller.
	 */
	private Dictionary<Integer, IDataProviderDelegate> delegates = new Hashtable<Integer, IDataProviderDelegate>();

	/**
	 * Lists start empty. A cache load replaces the field with a new object, while a web load
	 * refills the same object, so a reference taken earlier from a getter is stale after a cache
	 * load.
	 */
	private TopoList topos = new TopoList();
	private ServiceList services = new ServiceList();
	private DestList dests = new DestList();
	private BusStopList stops = new BusStopList();
	private BusTimeList busTimes = new BusTimeList();
	private DisruptionList disruptions = new DisruptionList();
	private Dictionary<String, ServicePointList> servicesPoints = new Hashtable<String, ServicePointList>();

	private DisruptionMemoList disruptionsMemo;
	private FavoriteList favorites;

	// #end regions

	// #region Constructors
	private DataProvider() {
		// first check application upgrade
		if (Utils.isAppUpgrade()) {
			// application has been upgraded : reset all data cache
			Logger.log(Logger.INFO, "Version upgrade detected  : deleting all cache files");
			resetAllCache();
		}

		// disruption memo management
		this.disruptionsMemo = new DisruptionMemoList();
		// If no cached memo exists or loading throws, the empty list assigned above stays in use.
		try {
			if (DataCacheLoader.isCacheDataAvailable(this.disruptionsMemo)) {
				this.disruptionsMemo = (DisruptionMemoList) DataCacheLoader.loadFromCache(this.disruptionsMemo, DisruptionMemoList.class);
			}
		} catch (Exception e) {
			Logger.log(new BTException("Error loading Disruption Memo List from cache : " + e.getMessage(), e));
		}

		// favorites
		this.favorites = new FavoriteList();
		// A failure is only logged, and construction goes on with whatever the list holds.
		try {
			this.favorites.loadFromCache();
		} catch (BTWSDataException e) {
			Logger.log(new BTException("Error loading favorites : " + e.getMessage(), e));
		}
	}

	// #end region Constructors

	// #region Static
	public static DataProvider getInstance() {
		return instance;
	}

	// #end region Static

	// #region Public methods
	public boolean isDataInitialized() {
		// Only the topology list decides this; services, destinations and stops may still be
		// empty.
		return (this.topos.size() > 0);
	}

	public Date getDataCacheDate() {
		// The cache date of the services list stands for the whole data set.
		return DataCacheLoader.getCacheDate(this.services);
	}

	public boolean isUpdateAvailable(TopoList newTopo) {
		// An update is needed when the new global topology id differs from the id stamped on any
		// one of services, destinations or stops. For example, if services were saved under id A
		// and the new topology reports B, this returns true even when the other two match.
		String newTopoId = newTopo.getGlobalTopoId();
		return (newTopoId.compareTo(this.services.getTopoId()) != 0 || newTopoId.compareTo(this.dests.getTopoId()) != 0 || newTopoId.compareTo(this.stops
				.getTopoId()) != 0);
	}

	// #end region Public methods

	// #region WS Connection Manager
	// WS CONNECTION DELEGATE

	public void connectionStart(WSRequest request) {
		// Tells the delegate for the request's data id that a web download has begun.
		this.delegates.get(request.dataId).startLoadingFromWeb(request.dataId);
	}

	public void connexionProgress(WSRequest request, int progress) {
	}

	public void connectionOK(WSRequest request, WSResponse response) {
		try {
			// An error reported in the response goes straight to the delegate. Otherwise parsing
			// moves into a BTAsyncTask, with this object as the task's delegate whose
			// taskToExecute and executionFinished follow below.
			if (response.onError) {
				this.delegates.get(request.dataId).dataLoadedWithError(request.dataId, response.error);
			} else {
				// build new data
				BTAsyncTask<Dictionary<String, Object>, IBTList> loadTask = new BTAsyncTask<Dictionary<String, Object>, IBTList>();
				// Request and response travel under the keys REQUEST and RESPONSE, which
				// taskToExecute and executionFinished read back from the first params entry.
				Dictionary<String, Object> params = new Hashtable<String, Object>();
				params.put("REQUEST", request);
				params.put("RESPONSE", response);
				// start loading task background
				loadTask.startTask(this, params);
			}
		} catch (Exception e) {
			// Any exception while starting the task becomes a system error for the same data id.
			WSError error = new WSError();
			error.initFromSystemException(new BTWSException(e));
			this.delegates.get(request.dataId).dataLoadedWithError(request.dataId, error);
		}
	}

	public void connectionException(WSRequest request, BTWSException e) {
		Logger.log(e);
		// Connection failures are logged and reported as a connect error rather than a system
		// error.
		WSError error = new WSError();
		error.initFromConnectException(e);
		this.delegates.get(request.dataId).dataLoadedWithError(request.dataId, error);
	}

	// #end region

	// #region Cache Loader delegate
	public void startLoadingCacheData(int dataId, String objectId) {
		// A cache load is reported as a plain start, unlike connectionStart, which signals a web
		// download.
		this.delegates.get(dataId).startLoading(dataId);
	}

	public void cacheDataIsNotAvailable(int dataId, String objectId) {
		// A cache miss turns into a web request for the same data, and service points also pass
		// their service reference. Bus times and disruptions have no case, since this class never
		// asks the cache loader for them.
		switch (dataId) {
		case DATA_ID_TOPO:
			WSConnection.getTopoId(this);
			break;
		case DATA_ID_SERVICE:
			WSConnection.getServices(this);
			break;
		case DATA_ID_DEST:
			WSConnection.getDests(this);
			break;
		case DATA_ID_BUSSTOP:
			WSConnection.getBusStops(this);
			break;
		case DATA_ID_SERVICE_POINT:
			WSConnection.getServicePoints(this, objectId);
			break;
		}
	}

	/**
	 * Stores the cache result and notifies the delegate. The field is replaced by the loaded
	 * object rather than refilled, and a service point list overwrites the entry under objectId.
	 */
	public void cacheDataIsLoaded(int dataId, String objectId, IBTList loadedData) {
		// save data
		switch (dataId) {
		case DATA_ID_TOPO:
			this.topos = (TopoList) loadedData;
			break;
		case DATA_ID_SERVICE:
			this.services = (ServiceList) loadedData;
			break;
		case DATA_ID_DEST:
			this.dests = (DestList) loadedData;
			break;
		case DATA_ID_BUSSTOP:
			this.stops = (BusStopList) loadedData;
			break;
		case DATA_ID_SERVICE_POINT:
			this.servicesPoints.put(objectId, (ServicePointList) loadedData);
			break;
		}
		// data is loaded
		this.delegates.get(dataId).dataLoaded(dataId, objectId);
	}

	/**
	 * Stale cached data is shown first and then a download starts. The delegate therefore gets
	 * dataLoaded once from the cache, and again from executionFinished if the download succeeds.
	 */
	public void cacheDataLoadedButInvalid(int dataId, String objectId, IBTList loadedData) {
		// show it but reloaded
		cacheDataIsLoaded(dataId, objectId, loadedData);
		// require a fresh copy
		cacheDataIsNotAvailable(dataId, objectId);
	}

	/**
	 * Cache read failures reach the delegate as system errors, with no web retry.
	 */
	public void cacheDataLoadedException(int dataId, String objectId, BTWSException e) {
		sendSystemExceptionToDelegate(dataId, e);
	}

	// #end region

	// #region AsyncTaskDelegate

	public IBTList taskToExecute(Dictionary<String, Object>... params) throws BTWSException {
		// data param: web service request and response
		WSRequest request = (WSRequest) params[0].get("REQUEST");
		WSResponse response = (WSResponse) params[0].get("RESPONSE");
		IBTList curList = null;
		// process result
		switch (request.dataId) {
		case DATA_ID_TOPO:
			curList = this.topos;
			break;
		case DATA_ID_SERVICE:
			curList = this.services;
			break;
		case DATA_ID_DEST:
			curList = this.dests;
			break;
		case DATA_ID_BUSSTOP:
			curList = this.stops;
			break;
		case DATA_ID_SERVICE_POINT:
			curList = this.servicesPoints.get(request.objectId);
			// tryFreeMemory may have dropped the list put by requestServicePoints: it is put again.
			if (curList == null) {
				curList = new ServicePointList(request.objectId);
				this.servicesPoints.put(request.objectId, (ServicePointList) curList);
			}
			break;
		case DATA_ID_BUSTIME:
			curList = this.busTimes;
			break;
		case DATA_ID_DISRUPTION:
			curList = this.disruptions;
			break;
		default:
			throw new BTWSDataException("Unknown data id");
		}
		// initialize the list with the web service response content
		curList.initFromWSObject(response.content);
		// fix the global topo id on the list
		curList.setTopoId(this.topos.getGlobalTopoId());
		// save data in cache
		DataCacheLoader.saveToCache(curList);
		// return task result
		return curList;
	}

	public void executionStarted(Dictionary<String, Object>... params) {
	}

	public void executionFinished(BTAsyncTaskResult<IBTList> result, Dictionary<String, Object>... params) {
		// data param: web service request
		WSRequest request = (WSRequest) params[0].get("REQUEST");

		// On success the id is marked loaded and the request's objectId goes to the delegate; on
		// failure the task's exception is sent as a system error.
		if (result.status) {
			this.loadedFlags.put(request.dataId, true);
			this.delegates.get(request.dataId).dataLoaded(request.dataId, request.objectId);
		} else {
			sendSystemExceptionToDelegate(request.dataId, result.e);
		}
	}

	// #end region

	// #region Utilities
	private void sendSystemExceptionToDelegate(int dataId, BTException e) {
		WSError error = new WSError();
		error.initFromSystemException(e);
		this.delegates.get(dataId).dataLoadedWithError(dataId, error);
	}

	// #end regions

	// #region Public properties
	// TOPO
	public TopoList getTopos() {
		return this.topos;
	}

	/**
	 * With forceDownload the cache is skipped and the web is used at once. Otherwise
	 * DataCacheLoader's callbacks lead to a cached copy, a stale copy plus a download, or a
	 * download alone; requestServices, requestDests and requestBusStops follow the same flow.
	 */
	public void requestTopos(IDataProviderDelegate delegate, boolean forceDownload) {
		Logger.log(Logger.INFO, "Loading topology");
		this.delegates.put(DATA_ID_TOPO, delegate);
		if (forceDownload) {
			// direct web connection (no cache)
			WSConnection.getTopoId(this);
		} else {
			// check cache before
			DataCacheLoader loader = new DataCacheLoader();
			loader.requestLoadFromCache(this, DATA_ID_TOPO);
		}
	}

	// SERVICES
	public ServiceList getServices() {
		return this.services;
	}

	public void requestServices(IDataProviderDelegate delegate, boolean forceDownload) {
		Logger.log(Logger.INFO, "Loading services list");
		this.delegates.put(DATA_ID_SERVICE, delegate);
		if (forceDownload) {
			// direct web connection (no cache)
			WSConnection.getServices(this);
		} else {
			// check cache before
			DataCacheLoader loader = new DataCacheLoader();
			loader.requestLoadFromCache(this, DATA_ID_SERVICE);
		}
	}

	// DESTINATIONS
	public DestList getDests() {
		return this.dests;
	}

	public void requestDests(IDataProviderDelegate delegate, boolean forceDownload) {
		Logger.log(Logger.INFO, "Loading dests list");
		this.delegates.put(DATA_ID_DEST, delegate);
		if (forceDownload) {
			// direct web connection (no cache)
			WSConnection.getDests(this);
		} else {
			// check cache before
			DataCacheLoader loader = new DataCacheLoader();
			loader.requestLoadFromCache(this, DATA_ID_DEST);
		}
	}

	// BUS STOPS
	public BusStopList getBusStops() {
		return this.stops;
	}

	public void requestBusStops(IDataProviderDelegate delegate, boolean forceDownload) {
		Logger.log(Logger.INFO, "Loading bus stops list");
		this.delegates.put(DATA_ID_BUSSTOP, delegate);
		if (forceDownload) {
			// direct web connection (no cache)
			WSConnection.getBusStops(this);
		} else {
			// check cache before
			DataCacheLoader loader = new DataCacheLoader();
			loader.requestLoadFromCache(this, DATA_ID_BUSSTOP);
		}
	}

	//BUS TIMES
	public BusTimeList getBusTimes() {
		return this.busTimes;
	}

	/**
	 * With no cache step, the delegate's startLoading is called here. The held list is first
	 * replaced by an empty one, so getBusTimes returns no times until the download for stopId has
	 * been parsed.
	 */
	public void requestBusTimes(IDataProviderDelegate delegate, String stopId) {
		Logger.log(Logger.INFO, "Loading bus times list");
		this.delegates.put(DATA_ID_BUSTIME, delegate);
		delegate.startLoading(DATA_ID_BUSTIME);
		// reset bus times
		this.busTimes = new BusTimeList();
		// direct web connection (no cache)
		WSConnection.getBusTimes(this, stopId);
	}

	// DISRUPTIONS
	public void addDisruptionMemo(Disruption dis) {
		try {
			this.disruptionsMemo.addDisruptionMemo(dis);
		} catch (BTWSDataException e) {
			Logger.log(new BTException("Error memorizing disruption : " + e.getMessage(), e));
		}
	}

	public DisruptionList getDisruptions() {
		return this.disruptions;
	}

	/**
	 * Leaves out disruptions whose object id was recorded in the memo list through
	 * addDisruptionMemo; the memo itself is not changed.
	 */
	public List<Disruption> getValidDisruptions() {
		List<Disruption> list = new ArrayList<Disruption>();
		for (Disruption dis : getDisruptions().getList()) {
			if (!this.disruptionsMemo.idRefInList(dis.getObjectId())) {
				list.add(dis);
			}
		}
		return list;
	}

	/**
	 * Unlike bus times, the held disruption list is not replaced first, so getDisruptions keeps
	 * returning the same list object until it is refilled.
	 */
	public void requestDisruptions(IDataProviderDelegate delegate) {
		Logger.log(Logger.INFO, "Loading disruptions list");
		this.delegates.put(DATA_ID_DISRUPTION, delegate);
		delegate.startLoading(DATA_ID_DISRUPTION);
		// direct web connection (no cache)
		WSConnection.getDisruptions(this);
	}

	// SERVICES POINTS
	public ServicePointList getServicePoints(String serviceRef) {
		return this.servicesPoints.get(serviceRef);
	}

	/**
	 * The empty list put under serviceRef keeps getServicePoints non-null while loading. A cache
	 * hit then replaces it and a miss fills it from the web; there is no forceDownload option.
	 */
	public void requestServicePoints(IDataProviderDelegate delegate, String serviceRef) {
		Logger.log(Logger.INFO, "Loading disruptions list");
		// store asynch result delegate
		this.delegates.put(DATA_ID_SERVICE_POINT, delegate);
		// initialize service points list
		this.servicesPoints.put(serviceRef, new ServicePointList(serviceRef));
		// check cache before
		DataCacheLoader loader = new DataCacheLoader();
		loader.requestLoadFromCache(this, DATA_ID_SERVICE_POINT, serviceRef);
	}

	// FAVORITES

	public List<Favorite> getFavorites() {
		return this.favorites.getList();
	}

	/**
	 * Returns true whenever the list accepted the entry, even if saving it then failed. The backup
	 * notice is sent only after a successful save.
	 */
	public boolean addFavorite(String name, String stopId) {
		if (this.favorites.addFavorite(name, stopId)) {
			try {
				this.favorites.saveToCache();
				notifyBackupDataChanged();
			} catch (BTWSDataException e) {
				Logger.log(new BTException("Error adding favorite : " + e.getMessage(), e));
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same save-then-notify order as addFavorite; a failed save is logged and skips the backup
	 * notice.
	 */
	public void deleteFavorite(int favId) {
		this.favorites.deleteFavorite(favId);
		try {
			this.favorites.saveToCache();
			notifyBackupDataChanged();
		} catch (BTWSDataException e) {
			Logger.log(new BTException("Error deleting favorite (id " + favId + ") : " + e.getMessage(), e));
		}
	}

	// RESET

	public void resetFavorites() {
		try {
			this.favorites.resetCache();
		} catch (BTWSDataException e) {
			Logger.log(e);
		}
	}
	
	/**
	 * Clears the memo in memory before wiping its cache, so getValidDisruptions returns every held
	 * disruption again at once.
	 */
	public void resetDisruptionsMemo() {
		try {
			this.disruptionsMemo.clear();
			DataCacheLoader.resetCache(this.disruptionsMemo);
		} catch (BTWSDataException e) {
			Logger.log(e);
		}
	}

	// #end regions

	// #region Public static

	public static String getDataDesc(int dataId) {
		// Label for a data id; DATA_ID_BUSTIME has no case and gets the default text.
		String s;
		switch (dataId) {
		case DATA_ID_TOPO:
			s = "topology id";
			break;
		case DATA_ID_SERVICE:
			s = "services";
			break;
		case DATA_ID_DEST:
			s = "destinations";
			break;
		case DATA_ID_BUSSTOP:
			s = "bus stops";
			break;
		case DATA_ID_SERVICE_POINT:
			s = "routes";
			break;
		case DATA_ID_DISRUPTION:
			s = "disruptions";
			break;
		default:
			s = "unknow data";
			break;
		}
		return s;
	}

	// #end region

	// #region Private methods
	private void notifyBackupDataChanged() {
		// Tells Android's backup service that app data changed, using the context held by
		// AiBusTracker.
		Context context = Static.getApplication().getContext();
		BackupManager bm = new BackupManager(context);
		bm.dataChanged();
	}

	// #end region

	// #region Memory
	public synchronized void tryFreeMemory() {
		//*** clear the data that are only used for UI display

		// bus times
		this.busTimes  = new BusTimeList();
		// disruptions
		this.disruptions = new DisruptionList();
		// services points
		this.servicesPoints = new Hashtable<String, ServicePointList>();
	}
	// #end regions

	// #region App

	// Reset all cache, use context cache directory
	public void resetAllCache() {
		// Deletes each regular file in the app cache directory except the one named by
		// CACHE_APP_VERSION. Subdirectories are left alone, and any exception is only logged.
		try {
			Logger.log(Logger.INFO, "Resetting all data cache");
			Context c = Static.getApplication().getContext();
			File[] filesCache = c.getCacheDir().listFiles();
			for (File f : filesCache) {
				if (f.isFile() && (f.getName().compareTo(Static.getConstants().CACHE_APP_VERSION()) != 0)) {
					f.delete();
				}
			}
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	// #end region

	// #region Public
	// this method check data and show activity to load data
	public void checkAndLoadData(Activity activity) {
		// Does nothing once topology data is present. Otherwise it flags the application as
		// loading and opens LoadDataActivity from the given activity.
		if (!(instance.isDataInitialized())) {
			// set a flag on application
			Static.getApplication().DATA_IS_LOADING = true;
			Intent intent = new Intent(activity, LoadDataActivity.class);
			activity.startActivity(intent);
		}
	}
	// #end region
}
