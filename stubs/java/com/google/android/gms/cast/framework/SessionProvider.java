package com.google.android.gms.cast.framework;

/** Stand-in for the Cast SDK's SessionProvider: a provider of non-Cast sessions (none are used). */
public abstract class SessionProvider {
}
