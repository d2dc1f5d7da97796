/*
 * Shows the full-screen intro screen with a version line, then, if PlayerUtils.is3GAndWifi accepts
 * the connection, runs IntroLauncher half a second later; otherwise it only shows a network toast
 * and stays here.
 */
package kr.co.belrator.mobile.filemaruplayer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.streaming.IntroLauncher;

import kr.co.belrator.lib.player.PlayerUtils;

public class Intro extends AppCompatActivity {

    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must come before setContentView, because window features can no longer be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.intro);

        preferences = getSharedPreferences("belratorShared", MODE_PRIVATE);
        String version = String.format("%s %s", 202212190, "5.1.0");

        TextView tvVersion = (TextView) findViewById(R.id.version);
        tvVersion.setText(version);

        if (PlayerUtils.is3GAndWifi(this)) {
            Handler hander = new Handler();
            // The no-argument Handler is bound to the looper of the thread running onCreate, so
            // IntroLauncher runs on the main thread.
            hander.postDelayed(new IntroLauncher(this), 500);
        } else {
            Toast.makeText(this, getString(R.string.intro_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
