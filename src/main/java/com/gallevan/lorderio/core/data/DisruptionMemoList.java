package com.gallevan.lorderio.core.data;

import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.DataCacheLoader;

/**
 * Cached list of memorized disruption ids
 */
public class DisruptionMemoList extends BTRefList {

	/**
	 * Cache entry keyed "DisruptionMemo"; memos are matched by each disruption's getObjectId().
	 */
	private static final long serialVersionUID = -7412572845158943615L;

	public DisruptionMemoList() {
		cacheActive = true;
		cacheId = "DisruptionMemo";
	}

	/**
	 * add a disruption memo
	 */
	public void addDisruptionMemo(Disruption dis) throws BTWSDataException {
		// Add to memory before saving, so the saved list already holds the new id. If the save
		// throws, the id stays in memory anyway.
		addObject(dis.getObjectId());
		DataCacheLoader.saveToCache(this);
	}

	/**
	 * @return true if the disruption is already memorized
	 */
	public boolean isDisruptionMemorized(Disruption dis) {
		return idRefInList(dis.getObjectId());
	}
}
