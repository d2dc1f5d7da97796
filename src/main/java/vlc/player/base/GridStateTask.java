package vlc.player.base;

import kr.co.belrator.PlayerActivity2;

/**
 * Watches grid play once a second. When the codec is unsupported, there is no duration, or the
 * media hasn't opened 7 s after openTime, it sets errorText and switches to the mobile URL through
 * reportStop.
 */
public class GridStateTask implements Runnable {

    public final PlayerActivity2 activity;

    public GridStateTask(PlayerActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.ended) return;

        if (activity.codecUnsupported) {
            activity.errorText = "codec";
        } else if (activity.noDuration) {
            activity.errorText = "duration";
        } else if (!activity.opened && activity.openTime > 0 && System.currentTimeMillis() - activity.openTime >= 7000) {
            activity.errorText = "timeout";
        } else {
            activity.timerHandler.postDelayed(this, 1000);
            return;
        }
        PlayerActivity2.reportStop(activity);
    }
}
