package app.player.control;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;

/**
 * Posts the Cast intro overlay for the control fragment when a receiver becomes available.
 */
public class CastIntroStateListener implements CastStateListener {
  public final PlayerControlFragment player;

  public CastIntroStateListener(PlayerControlFragment player) {
    this.player = player;
  }

  @Override
  public void onCastStateChanged(int newState) {
    if (newState != CastState.NO_DEVICES_AVAILABLE)
      new Handler(Looper.getMainLooper()).post(new CastIntroTask(player));
  }
}
