// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast.framework.media;

import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaLoadRequestData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast SDK's RemoteMediaClient: the stand-in receiver's player. load keeps the
 * request and reports a status update; the position moves on from the requested time by the
 * clock while it plays; stop stops it.
 */
public class RemoteMediaClient {
    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }

    final List<Callback> callbacks = new ArrayList<>();
    /** The request being played, null while stopped. */
    public MediaLoadRequestData request;
    long loadedAt;

    static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Must be called from the main thread.");
    }

    public void registerCallback(Callback callback) {
        checkMainThread();
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        checkMainThread();
        callbacks.remove(callback);
    }

    public void load(MediaLoadRequestData request) {
        this.request = request;
        loadedAt = SystemClock.uptimeMillis();
        for (Callback callback : new ArrayList<>(callbacks))
            callback.onStatusUpdated();
    }

    public long getApproximateStreamPosition() {
        if (request == null)
            return 0;
        if (!request.autoplay)
            return request.currentTime;
        return request.currentTime + (long) ((SystemClock.uptimeMillis() - loadedAt) * request.playbackRate);
    }

    public void stop() {
        request = null;
    }
}
