// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast;

/** Stand-in for the Cast SDK's MediaTrack: a track of a media item, such as a subtitle file. */
public class MediaTrack {
    public static final int TYPE_TEXT = 1;
    public static final int SUBTYPE_SUBTITLES = 1;

    public final long id;
    public final int type;
    public String name;
    public int subtype;
    public String contentId;
    public String language;

    MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public static class Builder {
        final MediaTrack track;

        public Builder(long trackId, int trackType) {
            track = new MediaTrack(trackId, trackType);
        }

        public Builder setName(String name) { track.name = name; return this; }
        public Builder setSubtype(int subtype) { track.subtype = subtype; return this; }
        public Builder setContentId(String contentId) { track.contentId = contentId; return this; }
        public Builder setLanguage(String language) { track.language = language; return this; }

        public MediaTrack build() {
            return track;
        }
    }
}
