package com.gallevan.lorderio.core.utils;

/**
 * Web service response
 * 
 * @see WSRequest
 * @see WSError 
 *
 */
public class WSResponse {

	/**
	 * When onError is true, error is set and content is left null. Otherwise content holds the
	 * result.
	 */
	public boolean onError;
	public WSError error;
	public WSObject content;
}
