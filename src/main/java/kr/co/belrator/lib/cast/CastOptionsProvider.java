/*
 * Supplies the Cast framework's options. Media notifications and the expanded controller both open
 * ExpandedControlsActivity, and sessions target the receiver app id read from string resources.
 */
package kr.co.belrator.lib.cast;

import android.content.Context;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

import kr.co.belrator.mobile.filemaruplayer.R;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        /* Expanded Activity */
        NotificationOptions.Builder optionBuilder = new NotificationOptions.Builder();
        // Tapping the media notification opens the expanded controller screen.
        optionBuilder.setTargetActivityClassName(ExpandedControlsActivity.class.getName());
        NotificationOptions notificationOptions = optionBuilder.build();

        String expandedControllerActivityClassName = ExpandedControlsActivity.class.getName();
        // Notification buttons go to the framework's own MediaIntentReceiver, and a media session
        // is enabled for the cast media.
        CastMediaOptions castMediaOptions = new CastMediaOptions.Builder()
                .setMediaIntentReceiverClassName("com.google.android.gms.cast.framework.media.MediaIntentReceiver")
                .setExpandedControllerActivityClassName(expandedControllerActivityClassName)
                .setNotificationOptions(notificationOptions)
                .setMediaSessionEnabled(true)
                .build();


        // No custom message namespaces are registered, and the launch options keep their defaults.
        List<String> additionalNamespaceList = new ArrayList<>();
        LaunchOptions launchOptions = new LaunchOptions();
        // Ending a session leaves the receiver app running, saved sessions are resumed and the
        // reconnection service is on. The 0.05 volume step is the setting for devices older than
        // Ice Cream Sandwich.
        return new CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.app_id))
                .setSupportedNamespaces(additionalNamespaceList)
                .setStopReceiverApplicationWhenEndingSession(false)
                .setLaunchOptions(launchOptions)
                .setResumeSavedSession(true)
                .setCastMediaOptions(castMediaOptions)
                .setEnableReconnectionService(true)
                .setVolumeDeltaBeforeIceCreamSandwich(0.05000000074505806)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returns null instead of a list of extra session providers.
        return null;
    }
}
