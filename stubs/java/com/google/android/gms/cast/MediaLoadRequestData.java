// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast;

/** Stand-in for the Cast SDK's MediaLoadRequestData: what RemoteMediaClient.load asks the receiver to play. */
public class MediaLoadRequestData {
    public MediaInfo mediaInfo;
    public Boolean autoplay = true;
    public long currentTime;
    public double playbackRate = 1.0d;
    public long[] activeTrackIds;

    public static class Builder {
        final MediaLoadRequestData data = new MediaLoadRequestData();

        public Builder setMediaInfo(MediaInfo mediaInfo) { data.mediaInfo = mediaInfo; return this; }
        public Builder setAutoplay(Boolean autoplay) { data.autoplay = autoplay; return this; }
        public Builder setCurrentTime(long currentTime) { data.currentTime = currentTime; return this; }
        public Builder setPlaybackRate(double playbackRate) { data.playbackRate = playbackRate; return this; }
        public Builder setActiveTrackIds(long[] activeTrackIds) { data.activeTrackIds = activeTrackIds; return this; }

        public MediaLoadRequestData build() {
            return data;
        }
    }
}
