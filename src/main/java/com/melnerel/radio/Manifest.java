/*
 * Holds one permission name as a constant, nested under permission.
 */
package com.melnerel.radio;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.melnerel.dot.permission.C2D_MESSAGE";
  }

}
