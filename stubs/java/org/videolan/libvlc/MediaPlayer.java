// Stand-in for libVLC's MediaPlayer (the served AAR's native engine can't load here): it decodes
// and draws nothing. It reads its media's header on a thread (Media.parse), sends Opening once
// the input is open and the header read, and plays by the main looper's clock, sending libVLC's
// events to its listener on the main thread.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.IMedia;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {
    public static class Event extends AbstractVLCEvent {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int SeekableChanged = 0x10d;
        public static final int PausableChanged = 0x10e;
        public static final int LengthChanged = 0x111;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;
        public static final int ESDeleted = 0x115;

        Event(int type, long arg1, float argf1) {
            super(type, arg1, argf1);
        }

        public long getTimeChanged() {
            return arg1;
        }

        public float getPositionChanged() {
            return argf1;
        }

        public int getVoutCount() {
            return (int) arg1;
        }

        public int getEsChangedType() {
            return (int) arg1;
        }

        public boolean getSeekable() {
            return arg1 != 0;
        }

        public boolean getPausable() {
            return arg1 != 0;
        }

        public float getBuffering() {
            return argf1;
        }
    }

    public interface EventListener {
        void onEvent(AbstractVLCEvent event);
    }

    /** TimeChanged is sent this often (ms) while playing. */
    static final long TICK = 250;

    static final int IDLE = 0, OPENING = 1, PLAYING = 2, PAUSED = 3, ENDED = 4, ERROR = 5;

    final Handler handler = new Handler(Looper.getMainLooper());
    final VideoOutput vout = new VideoOutput();
    final LibVLC libVLC;
    EventListener listener;
    Media media;
    int state = IDLE;
    /** Counts the openings; one that a stop or a new media overtook is dropped. */
    int opening;
    float rate = 1.0f;
    /** The media's time (ms) at clockStart (the main looper's uptime). */
    long time;
    long clockStart;
    Uri subtitle;
    String aspectRatio;
    float scale;
    boolean released;

    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != PLAYING) return;
            long length = getLength();
            long now = getTime();
            if (length > 0 && now >= length) {
                time = length;
                state = ENDED;
                post(Event.TimeChanged, length, 0);
                post(Event.PositionChanged, 0, 1f);
                post(Event.EndReached, 0, 0);
                return;
            }
            post(Event.TimeChanged, now, 0);
            if (length > 0) post(Event.PositionChanged, 0, (float) now / length);
            handler.postDelayed(this, TICK);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        stop();
        this.media = media;
        subtitle = null;
        post(Event.MediaChanged, 0, 0);
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        if (released || media == null || state == OPENING || state == PLAYING) return;
        if (state == PAUSED) {
            setState(PLAYING);
            post(Event.Playing, 0, 0);
            handler.postDelayed(tick, TICK);
            return;
        }
        state = OPENING;
        time = 0;
        final int id = ++opening;
        final Media opened = media;
        Runnable open = new Runnable() {
            @Override
            public void run() {
                final boolean ok = opened.parse(new Media.BufferingListener() {
                    @Override
                    public void onBuffering(final float percent) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (id == opening) send(Event.Buffering, 0, percent);
                            }
                        });
                    }
                });
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id == opening) onOpened(ok);
                    }
                });
            }
        };
        // a network input is read on its own thread, a file at once
        String scheme = media.getUri().getScheme();
        // Unlike libVLC, where play() returns at once and the input is opened on its own native
        // threads, this stub runs Media.parse for any non-http input on the calling thread before
        // play() returns; only the events still wait for the main looper.
        if ("http".equals(scheme) || "https".equals(scheme)) new Thread(open, "MediaPlayer").start();
        else open.run();
    }

    void onOpened(boolean ok) {
        if (!ok) {
            state = ERROR;
            send(Event.EncounteredError, 0, 0);
            return;
        }
        setState(PLAYING);
        post(Event.Opening, 0, 0);
        post(Event.Buffering, 0, 100f);
        post(Event.Playing, 0, 0);
        post(Event.SeekableChanged, getLength() > 0 ? 1 : 0, 0);
        post(Event.PausableChanged, 1, 0);
        for (int i = 0; i < media.getTrackCount(); i++)
            post(Event.ESAdded, media.getTrack(i).type, 0);
        final IMedia.VideoTrack video = getCurrentVideoTrack();
        if (video != null) {
            post(Event.Vout, 1, 0);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vout.newLayout(video);
                }
            });
        }
        post(Event.LengthChanged, getLength(), 0);
        handler.postDelayed(tick, TICK);
    }

    public void pause() {
        if (state != PLAYING) return;
        setState(PAUSED);
        post(Event.Paused, 0, 0);
    }

    public void stop() {
        if (state == IDLE) return;
        opening++;
        setState(IDLE);
        time = 0;
        post(Event.Stopped, 0, 0);
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public boolean isSeekable() {
        return (state == PLAYING || state == PAUSED) && getLength() > 0;
    }

    /** In ms, 0 while unknown. */
    public long getLength() {
        return media == null ? 0 : media.length;
    }

    public long getTime() {
        return state == PLAYING ? time + (long) ((SystemClock.uptimeMillis() - clockStart) * rate) : time;
    }

    public void setTime(long time) {
        if (state != PLAYING && state != PAUSED) return;
        long length = getLength();
        this.time = Math.max(0, length > 0 ? Math.min(time, length) : time);
        clockStart = SystemClock.uptimeMillis();
        post(Event.TimeChanged, this.time, 0);
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        time = getTime();
        clockStart = SystemClock.uptimeMillis();
        this.rate = rate;
    }

    /** A subtitle (type 0) read with the media; the stand-in shows no text. */
    public boolean addSlave(int type, Uri uri, boolean select) {
        // Returns true for any type and URI and ignores the type, where libVLC reports whether the
        // slave could be added.
        if (select) subtitle = uri;
        return true;
    }

    public int getVideoTracksCount() {
        return countTracks(IMedia.Track.Type.Video);
    }

    public int getAudioTracksCount() {
        return countTracks(IMedia.Track.Type.Audio);
    }

    /** The media's first video track, once its header has been read. */
    public IMedia.VideoTrack getCurrentVideoTrack() {
        if (media == null || state == IDLE || state == OPENING) return null;
        for (int i = 0; i < media.getTrackCount(); i++)
            if (media.getTrack(i) instanceof IMedia.VideoTrack) return (IMedia.VideoTrack) media.getTrack(i);
        return null;
    }

    /**
     * The value is only stored and never read here, while libVLC applies the aspect ratio to the
     * picture it draws.
     */
    public void setAspectRatio(String aspect) {
        aspectRatio = aspect;
    }

    /**
     * The scale is only stored and never read here, while libVLC scales the picture it draws.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void release() {
        stop();
        vout.detachViews();
        released = true;
    }

    int countTracks(int type) {
        int count = 0;
        for (int i = 0; media != null && i < media.getTrackCount(); i++)
            if (media.getTrack(i).type == type) count++;
        return count;
    }

    /** Moves between playing and not playing, keeping the media's time. */
    void setState(int state) {
        time = getTime();
        clockStart = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        this.state = state;
    }

    void post(final int type, final long arg1, final float argf1) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                send(type, arg1, argf1);
            }
        });
    }

    void send(int type, long arg1, float argf1) {
        if (!released && listener != null) listener.onEvent(new Event(type, arg1, argf1));
    }

    class VideoOutput implements IVLCVout {
        final List<Callback> callbacks = new ArrayList<>();
        SurfaceView videoView;
        SurfaceView subtitlesView;
        OnNewVideoLayoutListener layoutListener;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            videoView = videoSurfaceView;
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
            subtitlesView = subtitlesSurfaceView;
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            layoutListener = onNewVideoLayoutListener;
            for (Callback callback : new ArrayList<>(callbacks)) callback.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            if (layoutListener == null) return;
            layoutListener = null;
            for (Callback callback : new ArrayList<>(callbacks)) callback.onSurfacesDestroyed(this);
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        /** Nothing is drawn, so there is nothing on the picture to take the pointer. */
        @Override
        public void sendMouseEvent(int action, int button, int x, int y) {
        }

        void newLayout(IMedia.VideoTrack track) {
            // The visible width and height are given as the full frame size, where libVLC reports
            // the visible area, which can be smaller than the coded frame.
            if (layoutListener != null)
                layoutListener.onNewVideoLayout(this, track.width, track.height, track.width, track.height, track.sarNum, track.sarDen);
        }
    }
}
