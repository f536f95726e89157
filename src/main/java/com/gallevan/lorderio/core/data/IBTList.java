package com.gallevan.lorderio.core.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

import java.io.Serializable;

/**
 * Contract for lists filled from a web service reply and, when isCacheActive() is true, kept in
 * the data cache under getCacheId().
 */
public interface IBTList extends Serializable {
	/**
	 * @return cache identifier to be used for data cache
	 */
	String getCacheId();

	/**
	 * @return data identifier used to identify in ws
	 */
	@JsonIgnore
	int getDataId();

	/**
	 * @return true if the list is managed by cache
	 */
	boolean isCacheActive();

	int size();

	/**
	 * @return topo id
	 */
	String getTopoId();

	/**
	 * Initialize with a webservice item
	 */
	void initFromWSObject(WSObject wsObj) throws BTWSDataException;

	/**
	 * update Topo id
	 */
	void setTopoId(String topoId);
}
