/*
 * Dialog button that continues playback. It reapplies the item with StartPlayPos unchanged, unlike
 * RestartClickListener, which zeroes it first.
 */
package app.player.control;

import android.content.DialogInterface;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

public class ResumeClickListener implements DialogInterface.OnClickListener {
  public final PlayerActivity activity;

  public ResumeClickListener(PlayerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    LogUtils.d("mPlayerActivity", "onMediaPlayingEvent createMonitor: 이어보기 " + activity.playerItem.StartPlayPos);
    activity.applyPlayItem(activity.playerItem);
  }
}
