package com.gallevan.lorderio.core.utils;

import com.gallevan.lorderio.core.data.IBTList;
import com.gallevan.lorderio.core.exceptions.BTWSException;

/**
 * Each callback receives the dataId and topo id of the cached list it concerns.
 */
public interface IWSDataCacheLoaderDelegate {
	
	public void startLoadingCacheData(int dataId, String curTopoId);
	public void cacheDataIsNotAvailable(int dataId, String curTopoId);
	public void cacheDataIsLoaded(int dataId, String curTopoId, IBTList data);
	public void cacheDataLoadedButInvalid(int dataId, String curTopoId, IBTList data);
	public void cacheDataLoadedException(int dataId, String curTopoId, BTWSException e);

}
