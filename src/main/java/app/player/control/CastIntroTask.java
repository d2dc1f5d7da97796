package app.player.control;

import com.google.android.gms.cast.framework.IntroductoryOverlay;

/**
 * Builds and shows the Cast intro overlay, anchored on host.mediaRouteItem, when posted to run.
 */
public class CastIntroTask implements Runnable {
    public final PlayerControlFragment host;

    @Override
    public void run() {
        IntroductoryOverlay.Builder customIntroOverlayBuilder = new IntroductoryOverlay.Builder(host.getActivity(), this.host.mediaRouteItem);
        customIntroOverlayBuilder.setTitleText("Introducing Cast");
        customIntroOverlayBuilder.setSingleTime();
        // When this callback runs, the host's introOverlay reference is cleared.
        customIntroOverlayBuilder.setOnOverlayDismissedListener(new IntroductoryOverlay.OnOverlayDismissedListener() {
            @Override
            public void onOverlayDismissed() {
                CastIntroTask.this.host.introOverlay = null;
            }
        });

        host.introOverlay = customIntroOverlayBuilder.build();

        // Shown once only (single time), and never added twice.
        host.introOverlay.show();
    }

    public CastIntroTask(PlayerControlFragment host) {
        this.host = host;
    }

}
