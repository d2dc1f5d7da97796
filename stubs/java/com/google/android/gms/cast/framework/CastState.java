// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast.framework;

/** Stand-in for the Cast SDK's CastState constants. */
public final class CastState {
    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int NOT_CONNECTED = 2;
}
