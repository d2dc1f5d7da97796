/*
 * Turns libVLC media player events into state changes on a shared VideoPlayer controller and
 * updates to the player screen. One switch handles each event type. Some cases only copy a flag or
 * time onto the controller, while others reach the hosting PlayerFragment and its PlayerActivity
 * to update the seek bar, length label, loading text and handler messages. Screen work runs only
 * when the controller has a fragment host, and in most cases only when fragmentAttached is also
 * set; the host is cast to PlayerFragment, so it must be one. Opening, Playing and Stopped call
 * back into the controller's onPlayStarted, onOpened and onStopped, and Buffering and Playing may
 * pause playback depending on state and autoPlay.
 */
package app.player.events;

import app.player.control.PlayerControlFragment;
import app.player.control.PlayerFragment;

import app.player.events.host.PlayerFragmentHost;

import java.util.Objects;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerUtils;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.AbstractVLCEvent;

public class PlayerEventListener implements MediaPlayer.EventListener {
    /**
     * The player whose fields and callbacks most event cases read or write; it is set once, in the
     * constructor.
     */
    public final VideoPlayer controller;

    @Override
    public void onEvent(AbstractVLCEvent event) {
        // The cast assumes this listener is registered on a MediaPlayer, whose events are
        // MediaPlayer.Event instances.
        final MediaPlayer.Event ev = (MediaPlayer.Event) event;
        switch (ev.type) {
            case MediaPlayer.Event.MediaChanged:
                break;
            // Once video output appears, the media length is available, so the seek bar maximum
            // and length label are set from getDuration, on the same scale as the TimeChanged
            // progress below. Unlike the other screen updates, this case does not check
            // fragmentAttached, and any failure, such as a null activity, is only logged.
            case MediaPlayer.Event.Vout:
                PlayerFragmentHost host = controller.fragmentHost;
                if (host != null) {
                    PlayerFragment fragment = (PlayerFragment) host;
                    try {
                        int duration = fragment.videoView.getDuration();
                        PlayerActivity activity = (PlayerActivity) Objects.requireNonNull(fragment.getActivity());
                        PlayerControlFragment controls = activity.controlFragment;
                        controls.seekBar.setMax(duration);
                        controls.lengthView.setText(PlayerUtils.millisToString(duration));
                    } catch (Exception e) {
                        LogUtils.e("mPlayerFragment", "onMediaVoutEvent:", e.getMessage());
                    }
                }
                break;
            // Records the start time on the activity's play item, marks the controller started,
            // and resets the rate to 1.0 before calling onPlayStarted.
            case MediaPlayer.Event.Opening:
                if (controller.fragmentHost != null && controller.fragmentAttached) {
                    PlayerActivity activity = (PlayerActivity) Objects.requireNonNull(
                            ((PlayerFragment) controller.fragmentHost).getActivity());
                    LogUtils.i("mPlayerActivity", "openMedia ");
                    activity.playerItem.PlayStartTime = System.currentTimeMillis();
                }
                controller.started = true;
                // The player's rate is only changed when it differs, but the cached rate field is
                // always reset to 1.0.
                if (controller.getRate() != 1.0f) {
                    controller.mediaPlayer.setRate(1.0f);
                }
                controller.rate = 1.0f;
                controller.onPlayStarted();
                break;
            case MediaPlayer.Event.TimeChanged:
                // The latest time is cached even when no fragment is attached, so the controller's
                // time stays current while the screen is detached.
                controller.time = ev.getTimeChanged();
                if (controller.fragmentHost != null && controller.fragmentAttached) {
                    PlayerActivity activity = (PlayerActivity) Objects.requireNonNull(
                            ((PlayerFragment) controller.fragmentHost).getActivity());
                    activity.controlFragment.seekBar.setProgress((int) controller.time);
                }
                break;
            case MediaPlayer.Event.PositionChanged:
                break;
            case MediaPlayer.Event.SeekableChanged:
                controller.seekable = ev.getSeekable();
                break;
            case MediaPlayer.Event.PausableChanged:
                controller.pausable = ev.getPausable();
                break;
            // An error clears started and sets hasError, which the Stopped case later logs.
            case MediaPlayer.Event.EncounteredError:
                controller.hasError = true;
                controller.started = false;
                if (controller.fragmentHost != null && controller.fragmentAttached) {
                    LogUtils.d("mPlayerFragment", "eventError", controller.hasError);
                }
                break;
            // Finishing the activity closes the player screen at the end of the media; with no
            // attached fragment, nothing happens.
            case MediaPlayer.Event.EndReached:
                if (controller.fragmentHost != null && controller.fragmentAttached) {
                    PlayerFragment fragment = (PlayerFragment) controller.fragmentHost;
                    LogUtils.d("mPlayerFragment", "eventEndReached");
                    ((PlayerActivity) Objects.requireNonNull(fragment.getActivity())).finish();
                }
                break;
            case MediaPlayer.Event.Buffering:
                if (controller.fragmentHost != null && controller.fragmentAttached) {
                    float buffering = ev.getBuffering();
                    PlayerFragment fragment = (PlayerFragment) controller.fragmentHost;
                    LogUtils.d("mPlayerFragment", "setBuffer", buffering);
                    PlayerActivity activity = (PlayerActivity) Objects.requireNonNull(fragment.getActivity());
                    // message 8 drives the loading animation
                    if (!activity.handler.hasMessages(8)) {
                        LogUtils.i("mPlayerActivity", "viewBuffering : " + buffering);
                        // The message is scheduled 1200 ms out only if none is pending, so
                        // repeated Buffering events don't queue duplicates; at exactly 100 it is
                        // removed again just below.
                        activity.handler.sendEmptyMessageDelayed(8, 1200L);
                    }
                    if (buffering == 100.0f) {
                        LogUtils.i("mPlayerActivity", "viewBuffering LOADING_ANIMATION remove: " + buffering);
                        activity.handler.removeMessages(8);
                    }
                    // Example: a buffering value of 47.6 is shown as "48%" through Math.round.
                    fragment.loadingText.setText(String.valueOf(Math.round(buffering)) + "%");
                    if (buffering == 100.0f) {
                        fragment.stopLoading();
                    }
                }
                /*缓冲达到100时暂停, 处于状态2以外的自动播放模式除外*/
                if ((controller.state == 2 || !controller.autoPlay) && ev.getBuffering() == 100.0f && controller.canResume()) {
                    controller.mediaPlayer.pause();
                }
                break;
            case MediaPlayer.Event.Playing:
                try {
                    // Exceptions from onOpened are swallowed so the play event still reaches the
                    // fragment and the pause check below.
                    controller.onOpened();
                } catch (Exception e) {
                    e.getMessage();
                }
                if (controller.fragmentHost != null && controller.fragmentAttached) {
                    ((PlayerFragment) controller.fragmentHost).onPlayEvent(true);
                }
                // Uses the same condition as the Buffering case: in state 2, or with autoPlay off,
                // playback is paused right after it starts.
                if (controller.state == 2 || !controller.autoPlay) {
                    controller.pause();
                }
                break;
            case MediaPlayer.Event.Paused:
                if (controller.fragmentHost != null && controller.fragmentAttached) {
                    ((PlayerFragment) controller.fragmentHost).onPlayEvent(false);
                }
                break;
            case MediaPlayer.Event.Stopped:
                // onStopped runs first, on both the replay path and the logging path.
                controller.onStopped();
                // Replays the current media from the start, only when autoPlay and loop are
                // both set and canResume() allows it.
                if (controller.autoPlay && controller.loop && controller.canResume()) {
                    // 停止时 重新播放当前媒体
                    MediaPlayer mediaPlayer = controller.mediaPlayer;
                    Media media = mediaPlayer.getMedia();
                    mediaPlayer.setMedia(media);
                    media.release();
                    controller.mediaPlayer.play();
                } else if (controller.fragmentHost != null && controller.fragmentAttached) {
                    LogUtils.d("mPlayerFragment", "eventStop", controller.hasError);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Most cases dereference the controller without a null check, so it must not be null.
     */
    public PlayerEventListener(VideoPlayer controller) {
        this.controller = controller;
    }
}
