// Stand-in for the VlcVideoView library view (not served here): a plain surface over the app's
// VideoPlayer, which drives the libVLC stand-in; it draws nothing.
package com.vlc.lib;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;

import app.player.events.VideoPlayer;
import app.player.events.host.PlayerFragmentHost;

import org.videolan.libvlc.MediaPlayer;

public class VlcVideoView extends SurfaceView {
    public final VideoPlayer vlcPlayer;
    /** The playing media's videoCodec and audioCodec. */
    public final VideoPlayer trackInfo;

    public VlcVideoView(Context context) {
        this(context, null);
    }

    public VlcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        vlcPlayer = new VideoPlayer(context);
        trackInfo = vlcPlayer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        vlcPlayer.fragmentAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        vlcPlayer.fragmentAttached = false;
        super.onDetachedFromWindow();
    }

    public void setMediaListenerEvent(PlayerFragmentHost host) {
        vlcPlayer.fragmentHost = host;
        vlcPlayer.fragmentAttached = true;
    }

    public void setLoop(boolean loop) {
        vlcPlayer.loop = loop;
    }

    public void setPath(String path) {
        vlcPlayer.path = path;
    }

    public void setAddSlave(String slave) {
        vlcPlayer.slave = slave;
    }

    /** Shows the subtitles of url in place of the current ones; an empty url shows none. */
    public void setCC(String url) {
        vlcPlayer.mediaPlayer.addSlave(0, Uri.parse(url), true);
    }

    public void start() {
        vlcPlayer.state = 1;
        vlcPlayer.mediaPlayer.play();
    }

    public void pause() {
        vlcPlayer.pause();
    }

    public boolean isPlaying() {
        return vlcPlayer.mediaPlayer.isPlaying();
    }

    public void seekTo(long position) {
        vlcPlayer.mediaPlayer.setTime(position);
    }

    public int getDuration() {
        return (int) vlcPlayer.mediaPlayer.getLength();
    }

    public long getCurrentPosition() {
        return vlcPlayer.mediaPlayer.getTime();
    }

    public String getMediaInfoString() {
        return String.format("%s %dx%d %s\n%d / %d ms x%s", vlcPlayer.videoCodec, vlcPlayer.videoWidth,
                vlcPlayer.videoHeight, vlcPlayer.audioCodec, getCurrentPosition(), getDuration(), getPlaybackSpeed());
    }

    public VideoPlayer getVlcPlayer() {
        return vlcPlayer;
    }

    public MediaPlayer getMediaPlayer() {
        return vlcPlayer.mediaPlayer;
    }

    public float getPlaybackSpeed() {
        return vlcPlayer.getRate();
    }

    public void setPlaybackSpeed(float speed) {
        vlcPlayer.rate = speed;
        vlcPlayer.mediaPlayer.setRate(speed);
    }
}
