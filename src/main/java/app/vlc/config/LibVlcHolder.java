/*
 * Holds a single LibVLC instance in a static field, null until assigned.
 */
package app.vlc.config;

import android.annotation.SuppressLint;

import org.videolan.libvlc.LibVLC;

public class LibVlcHolder {

    @SuppressLint("StaticFieldLeak")
    public static LibVLC libVlc = null;

}
