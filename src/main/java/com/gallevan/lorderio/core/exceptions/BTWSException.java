/*
 * Sits between BTException and the web-service subtypes, so one catch clause covers both
 * connection and data errors.
 */
package com.gallevan.lorderio.core.exceptions;

/**
 * Exception liée au webservice de aiBusTracker
 *
 */
public class BTWSException extends BTException {

	private static final long serialVersionUID = 1L;
	
	public BTWSException(){}
	public BTWSException(String msg){super(msg);}
	public BTWSException(Throwable t){super(t);}
	public BTWSException(String msg, Throwable t){super(msg, t);}
}
