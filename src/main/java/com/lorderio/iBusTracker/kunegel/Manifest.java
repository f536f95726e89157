/*
 * Holds the custom map-receive permission name as a nested constant.
 */
package com.lorderio.iBusTracker.kunegel;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.lorderio.iBusTracker.kunegel.permission.MAPS_RECEIVE";
  }
}
