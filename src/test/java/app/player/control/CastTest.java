/*
 * Each test builds PlayerActivity with an item that has a local media file and a separate cast
 * URL, lets it play for two seconds, and then works the Cast route menu item of the control
 * fragment. The tests check what the player sends to the session's media client, namely the
 * content URL, start time, text tracks and style. They also check that the expanded controls
 * screen opens once, that cast errors show a toast while local playback goes on, and that coming
 * back from the expanded controls seeks the local player and ends the session. A test that leaves
 * a session open ends it before playing again, because later activities share the one CastContext.
 */
package app.player.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.File;
import java.time.Duration;

import kr.co.belrator.lib.cast.ExpandedControlsActivity;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerItem;
import kr.co.belrator.mobile.filemaruplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Cast on the stand-in receiver, through PlayerActivity and its control fragment. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /**
     * Every request sent to the receiver is expected to carry this URL as its content id, never
     * the local file path.
     */
    static final String CAST_URL = "http://cast.test/sample.mp4";

    static PlayerItem item(String media) {
        PlayerItem item = new PlayerItem();
        item.Title = "sample";
        // The path is absolute so the player opens a real file under the test resources, whatever
        // the working directory is.
        item.setVideoURI(new File("src/test/resources/media/" + media).getAbsolutePath());
        item.setCastVideoURI(CAST_URL);
        return item;
    }

    /**
     * Advances the main looper's clock, which runs any posted tasks and timers that fall due
     * within it.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static ActivityController<PlayerActivity> play(PlayerItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("PLAY_ITEM", item);
        // setup brings the activity to resumed. The two seconds that follow let local playback
        // move past one second, which the seek bar check relies on.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        idle(2000);
        return controller;
    }

    /** The route item starts a session on the stand-in receiver. */
    static void clickCast(PlayerActivity activity) {
        // Acts as if the user picked the media route item from the control fragment's options
        // menu.
        activity.controlFragment.optionsMenu.performIdentifierAction(R.id.media_route_menu_item, 0);
    }

    static CastSession session(Activity activity) {
        // This is null when no session is current; the back-navigation and startup tests rely on
        // that.
        return CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
    }

    static View findText(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches on its
        // characters alone.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        // The loop condition tests for ViewGroup on each pass, so a leaf view never reaches the
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        // The search is depth-first and returns the first match, or null if nothing matches.
        return null;
    }

    @Test
    public void castButtonInMenuAndIntroOverlayOnce() {
        PlayerActivity activity = play(item("sample.mp4")).get();
        // With cast enabled, the route item is shown and the intro overlay is present. Clicking
        // the overlay removes it from the window and from the fragment.
        assertTrue(activity.controlFragment.mediaRouteItem.isVisible());
        View overlay = findText(activity.getWindow().getDecorView(), "Introducing Cast");
        overlay.performClick();
        assertNull(findText(activity.getWindow().getDecorView(), "Introducing Cast"));
        assertNull(activity.controlFragment.introOverlay);

        PlayerItem noCast = item("sample.mp4");
        // With cast turned off for the item, neither the route item nor the overlay may appear.
        noCast.setUseCast(false);
        PlayerActivity next = play(noCast).get();
        assertFalse(next.controlFragment.mediaRouteItem.isVisible());
        assertNull(findText(next.getWindow().getDecorView(), "Introducing Cast"));
    }

    @Test
    public void connectingWhilePlayingLoadsAtSeekBarPositionAndOpensExpandedControlsOnce() throws Exception {
        PlayerItem item = item("sample.mp4");
        // The empty subtitle file is enough to create one text track, which is expected with id 1
        // and active, together with a text style.
        File subtitle = File.createTempFile("sample", ".srt");
        item.setSubtitleURI(subtitle.getPath());
        PlayerActivity activity = play(item).get();
        PlayerControlFragment control = activity.controlFragment;
        assertTrue(control.videoView.isPlaying());
        int position = control.seekBar.getProgress();
        assertTrue(position > 1000);

        clickCast(activity);
        assertFalse(control.videoView.isPlaying());
        RemoteMediaClient receiver = session(activity).getRemoteMediaClient();
        MediaLoadRequestData request = receiver.request;
        assertEquals(CAST_URL, request.mediaInfo.contentId);
        // The request starts where the local seek bar stood, so the receiver continues from the
        // local position.
        assertEquals(position, request.currentTime);
        assertArrayEquals(new long[]{1}, request.activeTrackIds);
        assertEquals(1, request.mediaInfo.mediaTracks.get(0).id);
        assertNotNull(request.mediaInfo.textTrackStyle);
        Intent expanded = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpandedControlsActivity.class.getName(), expanded.getComponent().getClassName());
        // Loading the same request again must not open a second expanded controls screen.
        receiver.load(request);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void incompatibleStreamOrMobileItemShowsCastError() {
        // When the mpeg4.mp4 item is cast, a toast is expected, local playback continues, and
        // nothing is sent. The session is then ended so the next play starts without one.
        PlayerActivity activity = play(item("mpeg4.mp4")).get();
        clickCast(activity);
        assertEquals(activity.getString(R.string.app_cast_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.controlFragment.videoView.isPlaying());
        assertNull(session(activity).getRemoteMediaClient().request);
        CastContext.getSharedInstance(activity).getSessionManager().endCurrentSession(true);

        ShadowToast.reset();
        activity = play(item("sample.mp4")).get();
        // An item marked IsChangeMobile is refused in the same way, even though its file is
        // sample.mp4.
        activity.controlFragment.playerItem.IsChangeMobile = true;
        clickCast(activity);
        assertEquals(activity.getString(R.string.app_cast_error), ShadowToast.getTextOfLatestToast());
        assertNull(session(activity).getRemoteMediaClient().request);
    }

    @Test
    public void connectingWhileIdleLoadsThroughStartCastVideoUrl() {
        PlayerActivity activity = play(item("sample.mp4")).get();
        // After the play button is clicked, the load still carries the cast URL. activeTrackIds is
        // null here, and this item has no subtitle.
        activity.controlFragment.playButton.performClick();
        clickCast(activity);
        MediaLoadRequestData request = session(activity).getRemoteMediaClient().request;
        assertEquals(CAST_URL, request.mediaInfo.contentId);
        assertNull(request.activeTrackIds);
    }

    @Test
    public void backFromExpandedControlsSeeksLocallyAndEndsSession() {
        PlayerActivity activity = play(item("sample.mp4")).get();
        PlayerControlFragment control = activity.controlFragment;
        clickCast(activity);
        RemoteMediaClient receiver = session(activity).getRemoteMediaClient();
        Intent expanded = shadowOf(activity).getNextStartedActivity();
        // The idle period lets the receiver's approximate position move on for three seconds after
        // back is pressed on the expanded controls.
        Robolectric.buildActivity(ExpandedControlsActivity.class, expanded).setup().get().onBackPressed();
        idle(3000);
        long remote = receiver.getApproximateStreamPosition();
        // The item is hidden here so the test can check that handling the result shows it again.
        control.mediaRouteItem.setVisible(false);

        // The result is delivered as cancelled. The local player must land within 300 ms of the
        // remote position, the request must be cleared, and the session must be ended.
        shadowOf(activity).receiveResult(expanded, Activity.RESULT_CANCELED, null);
        assertTrue(Math.abs(control.videoView.getCurrentPosition() - remote) < 300);
        assertNull(receiver.request);
        assertNull(session(activity));
        assertTrue(control.mediaRouteItem.isVisible());
    }

    @Test
    public void sessionConnectedAtStartIsEndedSoPlaybackStartsLocally() {
        ActivityController<PlayerActivity> first = play(item("sample.mp4"));
        clickCast(first.get());
        CastSession session = session(first.get());
        // The first activity is destroyed while its session is still connected.
        first.pause().stop().destroy();

        PlayerItem next = item("sample.mp4");
        next.Title = "next";  // no saved position, so no resume dialog
        PlayerActivity activity = play(next).get();
        // Starting the next activity ends the leftover session without sending anything to it, and
        // playback runs locally.
        assertFalse(session.isConnected());
        assertNull(session.getRemoteMediaClient().request);
        assertNull(session(activity));
        assertTrue(activity.controlFragment.videoView.isPlaying());
    }
}
