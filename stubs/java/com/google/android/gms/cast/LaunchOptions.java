// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast;

/** Stand-in for the Cast SDK's LaunchOptions: how the receiver application is launched (defaults only). */
public class LaunchOptions {
}
