/*
 * Callbacks for a web service connection: its start, progress updates, success with the request
 * and its response, or failure with a BTWSException.
 */
package com.gallevan.lorderio.core.utils;

import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.exceptions.BTWSException;

//interface de délégation des connexions au web service
public interface IWSConnectionDelegate {

	public void connectionOK(WSRequest request, WSResponse response) throws BTWSDataException;
	public void connectionException(WSRequest request, BTWSException e);
	public void connectionStart(WSRequest request);
	public void connexionProgress(WSRequest request, int progress);

}
