/*
 * Robolectric tests that drive the library's activities end to end: BaseActivity parsing the
 * Base64 JSON "content" extra and building player JSON, ExamplePlayerActivity running a grid
 * download against a local HTTP server, and PlayerActivity2 handling controls, gestures, saved
 * positions, errors and grid failover. The player and the download talk through
 * LocalBroadcastManager on the "playerEvent" and "gridEvent" actions, which the tests both send
 * and record with listen. Frames are paused before each test, so the main looper only moves when
 * idle or waitFor advance it, and any check of a posted result needs one of them first.
 */
package kr.co.belrator.mobile.playerlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.player.grid.MultiValueMap;
import kr.co.belrator.PlayerActivity2;
import kr.co.belrator.lib.player.PlayerUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerLibraryTest {

    /**
     * Absolute path of the sample clip: it serves as a local video URL for the player and as the
     * body of the test HTTP server, whose 40805 bytes match the default "filesize" in content().
     */
    static final String SAMPLE = new File("src/test/resources/media/sample.mp4").getAbsolutePath();

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests inject and record player and grid events through this manager. Its delivery is posted
     * to the main looper, so each sendBroadcast below is followed by idle before asserting.
     */
    final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);

    /** Base64 of {"data": {...}}: these defaults, then the given key/value pairs. */
    static String content(String... pairs) throws Exception {
        String[] base = {"site", "lib", "server", "127.0.0.1:9", "serverfilename", "v.mp4", "user_name", "u",
                "user_pwd", "p", "user_params", "k=1", "track", "", "title", "T", "localfilename", "C:\\d/s\\f.mp4",
                "mobile_url", "http%3A%2F%2F127.0.0.1%2Fm.mp4", "version", "1", "isupdate", "false", "filesize", "40805"};
        JSONObject data = new JSONObject();
        // Steps by two over key, value pairs, so the pairs argument must have an even count or
        // pairs[i + 1] throws.
        for (int i = 0; i < base.length; i += 2) data.put(base[i], base[i + 1]);
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        // NO_WRAP keeps the Base64 on one line, so it can travel in an intent extra or a deep link
        // without line breaks.
        return Base64.encodeToString(new JSONObject().put("data", data).toString().getBytes("UTF-8"), Base64.NO_WRAP);
    }

    /**
     * Builds the JSON that PlayerActivity2 reads from its "data" extra. With grid true, url is the
     * grid stream and mobileUrl is the fallback the player switches to on a grid failure.
     */
    static String playData(String title, String url, String mobileUrl, boolean grid) throws Exception {
        return new JSONObject().put("title", title).put("site", "lib").put("video_url", url).put("video_subtitle_url", "")
                .put("mobile_video_url", mobileUrl).put("debugview", true).put("grid_play", grid).toString();
    }

    /** Runs the main looper frame by frame for the given time. */
    static void idle(long millis) {
        // Advances 16 ms per step, so idle(100) runs seven frames (t = 0, 16, ..., 96), or 112 ms
        // of looper time.
        for (long t = 0; t < millis; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Frames come as the clock moves: the spinner's endless animation would otherwise run them without end. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Waits in real time for background threads, running the main looper meanwhile. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks once before sleeping, so a condition that already holds costs no time.
        boolean met = condition.getAsBoolean();
        // At most 400 rounds of 30 ms real sleep plus 30 ms of looper time give background threads
        // about 12 s. The sleep lets worker threads run, and the idle delivers whatever they
        // posted to the main thread.
        for (int i = 0; i < 400 && !met; i++) {
            Thread.sleep(30);
            idle(30);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    /**
     * Returns a live list that fills only as the main looper delivers matching broadcasts. Tests
     * read its last element as the most recent event.
     */
    List<Intent> listen(String action) {
        final List<Intent> got = new ArrayList<>();
        lbm.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    static PlayerActivity2 player(String data) {
        // setup() runs the activity through create, start and resume, so playback begins as in a
        // real launch.
        return Robolectric.buildActivity(PlayerActivity2.class, new Intent().putExtra("data", data)).setup().get();
    }

    /**
     * Sends a down event, steps interpolated moves and an up event straight to onTouchEvent, 10 ms
     * apart. For example, drag(p, 250, 300, 150, 300, 2) moves to x = 200, then x = 150.
     */
    static void drag(PlayerActivity2 p, float x0, float y0, float x1, float y1, int steps) {
        long down = SystemClock.uptimeMillis();
        p.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= steps; i++) {
            p.onTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        p.onTouchEvent(MotionEvent.obtain(down, down + steps * 10 + 10, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void contentParsingFillsTheBoxFromEachForm() throws Exception {
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class, new Intent().putExtra("content", content())).setup().get();
        assertTrue(a.parseExtraParam());
        // The Windows-style path is reduced to its last segment and placed under the activity's
        // caches directory.
        assertEquals(a.cachesDirectory + "/f.mp4", a.mContentBox.getString("localfilename"));
        assertTrue(a.mContentBox.getLong("free_space", -1) > 0);

        String plus = content();
        // Lengthens the title one "~" at a time until the Base64 holds a '+', the character a deep
        // link turns into a space.
        for (String pad = "~"; !plus.contains("+"); pad += "~") plus = content("title", pad);
        // The deep-link parser still decodes the content after each '+' has become a space.
        assertTrue(a.parseExtraParamFromDeepLink(plus.replace('+', ' ')));
        assertTrue(a.mContentBox.getString("title").startsWith("~"));
        assertTrue(a.parseExtraParamFromShared(plus));
        // Content parsed from the shared form leaves no "version" key in the box.
        assertFalse(a.mContentBox.containsKey("version"));
        assertTrue(a.parseExtraParamFromShared(content("localfilename", "")));
        // An empty localfilename still yields a file path directly inside the caches directory.
        assertEquals(a.cachesDirectory, new File(a.mContentBox.getString("localfilename")).getParent());

        // Valid Base64 of text that is not JSON fails to parse, as does a deep link of bad percent
        // escapes.
        assertFalse(a.parseExtraParamFromShared(Base64.encodeToString("no json".getBytes(), Base64.NO_WRAP)));
        assertFalse(a.parseExtraParamFromDeepLink("%%%"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // Each parse failure logs a "params_err" event under the analytics log tag.
        assertTrue(logs.get(logs.size() - 1).msg.contains("params_err"));
    }

    @Test
    public void playerJsonTakesTheGridOrTheMobileUrl() throws Exception {
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class, new Intent().putExtra("content", content())).setup().get();
        assertTrue(a.parseExtraParam());
        JSONObject grid = new JSONObject(a.makePlayerJson(false, 0));
        assertEquals("http://u:p@127.0.0.1:9/v.mp4?k=1", grid.getString("video_url"));
        assertEquals("http://127.0.0.1/m.mp4", grid.getString("mobile_video_url"));
        assertTrue(grid.getBoolean("grid_play"));
        // The mobile form plays mobile_url directly, marks the title with a trailing ".", clears
        // the fallback URL and turns grid play off.
        JSONObject mobile = new JSONObject(a.makePlayerJson(true, -12));
        assertEquals("http://127.0.0.1/m.mp4", mobile.getString("video_url"));
        assertEquals("T.", mobile.getString("title"));
        assertEquals("", mobile.getString("mobile_video_url"));
        assertFalse(mobile.getBoolean("grid_play"));
        a.mContentBox.put("user_pwd", "");
        // With an empty password the user info is dropped entirely, not written as "u:@".
        assertEquals("http://127.0.0.1:9/v.mp4?k=1", new JSONObject(a.makePlayerJson(false, 0)).getString("video_url"));

        String reply = "{\"err\":0,\"url\":\"http://127.0.0.1:5/f.mp4\"}";
        // The form that takes a server reply uses the reply's "url" for grid play. In the mobile
        // case it uses mobile_url as stored, still percent-encoded.
        assertEquals("http://127.0.0.1:5/f.mp4", new JSONObject(a.makePlayerJson(reply, false)).getString("video_url"));
        assertEquals("http%3A%2F%2F127.0.0.1%2Fm.mp4", new JSONObject(a.makePlayerJson(reply, true)).getString("video_url"));

        File notADir = new File(a.cachesDirectory, "file");
        notADir.createNewFile();
        // A caches path under a regular file cannot become a directory, so canGridDoIt fails and
        // the player JSON turns grid play off even for a good reply.
        a.cachesDirectory = notADir + "/sub";
        assertFalse(a.canGridDoIt());
        assertFalse(new JSONObject(a.makePlayerJson(reply, false)).getBoolean("grid_play"));

        // The localfilename set by content() ends in .mp4 and counts as streamable; .flv and .WMV
        // do not, the latter in upper case.
        assertTrue(a.StreamingFileExt());
        a.mContentBox.put("localfilename", "a.flv");
        assertFalse(a.StreamingFileExt());
        a.mContentBox.put("localfilename", "a.WMV");
        assertFalse(a.StreamingFileExt());
    }

    @Test
    public void gridDownloadLaunchesThePlayerAndFollowsItsEvents() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sample.mp4", exchange -> {
            byte[] body = Files.readAllBytes(new File(SAMPLE).toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String host = "127.0.0.1:" + server.getAddress().getPort();
        List<Intent> gridEvents = listen("gridEvent");
        try {
            ExamplePlayerActivity ex = Robolectric.buildActivity(ExamplePlayerActivity.class, new Intent().putExtra("content",
                    content("server", host, "serverfilename", "sample.mp4", "user_name", "", "localfilename", "sample.mp4"))).setup().get();
            // A one-element array lets the lambda hand the started intent back to the test.
            Intent[] next = new Intent[1];
            // The activity launches PlayerActivity2 from the download thread through
            // runOnUiThread, so the launch shows up only after waitFor runs the looper.
            waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(PlayerActivity2.class.getName(), next[0].getComponent().getClassName());
            JSONObject data = new JSONObject(next[0].getStringExtra("data"));
            assertTrue(data.getString("video_url").matches("http://127\\.0\\.0\\.1:\\d+/sample\\.mp4"));
            assertTrue(data.getBoolean("grid_play"));
            // The download is complete once the cached file reaches the sample's full 40805 bytes.
            waitFor(() -> new File(ex.cachesDirectory, "sample.mp4").length() == 40805);

            // Player lifecycle events steer the download thread: onPause suspends it, onResume
            // resumes it, and onStop ends it and clears the field.
            lbm.sendBroadcast(new Intent("playerEvent").putExtra("method", "onPause"));
            idle(100);
            assertTrue(ex.mDownloadThread.isSuspend);
            lbm.sendBroadcast(new Intent("playerEvent").putExtra("method", "onResume"));
            idle(100);
            assertFalse(ex.mDownloadThread.isSuspend);
            lbm.sendBroadcast(new Intent("playerEvent").putExtra("method", "onStop"));
            idle(100);
            assertNull(ex.mDownloadThread);

            // a file the server refuses: the engine's error state ends the loop with -100
            ExamplePlayerActivity refused = Robolectric.buildActivity(ExamplePlayerActivity.class, new Intent().putExtra("content",
                    content("server", host, "serverfilename", "missing.mp4", "user_name", "", "localfilename", "m.mp4"))).setup().get();
            // The context only serves /sample.mp4, so this request gets a 404, yet the player is
            // still launched first.
            waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
            waitFor(() -> refused.mGridErrCode == -100);
            assertEquals(-100, gridEvents.get(gridEvents.size() - 1).getIntExtra("errcode", 0));
            waitFor(() -> !refused.mDownloadThread.isAlive());
            // The player comes back cancelled after a grid error: the activity shows the error
            // toast, finishes and drops its download thread.
            shadowOf(refused).receiveResult(next[0], Activity.RESULT_CANCELED, null);
            assertEquals(app.getString(R.string.encountered_error_message), ShadowToast.getTextOfLatestToast());
            assertTrue(refused.isFinishing());
            assertNull(refused.mDownloadThread);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void playerControlsAndGestures() throws Exception {
        List<Intent> events = listen("playerEvent");
        PlayerActivity2 p = player(playData("Clip", SAMPLE, "", false));
        // Waits in real time because the media player prepares off the main thread.
        waitFor(() -> p.mediaPlayer.isPlaying());
        idle(100);
        assertEquals("Clip", p.titleView.getText().toString());
        assertTrue(p.getDuration() > 9000);
        assertEquals(p.getDuration(), p.seekBar.getMax());
        assertEquals(PlayerUtils.millisToString(p.getDuration()), p.lengthView.getText().toString());
        assertEquals(View.INVISIBLE, p.loadingLayer.getVisibility());
        // Once playback runs, the player's most recent broadcast is "onResume".
        assertEquals("onResume", events.get(events.size() - 1).getStringExtra("method"));

        p.playButton.performClick();
        idle(100);
        assertFalse(p.mediaPlayer.isPlaying());
        p.playButton.performClick();
        idle(100);
        assertTrue(p.mediaPlayer.isPlaying());
        // The first click gives rate 1.2, and a rate of 1.1 set by hand also steps to 1.2.
        p.speedButton.performClick();
        assertEquals(1.2f, p.mediaPlayer.getRate(), 0.001);
        p.mediaPlayer.setRate(1.1f);
        p.speedButton.performClick();
        assertEquals(1.2f, p.mediaPlayer.getRate(), 0.001);
        p.rotateButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, p.getRequestedOrientation());
        p.sizeButton.performClick();
        // The size button stores its choice in the player's preferences under "VIDEO_RATIO".
        assertEquals(1, p.preferences.getInt("VIDEO_RATIO", -1));
        // Locking hides the controls and shows only the unlock button; unlocking restores them and
        // clears locked.
        p.lockButton.performClick();
        assertEquals(View.VISIBLE, p.unlockButton.getVisibility());
        assertEquals(View.INVISIBLE, p.playButton.getVisibility());
        p.unlockButton.performClick();
        assertFalse(p.locked);
        assertEquals(View.VISIBLE, p.playButton.getVisibility());

        int width = p.getWindow().getDecorView().getWidth();
        // A tap at the right edge of the decor view, reused below for single and double taps on
        // that side.
        MotionEvent right = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width - 1, 100, 0);
        boolean shown = p.controlsVisible;
        p.gestureListener.onSingleTapConfirmed(right);
        assertEquals(!shown, p.controlsVisible);
        p.mediaPlayer.setTime(5000);
        // A 100 px leftward drag in two moves seeks back 2200 ms, from 5000 to 2800.
        drag(p, 250, 300, 150, 300, 2);
        assertEquals(5000 - 2200, p.mediaPlayer.getTime());
        p.gestureListener.onDoubleTap(right);
        // A right-side double tap shows the position at the tap followed by "+10s".
        assertEquals(PlayerUtils.millisToString(2800) + "\n+10s", p.infoText.getText().toString());
        p.gestureListener.onDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 100, 0));
        // A double tap at the left edge leaves playback at 0.
        assertEquals(0, p.mediaPlayer.getTime());
        // An upward drag at x = 100 sets a positive window brightness and shows the brightness
        // label; the same drag at x = 250 raises the music volume.
        drag(p, 100, 300, 100, 200, 5);
        assertTrue(p.getWindow().getAttributes().screenBrightness > 0);
        assertTrue(p.infoText.getText().toString().startsWith(p.getString(R.string.brightness)));
        int volume = p.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        drag(p, 250, 300, 250, 200, 5);
        assertTrue(p.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        p.mediaPlayer.setTime(p.mediaPlayer.getLength() - 3000);
        p.gestureListener.onDoubleTap(right);
        // A forward skip 3000 ms before the end stops at the media length.
        assertEquals(p.mediaPlayer.getLength(), p.mediaPlayer.getTime());
    }

    @Test
    public void playerResumesSavesAndEnds() throws Exception {
        List<Intent> events = listen("playerEvent");
        ActivityController<PlayerActivity2> first = Robolectric.buildActivity(PlayerActivity2.class,
                new Intent().putExtra("data", playData("Clip", SAMPLE, "", false))).setup();
        waitFor(() -> first.get().mediaPlayer.isPlaying());
        // Three seconds of looper time let playback pass 3000 ms before the pause.
        idle(3000);
        first.pause();
        idle(100);
        assertEquals("onPause", events.get(events.size() - 1).getStringExtra("method"));
        first.stop();
        SharedPreferences pref = app.getSharedPreferences("lib_pref", Context.MODE_PRIVATE);
        String key = PlayerUtils.md5("lib_Clip");
        // The position is saved under md5("lib_" + title) in "lib_pref", as the first
        // comma-separated field.
        long saved = Long.parseLong(pref.getString(key, "").split(",")[0]);
        assertTrue(saved >= 3000);

        PlayerActivity2 p = player(playData("Clip", SAMPLE, "", false));
        // A saved position makes the player ask first: no media player exists until the dialog is
        // answered.
        assertNull(p.mediaPlayer);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> p.mediaPlayer != null && p.mediaPlayer.isPlaying());
        idle(100);
        // Accepting the dialog resumes from at least the saved position.
        assertTrue(p.mediaPlayer.getTime() >= saved);

        p.mediaPlayer.setTime(p.getDuration() - 100);
        idle(1000);
        assertTrue(p.isFinishing());
        // Playing to the end finishes the player and removes the saved entry.
        assertFalse(pref.contains(key));

        // Writes an entry in the "position,wall-clock millis" form read above, so the audio clip
        // resumes from 3000 ms.
        pref.edit().putString(PlayerUtils.md5("lib_Audio"), "3000," + System.currentTimeMillis()).commit();
        PlayerActivity2 audio = player(playData("Audio", new File("src/test/resources/media/audio.mp4").getAbsolutePath(), SAMPLE, false));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> audio.mediaPlayer != null && audio.mediaPlayer.isPlaying());
        idle(100);
        assertTrue(audio.mediaPlayer.getTime() >= 3000);
        AlertDialog resumed = (AlertDialog) ShadowDialog.getLatestDialog();

        // A missing file raises an error dialog with the shared error message; its positive button
        // finishes the player.
        PlayerActivity2 broken = player(playData("Broken", "/no/such.mp4", SAMPLE, false));
        waitFor(() -> ShadowDialog.getLatestDialog() != resumed);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(p.getString(R.string.encountered_error_message),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(broken.isFinishing());
    }

    @Test
    public void destroyedPlayerTakesNoMoreCallsOrGridEvents() throws Exception {
        // The socket queues connections in its backlog but never answers, so grid play stalls
        // without an error of its own.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            String gridUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/v.mp4";
            ActivityController<PlayerActivity2> controller = Robolectric.buildActivity(PlayerActivity2.class,
                    new Intent().putExtra("data", playData("Gone", gridUrl, SAMPLE, true))).setup();
            PlayerActivity2 p = controller.get();
            controller.pause().stop().destroy();
            TelephonyManager tm = (TelephonyManager) p.getSystemService(Context.TELEPHONY_SERVICE);
            // After destroy, the phone listener remains registered with LISTEN_NONE, so it
            // receives no more calls.
            assertSame(p.phoneListener, shadowOf(tm).getListener());
            assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(tm).getEventFlags());
            lbm.sendBroadcast(new Intent("gridEvent").putExtra("startErrCode", -3));
            idle(100);
            // A grid error after destroy no longer switches the URL.
            assertEquals(gridUrl, p.videoUrl);
        }
    }

    @Test
    public void httpRequestSendsItsJsonAsUtf8() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<byte[]> bodies = new ArrayList<>();
        server.createContext("/api", exchange -> {
            bodies.add(exchange.getRequestBody().readAllBytes());
            // Length -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // Non-ASCII text shows whether the body is sent as UTF-8 bytes.
            String json = "{\"title\":\"영화\"}";
            MultiValueMap reply = Utils.httpReq("http://127.0.0.1:" + server.getAddress().getPort() + "/api", "POST", json, null);
            assertEquals(200, reply.getInt("respCode", 0));
            assertArrayEquals(json.getBytes("UTF-8"), bodies.get(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void gridFailureSwitchesOnceToTheMobileUrl() throws Exception {
        List<Intent> events = listen("playerEvent");
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            String gridUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/v.mp4";
            PlayerActivity2 p = player(playData("Grid", gridUrl, SAMPLE, true));
            // A grid start error switches playback to the mobile URL, marks the title with "." and
            // sends "onStop" to end the download.
            lbm.sendBroadcast(new Intent("gridEvent").putExtra("startErrCode", -3));
            idle(100);
            assertEquals(SAMPLE, p.videoUrl);
            assertEquals("Grid.", p.titleView.getText().toString());
            assertEquals("onStop", events.get(events.size() - 1).getStringExtra("method"));
            waitFor(() -> p.mediaPlayer.isPlaying());
            // A second start error leaves the title as it is, so the switch happens only once.
            lbm.sendBroadcast(new Intent("gridEvent").putExtra("startErrCode", -3));
            idle(100);
            assertEquals("Grid.", p.titleView.getText().toString());
            // Error code -100 from the grid finishes the player.
            lbm.sendBroadcast(new Intent("gridEvent").putExtra("errcode", -100));
            idle(100);
            assertTrue(p.isFinishing());

            PlayerActivity2 late = player(playData("Late", gridUrl, SAMPLE, true));
            // Five seconds of looper time alone do not trigger the fallback.
            idle(5000);
            assertEquals(gridUrl, late.videoUrl);
            // GridStateTask gives grid play 7 s by the wall clock
            waitFor(() -> SAMPLE.equals(late.videoUrl));
            assertEquals("Late.", late.titleView.getText().toString());
            Intent stop = events.get(events.size() - 1);
            assertEquals("onStop", stop.getStringExtra("method"));
            // The timeout fallback's "onStop" carries err "timeout", and the debug view shows it.
            assertEquals("timeout", stop.getStringExtra("err"));
            assertTrue(late.debugView.getText().toString().contains("timeout"));
        }
    }
}
