/*
 * Drives PlayerActivity and its player, control and list fragments under Robolectric with
 * PlayerItems passed by intent. idle() steps the main looper so that the player's clock and posted
 * UI work advance together. Helpers build an item, launch the activity through setup() (start), or
 * launch it and run it for half a second (play); they also make touch events and read the resource
 * id an icon was created from. The tests cover local playback to the end, the resume dialog and
 * positions saved in the player_pref preferences, control buttons, gestures, recreation from saved
 * state, buffering from a loopback socket server, the mobile fallback and call interruption.
 */
package kr.co.belrator.lib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.vlc.lib.VlcVideoView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.player.control.PlayerControlFragment;
import app.player.control.PlayerFragment;
import app.vlc.config.VlcOptions;
import kr.co.belrator.mobile.filemaruplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** PlayerActivity with its fragments over the libVLC stand-in, playing PLAY_ITEMs. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Absolute paths let the media URI path be compared directly with these strings.
     */
    static final String SAMPLE = new File("src/test/resources/media/sample.mp4").getAbsolutePath();
    static final String LONG = new File("src/test/resources/media/long.mp4").getAbsolutePath();
    final Application app = RuntimeEnvironment.getApplication();

    /** Frames follow the looper's clock, so the spinner's endless animation can't hold an idle. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    static PlayerItem item(String video) {
        PlayerItem item = new PlayerItem();
        item.Title = "Sample";
        item.setVideoURI(video);
        return item;
    }

    /** Runs the main looper in 50 ms steps, so that the player's clock ticks on the way. */
    static void idle(long millis) {
        // The first idle runs whatever is already due, even when millis is 0.
        shadowOf(Looper.getMainLooper()).idle();
        // Steps are at most 50 ms; for example, idle(120) advances by 50, 50 and then 20.
        for (long step; millis > 0; millis -= step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step = Math.min(50, millis)));
    }

    ActivityController<PlayerActivity> start(PlayerItem item) {
        Intent intent = new Intent(app, PlayerActivity.class).putExtra(PlayerIntentService.EXTRA_PLAY, item);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    PlayerActivity play(PlayerItem item) {
        PlayerActivity activity = start(item).get();
        idle(500);
        return activity;
    }

    static MotionEvent touch(int action, float x, float y) {
        // The down time is 0 and the event time is the current uptime, with no meta state.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    static int icon(ImageView view) {
        // Returns the resource id the view's drawable was created from, so icons can be compared
        // with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void directPlayFollowsTheMediaAndFinishesAtItsEnd() throws Exception {
        PlayerItem item = item(SAMPLE);
        String subtitle = File.createTempFile("sample", ".srt").getPath();
        item.setSubtitleURI(subtitle);
        // Goes through the service's ACTION_PLAY path rather than starting the activity directly.
        // The activity is then built from the intent the service started, and onHandleIntent
        // blocks for at least five seconds, as LaunchTest shows.
        Intent intent = new Intent(app, PlayerIntentService.class)
                .setAction(PlayerIntentService.ACTION_PLAY).putExtra(PlayerIntentService.EXTRA_PLAY, item);
        Robolectric.buildService(PlayerIntentService.class, intent).create().get().onHandleIntent(intent);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(500);

        VlcVideoView video = activity.playerFragment.videoView;
        PlayerControlFragment control = activity.controlFragment;
        assertTrue(video.isPlaying());
        assertEquals(SAMPLE, video.getMediaPlayer().getMedia().getUri().getPath());
        // The subtitle path given in the item becomes the VLC player's slave.
        assertEquals(subtitle, video.getVlcPlayer().slave);
        assertEquals("Sample", control.titleView.getText().toString());
        int duration = video.getDuration();
        // The sample lasts about 10 s, checked to within 100 ms; the seek bar maximum and the
        // length text follow that duration.
        assertEquals(10000, duration, 100);
        assertEquals(duration, control.seekBar.getMax());
        assertEquals(PlayerUtils.millisToString(duration), control.lengthView.getText().toString());

        long position = video.getCurrentPosition();
        idle(3000);
        // After 3 s of looper time, the seek bar has moved by 3000 ms, give or take 250 ms.
        assertEquals(position + 3000, control.seekBar.getProgress(), 250);
        assertEquals(PlayerUtils.millisToString(control.seekBar.getProgress()), control.timeView.getText().toString());
        // Running the full duration again carries playback past its end, which finishes the
        // activity.
        idle(duration);
        assertTrue(activity.isFinishing());
        assertTrue(activity.listFragment.isHidden());  // the gesture overlay hides after 5 s

        // buildOptions reads the subtitle encoding preference and puts its value right after the
        // option name.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("--subsdec-encoding", "UTF-8").commit();
        List<String> options = VlcOptions.buildOptions(app);
        assertEquals("UTF-8", options.get(options.indexOf("--subsdec-encoding") + 1));
    }

    @Test
    public void savedPositionResumesOnceAndPauseSavesIt() {
        SharedPreferences prefs = app.getSharedPreferences("player_pref", Context.MODE_PRIVATE);
        String key = PlayerUtils.md5("Sample");
        long now = System.currentTimeMillis();
        // Entries hold "position,timestamp". The "old" entry is four days old and is dropped at
        // start; the fresh 5000 entry makes the activity ask before playing.
        prefs.edit().putString(key, "5000," + now).putString("old", "7000," + (now - 4 * 86400000L)).commit();
        ActivityController<PlayerActivity> controller = start(item(SAMPLE));
        PlayerActivity activity = controller.get();
        VlcVideoView video = activity.playerFragment.videoView;
        assertFalse(prefs.contains("old"));
        // Playback waits on the resume dialog; its positive button then starts at the saved 5000
        // ms.
        assertFalse(video.isPlaying());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(5000, video.getCurrentPosition(), 300);
        // StartPlayPos is cleared after the seek, so the saved position is applied only once.
        assertEquals(0, activity.playerItem.StartPlayPos);

        controller.pause();
        // Pause saves the current position minus 200 ms as the first field; for example, paused at
        // 5300 ms the entry begins with 5100.
        assertEquals((video.getCurrentPosition() - 200) + ",", prefs.getString(key, "").split(",")[0] + ",");
        controller.resume();
        // After a seek to 7500 ms in the roughly 10 s sample, pausing removes the entry instead of
        // saving it.
        video.seekTo(7500);
        controller.pause();
        assertFalse(prefs.contains(key));
    }

    @Test
    public void restartAndBackOnTheResumeDialogStartFromZero() {
        // Both the negative button and Back must close the dialog and play from zero. Each pass
        // writes the saved entry again, because the entry is reread at every start.
        for (boolean back : new boolean[]{false, true}) {
            app.getSharedPreferences("player_pref", Context.MODE_PRIVATE).edit()
                    .putString(PlayerUtils.md5("Sample"), "5000," + System.currentTimeMillis()).commit();
            PlayerActivity activity = start(item(SAMPLE)).get();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            if (back) dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            else dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(300);
            assertFalse(dialog.isShowing());
            assertTrue(activity.playerFragment.videoView.isPlaying());
            // Started from 0 and idled for 300 ms, the position must lie between 0 and 600 ms.
            assertEquals(300, activity.playerFragment.videoView.getCurrentPosition(), 300);
        }
    }

    @Test
    public void controlsActOnThePlayerAndHide() {
        PlayerItem item = item(SAMPLE);
        item.setSubtitleURI(SAMPLE + ".srt");
        PlayerActivity activity = play(item);
        PlayerControlFragment control = activity.controlFragment;
        PlayerFragment player = activity.playerFragment;
        VlcVideoView video = control.videoView;

        control.playButton.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.ic_play_circle_normal_o, icon(control.playButton));
        // A speed press while paused leaves the speed at 1.0; the later press during playback sets
        // 1.2.
        control.speedButton.performClick();
        assertEquals(1.0f, video.getPlaybackSpeed(), 0);
        control.playButton.performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.ic_play_control_pause, icon(control.playButton));

        // While tracking, setProgress only updates the time text. The seek happens on stop
        // tracking and lands exactly on 6000.
        control.seekBarListener.onStartTrackingTouch(control.seekBar);
        control.seekBar.setProgress(6000);
        assertEquals(PlayerUtils.millisToString(6000), control.timeView.getText().toString());
        control.seekBarListener.onStopTrackingTouch(control.seekBar);
        assertEquals(6000, video.getCurrentPosition());

        control.rootView.findViewById(R.id.player_overlay_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // Each press moves on through crop, full and fit, and shows the matching message in the
        // info text.
        int[] sizes = {R.drawable.ic_play_control_screen_crop, R.drawable.ic_play_control_screen_full, R.drawable.ic_play_control_screen_fit};
        int[] messages = {R.string.surface_fit_screen, R.string.surface_full, R.string.surface_best_fit};
        for (int i = 0; i < 3; i++) {
            control.sizeButton.performClick();
            assertEquals(sizes[i], icon(control.sizeButton));
            assertEquals(activity.getString(messages[i]), player.infoText.getText().toString());
        }

        control.speedButton.performClick();
        assertEquals(1.2f, video.getPlaybackSpeed(), 0);
        assertEquals(R.drawable.ic_play_control_speed12, icon(control.speedButton));
        assertEquals("1.2 " + activity.getString(R.string.speedrate), player.infoText.getText().toString());
        // From 1.1, which is not one of the button's steps, the next press still lands on 1.2.
        video.setPlaybackSpeed(1.1f);
        control.speedButton.performClick();
        assertEquals(1.2f, video.getPlaybackSpeed(), 0);

        // Lock hides the header and controls and shows the unlock button; unlock reverses all
        // three.
        activity.findViewById(R.id.lock_overlay_button).performClick();
        assertEquals(View.VISIBLE, control.unlockButton.getVisibility());
        assertEquals(View.INVISIBLE, control.headerView.getVisibility());
        assertEquals(View.INVISIBLE, control.controlsView.getVisibility());
        control.unlockButton.performClick();
        assertEquals(View.INVISIBLE, control.unlockButton.getVisibility());
        assertEquals(View.VISIBLE, control.headerView.getVisibility());
        assertEquals(View.VISIBLE, control.controlsView.getVisibility());

        // Show and hide swap places in the options menu after each action, so only one of them is
        // visible at a time.
        assertTrue(control.optionsMenu.findItem(R.id.media_cc_show).isVisible());
        control.optionsMenu.performIdentifierAction(R.id.media_cc_show, 0);
        assertTrue(control.optionsMenu.findItem(R.id.media_cc_hide).isVisible());
        control.optionsMenu.performIdentifierAction(R.id.media_cc_hide, 0);
        assertTrue(control.optionsMenu.findItem(R.id.media_cc_show).isVisible());
        assertFalse(control.optionsMenu.findItem(R.id.media_cc_hide).isVisible());

        // Controls hide by themselves after about 3 s of looper time, and a confirmed single tap
        // brings them back within 100 ms.
        idle(3100);
        assertFalse(control.controlsVisible);
        activity.onSingleTapConfirmed(touch(MotionEvent.ACTION_UP, 100, 100));
        idle(100);
        assertTrue(control.controlsVisible);

        control.optionsMenu.performIdentifierAction(R.id.media_PIP, 0);
        assertTrue(activity.isInPictureInPictureMode());
    }

    @Test
    public void gesturesSeekAndAdjustBrightnessAndVolume() {
        // Brightness 128 out of 255 is the starting point for the brightness gesture below.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        PlayerActivity activity = play(item(LONG));
        VlcVideoView video = activity.playerFragment.videoView;
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // A double tap on the left quarter seeks back 10 s, from 30000 to 20000; on the right, it
        // seeks forward to 30000 again.
        video.seekTo(30000);
        activity.onDoubleTap(touch(MotionEvent.ACTION_DOWN, width / 4f, 200));
        assertEquals(20000, video.getCurrentPosition());
        activity.onDoubleTap(touch(MotionEvent.ACTION_DOWN, width * 3 / 4f, 200));
        assertEquals(30000, video.getCurrentPosition());

        activity.onDown(touch(MotionEvent.ACTION_DOWN, 100, 200));
        // A horizontal drag of 50 px only previews +5 s in the info text; the seek to 35000
        // happens on ACTION_UP.
        activity.onScroll(touch(MotionEvent.ACTION_DOWN, 100, 200), touch(MotionEvent.ACTION_MOVE, 150, 201), -50, -1);
        assertEquals(PlayerUtils.millisToString(35000) + "\n[+" + PlayerUtils.millisToString(5000) + "]",
                activity.playerFragment.infoText.getText().toString());
        assertEquals(30000, video.getCurrentPosition());
        activity.onTouchEvent(touch(MotionEvent.ACTION_UP, 150, 201));
        assertEquals(35000, video.getCurrentPosition());

        activity.onDown(touch(MotionEvent.ACTION_DOWN, 100, 200));
        // A 50 px vertical drag on the left raises brightness by 0.015: 128/255 ≈ 0.502 becomes ≈
        // 0.517, shown truncated as 51%.
        activity.onScroll(touch(MotionEvent.ACTION_DOWN, 100, 200), touch(MotionEvent.ACTION_MOVE, 101, 150), -1, 50);
        assertEquals(128 / 255f + 0.015f, activity.getWindow().getAttributes().screenBrightness, 0.0001);
        assertEquals(activity.getString(R.string.brightness) + "\n51%", activity.playerFragment.infoText.getText().toString());
        activity.onTouchEvent(touch(MotionEvent.ACTION_UP, 101, 150));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // On the right side, four scrolls of 10 px each add up to one step of music volume.
        activity.onDown(touch(MotionEvent.ACTION_DOWN, width - 100, 200));
        for (int i = 0; i < 4; i++)
            activity.onScroll(touch(MotionEvent.ACTION_DOWN, width - 100, 200), touch(MotionEvent.ACTION_MOVE, width - 99, 150), -1, 10);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The percentage is truncated; for example, volume 8 of 15 shows 53%.
        assertEquals(activity.getString(R.string.volume) + "\n" + (int) ((volume + 1) / (float) activity.maxVolume * 100) + "%",
                activity.playerFragment.infoText.getText().toString());
        // 300 ms after the last gesture update, the info layer is hidden.
        idle(300);
        assertEquals(View.INVISIBLE, activity.playerFragment.infoLayer.getVisibility());

        // The list overlay is still shown at this point, and a click on its view hides it.
        assertFalse(activity.listFragment.isHidden());
        activity.listFragment.getView().performClick();
        idle(0);
        assertTrue(activity.listFragment.isHidden());

        // From 55000, a forward double tap is capped at the duration instead of seeking past the
        // end.
        video.seekTo(55000);
        activity.onDoubleTap(touch(MotionEvent.ACTION_DOWN, width * 3 / 4f, 200));
        assertEquals(video.getDuration(), video.getCurrentPosition());
    }

    @Test
    public void recreatedPlayerTakesBackItsFragmentsAndPlays() {
        // The saved bundle goes to setup(), so the new activity restores its fragments from state;
        // it must also play again and register its own phone listener.
        Bundle state = new Bundle();
        ActivityController<PlayerActivity> first = start(item(SAMPLE));
        idle(500);
        first.saveInstanceState(state).pause().stop().destroy();
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, first.getIntent()).setup(state);
        PlayerActivity activity = controller.get();
        idle(500);
        assertTrue(activity.playerFragment.videoView.isPlaying());
        assertEquals("Sample", activity.controlFragment.titleView.getText().toString());
        assertSame(activity.phoneListener, shadowOf(activity.telephonyManager).getListener());
        controller.pause().stop().destroy();
    }

    @Test
    public void bufferingShowsTheSpinnerUntilFull() throws Exception {
        byte[] data = Files.readAllBytes(new File(SAMPLE).toPath());
        CountDownLatch header = new CountDownLatch(1);
        CountDownLatch rest = new CountDownLatch(1);
        // A backlog of 1 on loopback, with one connection served by hand, lets the test hold back
        // everything after the header and the first 3000 bytes.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                OutputStream out = socket.getOutputStream();
                header.await();
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + data.length + "\r\n\r\n").getBytes());
                out.write(data, 0, 3000);
                out.flush();
                rest.await();
                out.write(data, 3000, data.length - 3000);
            } catch (Exception ignored) {
            }
        }).start();
        PlayerActivity activity = start(item("http://127.0.0.1:" + server.getLocalPort() + "/sample.mp4")).get();
        PlayerFragment player = activity.playerFragment;
        // the player reports to its fragment once its view is in the window
        for (int i = 0; i < 1000 && !player.videoView.isAttachedToWindow(); i++)
            idle(10);
        // The header is released only after the view is attached, so the fragment receives the
        // buffering updates.
        header.countDown();
        // Real sleeps are needed because the socket thread and the player's reads run off the
        // looper; 52% is the level shown while only 3000 bytes have arrived.
        for (int i = 0; i < 1000 && !"52%".equals(player.loadingText.getText().toString()); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals("52%", player.loadingText.getText().toString());
        assertEquals(View.VISIBLE, player.loadingLayer.getVisibility());
        // Handler message 8 is pending while the spinner shows. 1.3 s later the spinner is still
        // up, because the data has not grown.
        assertTrue(activity.handler.hasMessages(8));
        idle(1300);
        assertEquals(View.VISIBLE, player.loadingLayer.getVisibility());

        rest.countDown();
        for (int i = 0; i < 1000 && !player.videoView.isPlaying(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        // Once the rest arrives, the level reaches 100%, the spinner hides and message 8 is no
        // longer queued.
        assertEquals("100%", player.loadingText.getText().toString());
        assertEquals(View.INVISIBLE, player.loadingLayer.getVisibility());
        assertFalse(activity.handler.hasMessages(8));
        server.close();
    }

    @Test
    public void unknownCodecSwitchesOnceToMobileAndCallsPauseAndResume() throws Exception {
        // A file with no readable container makes the player switch once to the item's mobile URI.
        File unknown = File.createTempFile("unknown", ".mkv");
        Files.write(unknown.toPath(), "no container header".getBytes());
        PlayerItem item = item(unknown.getPath());
        item.setMobileURI(SAMPLE);
        PlayerActivity activity = play(item);
        VlcVideoView video = activity.playerFragment.videoView;
        assertTrue(activity.playerItem.IsChangeMobile);
        assertEquals(SAMPLE, video.getMediaPlayer().getMedia().getUri().getPath());
        assertTrue(video.isPlaying());
        // Starting the mobile content again and replaying the item must not restart from zero, so
        // the position passes 300 ms.
        activity.startMobileContent();
        activity.playerFragment.playItem(activity.playerItem, true);
        idle(300);
        assertTrue(video.getCurrentPosition() > 300);

        // the listener that PlayerActivity handed to listen(); Robolectric calls it at once, before the views exist
        PhoneStateListener calls = shadowOf(activity.telephonyManager).getListener();
        // Ringing pauses playback, and a return to idle resumes it.
        calls.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        assertFalse(video.isPlaying());
        calls.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        assertTrue(video.isPlaying());
    }
}
