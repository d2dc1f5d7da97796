// Stand-in for libVLC's IMedia: the tracks that the stand-in Media reads from the container header.
package org.videolan.libvlc.interfaces;

import android.net.Uri;

public interface IMedia {
    class Track {
        public static class Type {
            public static final int Unknown = -1;
            public static final int Audio = 0;
            public static final int Video = 1;
            public static final int Text = 2;
        }

        public final int type;
        /** The codec's name in VLC's style, e.g. "H264" or "AAC". */
        public final String codec;

        public Track(int type, String codec) {
            this.type = type;
            this.codec = codec;
        }
    }

    class VideoTrack extends Track {
        public final int width;
        public final int height;
        public final int sarNum;
        public final int sarDen;
        /** 0 upright, 3 turned 180 degrees, 5 and 6 turned by 90 degrees. */
        public final int orientation;

        public VideoTrack(String codec, int width, int height, int sarNum, int sarDen, int orientation) {
            super(Type.Video, codec);
            this.width = width;
            this.height = height;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
            this.orientation = orientation;
        }
    }

    Uri getUri();

    int getTrackCount();

    Track getTrack(int idx);

    void release();
}
