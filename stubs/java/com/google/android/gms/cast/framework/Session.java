// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast.framework;

/** Stand-in for the Cast SDK's Session: a connection to a receiver. */
public abstract class Session {
    boolean connected;

    public boolean isConnected() {
        return connected;
    }
}
