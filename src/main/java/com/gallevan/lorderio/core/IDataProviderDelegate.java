/*
 * Receives DataProvider progress for a data id: load start, web download start, success, or
 * failure as a WSError.
 */
package com.gallevan.lorderio.core;

import com.gallevan.lorderio.core.utils.WSError;

public interface IDataProviderDelegate {
	void startLoading(int dataId);
	void startLoadingFromWeb (int dataId);
	void dataLoaded(int dataId, String objectId);
	void dataLoadedWithError(int dataId, WSError error);		
}
