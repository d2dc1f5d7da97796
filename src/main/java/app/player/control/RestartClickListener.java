/*
 * Dialog button that restarts playback from the beginning. StartPlayPos is zeroed before
 * applyPlayItem so the item starts at 0, which is why the log always prints 0.
 */
package app.player.control;

import android.content.DialogInterface;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

public class RestartClickListener implements DialogInterface.OnClickListener {
  public final PlayerActivity activity;

  public RestartClickListener(PlayerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.playerItem.StartPlayPos = 0L;
    LogUtils.d("mPlayerActivity", "onMediaPlayingEvent createMonitor: 처음 " + activity.playerItem.StartPlayPos);
    activity.applyPlayItem(activity.playerItem);
  }
}
