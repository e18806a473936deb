package com.gm.ultraspeed;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission string built from the application id. It must change if the package name changes.
     */
    public static final String C2D_MESSAGE = "com.gm.ultraspeed.permission.C2D_MESSAGE";
  }
}
