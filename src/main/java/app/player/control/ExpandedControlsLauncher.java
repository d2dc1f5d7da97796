package app.player.control;

import android.content.Intent;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import kr.co.belrator.lib.cast.ExpandedControlsActivity;

public class ExpandedControlsLauncher extends RemoteMediaClient.Callback {
  public final PlayerControlFragment player;
  public final RemoteMediaClient remoteMediaClient;

  public ExpandedControlsLauncher(PlayerControlFragment player, RemoteMediaClient remoteMediaClient) {
    this.player = player;
    this.remoteMediaClient = remoteMediaClient;
  }

  /**
   * Opens ExpandedControlsActivity with request code 100, then unregisters itself. Later
   * calls therefore never open it again.
   */
  @Override
  public void onStatusUpdated() {
    Intent intent = new Intent(player.getContext(), ExpandedControlsActivity.class);
    player.startActivityForResult(intent, 100, null);

    // 한 번만 실행되도록 콜백 해제
    remoteMediaClient.unregisterCallback(this);
  }
}
