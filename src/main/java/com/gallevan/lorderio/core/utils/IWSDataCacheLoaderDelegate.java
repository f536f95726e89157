package com.gallevan.lorderio.core.utils;

import com.gallevan.lorderio.core.data.IBTList;
import com.gallevan.lorderio.core.exceptions.BTWSException;

/**
 * Each callback receives the dataId and object id (the service ref for service points) of the
 * cached list it concerns.
 */
public interface IWSDataCacheLoaderDelegate {
	
	public void startLoadingCacheData(int dataId, String objectId);
	public void cacheDataIsNotAvailable(int dataId, String objectId);
	public void cacheDataIsLoaded(int dataId, String objectId, IBTList data);
	public void cacheDataLoadedButInvalid(int dataId, String objectId, IBTList data);
	public void cacheDataLoadedException(int dataId, String objectId, BTWSException e);

}
