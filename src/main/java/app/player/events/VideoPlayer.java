package app.player.events;

import android.content.Context;
import android.net.Uri;

import app.player.events.host.PlayerFragmentHost;
import app.vlc.config.LibVlcHolder;
import app.vlc.config.VlcOptions;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;

/**
 * The player behind a VlcVideoView. It owns a libVLC media player on the one LibVLC of
 * LibVlcHolder, with PlayerEventListener registered on it, and plays the path that was set with
 * its slave as subtitle.
 */
public class VideoPlayer {
    public PlayerFragmentHost fragmentHost;
    /** True from the time the fragment registers with the view until the view leaves the window. */
    public boolean fragmentAttached = false;

    public final MediaPlayer mediaPlayer;
    public String path;
    public String slave;

    public boolean started = false;
    public float rate = 1.0f;
    public long time;
    public boolean seekable;
    public boolean pausable;
    public boolean hasError = false;
    /**
     * 1 after start and 2 after pause: media paused this way stays paused when it starts playing.
     */
    public int state = 0;
    public boolean autoPlay = true;
    /** Replays the media when it stops (loop). */
    public boolean loop = false;

    public int videoWidth;
    public int videoHeight;
    public String videoCodec = "";
    public String audioCodec = "";

    public VideoPlayer(Context context) {
        if (LibVlcHolder.libVlc == null)
            LibVlcHolder.libVlc = new LibVLC(context.getApplicationContext(), VlcOptions.buildOptions(context));
        mediaPlayer = new MediaPlayer(LibVlcHolder.libVlc);
        mediaPlayer.setEventListener(new PlayerEventListener(this));
    }

    public float getRate() {
        return rate;
    }

    public boolean isLoaded() {
        Media media = mediaPlayer.getMedia();
        if (media == null) return false;
        media.release();
        return true;
    }

    public boolean canResume() {
        return isLoaded() && !hasError;
    }

    /** Starts the path that was set. */
    public void play() {
        Media media = new Media(LibVlcHolder.libVlc, Uri.parse(path));
        mediaPlayer.setMedia(media);
        media.release();
        if (slave != null && !slave.isEmpty())
            mediaPlayer.addSlave(0, Uri.parse(slave), true);
        state = 1;
        mediaPlayer.play();
    }

    public void pause() {
        state = 2;
        mediaPlayer.pause();
    }

    public void stop() {
        state = 0;
        mediaPlayer.stop();
    }

    public void release() {
        mediaPlayer.release();
    }

    public void onPlayStarted() {
        hasError = false;
        time = 0;
    }

    /** Takes the picture size and the codec names of the media that started playing. */
    public void onOpened() {
        IMedia.VideoTrack video = mediaPlayer.getCurrentVideoTrack();
        videoWidth = video == null ? 0 : video.width;
        videoHeight = video == null ? 0 : video.height;
        videoCodec = video == null ? "" : video.codec;
        audioCodec = "";
        Media media = mediaPlayer.getMedia();
        for (int i = 0; i < media.getTrackCount(); i++) {
            if (audioCodec.isEmpty() && media.getTrack(i).type == IMedia.Track.Type.Audio)
                audioCodec = media.getTrack(i).codec;
        }
        media.release();
    }

    public void onStopped() {
        started = false;
    }
}
