/*
 * Static ad switches, true at each process start, cleared by StartPageActivity before its cutoff
 * time.
 */
package com.alvotia.qianming;

/** Global, non-persistent startup flags. */
public class StartupFlags {
    public static boolean adsEnabled = true;

    public static boolean splashEnabled = true;
}
