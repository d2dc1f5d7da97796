package app.player.control;

import android.content.Intent;

import kr.co.belrator.lib.cast.ExpandedControlsActivity;

public class ExpandedControlsLauncher extends d.c.a.b.b.s.o.h.a {
  public final PlayerControlFragment player;
  public final d.c.a.b.b.s.o.h remoteMediaClient;

  public ExpandedControlsLauncher(PlayerControlFragment player, d.c.a.b.b.s.o.h remoteMediaClient) {
    this.player = player;
    this.remoteMediaClient = remoteMediaClient;
  }

  /**
   * Opens ExpandedControlsActivity with request code 100, then removes itself from h_3. Later
   * calls therefore never open it again.
   */
  @Override
  public void a() {
    Intent intent = new Intent(player.getContext(), ExpandedControlsActivity.class);
    player.startActivityForResult(intent, 100, null);

    // 한 번만 실행되도록 콜백 해제
    d.c.a.b.b.s.h.d("Must be called from the main thread.");
    remoteMediaClient.h_3.remove(this);
  }
}
