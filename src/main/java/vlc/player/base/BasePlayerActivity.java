/*
 * Nothing here assigns the surfaces, LibVLC or media player fields; this class only works on them
 * once they are set. onCreate reads the saved videoRatio and the music stream's maximum volume,
 * and onStop releases the player. vlcEvents turns each media player event into a call to an empty
 * hook (or showError) that a subclass can override, but only once it is registered on the player.
 * onNewVideoLayout stores the picture size and its visible part and resizes the surfaces straight
 * away, so videoRatio and the frame size are read again on every new layout.
 */
package vlc.player.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.AbstractVLCEvent;

/**
 * Base of the VLC player screens: it holds the surfaces, the libVLC player and its settings, hands
 * the media player's events to the onX methods, and lays the video out by videoRatio
 * (0 fit, 1 crop, 2 fill).
 */
public class BasePlayerActivity extends AppCompatActivity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    public View v_frame;
    public SurfaceView v_surface;
    public SurfaceHolder v_holder;
    public SurfaceView s_surface;
    public SurfaceHolder s_holder;

    public LibVLC libVlc;
    public MediaPlayer mediaPlayer;

    public String siteName;
    public String videoUrl;
    public String subtitleUrl;
    public String mobileVideoUrl;
    public boolean debugMode;
    public boolean gridPlay;

    /**
     * Read from the VIDEO_RATIO preference, 0 when unset; updateVideoLayout treats 0 as fit, 1 as
     * crop, and any other value as stretch to the frame.
     */
    public int videoRatio;
    public SharedPreferences preferences;
    public AudioManager audioManager;
    public int maxVolume;

    // From the new-layout callback: the picture size and its visible part.
    public int videoWidth;
    public int videoHeight;
    public int scaleX;
    public int scaleY;

    /**
     * Event types not listed in the switch are ignored.
     */
    public final MediaPlayer.EventListener vlcEvents = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(AbstractVLCEvent event) {
            // The cast is safe for the events a MediaPlayer sends, since each of them is a
            // MediaPlayer.Event.
            final MediaPlayer.Event ev = (MediaPlayer.Event) event;
            switch (ev.type) {
                case MediaPlayer.Event.MediaChanged:
                    onMediaChanged();
                    break;
                case MediaPlayer.Event.Opening:
                    onOpening();
                    break;
                case MediaPlayer.Event.Buffering:
                    onBuffering(ev.getBuffering());
                    break;
                case MediaPlayer.Event.Playing:
                    onPlaying();
                    break;
                case MediaPlayer.Event.Paused:
                    onPaused();
                    break;
                case MediaPlayer.Event.Stopped:
                    onStopped();
                    break;
                case MediaPlayer.Event.EndReached:
                    onEndReached();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    showError();
                    break;
                case MediaPlayer.Event.TimeChanged:
                    onTimeChanged();
                    break;
                case MediaPlayer.Event.PositionChanged:
                    onPositionChanged();
                    break;
                case MediaPlayer.Event.SeekableChanged:
                    onSeekableChanged();
                    break;
                case MediaPlayer.Event.PausableChanged:
                    onPausableChanged();
                    break;
                case MediaPlayer.Event.LengthChanged:
                    onLengthChanged();
                    break;
                case MediaPlayer.Event.Vout:
                    onVout();
                    break;
                case MediaPlayer.Event.ESAdded:
                    onESAdded();
                    break;
                case MediaPlayer.Event.ESDeleted:
                    onESDeleted();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        videoRatio = preferences.getInt("VIDEO_RATIO", 0);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Kept so volume levels can be scaled against the stream's range, which differs between
        // devices.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onStop() {
        // Releasing before super.onStop means no player or LibVLC survives a stopped screen, so
        // whatever plays next must build both again.
        releasePlayer();
        super.onStop();
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            // The listener is removed first so the Stopped event that stop() raises doesn't reach
            // the hooks of a screen that is going away.
            mediaPlayer.setEventListener(null);
            mediaPlayer.stop();
            // Views are detached before release so the native output no longer draws into surfaces
            // the activity still owns.
            mediaPlayer.getVLCVout().detachViews();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // LibVLC is released after the player built on it, and both fields are nulled, so calling
        // this twice does nothing the second time.
        if (libVlc != null) {
            libVlc.release();
            libVlc = null;
        }
    }

    /** The time in ms, -1 without a player. */
    public long getPosition() {
        return mediaPlayer == null ? -1 : mediaPlayer.getTime();
    }

    public int getDuration() {
        // The length is cast from long to int milliseconds, and 0 stands for no player.
        return mediaPlayer == null ? 0 : (int) mediaPlayer.getLength();
    }

    public float getSpeed() {
        return mediaPlayer.getRate();
    }

    public void setSpeed(float rate) {
        mediaPlayer.setRate(rate);
    }

    public boolean canChangeSpeed() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Sizes both surfaces in v_frame by videoRatio: 0 fits the picture inside, 1 crops it to cover
     * the frame, 2 stretches it to the frame.
     */
    public void updateVideoLayout() {
        if (v_frame == null || v_surface == null) return;
        double frameWidth = v_frame.getWidth();
        double frameHeight = v_frame.getHeight();
        // Returns while the frame has no size yet or no layout callback has come, since the ratio
        // below would divide by zero.
        if (frameWidth * frameHeight == 0 || scaleX * scaleY == 0) return;

        // This is the ratio of the visible part, not of the whole decoded buffer, which may be
        // padded.
        double ratio = (double) scaleX / scaleY;
        double width = frameWidth;
        double height = frameHeight;
        if (videoRatio == 0) {
            // Fit example: a 1600x900 frame (1.78) and a 1000x1000 visible picture (1.0). 1.78 is
            // not below 1.0, so width becomes 900*1.0 = 900, giving a 900x900 box inside the
            // frame.
            if (frameWidth / frameHeight < ratio) height = frameWidth / ratio;
            else width = frameHeight * ratio;
        } else if (videoRatio == 1) {
            // Crop example with the same numbers: 1.78 is not below 1.0, so height becomes
            // 1600/1.0 = 1600, giving 1600x1600, which overflows the frame vertically.
            if (frameWidth / frameHeight < ratio) width = frameHeight * ratio;
            else height = frameWidth / ratio;
        }

        // The subtitle surface gets the same size as the video surface so the two stay aligned.
        // Either surface may be null and is then skipped.
        for (SurfaceView surface : new SurfaceView[] {v_surface, s_surface}) {
            if (surface == null) continue;
            ViewGroup.LayoutParams lp = surface.getLayoutParams();
            // The surface is enlarged by buffer size over visible size so that only the visible
            // part fills the box. For example, a box 900 wide with videoWidth 1008 and scaleX 1000
            // gives ceil(907.2) = 908.
            lp.width = (int) Math.ceil(width * videoWidth / scaleX);
            lp.height = (int) Math.ceil(height * videoHeight / scaleY);
            surface.setLayoutParams(lp);
        }
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * This empty hook is what the EncounteredError event calls.
     */
    public void showError() {
    }

    // IVLCVout callbacks
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // These values are kept so that a later call to updateVideoLayout, for instance after
        // videoRatio changes, can redo the sizing without a new callback.
        videoWidth = width;
        videoHeight = height;
        scaleX = visibleWidth;
        scaleY = visibleHeight;
        updateVideoLayout();
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
    }

    // Media player events
    public void onMediaChanged() {
    }

    public void onOpening() {
    }

    public void onBuffering(float progress) {
    }

    public void onPlaying() {
    }

    public void onPaused() {
    }

    public void onStopped() {
    }

    public void onEndReached() {
    }

    public void onTimeChanged() {
    }

    public void onPositionChanged() {
    }

    public void onSeekableChanged() {
    }

    public void onPausableChanged() {
    }

    public void onLengthChanged() {
    }

    public void onVout() {
    }

    public void onESAdded() {
    }

    public void onESDeleted() {
    }
}
