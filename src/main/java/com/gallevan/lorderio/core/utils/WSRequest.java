package com.gallevan.lorderio.core.utils;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Web service Request
 * 
 * @see WSConnection
 *
 */
public class WSRequest {

	
	// WS Function to call
	public String function;
	// Data manage by WSData
	public int dataId;
	// Params
	public Dictionary<String,String> params;
	
	// Object updated
	public String objectId;
	
	// Operator managed
	public String operatorId;

	/**
	 * Constructor
	 * 
	 * @param function
	 * @param dataId
	 */
	public WSRequest(String function, int dataId)
	{
		this.function = function;
		this.dataId = dataId;
		// params is never null after construction. Hashtable rejects null names and values, so
		// addParam throws on either.
		this.params =  new Hashtable<String,String>();
		// objectId and operatorId start empty rather than null.
		this.objectId = "";
		this.operatorId = "";
	}
	/**
	 * Constructor
	 * 
	 * @param function 	- WS Function to call
	 * @param dataId 	- Datas managed by this request
	 * @param objectId 	- Object modified by callback
	 */
	public WSRequest(String function, int dataId, String objectId)
	{		
		this(function, dataId);
		this.objectId = objectId;
	}
	
	
	/**
	 * Add a parameter
	 * 
	 * @param name
	 * @param value
	 */
	public void addParam(String name, String value)
	{
		// Adding an existing name replaces its earlier value.
		this.params.put(name, value);
	}
	
	
	/**
	 * Has parameters
	 * 
	 * @return has parameters
	 */
	public boolean hasParams()
	{
		return this.params.size() > 0;
	}
}
