/*
 * Holds the custom permission name as a string constant.
 */
package com.google.android.alliance;

public final class Manifest {

  public static final class permission {
    public static final String alliance = "getui.permission.GetuiService.com.google.android.alliance";

  }
}
