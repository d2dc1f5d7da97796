/*
 * Dialog click listener that finishes the Streaming activity passed in, whichever button was
 * pressed, since the which argument is never checked.
 */
package app.streaming;

import android.content.DialogInterface;

import kr.co.belrator.mobile.filemaruplayer.Streaming;

public class FinishOnClick implements DialogInterface.OnClickListener {

    public final Streaming streaming;

    public FinishOnClick(Streaming streaming) {
        this.streaming = streaming;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        streaming.finish();
    }
}
