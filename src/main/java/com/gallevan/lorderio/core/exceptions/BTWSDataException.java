package com.gallevan.lorderio.core.exceptions;

/**
 * Exception liée à la desrialisation des données (ie topo, services ...)
 *
 */
public class BTWSDataException extends BTWSException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * DataCacheLoader throws this for an unknown data id and for any cache read or write failure.
	 */
	public BTWSDataException(){}
	public BTWSDataException(String msg){super(msg);}
	public BTWSDataException(Throwable t){super(t);}
	public BTWSDataException(String msg, Throwable t){super(msg, t);}
}
