// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Cast SDK's IntroductoryOverlay: show() puts a plain overlay with the title over
 * the activity and a tap dismisses it. A single-time overlay is shown once only, through the
 * "googlecast-introOverlayShown" preference, and an overlay is never added twice.
 */
public class IntroductoryOverlay {
    static final String SHOWN = "googlecast-introOverlayShown";

    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    final Activity activity;
    String titleText;
    boolean singleTime;
    OnOverlayDismissedListener listener;
    View overlay;

    IntroductoryOverlay(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (activity == null || overlay != null)
            return;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (singleTime && preferences.getBoolean(SHOWN, false)) {
            if (listener != null)
                listener.onOverlayDismissed();
            return;
        }
        preferences.edit().putBoolean(SHOWN, true).apply();

        TextView title = new TextView(activity);
        title.setText(titleText);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(Color.argb(204, 0, 0, 0));
        title.setGravity(Gravity.CENTER);
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decor.removeView(view);
                if (listener != null)
                    listener.onOverlayDismissed();
            }
        });
        overlay = title;
        decor.addView(title, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static class Builder {
        final IntroductoryOverlay overlay;

        /** The plain overlay covers the whole activity, so the cast button is not needed to place it. */
        public Builder(Activity activity, MenuItem menuItem) {
            overlay = new IntroductoryOverlay(activity);
        }

        public Builder setTitleText(String text) { overlay.titleText = text; return this; }
        public Builder setSingleTime() { overlay.singleTime = true; return this; }
        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) { overlay.listener = listener; return this; }

        public IntroductoryOverlay build() {
            return overlay;
        }
    }
}
