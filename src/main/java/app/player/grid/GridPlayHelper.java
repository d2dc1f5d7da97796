/*
 * Starts grid playback and stops it. launchPlayer first builds the DownloadThread, whose
 * constructor starts streaming and parses the start reply into gridFileInfo. It then starts the
 * thread and builds a PlayerItem from gridFileInfo for the activity. stopPlayer sets the thread's
 * stop flag and waits for it to finish.
 */
package app.player.grid;

import kr.co.belrator.lib.grid.GridFileInfo;
import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerItem;

public class GridPlayHelper {

    public PlayerActivity activity = null;

    public GridFileInfo gridFileInfo = null;

    public boolean pausedOnStop = false;

    public GridPlayHelper(PlayerActivity activity, GridFileInfo gridFileInfo) {
        this.activity = activity;
        this.gridFileInfo = gridFileInfo;
    }


    public void launchPlayer() {

        // The item below reads mGridState only after this constructor has run parseStartDown, so
        // this call must come first.
        downloadThread = new DownloadThread(gridFileInfo, mCallback);
        downloadThread.start();

        PlayerItem playerItem = new PlayerItem();

        playerItem.Title = gridFileInfo.getTitle();

        playerItem.StartPlayPos = gridFileInfo.getPlayStartTime();
        playerItem.setVideoURI(gridFileInfo.mGridState.url);

        playerItem.setCastVideoURI(gridFileInfo.getServerURI());

        playerItem.setMobileURI(gridFileInfo.getMobileURL());
        playerItem.setSubtitleURI(gridFileInfo.mGridState.subtitle);
        // Captions are marked viewable exactly when the caption URL is non-empty.
        playerItem.setIsViewCC(gridFileInfo.getCaptionURL().isEmpty() ? false : true);
        playerItem.setIsPreview(gridFileInfo.getIs_Preview());

        LogUtils.d("GridPlayHelper", "launchGridPlayer " + playerItem.toString());

        activity.startPlayItem(playerItem);
    }


    /**
     * The field is static, so stopPlayer on any instance reaches the most recently launched
     * thread.
     */
    public static DownloadThread downloadThread = null;

    /**
     * The object is empty. DownloadThread only tests it for non-null, which turns on its UI
     * updates and the clearing of its streaming field.
     */
    public static final DownloadThread.DownloadCallback mCallback = new DownloadThread.DownloadCallback() {

    };


    public void stopPlayer() {
        if(downloadThread!=null){
            try {
              LogUtils.d("GridPlayHelper", "stopPlayer downloadThread is OK");
              downloadThread.stopRequested = true;
              // The caller blocks until run ends. That includes at most one 500 ms poll sleep,
              // stopStreaming and the 300 ms pause after it.
              downloadThread.join();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }else{
            LogUtils.w("GridPlayHelper", "stopPlayer downloadThread is null");
          }
    }
}
