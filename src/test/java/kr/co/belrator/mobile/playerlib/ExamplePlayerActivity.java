package kr.co.belrator.mobile.playerlib;

import android.os.Bundle;

/**
 * The Player library's example: an app's own activity over BaseActivity. It takes the content
 * from its "content" extra, grants the permission as the permission library would, runs the grid
 * download and launches PlayerActivity2 with the player JSON.
 */
public class ExamplePlayerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!parseExtraParam()) {
            finish();
            return;
        }
        // the permission library calls back once the user grants
        permissionlistener.onPermissionGranted();
    }

    @Override
    public void do_PermissionOK() {
        startStreamingThread();
    }

    // Called on the download thread: the player starts on the UI thread.
    @Override
    public void startPlayer(final String configJsonString, final boolean isMobile) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.launchPlayer(ExamplePlayerActivity.this, makePlayerJson(configJsonString, isMobile), 0);
            }
        });
    }

    @Override
    public void startPlayer_m(final int err) {
        super.startPlayer_m(err);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.launchPlayer(ExamplePlayerActivity.this, makePlayerJson(true, err), 0);
            }
        });
    }
}
