/*
 * Sends fixed-name events to Firebase Analytics. The constructor obtains the FirebaseAnalytics
 * instance for the given activity, and every logging method then builds a new Bundle, puts a
 * single parameter in it, and logs one event. Any exception while logging is caught and its stack
 * trace printed, so analytics failures never reach the caller.
 */
package kr.co.belrator.mobile.playerlib;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FbAnalystics {
    public static final String TAG = "Streamly.d An";
    /**
     * Set once in the constructor; every logging method depends on it being non-null, and a null
     * here would only surface as a printed stack trace.
     */
    public FirebaseAnalytics mFirebaseAnalytics = null;
    public static FbAnalystics ourInstance;

    public FbAnalystics(Activity context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The count parameter is always the string "1", so each call records one occurrence of
     * start_stream.
     */
    public void startStreaming() {
        Bundle bundle = new Bundle();
        try {
            bundle.putString("count", "1");
            mFirebaseAnalytics.logEvent("start_stream", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the grid and params errors, this error is stored as a string rather than an int.
     */
    public void play_err(String str) {
        Bundle bundle = new Bundle();
        try {
            bundle.putString("err", str);
            mFirebaseAnalytics.logEvent("play_err", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three int-error methods differ only in their event name; each stores its code under the
     * same "err" key.
     */
    public void down_grid_err(int err) {
        Bundle bundle = new Bundle();
        try {
            bundle.putInt("err", err);
            mFirebaseAnalytics.logEvent("down_grid_err", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start_grid_err(int err) {
        Bundle bundle = new Bundle();
        try {
            bundle.putInt("err", err);
            mFirebaseAnalytics.logEvent("start_grid_err", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void params_err(int err) {
        Bundle bundle = new Bundle();
        try {
            bundle.putInt("err", err);
            mFirebaseAnalytics.logEvent("params_err", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like startStreaming, this records a single occurrence under its own event name,
     * start_mobile.
     */
    public void start_mobile() {
        Bundle bundle = new Bundle();
        try {
            bundle.putString("count", "1");
            mFirebaseAnalytics.logEvent("start_mobile", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
