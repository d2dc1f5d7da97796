package app.player.control;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import d.c.a.b.g.b.o;
import d.c.a.b.g.b.p;
import d.c.a.b.g.b.r8;
import d.c.a.b.g.b.w3;

import java.util.Objects;

import kr.co.belrator.mobile.filemaruplayer.R;

/**
 * Builds and attaches the Cast intro overlay, anchored on host.castButton, when posted to run.
 */
public class CastIntroTask implements Runnable {
    public final PlayerControlFragment host;

    @Override
    public void run() {
        PlayerControlFragment host = this.host;
        d.c.a.b.b.s.f_2.a customIntroOverlayBuilder = new d.c.a.b.b.s.f_2.a(host.getActivity(), this.host.castButton);
        customIntroOverlayBuilder.c = "Introducing Cast";
        customIntroOverlayBuilder.e = true;
        // When this callback runs, the host's castSessionCallback reference is cleared.
        customIntroOverlayBuilder.d = new d.c.a.b.b.s.f_2.b_2() {
            @Override
            public void a() {
                CastIntroTask.this.host.castSessionCallback = null;
            }
        };

        r8.a(w3.INSTRUCTIONS_VIEW);
        host.castSessionCallback = new p(customIntroOverlayBuilder);

        Activity activity = null;
        p customIntroOverlayObject = (p) host.castSessionCallback;

        // Nothing is added unless there is an activity, an anchor view, the overlay is not already
        // attached (j false), and p.b(activity) is false.
        if ((activity = customIntroOverlayObject.e) != null) {
            View view = customIntroOverlayObject.g;
            if (view != null && !customIntroOverlayObject.j && !p.b(activity)) {
                // With d set and the "googlecast-introOverlayShown" preference true, a() is called
                // and no views are added.
                if (customIntroOverlayObject.d && PreferenceManager.getDefaultSharedPreferences(customIntroOverlayObject.e).getBoolean("googlecast-introOverlayShown", false)) {
                    customIntroOverlayObject.a();
                    return;
                }

                customIntroOverlayObject.addView(customIntroOverlayObject.h = new d.c.a.b.b.s.n.a.b_2(customIntroOverlayObject.e));
                final d.c.a.b.b.s.n.a.i helpTextView = (d.c.a.b.b.s.n.a.i) customIntroOverlayObject.e.getLayoutInflater().inflate(R.layout.cast_help_text, customIntroOverlayObject.h, false);
                helpTextView.setText(customIntroOverlayObject.i, null);

                d.c.a.b.b.s.n.a.b_2 helpOverlay = customIntroOverlayObject.h;
                helpOverlay.i = helpTextView;

                // Index 0 puts the help text beneath any other children of the help overlay.
                helpOverlay.addView(helpTextView.asView(), 0);

                final d.c.a.b.b.s.n.a.b_2 help = customIntroOverlayObject.h;

                o openIntroSequence = new o(customIntroOverlayObject);

                help.j = (View) Objects.requireNonNull(view);
                help.o = openIntroSequence;

                help.n = new c.h.l.d_2(help.getContext(), new d.c.a.b.b.s.n.a.d_2(help.j, openIntroSequence));
                ((c.h.l.d_2.b_2) help.n.a).a.setIsLongpressEnabled(false);
                // The overlay starts invisible; the layout-change listener is added last, after
                // the overlay is attached.
                help.setVisibility(View.INVISIBLE);

                // Setting j before attaching makes a second run fail the check above, so the
                // overlay is not added twice.
                customIntroOverlayObject.j = true;
                ((ViewGroup) customIntroOverlayObject.e.getWindow().getDecorView()).addView((View)customIntroOverlayObject);

                help.addOnLayoutChangeListener(new d.c.a.b.b.s.n.a.c_2(help));
            }
        }
    }

    public CastIntroTask(PlayerControlFragment host) {
        this.host = host;
    }

}
