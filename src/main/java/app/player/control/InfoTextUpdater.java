/*
 * Runnable that DownloadThread posts to the UI thread in debug mode. It writes the video view's
 * media info, then the grid state, on a second line of the debug text.
 */
package app.player.control;

import kr.co.belrator.lib.grid.GridFileInfo;
import kr.co.belrator.lib.player.PlayerActivity;

public class InfoTextUpdater implements Runnable {
  public final PlayerActivity activity;
  public final GridFileInfo info;

  public InfoTextUpdater(PlayerActivity activity, GridFileInfo info) {
    this.activity = activity;
    this.info = info;
  }

  @Override
  public void run() {
    String gridState = info.mGridState.toString();

    PlayerFragment playerFragment = activity.playerFragment;
    playerFragment.debugText.setText(playerFragment.videoView.getMediaInfoString() + "\n" + gridState);
  }
}
