package com.dalnetix.drivesmart.lib;

public final class Manifest {
  /**
   * Permission names; the C2D one carries the application id as its prefix.
   */
  public static final class permission {
    /**
     * Permission need for receive messages from the GCM server
     */
    public static final String C2D_MESSAGE = "com.dalnetix.drivesmart.de.permission.C2D_MESSAGE";
    /**
     * Permission need in order to display google maps
     */
    public static final String MAPS_RECEIVE = "com.dalnetix.drivesmart.permission.MAPS_RECEIVE";
  }
}
