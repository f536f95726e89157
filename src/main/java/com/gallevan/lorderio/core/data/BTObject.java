/*
 * Abstract base for data objects that adds only a protected constructor.
 */
package com.gallevan.lorderio.core.data;

public abstract class BTObject implements IBTObject {

    private static final long serialVersionUID = 1L;

    protected BTObject(){
    }
}
