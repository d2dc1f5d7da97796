/*
 * Exercises grid playback end to end against a local HTTP server built in serve(), which sends the
 * sample MP4 at three paths whose pacing is set by the shared hold latch and logs every path it is
 * asked for in requests. Each test drives PlayerActivity, or a bare DownloadThread, at that server
 * through info() and play(). run() pumps the main looper in real time so that background threads
 * and posted player work interleave. stop() opens hold before ending the static download thread
 * and the server, so no handler is left waiting on the latch.
 */
package app.player.grid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kr.co.belrator.lib.grid.GridFileInfo;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Grid play through the engine stand-in (libmstreamgrid). Every test that reaches the engine stays in
 * this one sandbox configuration: the JNI library loads into one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
public class GridPlayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counted down to let held and stalled responses send their remaining bytes; once open it
     * stays open, so later requests no longer wait.
     */
    private final CountDownLatch hold = new CountDownLatch(1);
    /**
     * Written from server executor threads and read from the test thread, hence the synchronized
     * wrapper; duplicates are kept so a test can count repeated requests.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private byte[] mp4;
    private HttpServer server;

    /** /held.mp4 sends half and the rest once hold opens, /stalled.mp4 nothing until then, /missing.mp4 is refused. */
    @Before
    public void serve() throws Exception {
        mp4 = Files.readAllBytes(Paths.get("src/test/resources/media/sample.mp4"));
        // Port 0 lets the OS pick a free port, which info() and play() read back through
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            requests.add(path);
            if (path.equals("/missing.mp4")) {
                // A length of -1 sends no body, so the client gets a bare 404.
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            // Bytes sent up front: half the file for /held.mp4, none for /stalled.mp4, all of it
            // otherwise; for a 1000-byte file, held sends 500 and then waits.
            int part = path.equals("/held.mp4") ? mp4.length / 2 : path.equals("/stalled.mp4") ? 0 : mp4.length;
            // Content-Length always announces the whole file, so a client that has read part of it
            // keeps waiting for more instead of seeing the end of the stream.
            ex.sendResponseHeaders(200, mp4.length);
            OutputStream out = ex.getResponseBody();
            try {
                out.write(mp4, 0, part);
                out.flush();
                // The rest is sent only if hold opens within 30 s; otherwise the exchange is
                // closed short.
                if (part < mp4.length && hold.await(30, TimeUnit.SECONDS)) out.write(mp4, part, mp4.length - part);
            } catch (IOException | InterruptedException e) {
                // the engine hung up
            }
            ex.close();
        });
        // A pooled executor lets a blocked held response run alongside other requests, such as
        // /mobile.mp4 or a status probe.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stop() throws Exception {
        hold.countDown();
        // downloadThread is static, so it can hold the thread of the test that just ran; stopping
        // and joining it keeps that thread from running into the next test.
        DownloadThread thread = GridPlayHelper.downloadThread;
        if (thread != null) {
            thread.stopRequested = true;
            thread.join(5000);
        }
        server.stop(0);
    }

    private GridFileInfo info(String file) {
        GridFileInfo info = new GridFileInfo(app);
        // An empty file name also leaves the server address empty; engineErrorsReachTheApp relies
        // on this to get an error code at construction.
        info.setServerIP(file.isEmpty() ? "" : "127.0.0.1:" + server.getAddress().getPort());
        info.setServerFilename(file);
        info.setLocalFilename("grid.mp4");
        info.setTitle("grid");
        info.setUserPassword("s3cret");
        info.setMobileURL("http://127.0.0.1:" + server.getAddress().getPort() + "/mobile.mp4");
        return info;
    }

    private ActivityController<PlayerActivity> play(String file) {
        return Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra(PlayerIntentService.EXTRA_GRID, info(file))).setup();
    }

    /** Runs the main looper in real time until done or ms pass. */
    private static void run(long ms, BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 20 ms of wall time and advances the looper by 20 ms. With done always
        // false, it runs for the full ms.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a fresh connection and returns only the status code; used to check that the player URL
     * answers 404 once the engine has stopped.
     */
    private static int status(String url) throws IOException {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    @Test
    public void gridPlayDownloadsThroughTheEngineAndPlaysItsUrl() throws Exception {
        // createNewFile returns false if the log file already exists, so this also asserts a fresh
        // directory.
        assertTrue(new File(app.getExternalFilesDir(null), "mgrid.log").createNewFile());
        ActivityController<PlayerActivity> controller = play("held.mp4");
        PlayerActivity activity = controller.get();
        File local = new File(activity.gridFileInfo.getLocalFilename());
        String url = activity.playerItem.getVideoURI();
        assertTrue(url.startsWith("http://127.0.0.1:"));
        // Eight seconds with no early exit lets playback start while the held download stops at
        // the half mark.
        run(8000, () -> false);
        assertEquals(mp4.length / 2, local.length());
        assertEquals(url, activity.playerFragment.videoView.getMediaPlayer().getMedia().getUri().toString());
        assertTrue(activity.playerFragment.videoView.isPlaying());
        assertFalse(requests.contains("/mobile.mp4"));

        // With the activity stopped, opening hold must not grow the local file. The size check
        // after 800 ms shows the download waits for resume.
        controller.pause().stop();
        hold.countDown();
        run(800, () -> false);
        assertEquals(mp4.length / 2, local.length());

        controller.restart().resume();
        // Waits until the download thread exits after the remaining bytes arrive.
        run(5000, () -> !GridPlayHelper.downloadThread.isAlive());
        assertEquals(3, activity.gridFileInfo.mGridState.state);
        assertNull(GridPlayHelper.downloadThread.streaming);
        assertArrayEquals(mp4, Files.readAllBytes(local.toPath()));
        String debug = activity.playerFragment.debugText.getText().toString();
        assertTrue(debug, debug.contains("H264 320x240 AAC") && debug.contains("\n3,"));
        assertFalse(activity.playerItem.IsChangeMobile);
        // The password set in info() must not appear in any log message.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, log.msg.contains("s3cret"));
    }

    @Test
    public void aThreadThatEndsLeavesTheOtherThreadItsEngine() throws Exception {
        DownloadThread first = new DownloadThread(info("held.mp4"), GridPlayHelper.mCallback);
        first.start();
        DownloadThread second = new DownloadThread(info("held.mp4"), GridPlayHelper.mCallback);
        List<Throwable> failures = new ArrayList<>();
        // Collects exceptions thrown inside the second thread, which would not fail the test by
        // themselves.
        second.setUncaughtExceptionHandler((thread, e) -> failures.add(e));
        // The second thread starts paused and resumes only after the first has stopped, so it must
        // keep working after the other thread has finished with the engine.
        second.paused = true;
        second.start();
        first.stopRequested = true;
        first.join(5000);
        second.paused = false;
        second.join(5000);
        assertEquals(Collections.emptyList(), failures);
        assertEquals(4, second.fileInfo.mGridState.state);
    }

    @Test
    public void leavingThePlayerStopsTheEngine() throws Exception {
        ActivityController<PlayerActivity> controller = play("held.mp4");
        String url = controller.get().playerItem.getVideoURI();
        // Waits only until the server has seen the held request, so the activity is destroyed in
        // the middle of the download.
        run(5000, () -> requests.contains("/held.mp4"));
        controller.pause().stop().destroy();
        // The thread must already be dead when destroy() returns, since nothing waits before this
        // check.
        assertFalse(GridPlayHelper.downloadThread.isAlive());
        assertEquals(404, status(url));
    }

    @Test
    public void gridNotPlaying7sAfterTheRequestFallsBackToTheMobileUrlOnce() throws Exception {
        PlayerActivity activity = play("stalled.mp4").get();
        String url = activity.playerItem.getVideoURI();
        // Moving StartTime back 7 s makes the stalled request look 7 s old, which triggers the
        // fallback without waiting 7 s in real time.
        activity.playerItem.StartTime -= 7000;
        run(5000, () -> requests.contains("/mobile.mp4"));
        // The extra 1.5 s leaves room for a second fallback, which the frequency check then rules
        // out.
        run(1500, () -> false);
        assertTrue(activity.playerItem.IsChangeMobile);
        assertEquals(1, Collections.frequency(requests, "/mobile.mp4"));
        assertFalse(GridPlayHelper.downloadThread.isAlive());
        assertEquals(404, status(url));
    }

    @Test
    public void engineErrorsReachTheApp() throws Exception {
        // An empty address and file name already set errorCode -2 in the constructor, before the
        // thread runs.
        assertEquals(-2, new DownloadThread(info(""), null).fileInfo.mGridState.errorCode);

        DownloadThread refused = new DownloadThread(info("missing.mp4"), null);
        refused.start();
        refused.join(5000);
        // A 404 from the server leaves errorCode at 0 and ends in state 5.
        assertEquals(0, refused.fileInfo.mGridState.errorCode);
        assertEquals(5, refused.fileInfo.mGridState.state);
    }
}
