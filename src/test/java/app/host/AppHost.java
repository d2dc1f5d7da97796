/*
 * Control passes from main through a system property to the JUnit run() test, which parses the
 * arguments, launches the first activity, and then loops every 50 ms: it advances the main looper,
 * runs hostStep to act on the app's start and finish requests, and runs report to print and
 * capture the screen. activities is used as a back stack whose last entry is the visible screen.
 * stopped, callers and forResult are keyed by identity and record which entries are covered, who
 * started whom, and which starts expect a result. hostStep must collect the top activity's
 * for-result intents before it drains the application's queue, because the result marking depends
 * on them.
 */
package app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.belrator.mobile.filemaruplayer.Intro;

/**
 * The app's host for the start command. Android itself can't run here, so Robolectric does, and
 * this class does what the system would: it starts the first activity with the given link or
 * content, builds each activity and service the app asks for, hands results back to the caller,
 * destroys what finishes, and keeps the main looper running in real time. It prints what each
 * screen shows and saves a PNG of it.
 *
 * <p>Arguments (one string, in -Dapp.args): --link URI | --content TEXT, --activity CLASS,
 * --seconds N, --out DIR.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class AppHost {

    public static void main(String[] argv) {
        // the test runs in Robolectric's own class loader: the arguments go over as a property
        System.setProperty("app.args", String.join(" ", argv).trim());
        // The process exit code is 1 if the run() test failed for any reason, including an unknown
        // argument or an exception from a screen.
        int failures = JUnitCore.runClasses(AppHost.class).getFailureCount();
        System.exit(failures == 0 ? 0 : 1);
    }

    final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * Maps each activity the host started to the activity that was on top when it was requested.
     */
    final Map<Activity, Activity> callers = new IdentityHashMap<>();
    final Map<Activity, Intent> forResult = new IdentityHashMap<>();
    /**
     * Activities that are currently covered by a later one and have been stopped; they are
     * restarted when they become top again.
     */
    final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
    File out = new File("target/screens");
    String lastScreen = "";
    int toasts = 0;
    int pictures = 0;
    /**
     * Stays true until a picture can be taken, because a screen whose text changed may not have a
     * size yet.
     */
    boolean pictureDue = false;

    @Test
    public void run() throws Exception {
        String link = null, content = null, activity = Intro.class.getName();
        long seconds = 30;
        String[] args = System.getProperty("app.args", "").split("\\s+");
        // Reads flag and value pairs; a trailing flag with no value is ignored. An empty property
        // splits to one empty string, so the defaults stay. Values can't contain spaces, because
        // the arguments were joined with spaces and are split again here.
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--link": link = args[i + 1]; break;
                case "--content": content = args[i + 1]; break;
                case "--activity": activity = args[i + 1]; break;
                case "--seconds": seconds = Long.parseLong(args[i + 1]); break;
                case "--out": out = new File(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        out.mkdirs();
        // frames come as the looper's clock moves on, so an endless animation can't hold it up
        ShadowChoreographer.setPaused(true);
        Intent launch = new Intent(Intent.ACTION_VIEW).setClassName(app, activity);
        if (link != null) launch.setData(Uri.parse(link));
        // When both are given, the content data replaces the link set on the line above.
        if (content != null) launch.setData(Uri.parse("///" + content)).putExtra("content", content);
        startActivity(launch, null, false);

        // The deadline is wall-clock time. Each pass sleeps 50 ms and then advances the looper by
        // 50 ms, so app timers run at roughly real speed.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            hostStep();
            report();
        }
        say(seconds + " s passed, stopping");
    }

    /** Starts what the app asked for, and ends what finished. */
    void hostStep() {
        Set<Intent> withResult = Collections.newSetFromMap(new IdentityHashMap<>());
        Activity top = top();
        if (top != null) {
            // Each intent the top activity started for a result is noted by identity, so the same
            // Intent object can be recognised when it comes out of the application's queue below.
            for (org.robolectric.shadows.ShadowActivity.IntentForResult r;
                    (r = shadowOf(top).getNextStartedActivityForResult()) != null; ) {
                withResult.add(r.intent);
            }
        }
        // New activities are credited to the activity that was on top before any of them started.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            startActivity(next, top, withResult.contains(next));
        }
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                // An intent without a component, or with a class that is missing or not a Service,
                // ends up in the catch block and is only logged.
                Class<? extends Service> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                say("start service " + cls.getSimpleName() + " " + next.getAction());
                // Each start command gets a new start id: the number of services held, plus one.
                services.add(Robolectric.buildService(cls, next).create().startCommand(0, services.size() + 1));
            } catch (Exception e) {
                say("no service for " + next);
            }
        }
        // The loop runs over a copy so entries can be removed during iteration; a service that
        // called stopSelf is destroyed and dropped.
        for (ServiceController<? extends Service> s : new ArrayList<>(services)) {
            if (shadowOf(s.get()).isStoppedBySelf()) {
                s.destroy();
                services.remove(s);
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            Activity a = c.get();
            if (a.isFinishing() || a.isDestroyed()) {
                activities.remove(c);
                say("finished " + a.getClass().getSimpleName());
                // A covered activity was already paused and stopped when it was covered, so it
                // only needs destroy. Any other finishing activity goes through pause, stop and
                // destroy, unless the app has destroyed it already.
                if (stopped.remove(a)) c.destroy();
                else if (!a.isDestroyed()) c.pause().stop().destroy();
                Activity caller = callers.remove(a);
                Intent request = forResult.remove(a);
                // A result is delivered only for a start made for a result, and only while the
                // caller still exists.
                if (caller != null && request != null && !caller.isDestroyed()) {
                    shadowOf(caller).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                // If the activity now on top had been covered, it goes through restart and resume,
                // as happens when the screen above it finishes.
                if (top() != null && stopped.remove(top())) {
                    activities.get(activities.size() - 1).restart().resume();
                }
            }
        }
    }

    void startActivity(Intent intent, Activity caller, boolean result) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            say("no activity for " + intent);
            return;
        }
        say("start " + cls.getSimpleName() + " data=" + intent.getData()
                + " extras=" + (intent.getExtras() == null ? "[]" : new ArrayList<>(intent.getExtras().keySet())));
        // The current top becomes covered unless it is finishing or already covered.
        ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        boolean covers = below != null && !below.get().isFinishing() && !stopped.contains(below.get());
        // The lifecycle order follows the system's: the screen below is paused, then the new one
        // is created and resumed, and only then is the one below stopped.
        if (covers) below.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        if (covers) {
            below.stop();
            stopped.add(below.get());
        }
        activities.add(c);
        // The caller is recorded for every start, but it is only used when forResult also has the
        // entry.
        if (caller != null) callers.put(c.get(), caller);
        if (result) forResult.put(c.get(), intent);
    }

    final long started = System.currentTimeMillis();

    void say(String what) {
        // Each message is prefixed with the seconds elapsed since this host object was created,
        // for example "[host  12.3s]".
        System.out.printf("[host %5.1fs] %s%n", (System.currentTimeMillis() - started) / 1000.0, what);
    }

    Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** Prints the screen when what it shows changes, and saves a picture of it. */
    void report() throws Exception {
        Activity a = top();
        if (a == null) return;
        StringBuilder screen = new StringBuilder(a.getClass().getSimpleName()).append(": ");
        // The screen text is the activity's class name followed by every visible non-empty text in
        // the window, each in brackets.
        texts(a.getWindow().getDecorView(), screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing();
        if (dialogShown) {
            screen.append(" | dialog: ");
            texts(dialog.getWindow().getDecorView(), screen);
        }
        // Each new toast is logged once, because shownToastCount only grows.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        String now = screen.toString();
        if (!now.equals(lastScreen)) {
            lastScreen = now;
            say("screen: " + now);
            pictureDue = true;
        }
        View view = dialogShown ? dialog.getWindow().getDecorView() : a.getWindow().getDecorView();
        // When a dialog is showing, the picture is taken of the dialog's window instead of the
        // activity's.
        if (pictureDue && view.getWidth() > 0 && view.getHeight() > 0) {
            pictureDue = false;
            // The files are numbered in order, for example 03-PlayerActivity-dialog.png.
            save(view, String.format("%02d-%s%s.png", ++pictures, a.getClass().getSimpleName(), dialogShown ? "-dialog" : ""));
        }
    }

    static void texts(View v, StringBuilder into) {
        // Hidden views and all their children are skipped, so the text reflects only what is
        // visible.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Newlines are replaced with spaces so that each screen fits on one log line.
            into.append('[').append(((TextView) v).getText().toString().replace('\n', ' ')).append("] ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
        }
    }

    void save(View view, String name) throws Exception {
        // The bitmap is drawn at the view's current size in pixels, and the caller makes sure both
        // sides are above zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream file = new FileOutputStream(new File(out, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }
}
