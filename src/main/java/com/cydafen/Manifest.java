package com.cydafen;

/**
 * Permission name constants; three use the com.brivitec prefix and C2D_MESSAGE uses
 * com.cydafen, so they are not all under one package.
 */
public final class Manifest {
  public static final class permission {
    public static final String ACCESS_DOWNLOAD_MANAGER = "com.brivitec.permission.ACCESS_DOWNLOAD_MANAGER";
    public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.brivitec.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
    public static final String C2D_MESSAGE = "com.cydafen.permission.C2D_MESSAGE";
    public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.brivitec.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
  }
}
