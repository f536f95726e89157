/*
 * Status true means result holds the value; false means e holds the wrapped error.
 */
package com.gallevan.lorderio.core.utils;

import com.gallevan.lorderio.core.exceptions.BTException;

public class BTAsyncTaskResult<T>{
	   public BTException e;
	   public boolean status;
	   public T result;
	}
