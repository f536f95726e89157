/*
 * Narrows BTWSException to connection failures, so callers can catch them apart from
 * BTWSDataException; each constructor passes message and cause up unchanged.
 */
package com.gallevan.lorderio.core.exceptions;

/**
 * Exception liée au connexion au webservice de aiBusTracker
 *
 */
public class BTWSConnectException extends BTWSException {

	private static final long serialVersionUID = 1L;
	
	public BTWSConnectException(){super();}
	public BTWSConnectException(String msg){super(msg);}
	public BTWSConnectException(Throwable t){super(t);}
	public BTWSConnectException(String msg, Throwable t){super(msg, t);}
}
