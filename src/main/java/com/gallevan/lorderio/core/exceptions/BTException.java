package com.gallevan.lorderio.core.exceptions;

/**
 * Exception mère de toutes les exceptions liées à aiBusTracker
 *
 */
public class BTException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructors only forward to Exception, so a cause passed in is kept and returned by
	 * getCause.
	 */
	public BTException(){}
	public BTException(String msg){super(msg);}
	public BTException(Throwable t){super(t);}
	public BTException(String msg, Throwable t){super(msg, t);}
}
