// Stand-in for libVLC's LibVLC (the served AAR's native engine can't load here): it keeps the
// options it is made with; the stand-in MediaPlayer does the work.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    final Context context;
    final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = new ArrayList<>(options);
    }

    public void release() {
        options.clear();
    }
}
