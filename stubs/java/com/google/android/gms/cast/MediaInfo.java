// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast;

import java.util.List;

/** Stand-in for the Cast SDK's MediaInfo: the media item that a load request sends to the receiver. */
public class MediaInfo {
    public final String contentId;
    public int streamType;
    public String contentType;
    public MediaMetadata metadata;
    public long streamDuration;
    public List<MediaTrack> mediaTracks;
    public TextTrackStyle textTrackStyle;

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public static class Builder {
        final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) { info.streamType = streamType; return this; }
        public Builder setContentType(String contentType) { info.contentType = contentType; return this; }
        public Builder setMetadata(MediaMetadata metadata) { info.metadata = metadata; return this; }
        public Builder setStreamDuration(long duration) { info.streamDuration = duration; return this; }
        public Builder setMediaTracks(List<MediaTrack> tracks) { info.mediaTracks = tracks; return this; }
        public Builder setTextTrackStyle(TextTrackStyle style) { info.textTrackStyle = style; return this; }

        public MediaInfo build() {
            return info;
        }
    }
}
