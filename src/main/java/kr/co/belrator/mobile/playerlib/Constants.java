/*
 * Groups fixed string constants into three nested holders: keys for player parameters, cause names
 * for falling back to a mobile URL, and keys for content fields. Being compile-time constants,
 * these strings are inlined wherever they are referenced.
 */
package kr.co.belrator.mobile.playerlib;

public abstract class Constants {
    /**
     * The holders are abstract and have no members beyond their static constants, so they are
     * never instantiated and serve only as namespaces.
     */
    public abstract class PlayerKeyString {
        public static final String VideoURL = "video_url";
        public static final String MobileVideoURL = "mobile_video_url";
        public static final String ErrCode = "errcode";
        public static final String Title = "title";
        public static final String SubtitleURL = "video_subtitle_url";
        public static final String GridPlay = "grid_play";
        public static final String DebugView = "debugview";
        public static final String Site = "site";
    }

    /**
     * Each value repeats its constant's name exactly, so the cause can be passed along or logged
     * as readable text without a separate lookup.
     */
    public abstract class RedirectMobileUrlCause {
        public static final String LibraryLoadFailed = "LibraryLoadFailed";
        public static final String NotSupportedSdk = "NotSupportedSdk";
        public static final String DirectoryCreateFailed = "DirectoryCreateFailed";
        public static final String NoFreeSpace = "NoFreeSpace";
        public static final String StartStreamingFailed = "StartStreamingFailed";
    }

    public abstract class KeyString {
        public static final String Index = "index";
        public static final String Title = "title";
        public static final String LocalFilename = "localfilename";
        public static final String Filesize = "filesize";
        public static final String SubtitlePath = "subtitle";
        public static final String Hash = "hash";
        public static final String MobileUrl = "mobile_url";
        public static final String StreamingUrl = "streaming_url";
        public static final String ParamContent = "content";
        public static final String NotGrid = "not_grid";
    }
}
