/*
 * Dialog cancel listener that finishes the Streaming activity passed in, so cancelling the dialog
 * closes that screen as well.
 */
package app.streaming;

import android.content.DialogInterface;

import kr.co.belrator.mobile.filemaruplayer.Streaming;

public class FinishOnCancel implements DialogInterface.OnCancelListener {

    public final Streaming streaming;

    public FinishOnCancel(Streaming streaming) {
        this.streaming = streaming;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        streaming.finish();
    }
}
