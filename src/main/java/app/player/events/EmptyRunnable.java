/*
 * Runnable that ignores the given video view and does nothing when run.
 */
package app.player.events;

import com.vlc.lib.VlcVideoView;

public class EmptyRunnable implements Runnable {
    public EmptyRunnable(VlcVideoView videoView) {
    }

    @Override
    public void run() {
    }
}
