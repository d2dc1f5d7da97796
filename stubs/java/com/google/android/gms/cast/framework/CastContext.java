// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Cast SDK's CastContext: one per application, configured by the OptionsProvider
 * that the manifest names, with one stand-in receiver that is always available.
 */
public class CastContext {
    static final String OPTIONS_PROVIDER = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    static CastContext sharedInstance;

    final Context context;
    final CastOptions options;
    final SessionManager sessionManager;

    CastContext(Context context) {
        this.context = context;
        try {
            String provider = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(OPTIONS_PROVIDER);
            options = ((OptionsProvider) Class.forName(provider).newInstance()).getCastOptions(context);
        } catch (Exception e) {
            throw new IllegalStateException("The manifest must name the OptionsProvider under " + OPTIONS_PROVIDER, e);
        }
        sessionManager = new SessionManager(options.receiverApplicationId);
    }

    public static CastContext getSharedInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sharedInstance == null || sharedInstance.context != application)
            sharedInstance = new CastContext(application);
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** The stand-in receiver is always there, so the state is "not connected" from the start. */
    public void addCastStateListener(CastStateListener listener) {
        listener.onCastStateChanged(CastState.NOT_CONNECTED);
    }

    /** The state never changes, so no listener is kept. */
    public void removeCastStateListener(CastStateListener listener) {
    }
}
