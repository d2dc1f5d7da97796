package app.player.control;

import com.google.android.gms.cast.framework.IntroductoryOverlay;

/**
 * Builds and shows the Cast intro overlay, anchored on host.mediaRouteItem, when posted to run.
 */
public class CastIntroTask implements Runnable {
    public final PlayerControlFragment host;

    @Override
    public void run() {
        PlayerControlFragment host = this.host;
        IntroductoryOverlay.Builder customIntroOverlayBuilder = new IntroductoryOverlay.Builder(host.getActivity(), this.host.mediaRouteItem);
        customIntroOverlayBuilder.setTitleText("Introducing Cast");
        customIntroOverlayBuilder.setSingleTime();
        // When this callback runs, the host's castSessionCallback reference is cleared.
        customIntroOverlayBuilder.setOnOverlayDismissedListener(new IntroductoryOverlay.OnOverlayDismissedListener() {
            @Override
            public void onOverlayDismissed() {
                CastIntroTask.this.host.castSessionCallback = null;
            }
        });

        host.castSessionCallback = customIntroOverlayBuilder.build();

        // Shown once only (single time), and never added twice.
        host.castSessionCallback.show();
    }

    public CastIntroTask(PlayerControlFragment host) {
        this.host = host;
    }

}
