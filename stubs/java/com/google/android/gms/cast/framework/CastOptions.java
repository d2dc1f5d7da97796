// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

import java.util.List;

/** Stand-in for the Cast SDK's CastOptions: the receiver application id and session settings. */
public class CastOptions {
    public String receiverApplicationId;
    public List<String> supportedNamespaces;
    public boolean stopReceiverApplicationWhenEndingSession;
    public LaunchOptions launchOptions;
    public boolean resumeSavedSession;
    public CastMediaOptions castMediaOptions;
    public boolean enableReconnectionService;
    public double volumeDeltaBeforeIceCreamSandwich;

    public static class Builder {
        final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String applicationId) { options.receiverApplicationId = applicationId; return this; }
        public Builder setSupportedNamespaces(List<String> namespaces) { options.supportedNamespaces = namespaces; return this; }
        public Builder setStopReceiverApplicationWhenEndingSession(boolean stopApp) { options.stopReceiverApplicationWhenEndingSession = stopApp; return this; }
        public Builder setLaunchOptions(LaunchOptions launchOptions) { options.launchOptions = launchOptions; return this; }
        public Builder setResumeSavedSession(boolean resume) { options.resumeSavedSession = resume; return this; }
        public Builder setCastMediaOptions(CastMediaOptions mediaOptions) { options.castMediaOptions = mediaOptions; return this; }
        public Builder setEnableReconnectionService(boolean enable) { options.enableReconnectionService = enable; return this; }
        public Builder setVolumeDeltaBeforeIceCreamSandwich(double delta) { options.volumeDeltaBeforeIceCreamSandwich = delta; return this; }

        /**
         * build hands back the builder's one instance, so setters called after build still change
         * the options it returned; the Cast SDK's build makes a new CastOptions each time.
         */
        public CastOptions build() {
            return options;
        }
    }
}
