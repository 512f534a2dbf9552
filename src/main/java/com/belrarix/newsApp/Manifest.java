/*
 * Exposes the app's custom permission name as a constant for code references.
 */
package com.belrarix.newsApp;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.diariolibre.standarviewrss.permission.C2D_MESSAGE";
  }
}
