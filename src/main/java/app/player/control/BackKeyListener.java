/*
 * Handles the Back key on a dialog by restarting the current item from zero. It clears
 * StartPlayPos, dismisses the dialog, then reapplies the item. It returns true to consume Back and
 * false for any other key.
 */
package app.player.control;

import android.content.DialogInterface;
import android.view.KeyEvent;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

public class BackKeyListener implements DialogInterface.OnKeyListener {
  public final PlayerActivity activity;

  public BackKeyListener(PlayerActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // 백 버튼: 다이얼로그를 닫고 처음부터 재생
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      LogUtils.d("mPlayerActivity", "onMediaPlayingEvent createMonitor: 처음 2" + activity.playerItem.StartPlayPos);
      activity.playerItem.StartPlayPos = 0L;
      dialog.dismiss();
      activity.applyPlayItem(activity.playerItem);
      return true;
    }

    return false;
  }
}
