package app.streaming;

import android.content.DialogInterface;

import kr.co.belrator.mobile.filemaruplayer.Streaming;

public class FinishOnCancel2 implements DialogInterface.OnCancelListener {

    public final Streaming streaming;

    public FinishOnCancel2(Streaming streaming) {
        this.streaming = streaming;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        streaming.finish();
    }
}
