// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast.framework;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Cast SDK's SessionManager: starts and ends the session on the one stand-in
 * receiver (no network) and tells its listeners.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SessionManager {
    final String applicationId;
    final List<SessionManagerListener> listeners = new ArrayList<>();
    CastSession currentSession;

    SessionManager(String applicationId) {
        this.applicationId = applicationId;
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.add(listener);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    /** Connects to the stand-in receiver and launches the receiver application there. */
    void startSession() {
        if (currentSession != null)
            return;
        CastSession session = new CastSession();
        for (SessionManagerListener listener : new ArrayList<>(listeners))
            listener.onSessionStarting(session);
        Log.i("SessionManager", "stand-in receiver runs application " + applicationId);
        session.connected = true;
        currentSession = session;
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener listener : new ArrayList<>(listeners))
            listener.onSessionStarted(session, sessionId);
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null)
            return;
        for (SessionManagerListener listener : new ArrayList<>(listeners))
            listener.onSessionEnding(session);
        if (stopCasting)
            session.remoteMediaClient.stop();
        session.connected = false;
        currentSession = null;
        for (SessionManagerListener listener : new ArrayList<>(listeners))
            listener.onSessionEnded(session, 0);
    }
}
