/*
 * Runnable that DownloadThread posts to the UI thread to switch playback to the mobile content. It
 * logs passTime first.
 */
package app.player.control;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

public class MobileFallbackTask implements Runnable {

    public final PlayerActivity activity;

    public MobileFallbackTask(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LogUtils.i("mPlayerActivity", "paintDebugView pass time", activity.playerItem.passTime());
        activity.startMobileContent();
    }
}
