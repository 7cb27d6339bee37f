package com.evrabex.read;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Custom permission name scoped to this application id.
     */
    public static final String ttyd="getui.permission.GetuiService.com.tianchengshiji.ttyd";
  }
}
