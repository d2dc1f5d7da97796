// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast.framework.media;

/** Stand-in for the Cast SDK's NotificationOptions: the activity that the media notification opens. */
public class NotificationOptions {
    public String targetActivityClassName;

    public static class Builder {
        final NotificationOptions options = new NotificationOptions();

        public Builder setTargetActivityClassName(String className) { options.targetActivityClassName = className; return this; }

        public NotificationOptions build() {
            return options;
        }
    }
}
