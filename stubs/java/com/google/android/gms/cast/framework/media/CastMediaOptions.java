// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast.framework.media;

/** Stand-in for the Cast SDK's CastMediaOptions: the media session, notification and expanded controller settings. */
public class CastMediaOptions {
    public String mediaIntentReceiverClassName;
    public String expandedControllerActivityClassName;
    public NotificationOptions notificationOptions;
    public boolean mediaSessionEnabled;

    public static class Builder {
        final CastMediaOptions options = new CastMediaOptions();

        public Builder setMediaIntentReceiverClassName(String className) { options.mediaIntentReceiverClassName = className; return this; }
        public Builder setExpandedControllerActivityClassName(String className) { options.expandedControllerActivityClassName = className; return this; }
        public Builder setNotificationOptions(NotificationOptions notificationOptions) { options.notificationOptions = notificationOptions; return this; }
        public Builder setMediaSessionEnabled(boolean enabled) { options.mediaSessionEnabled = enabled; return this; }

        public CastMediaOptions build() {
            return options;
        }
    }
}
