/*
 * Turns a broadcast carrying a "referrer" string extra into a fresh launch of Intro, with that
 * string as the intent's data and a "shared" flag of false; broadcasts without the extra are
 * ignored.
 */
package kr.co.belrator.mobile.filemaruplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, android.content.Intent intent) {

        String rawData = intent.getStringExtra("referrer");
        if (rawData != null) {

            Bundle bundle = new Bundle();
            bundle.putBoolean("shared", false);

            Intent targetIntent = new Intent(context, Intro.class);
            targetIntent.putExtras(bundle);
            targetIntent.setData(Uri.parse("///" + rawData));
            // NEW_TASK is required to start an activity from a receiver's context, and combined
            // with CLEAR_TASK it wipes any existing task before Intro starts.
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            context.startActivity(targetIntent);
        }
    }
}
