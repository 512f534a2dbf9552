/*
 * Compile-time constants: a version string and a logging switch, currently off.
 */
package com.belrarix.newsApp;

public class Config {
    public final static String PM_Version = "4.3.201704051856";

    public static final boolean Log_enabled = false;
}
