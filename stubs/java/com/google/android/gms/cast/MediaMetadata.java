// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Cast SDK's MediaMetadata: the media type and its string values (title, ...). */
public class MediaMetadata {
    public final int mediaType;
    public final Map<String, String> strings = new HashMap<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public void putString(String key, String value) {
        strings.put(key, value);
    }
}
