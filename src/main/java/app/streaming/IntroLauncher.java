/*
 * Runnable that leaves the Intro screen for Streaming and picks the content source. Shared content
 * saved under the Content preference wins and is consumed once; otherwise the launch intent's data
 * and extras are forwarded. Both paths start Streaming with a fade-in transition and finish Intro.
 */
package app.streaming;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.mobile.filemaruplayer.Intro;
import kr.co.belrator.mobile.filemaruplayer.R;
import kr.co.belrator.mobile.filemaruplayer.Streaming;

public class IntroLauncher implements Runnable {

    public final Intro intro;

    public IntroLauncher(Intro intro) {
        this.intro = intro;
    }

    @Override
    public void run() {
        Intent i = null;

        if (intro.preferences .getString("Content",null)==null)
        {
            try {
                Bundle bundle = intro.getIntent().getExtras();

                i = new Intent(intro.getApplicationContext(), Streaming.class);
                try {
                    // A launch without data makes getData() null, and the exception that follows
                    // is caught here, so Streaming still starts and still receives the extras.
                    LogUtils.i("DemoIntro", "intent data", intro.getIntent().getData().toString());
                    i.setData( intro.getIntent().getData());
                }catch (Exception e){
                    LogUtils.e("intent error: ",e.getMessage());
                }
                if (bundle != null) i.putExtras(bundle);
                intro.startActivity(i);
                intro.overridePendingTransition(R.anim.fade_in, R.anim.hold);
                intro.finish();
                return;
            } catch (Exception e) {
                LogUtils.e("DemoIntro", "INTRO EX2", e.getMessage());
                // Fallback when starting failed: a bare intent with no data or extras, started by
                // the shared tail below.
                i = new Intent(intro.getApplicationContext(), Streaming.class);
            }

        }
        else
        {
            LogUtils.i("DemoIntro","JSM Shared: ", intro.preferences .getString("Content",null));
            i = new Intent(intro.getApplicationContext(), Streaming.class);
            // The three slashes make Uri.parse read an empty authority, so the saved text becomes
            // the URI path.
            i.setData(Uri.parse("///" + intro.preferences .getString("Content",null)));

            SharedPreferences.Editor ed = intro.preferences.edit();
            // Putting null removes the key, so the shared content is handed over only once.
            ed.putString("Content",null);
            ed.apply();
            Bundle bnd = new Bundle();
            bnd.putBoolean("shared",true);
            i.putExtras(bnd);
        }
        intro.startActivity(i);
        intro.overridePendingTransition(R.anim.fade_in, R.anim.hold);
        intro.finish();
    }
}
