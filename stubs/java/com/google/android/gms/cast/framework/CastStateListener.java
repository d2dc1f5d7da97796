// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast.framework;

/** Stand-in for the Cast SDK's CastStateListener. */
public interface CastStateListener {
    void onCastStateChanged(int newState);
}
