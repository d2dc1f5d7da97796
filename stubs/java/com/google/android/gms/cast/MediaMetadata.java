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
