package app.player.control;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;

/**
 * Keeps the control fragment and posts the Cast intro overlay when a receiver becomes available.
 */
public class PlayerHolder implements CastStateListener {
  public final PlayerControlFragment player;

  public PlayerHolder(PlayerControlFragment player) {
    this.player = player;
  }

  @Override
  public void onCastStateChanged(int newState) {
    if (newState != CastState.NO_DEVICES_AVAILABLE)
      new Handler(Looper.getMainLooper()).post(new CastIntroTask(player));
  }
}
