package com.google.android.gms.cast;

/** Stand-in for the Cast SDK's LaunchOptions: how the receiver application is launched (defaults only). */
public class LaunchOptions {
}
