/*
 * Declares the app's custom JPush message permission name as a string constant.
 */
package com.evdetec.patient;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.evdetec.patient.permission.JPUSH_MESSAGE";
  }
}
