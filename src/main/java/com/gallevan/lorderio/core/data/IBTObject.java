package com.gallevan.lorderio.core.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

import java.io.Serializable;

/**
 * Contract for one web service item. Each class picks its own key, e.g. Service uses ref, TimeData
 * journeyId.
 */
public interface IBTObject extends Serializable {
	/**
	 * @return object identifier --> depends on object type
	 */
	@JsonIgnore
	String getObjectId();

	/**
	 * Initialize with a webservice item
	 */
	void initFromWSObject(WSObject wsObj) throws BTWSDataException;
}
