/*
 * Exposes one permission name string as a constant in a nested class.
 */
package com.veltanor.babypass;

public final class Manifest { 
  public static final class permission { 
    public final static String lock="getui.permission.GetuiService.com.smart.lock";
  }
}
