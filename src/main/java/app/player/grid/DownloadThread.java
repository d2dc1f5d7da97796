/*
 * Runs one grid streaming session. The constructor starts streaming on the caller's thread and
 * parses the start reply into the shared GridFileInfo. run then polls progress into that same
 * object until it stops. When a callback is given, run also posts UI tasks to the PlayerActivity
 * found in PlayerActivity.appContext. Other threads steer the loop only through the volatile
 * stopRequested and paused flags, as GridPlayHelper.stopPlayer does. The finally block makes sure
 * the stream is stopped whichever way the loop ends.
 */
package app.player.grid;

import android.content.Context;

import app.player.control.MobileFallbackTask;
import app.player.control.InfoTextUpdater;

import kr.co.belrator.lib.grid.GridFileInfo;
import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerItem;
import kr.co.belrator.mstreamgrid.Streaming;

/**
 * Polls streaming progress every 500 ms until stopRequested is set or state reaches 3,
 * then stops streaming.
 */
public class DownloadThread extends Thread {
    private static final String TAG = "StreamingThread";

    public final GridFileInfo fileInfo;

    /**
     * This thread's engine. run clears it after stopping, but only when a callback was given.
     */
    public Streaming streaming = null;

    /**
     * Checked at the top of the loop and again just before each poll. Being volatile lets a flag
     * set by another thread be seen here.
     */
    public volatile boolean stopRequested = false;

    /**
     * While true, the loop skips polling and sleeping; stopRequested is still honored.
     */
    public volatile boolean paused = false;

    public interface DownloadCallback {

    }

    public final DownloadCallback callback;

    public DownloadThread(GridFileInfo fileInfo, DownloadCallback callback) {
        this.callback = callback;
        this.fileInfo = fileInfo;
        LogUtils.i(TAG, "create Download Thread Create");

        // Construction blocks until startStreaming returns. Callers read fileInfo's start state as
        // soon as the constructor returns.
        this.streaming = Streaming.getInstance("stream");
        String reqJson = fileInfo.makeGridJson();
        LogUtils.i(TAG, "create Download Thread START ~~~" + GridFileInfo.maskPassword(reqJson));
        String reqResult = streaming.startStreaming(2, reqJson);
        fileInfo.parseStartDown(reqResult);
        LogUtils.i(TAG, "create Download Thread START ~~~" + reqResult);

        if (callback != null)
            LogUtils.d("GridPlayHelper", "onStart() Thread");


    }


    @Override
    public void run() {
        // Thread.run with no Runnable target does nothing, so this call has no effect on the loop.
        super.run();

        try {
            while (true) {
                if (stopRequested)
                    break;

                if (paused)
                    continue;


                if (stopRequested)
                    break;


                String reqResult = streaming.getStreamingInfo();
                fileInfo.parseDownInfo(reqResult);


                // 재생 진행 상황을 플레이어 화면에 반영
                if (callback != null) {
                    if (fileInfo != null) {
                        Context context = PlayerActivity.appContext;
                        if (context != null) {
                            // This cast requires appContext to be the PlayerActivity instance
                            // itself.
                            PlayerActivity activity = (PlayerActivity) context;
                            PlayerItem playerItem = activity.playerItem;
                            // Posts MobileFallbackTask once passTime() reaches 7 while the item is not
                            // on mobile. It repeats on every poll while that holds.
                            if (playerItem != null && !playerItem.IsChangeMobile && playerItem.passTime() >= 7) {
                                activity.runOnUiThread(new MobileFallbackTask(activity));
                            }
                            if (activity.debugMode) {
                                activity.runOnUiThread(new InfoTextUpdater(activity, fileInfo));
                            }
                        }
                    }
                }

                // state 3 or higher ends polling.
                if (fileInfo.mGridState.state >= Streaming.StateCode.Complete.value()) {
                    stopRequested = true;
                    break;
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        } finally {
            // The finally block runs stopStreaming on a normal break and also when a poll or parse
            // throws, then waits 300 ms.
            try {
                streaming.stopStreaming();
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        if (callback != null) {
            streaming = null;
            LogUtils.d("GridPlayHelper", "onStopThread()");
        }

        LogUtils.i(TAG, "stop download thread~");
    }


}
