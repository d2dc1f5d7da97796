// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast.framework;

/** Stand-in for the Cast SDK's SessionProvider: a provider of non-Cast sessions (none are used). */
public abstract class SessionProvider {
}
