/*
 * Turns a play request into a running PlayerActivity, off the main thread on the IntentService
 * worker. The intent's action picks the extra to read: a GridFileInfo under EXTRA_GRID for
 * ACTION_GRID, or a PlayerItem under EXTRA_PLAY for ACTION_PLAY. Any activity held in
 * PlayerActivity.appContext is finished first, and the new one is started in a new task with the
 * same extra. After any action, even an unknown one, the worker waits five seconds and then sends
 * a local broadcast with action CALL_BACK_RESULT to receivers registered with
 * LocalBroadcastManager.
 */
package kr.co.belrator.lib.player;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.co.belrator.lib.grid.GridFileInfo;

public class PlayerIntentService extends IntentService {
    private static final String TAG = "mPlayerIntentService";

    // Actions this IntentService can perform
    public static final String ACTION_GRID = "ACTION_GRID";
    public static final String ACTION_PLAY = "ACTION_PLAY";

    public static final String EXTRA_GRID  = "GRID_ITEM";
    public static final String EXTRA_PLAY  = "PLAY_ITEM";
    public static final String CALL_BACK_RESULT = "kr.co.belrator.player.service";

    public PlayerIntentService() {
        super("PlayerIntentService");
        LogUtils.i(TAG, "PlayerIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A null intent has no action to act on, so nothing is launched and no callback broadcast
        // is sent.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        LogUtils.i(TAG, "11111111", action);
        if (ACTION_GRID.equals(action)) {
            // The extra is cast directly, so an extra of another type throws ClassCastException; a
            // missing extra is passed on as null.
            final GridFileInfo param1 = (GridFileInfo) intent.getSerializableExtra(EXTRA_GRID);
            handleActionPlayGrid(param1);
        } else if (ACTION_PLAY.equals(action)) {
            final PlayerItem param2 = (PlayerItem)intent.getSerializableExtra(EXTRA_PLAY);
            handleActionPlay(param2);
        }

        LogUtils.i(TAG, "wwwww Send finish ~~");
        try {
            // This sleep blocks only the worker thread, but later queued intents wait behind it,
            // so each request takes at least five seconds.
            Thread.sleep(5 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Listeners cannot tell which action ran or whether the activity started, because the
        // broadcast carries no extras.
        Intent mIntent = new Intent(CALL_BACK_RESULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
        LogUtils.i(TAG, "wwwww Send OK finish ~~");
    }

    @Override
    public void onDestroy() {
        LogUtils.i(TAG, "onDestroy");
        super.onDestroy();
    }

    private void handleActionPlayGrid(GridFileInfo file) {
        // Finishing the running player first leaves only the newly started one open; appContext
        // must hold a PlayerActivity, or the cast throws.
        if (PlayerActivity.appContext != null)
            ((PlayerActivity) PlayerActivity.appContext).finish();

        Intent intent = new Intent(this.getApplicationContext(), PlayerActivity.class);
        // A service context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_GRID, file);
        startActivity(intent);
    }

    private void handleActionPlay(PlayerItem item) {
        if (PlayerActivity.appContext != null)
            ((PlayerActivity) PlayerActivity.appContext).finish();

        Intent intent = new Intent(this.getApplicationContext(), PlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PLAY, item);
        startActivity(intent);
    }

}
