/*
 * Runs a grid-download-backed player: it decodes a base64 JSON content payload into mContentBox,
 * starts a DownloadThread that drives the native Downloader, and builds the JSON config handed to
 * startPlayer. The payload can come from the launching intent, a shared string or a deep link, and
 * one of the parse methods must succeed before startStreamingThread does anything. The download
 * thread also runs only once isPermissionGranted is true. The activity hears "playerEvent" local
 * broadcasts to pause, resume or stop the download, and reports back through "gridEvent"
 * broadcasts carrying an "errcode" or a "message". cachesDirectory is filled in onCreate and then
 * used by every path that places or checks files.
 */
package kr.co.belrator.mobile.playerlib;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.gun0912.tedpermission.PermissionListener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.player.grid.MultiValueMap;
import kr.co.belrator.mgrid.Downloader;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    public static final String TAG = "belraTor.d BaseActivity";

    /**
     * Raw encoded payload from the last parse attempt; the deep-link path stores it after turning
     * spaces back into '+'.
     */
    public String encContentString;

    @Keep
    public boolean isPermissionGranted = false;
    @Keep
    public MultiValueMap mContentBox = null;
    @Keep
    public String cachesDirectory;

    /**
     * Both flags are set in startStreaming from whether a marker file exists, so they stay false
     * until the engine has started.
     */
    public Boolean mIsDebugView = false;
    public Boolean mIsDevDebugView = false;

    public DownloadThread mDownloadThread = null;
    public FbAnalystics mAnalystics = null;

    @Keep
    public String mKeyValue = "";
    /**
     * Written by the download thread in startStreaming and read from the main thread by
     * releaseDownloadThread and the receiver, hence volatile.
     */
    public volatile Downloader mDownloader;

    /**
     * Recorded by sendGridErrorCode; onActivityResult shows an error toast when it equals -100.
     */
    public int mGridErrCode = 0;

    /**
     * Subclass hook, run after permission is granted and the cache files are cleared.
     */
    public void do_PermissionOK() { }

    @Keep
    public void dialogNonParam() { }

    @Keep
    public void dialogNonStandalone() { }

    @Override
    public void finishAndRemoveTask() {
        // finishAndRemoveTask exists only from API 21, so older devices just finish the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.finishAndRemoveTask();
        } else {
            finish();
        }
    }

    @Keep
    public void startPlayer(String configJsonString, boolean isMobile) { }

    @Keep
    public void startPlayer_m(int err) {
        mAnalystics.start_mobile();
    }


    /**
     * Prints the stack trace, then passes the failure on to the handler that was the default when
     * this object was built.
     */
    public class LogExceptionHandler implements Thread.UncaughtExceptionHandler {
        public final Thread.UncaughtExceptionHandler defaultHandler;
        public LogExceptionHandler() {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            e.printStackTrace();
            defaultHandler.uncaughtException(t, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mAnalystics = new FbAnalystics(this);


        // App-specific external "caches" folder; its path feeds localfilename, the free-space
        // checks and deleteCaches.
        File cachesDir = getApplication().getExternalFilesDir("caches");
        try {
            cachesDirectory = cachesDir.getAbsolutePath();
        }catch(NullPointerException e){ }

        /*************************************************************
         *
         * Grid Event Receiver
         *
         *************************************************************/
        try{
            // Pairs with the unregisterReceiver call in onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("playerEvent"));
        }catch(Exception e){}

    }

    /**
     * Deletes only the direct children; File.delete fails on a non-empty subfolder, so such
     * folders and their contents remain.
     */
    private void deleteCaches() {
        try {
            File cachesDir = new File(cachesDirectory);
            if (!cachesDir.exists()) return;

            File[] flist = cachesDir.listFiles();

            for (File file : flist) {
                file.delete();
            }
        }catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * On grant, the flag is set and old cache files are removed before do_PermissionOK starts the
     * subclass flow; on denial, the task is closed.
     */
    public PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            // 권한 확인 후 로직
            isPermissionGranted = true;

            File cachesDir = new File(cachesDirectory);

            deleteCaches();

            do_PermissionOK();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            // 권한 거부 후 로직
            isPermissionGranted = false;

            finishAndRemoveTask();
        }
    };

    /**
     * Dispatches on the "method" extra. isSuspend is set next to each native pause or resume so
     * the polling loop stops reading state while paused.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String method = intent.getStringExtra("method");
            if("onResume".equals(method)){
                if (BaseActivity.this.mDownloadThread != null) {
                    // Resumes polling on the next 500 ms tick.
                    BaseActivity.this.mDownloadThread.isSuspend = false;
                    mDownloadThread.resumeDownload();
                }
            }else if("onPause".equals(method)){
                if (BaseActivity.this.mDownloadThread != null) {
                    BaseActivity.this.mDownloadThread.isSuspend = true;
                    mDownloadThread.pauseDownload();
                }
            }else if("onStop".equals(method)){
                // The "err" extra goes to analytics only after the thread has been stopped and
                // joined.
                String err = intent.getStringExtra("err");
                releaseDownloadThread();

                /// POST Analystics
                BaseActivity.this.mAnalystics.play_err(err);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Creates the folder if it is missing and requires at least 200 * 1024 * 1024 = 209,715,200
     * bytes free; each failure is logged as "dir" or "space" and returns false.
     */
    public Boolean canGridDoIt() {
        File cacheFolder = new File(cachesDirectory);

        if (cacheFolder.exists() == false) {
            if (cacheFolder.mkdirs() == false) {
                mAnalystics.play_err("dir");
                return false;
            }
        }

        if (cacheFolder.getFreeSpace() < 200 * 1024 * 1024) {
            mAnalystics.play_err("space");
            return false;
        }

        return true;
    }

    /**
     * The receiver is removed and the thread joined before the process is killed, so the static
     * Downloader map and all native state go with it.
     */
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);

        releaseDownloadThread();

        super.onDestroy();

        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        releaseDownloadThread();

        // -100 is the code the download thread posts when the engine reports Error or
        // ErrorNetwork.
        if (mGridErrCode == -100) {
            Toast.makeText(getApplicationContext(), R.string.encountered_error_message, Toast.LENGTH_LONG).show();
        }

        this.finishAndRemoveTask();
    }


    /////////////////////////////////////////////////////////////////////////////
    ///
    /// Send Grid Event
    ///
    /////////////////////////////////////////////////////////////////////////////
    private void sendStartDownloadErrorCode(int errcode) {
        Intent intent = new Intent("gridEvent");
        intent.putExtra("errcode", errcode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Stores the code first so that onActivityResult can tell a grid failure apart from a normal
     * return.
     */
    private void sendGridErrorCode(int errcode) {
        mGridErrCode = errcode;

        Intent intent = new Intent("gridEvent");
        intent.putExtra("errcode", errcode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Uses the "message" extra instead of "errcode", so receivers can tell debug text from errors.
     */
    public void showDebugString(String errStr) {
        Intent intent = new Intent("gridEvent");
        intent.putExtra("message", errStr);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /////////////////////////////////////////////////////////////////////////////
    ///
    /// Grid Downloader & Streming Thread
    ///
    /////////////////////////////////////////////////////////////////////////////
    @Keep
    public void startStreamingThread() {
        // Stopping any earlier thread first keeps at most one DownloadThread per activity.
        releaseDownloadThread();
        if (mContentBox == null)
            return;

        mDownloadThread = new DownloadThread();
        mDownloadThread.isThreadStop = false;
        mDownloadThread.start();
    }

    /**
     * The native download is stopped before the join. The join waits for the loop to notice
     * isThreadStop, at most about one 500 ms sleep plus any poll in progress. If the join is
     * interrupted, mDownloadThread keeps its old value.
     */
    private void releaseDownloadThread() {
        if (mDownloadThread != null) {
            try {
                // Grid Downloader Instance 정리
                if (mDownloader != null)
                    mDownloader.stopDownload();

                mDownloadThread.isThreadStop = true;
                mDownloadThread.join();
                mDownloadThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the engine once, then polls its state until it is stopped, ends with Abort, Error or
     * ErrorNetwork, or the activity releases it. It always stops the native download on the way
     * out, except when startup failed.
     */
    public class DownloadThread extends Thread {
        public volatile boolean isThreadStop;
        public volatile boolean isSuspend;

        public DownloadThread() {
            isThreadStop = false;
            isSuspend = false;
        }

        public void pauseDownload(){
            if(mDownloader != null)
                mDownloader.pauseDownload();
        }
        public void resumeDownload(){
            if(mDownloader != null)
                mDownloader.resumeDownload();
        }

        @Override
        public synchronized void start() {
            super.start();
            return;
        }

        public void run() {
            if (!isPermissionGranted)
                return;

            // 0 means the engine started; -11, -12, -99 or a native "err" value are reported to
            // analytics and end the thread.
            int err = startStreaming();
            if (err != 0) {
                mAnalystics.start_grid_err(err);
                return;
            }

            mAnalystics.startStreaming();

            final long GridMonitorInterval = 3000;
            long lastPollTime = 0;
            while ( ! isThreadStop ) {

                try {
                    // The 500 ms tick also bounds how long releaseDownloadThread waits in join.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // While suspended, the loop keeps sleeping without polling, so lastPollTime goes
                // stale and the first tick after resuming polls at once.
                if (isSuspend)
                    continue;

                if (isThreadStop)
                    break;

                long gridMonitorInterval = GridMonitorInterval;
                if (mIsDevDebugView)
                    gridMonitorInterval = 1000;

                // lastPollTime holds the time of the last poll. Because it starts at 0, the first
                // poll comes on the first tick. After that, polls come every 3000 ms, or every
                // 1000 ms in dev view.
                if (System.currentTimeMillis() - lastPollTime >= gridMonitorInterval) {
                    lastPollTime = System.currentTimeMillis();

                    try {
                        // getDownInfo returns a JSON status; a parse failure is printed and the
                        // loop tries again at the next interval.
                        MultiValueMap boxJson = Utils.jsonToBoxUsingJackson(mDownloader.getDownInfo());

                        // A missing "state" becomes -999, StateCode.UnKnown, which matches none of
                        // the stop states below.
                        int state = boxJson.getInt("state", -999);

                        if (mIsDebugView) {
                            // Debug string: State, GridPos%, Speed, Hserver(HserverSpeed), Hpeer(HpeerSpeed)
                            final int progress = (int) ((boxJson.getLong("peer_receive_size", 0) * 100) / (boxJson.getLong("peer_receive_size", 0) + boxJson.getLong("server_receive_size", 0) + 1));
                            String debugToast;
                            if (mIsDevDebugView) {
                                // Both positions are divided by 0x40000 (262144), and the format
                                // also shows their difference, received minus played.
                                long currentrevbyte = boxJson.getLong("current_rev_position", 0) / 0x40000;
                                long currentplaybyte = boxJson.getLong("current_play_position", 0) / 0x40000;
                                debugToast = String.format("%s,%s,%s,s:%s(%s)%s,p:%s(%s)%s,[%s] \n(%s, %s)%s, h:%b,p:%b,c:%b,%s", state, progress,
                                        boxJson.getString("speed"),
                                        boxJson.getString("server_count"), boxJson.getString("server_speed"), boxJson.getLong("server_receive_size", 0) / 0x40000,
                                        boxJson.getString("peer_count"), boxJson.getString("peer_speed"), boxJson.getLong("peer_receive_size", 0) / 0x40000,
                                        boxJson.getLong("filesize", 0) / 0x40000,
                                        currentrevbyte, currentplaybyte, currentrevbyte - currentplaybyte,
                                        boxJson.getBoolean("gethash", false),
                                        boxJson.getBoolean("getpeers", false),
                                        boxJson.getBoolean("getcrc", false),
                                        boxJson.getInt("getplcount", 0)

                                );
                            } else {
                                debugToast = String.format("%s,%s,%s,s:%s(%s),p:%s(%s)", state, progress,
                                        boxJson.getString("speed"),
                                        boxJson.getString("server_count"), boxJson.getString("server_speed"),
                                        boxJson.getString("peer_count"), boxJson.getString("peer_speed"));
                            }

                            final String finalDebugToast = debugToast;
                            // showDebugString is run on the UI thread through runOnUiThread.
                            BaseActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDebugString(finalDebugToast);
                                }
                            });

                        }
                        /*********************************/
                        // Grid PlayEngine 에서 정지 명령을 내린 경우
                        /*********************************/
                        if (state == Downloader.StateCode.Abort.value() || state == Downloader.StateCode.Error.value()
                                || state == Downloader.StateCode.ErrorNetwork.value()) {

                            // 정지원인: 5-에러, 6-네트웍에러, 그외 PlayEngine 에서 정지 결정
                            if (state != Downloader.StateCode.Abort.value()) {
                                /// POST Analystics
                                BaseActivity.this.mAnalystics.down_grid_err(state);

                                BaseActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendGridErrorCode(-100);
                                    }
                                });
                            }
                            break;
                        }
                    } catch (JsonParseException | JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // Runs after any exit from the loop, including the break on a stop state;
                // exceptions are ignored.
                if (mDownloader != null) mDownloader.stopDownload();
            } catch (Exception e){
            }
        }
    }

    private void error_startStreaming() {
        Toast.makeText(this, "Streaming NOT START", Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on the download thread. It picks the Downloader keyed by "site", so payloads for the
     * same site share one native instance. It then starts the engine with version 2 and the whole
     * box as JSON and reads "err" from the JSON reply, where a missing key means -999. Only on
     * success does it set the debug flags and hand the engine's reply to startPlayer. An
     * IOException from JSON conversion returns -99.
     */
    private int startStreaming() {
        if (mContentBox == null) return -11;
        try {

            // Debug
            String jsonMessage = Utils.boxtoJsonUsingJackson(mContentBox);

            mDownloader = Downloader.getInstance(mContentBox.getString("site"));
            if (mDownloader == null ) {
                startPlayer_m(-12);
                return -12;
            }

            String initParam = Utils.boxtoJsonUsingJackson(mContentBox);

            String downloadStarInfo = mDownloader.startDownload(2, initParam);
            MultiValueMap boxJson = Utils.jsonToBoxUsingJackson(downloadStarInfo);
            int err = boxJson.getInt("err", -999);
            if (err != 0) {
                startPlayer_m(err);
                return err;
            }

            // These flags follow whether the marker files exist on shared storage; the "dev" flag
            // also shortens the poll interval to 1000 ms.
            mIsDebugView = new File("/storage/emulated/0/iplayer.log").exists();
            mIsDevDebugView = new File("/storage/emulated/0/iplayer.dev").exists();

            startPlayer(downloadStarInfo, false);

            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -99;
        }
    }

    @Keep
    public boolean StreamingFileExt() {
        // The extension is whatever follows the last dot, compared without regard to case. For
        // example, "movie.flv" gives "FLV", which is rejected and logged. A name with no dot
        // yields the whole name.
        String fileName = mContentBox.getString("localfilename");
        String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        if (fileExt.toUpperCase().equals("FLV")) {
            mAnalystics.play_err("FLV");
            return false;
        } else if (fileExt.toUpperCase().equals("WMV")) {
            mAnalystics.play_err("WMV");
            return false;
        }

        return true;
    }

    /////////////////////////////////////////////////////////////////////////////
    ///
    /// Grid 사용 불가시 Player 실행 상태
    ///
    /////////////////////////////////////////////////////////////////////////////
    @Keep
    public String makePlayerJson(final Boolean isMobile, final int errcode)
    {
        if (mContentBox == null) return "";

        JSONObject boxJson = new JSONObject();
        String configJsonString = "";

        try {

            String track = mContentBox.getString("track");

            String user_name = mContentBox.getString("user_name");
            String user_pwd = mContentBox.getString("user_pwd");
            String user_params = mContentBox.getString("user_params");
            String title = mContentBox.getString("title");
            String mobileURL = mContentBox.getString("mobile_url");

            boolean gridEnable = true;

            String gridURL = "";
            if (!user_name.isEmpty() && !user_pwd.isEmpty()) {
                gridURL = String.format("http://%s:%s@%s/%s?%s", user_name,
                        user_pwd,
                        mContentBox.getString("server"),
                        mContentBox.getString("serverfilename"),
                        user_params);
            } else {
                gridURL = String.format("http://%s/%s?%s", mContentBox.getString("server"),
                        mContentBox.getString("serverfilename"),
                        user_params);
            }

            String finalUrl = gridURL;
            // The grid is skipped when there is no room or folder, or when isMobile is true.
            // Either way, the decoded mobile_url is used and a trailing "." is appended to the
            // title.
            if (canGridDoIt() == false) {
                finalUrl = java.net.URLDecoder.decode(mContentBox.getString("mobile_url"));
                title += ".";
                gridEnable = false;
                track = "";
                mobileURL = "";
            }

            if (isMobile == true) {
                finalUrl = java.net.URLDecoder.decode(mContentBox.getString("mobile_url"));
                title += ".";
                gridEnable = false;
                track = "";
                mobileURL = "";
            }

            // If the decoded mobile_url is empty, the grid URL is used after all, still marked
            // grid_play false.
            if (finalUrl.isEmpty()) {
                gridEnable = false;
                finalUrl = gridURL;
            }

            // mobileURL was cleared in either fallback, so mobile_video_url is "" whenever
            // grid_play is false.
            String finalMobileUrl = java.net.URLDecoder.decode(mobileURL);

            boxJson.put("site", mContentBox.getString("site"));
            boxJson.put("title", title);
            boxJson.put("video_url", finalUrl);
            boxJson.put("video_subtitle_url", track);
            boxJson.put("errcode", errcode);
            boxJson.put("debugview", mIsDebugView);
            boxJson.put("mobile_video_url", finalMobileUrl);
            boxJson.put("grid_play", gridEnable);

            // Set only after every put succeeds, so a JSONException makes the method return "".
            configJsonString = boxJson.toString();

            if (user_name.isEmpty() == false && user_pwd.isEmpty() == false) {
                gridURL = String.format("http://%s:%s@%s/%s?%s", user_name,
                        user_pwd,
                        mContentBox.getString("server"),
                        mContentBox.getString("serverfilename"),
                        user_params);
            } else {
                gridURL = String.format("http://%s/%s?%s", mContentBox.getString("server"),
                        mContentBox.getString("serverfilename"),
                        user_params);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return configJsonString;
    }

    @Keep
    public String makePlayerJson(String playURL, boolean isMobile) {

        JSONObject boxJson = new JSONObject();

        try {

            JSONObject jsonObject = new JSONObject(playURL);
            String encURL = jsonObject.getString("url");

            boolean gridEnable = true;
            String finalUrl = encURL;
            if (canGridDoIt() == false) {
                finalUrl = mContentBox.getString("mobile_url");
                gridEnable = false;
            }

            if (isMobile == true) {
                finalUrl = mContentBox.getString("mobile_url");
                gridEnable = false;
            }

            String finalMobileUrl = java.net.URLDecoder.decode(mContentBox.getString("mobile_url"));

            boxJson.put("site", mContentBox.getString("site"));
            boxJson.put("title", mContentBox.getString("title"));
            boxJson.put("video_subtitle_url", mContentBox.getString("track"));
            boxJson.put("video_url", finalUrl);
            boxJson.put("mobile_video_url", finalMobileUrl);
            boxJson.put("debugview", mIsDebugView);
            boxJson.put("grid_play", gridEnable);

            String user_name = mContentBox.getString("user_name");
            String user_pwd = mContentBox.getString("user_pwd");
            String user_params = mContentBox.getString("user_params");

            String gridURL = "";
            if (!user_name.isEmpty() && !user_pwd.isEmpty()) {
                gridURL = String.format("http://%s:%s@%s/%s?%s", user_name,
                        user_pwd,
                        mContentBox.getString("server"),
                        mContentBox.getString("serverfilename"),
                        user_params);
            } else {
                gridURL = String.format("http://%s/%s?%s", mContentBox.getString("server"),
                        mContentBox.getString("serverfilename"),
                        user_params);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return boxJson.toString();
    }



    /////////////////////////////////////////////////////////////////////////////
    ///
    /// Iplayer에서 전달 받는 다양한 데이터 형식과 정보를 정리하여...
    /// GRID 에서 사용할 수 있도록 준비
    ///
    /////////////////////////////////////////////////////////////////////////////
    public Boolean parseExtraParamFromShared(String encContents) {
        try {
            encContentString = encContents;
            try {
                MultiValueMap box = (MultiValueMap) Utils.jsonToBoxUsingJackson(Utils.base64Decode(encContentString)).get("data");
                box.remove("version");
                box.remove("isupdate");

                // The same key rule is used by all three parse methods.
                mContentBox = (mKeyValue.isEmpty()) ? box : Utils.cloneBoxForAes256Key(box, mKeyValue);
            } catch (Exception e) {
                mAnalystics.params_err(-2);
                return false;
            }

            String localFilename = mContentBox.getString("localfilename");
            // With no name given, the current time in milliseconds becomes the file name inside
            // the cache folder.
            if (localFilename.isEmpty()) {
                mContentBox.put("localfilename", cachesDirectory + File.separatorChar + System.currentTimeMillis());
            } else {
                // Keeps whichever tail is shorter, after the last '\' or after the last '/'. For
                // "C:\a\b/c.mp4" that is "b/c.mp4" versus "c.mp4", so "c.mp4" is kept.
                String fileName = localFilename.substring(localFilename.lastIndexOf("\\") + 1);
                String afterSlash = localFilename.substring(localFilename.lastIndexOf("/") + 1);

                if (fileName.length() > afterSlash.length()) fileName = afterSlash;

                mContentBox.put("localfilename", cachesDirectory + File.separatorChar + fileName);
            }

            File tmpFolder = new File(cachesDirectory);
            long freespace = tmpFolder.getFreeSpace();

            // Free bytes of the cache folder at parse time, passed to the engine inside the box.
            mContentBox.put("free_space", freespace);
        } catch (Exception e) {
            mAnalystics.params_err(-3);
            return false;
        }
        return true;
    }


    @Keep
    public Boolean parseExtraParamFromDeepLink(String encContent)
    {
        try {
            // '+' in base64 often reaches a deep link as a space after URL decoding, so spaces are
            // turned back before decoding.
            encContentString = encContent.replaceAll(" ", "+");
            try {
                MultiValueMap box = (MultiValueMap) Utils.jsonToBoxUsingJackson(Utils.base64Decode(encContentString)).get("data");
                mContentBox = (mKeyValue.isEmpty()) ? box : Utils.cloneBoxForAes256Key(box, mKeyValue);
            } catch (Exception e) {
                mAnalystics.params_err(-2);
                return false;
            }

            String localFileName = mContentBox.getString("localfilename");
            if (localFileName.isEmpty()) {
                mContentBox.put("localfilename", cachesDirectory + File.separatorChar + System.currentTimeMillis());
            } else {
                String fileName = localFileName.substring(localFileName.lastIndexOf("\\") + 1);
                String afterSlash = localFileName.substring(localFileName.lastIndexOf("/") + 1);

                if (fileName.length() > afterSlash.length()) fileName = afterSlash;

                mContentBox.put("localfilename", cachesDirectory + File.separatorChar + fileName);
            }

            File tmpFolder = new File(cachesDirectory);
            long freespace = tmpFolder.getFreeSpace();

            mContentBox.put("free_space", freespace);
        } catch (Exception e) {
            mAnalystics.params_err(-3);
            return false;
        }

        return true;
    }

    /**
     * Reads the "content" extra of the launching intent; a missing or empty extra gives
     * params_err(-1), then the same -2 and -3 rules apply.
     */
    public Boolean parseExtraParam()
    {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.getString("content") != null && !extras.getString("content").isEmpty()) {
                encContentString  = extras.getString("content");
                try {
                    MultiValueMap box = (MultiValueMap) Utils.jsonToBoxUsingJackson(Utils.base64Decode(encContentString)).get("data");
                    mContentBox = (mKeyValue.isEmpty()) ? box : Utils.cloneBoxForAes256Key(box, mKeyValue);
                } catch (Exception e) {
                    mAnalystics.params_err(-2);
                    return false;
                }

                String localFileName = mContentBox.getString("localfilename");
                if (localFileName.isEmpty()) {
                    mContentBox.put("localfilename", cachesDirectory + File.separatorChar + System.currentTimeMillis());
                } else {
                    String fileName = localFileName.substring(localFileName.lastIndexOf("\\") + 1);
                    String afterSlash = localFileName.substring(localFileName.lastIndexOf("/") + 1);

                    if (fileName.length() > afterSlash.length()) fileName = afterSlash;

                    mContentBox.put("localfilename", cachesDirectory + File.separatorChar + fileName);
                }

                File tmpFolder = new File(cachesDirectory);
                long freespace = tmpFolder.getFreeSpace();

                mContentBox.put("free_space", freespace);
            } else {
                mAnalystics.params_err(-1);
                return false;
            }
        } catch (Exception e) {
            mAnalystics.params_err(-3);

            return false;
        }

        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////
    ///
    /// Google Market
    ///
    /////////////////////////////////////////////////////////////////////////////
    public void gotoMarket(String playerPackage, String contents) {
        // commit writes the content synchronously, so it is saved before the store page opens.
        SharedPreferences shared = getSharedPreferences("belratorShared", MODE_PRIVATE);
        SharedPreferences.Editor editor;

        editor = shared.edit();
        editor.putString("Content", contents);
        editor.commit();

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + playerPackage));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // Used only when no activity handles the https store page.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + playerPackage));
            startActivity(intent);
        }
    }
}
