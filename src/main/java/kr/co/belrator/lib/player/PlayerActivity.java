/*
 * Hosts a video player screen that stacks three fragments (player, controls, gesture list) in one
 * container and drives them through a main-thread Handler keyed by integer message codes. Playback
 * starts in onPostCreate from an Intent extra: a grid item goes to GridPlayHelper, while a plain
 * item goes through startPlayItem, which may ask whether to resume from a position saved in
 * preferences. Touch gestures are translated here into control toggling, double-tap seeking,
 * horizontal drag seeking and vertical brightness or volume changes, each shown as a short overlay
 * message. Lifecycle callbacks pause or resume grid streaming, save the resume position, and
 * release the player, with picture-in-picture state changing what onPause and onStop do.
 */
package kr.co.belrator.lib.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.player.control.BackKeyListener;
import app.player.control.GestureFragment;
import app.player.control.PlayerControlFragment;
import app.player.control.PlayerFragment;
import app.player.control.PlayerPreference;
import app.player.control.RestartClickListener;
import app.player.control.ResumeClickListener;
import app.player.grid.DownloadThread;
import app.player.events.VideoPlayer;
import app.player.grid.GridPlayHelper;

import java.io.File;
import java.util.List;

import kr.co.belrator.lib.grid.GridFileInfo;
import kr.co.belrator.mobile.filemaruplayer.R;

public class PlayerActivity extends AppCompatActivity
        implements View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /**
     * Log tag shared by every log call in this activity and its handler.
     */
    private static final String TAG = "mPlayerActivity";

    /**
     * Registered for call-state changes in onCreate and unregistered in onDestroy; stays null if
     * the lookup or registration throws.
     */
    public TelephonyManager telephonyManager;
    public AudioManager audioManager;

    //LOGICS THAT NEEDS REFERENCE OUTSIDE PLAYER FRAGMENT
    public PlayerFragment playerFragment;
    /**
     * Set from the restored fragment list or freshly created in onCreate; the handler, gestures
     * and applyPlayItem all reach into its views, so they assume onCreate found the player layout.
     */
    public PlayerControlFragment controlFragment;
    /**
     * Hidden by message 13 about five seconds after creation.
     */
    public GestureFragment listFragment;

    /**
     * Receives every touch from onTouchEvent and calls back into the gesture methods of this
     * activity.
     */
    public GestureDetectorCompat gestureDetector;
    /**
     * Root view whose system UI flags are switched by messages 1 and 2 and whose height positions
     * the seek preview image.
     */
    public View containerView;

    /**
     * Current item; read by the handler for mobile playback and resume seeking, and by
     * saveResumePosition for its preference key.
     */
    public PlayerItem playerItem = null;
    public GridFileInfo gridFileInfo = null;
    /**
     * Created at most once in onPostCreate for grid items; null for plain items, which is why
     * every use checks it first.
     */
    public GridPlayHelper gridHelper = null;

    /**
     * Delay before message 1 hides the controls after they are shown.
     */
    public int controlsTimeout = 3000; //in millis
    public int scrollMode = 0;  //스크롤 방향( 0:결정못함 1:가로 2:세로)
    public int touchSide = 0;  //터치한 면 (1:왼쪽 2:오른쪽)
    public long seekOffset = 0;  //가로 스크롤 누적값 (x100ms)

    public boolean brightnessUnset = true;
    /**
     * Starts at 6 so adjustVolume acts on every fourth call, when the counter reaches 10.
     */
    public int volumeCounter = 6;
    /**
     * Upper bound for STREAM_MUSIC, read once in onCreate and used to clamp and scale volume
     * changes.
     */
    public int maxVolume;  //최대 볼륨
    /**
     * Mirrors picture-in-picture state; onPause skips pausing and onStop releases and finishes
     * while it is true.
     */
    public Boolean inPip = false;
    public boolean userSeeking = false;  //시크바를 드래그 중인지

    /**
     * True when a log file named mgrid.log exists in the app's external files directory.
     */
    public boolean debugMode = false;
    /**
     * Set to this activity in onCreate, so it holds the most recently created instance.
     */
    public static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The title feature must be requested before super.onCreate and setContentView, which is
        // why the window setup comes first.
        getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_overlay));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black_overlay));
        }

        //노치 영역까지 화면 사용
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A fresh LayoutParams carrying only the cutout mode is applied, letting content
            // extend into the display cutout on the short edges.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Only the file's existence is checked; nothing is read from it here.
        File myLogPath = new File(getApplication().getExternalFilesDir(null).getPath() + File.separator + "mgrid.log");
        LogUtils.i(TAG, "oncreate", myLogPath.getPath());
        debugMode = myLogPath.exists();

        containerView = findViewById(R.id.container);
        appContext = this;

        // Queues message 2 to show the controls at once and message 1 to hide them after
        // controlsTimeout; the handler runs them after onCreate returns.
        showOverlayControls(true); //오버레이 보여주기

        gestureDetector = new GestureDetectorCompat(this, this);
        // Double taps need this separate registration; without it onDoubleTap and
        // onSingleTapConfirmed are never called.
        gestureDetector.setOnDoubleTapListener(this);  //더블탭은 별도 등록

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // STREAM_MUSIC is the stream adjustVolume reads and writes.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        //GRID재생 테스트 버튼
        View btn_temp = findViewById(R.id.button2);
        btn_temp.setOnClickListener(this);

        //어댑티브 전환 테스트 버튼
        View btn_temp2 = findViewById(R.id.button3);
        btn_temp2.setOnClickListener(this);

        LogUtils.d(TAG, "onCreate");
        //Check whether this activity contains playerFragment layout
        if(findViewById(R.id.player_layout) != null)
        {
            // If we're being restored from a previous state, the fragment manager has added the
            // fragments again, in the order below, so don't create and add them again
            if(savedInstanceState != null) {
                // Relies on the fragment manager returning the fragments in the order they were
                // added below (player, control, list); a different order makes these casts throw
                // ClassCastException.
                List<Fragment> restored = getSupportFragmentManager().getFragments();
                playerFragment = (PlayerFragment) restored.get(0);
                controlFragment = (PlayerControlFragment) restored.get(1);
                listFragment = (GestureFragment) restored.get(2);
            } else {
                // The Intent extras are passed to each fragment as its arguments.
                playerFragment = new PlayerFragment();
                playerFragment.setArguments(getIntent().getExtras());
                FragmentManager fm = getSupportFragmentManager();

                //Create new fragment to add
                FragmentTransaction transaction = fm.beginTransaction();
                // All three fragments share the same container, so each later add is drawn above
                // the earlier ones: controls over the video, gesture list over the controls.
                transaction.add(R.id.player_layout, playerFragment);
                transaction.commit();

                //컨트롤러 프래그먼트 그리기
                controlFragment = new PlayerControlFragment();
                controlFragment.setArguments(getIntent().getExtras());
                fm = getSupportFragmentManager();
                transaction = fm.beginTransaction();
                transaction.add(R.id.player_layout, controlFragment);
                transaction.commit();

                //리스트 프레그먼트 그리기
                listFragment = new GestureFragment();
                listFragment.setArguments(getIntent().getExtras());
                fm = getSupportFragmentManager();
                transaction = fm.beginTransaction();
                transaction.add(R.id.player_layout, listFragment);
                transaction.commit();
            }
        }

        //Register PHONE STATUS
        try {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception here is only logged, and the activity keeps running without pausing
            // for calls.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        catch (Exception e) {
            LogUtils.e(TAG, "telLestener:" + e.getMessage());
        }

        //5초후에 리스트 프래그먼트 숨김
        handler.removeMessages(13);
        handler.sendEmptyMessageDelayed(13, 5000);

    }

    /**
     * Records the item, reads its saved position from preferences keyed by its title, and either
     * asks the user whether to resume or starts at once; null input is ignored.
     */
    public void startPlayItem(PlayerItem mPlayItem) {
        if(mPlayItem == null)
            return;

        playerItem = mPlayItem;
        PlayerPreference preferences = new PlayerPreference(this, mPlayItem.Title);
        //저장 형식: "위치,저장시각"
        String saved = preferences.preferences.getString(preferences.fileKey, "");
        long startPos;
        if (saved.isEmpty()) {
            startPos = 0;
        } else {
            startPos = Long.parseLong(saved.substring(0, saved.indexOf(",")));
        }
        // Stored on the item so message 12 can seek there later through seekToResumePosition.
        mPlayItem.StartPlayPos = startPos;
        if(startPos > 0) {
            // The dialog cannot be cancelled, so playback waits until one of the two buttons or
            // the back key listener handles it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_title_guide);
            builder.setMessage(R.string.dialog_saved_resume_position);
            builder.setCancelable(false);  //취소불가
            builder.setPositiveButton(R.string.dialog_saved_resume_position_y, new ResumeClickListener(this));
            RestartClickListener restartListener = new RestartClickListener(this);
            CharSequence negativeText = builder.getContext().getText(R.string.dialog_saved_resume_position_n);
            builder.setNegativeButton(negativeText, restartListener);
            builder.setOnKeyListener(new BackKeyListener(this));
            builder.show();  //RESUME OR RESTART?
        } else {
            //SAVED POSITION IS ZERO
            applyPlayItem(mPlayItem);
            mPlayItem.StartTime = System.currentTimeMillis();
        }
    }

    /**
     * Hands the item to the control fragment, updates its title and menu items, then starts
     * playback in the player fragment; null input is ignored.
     */
    public void applyPlayItem(PlayerItem pItem) {
        if(pItem == null)
            return;

        PlayerControlFragment control = controlFragment;
        // The control fragment must share the player fragment's videoView before playback starts,
        // since both drive the same view.
        control.videoView = playerFragment.videoView;
        control.playerItem = pItem;
        control.titleView.setText(pItem.Title);
        LogUtils.i("mPlayerController", "setPlayItem");
        // Captions count as available when the item requests them or carries a subtitle URI; the
        // menu items are only switched if the options menu already exists.
        if (control.playerItem.getIsViewCC() || !control.playerItem.getSubtitleURI().isEmpty()) {
            LogUtils.i("mPlayerController", "setPlayItem cc true");
            if (control.optionsMenu != null) {
                LogUtils.i("mPlayerController", "setPlayItem 333");
                control.optionsMenu.findItem(R.id.media_cc_hide).setVisible(false);
                control.optionsMenu.findItem(R.id.media_cc_show).setVisible(true);
            }
        }
        // The cast route item is hidden for items that do not use casting, once that menu item
        // exists.
        if (!control.playerItem.getUseCast() && control.mediaRouteItem != null) {
            LogUtils.i("mPlayerController", "mCastSession button not visible 33");
            control.mediaRouteItem.setVisible(false);
        }
        // Passes false, while the mobile-content path (message 900) and the test button pass true.
        playerFragment.playItem(pItem, false);

        pItem.StartTime = System.currentTimeMillis();
    }

    /**
     * Bound to the main looper so every UI change posted with a delay runs on the UI thread.
     * Codes: 1 hide controls, 2 show controls, 8 and 9 loading, 11 hide overlay text, 12 seek to
     * resume position, 13 hide list, 74 and 75 preview off and on, 900 play mobile content.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg)
        {
            // Exceptions from any case, including the one thrown by default for unknown codes and
            // any from fields that are still null, end in the catch below, and the message is
            // logged and dropped.
            try {
                switch(msg.what) {
                    case 1: //컨트롤러 숨김 + 시스템 바 숨김
                        controlFragment.hideControls();
                        // Immersive sticky with hidden navigation and fullscreen lets the bars
                        // reappear briefly on a swipe and then hide again.
                        containerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        break;
                    case 2: //컨트롤러 표시 + 시스템 바 표시
                        controlFragment.showControls();
                        // Only layout flags remain, so the system bars come back while the layout
                        // keeps its full-screen size.
                        containerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        break;
                    case 8: //로딩 시작
                        playerFragment.startLoading(true);
                        break;
                    case 9: //로딩 종료
                        playerFragment.stopLoading();
                        break;
                    case 11: //오버레이 메시지 숨김
                        // Fades out only when the layer is visible; either way it ends invisible.
                        if (playerFragment.infoLayer.getVisibility() == View.VISIBLE) {
                            playerFragment.infoLayer.startAnimation(
                                    AnimationUtils.loadAnimation(playerFragment.getContext(), android.R.anim.fade_out));
                        }
                        playerFragment.infoLayer.setVisibility(View.INVISIBLE);
                        break;
                    case 900: //모바일 인터넷 컨텐츠 실행
                        LogUtils.i(TAG, "LOAD_MOBILE", playerItem.getMobileURI());
                        // The grid player is stopped before the same item is replayed from its
                        // mobile source.
                        if(gridHelper != null) gridHelper.stopPlayer();  //그리드 플레이어 멈춤
                        playerFragment.playItem(playerItem, true);
                        break;
                    case 74:
                        playerFragment.showPreview(false);
                        break;
                    case 75:
                        playerFragment.showPreview(true);
                        break;
                    case 13: //리스트 프래그먼트 숨김
                        hideListFragment();
                        break;
                    case 12: //지정된 시간으로 이동
                        LogUtils.d(TAG, "@@@@@@@@@ SEEK_PLAY @@@@@@@@@@");
                        // Runs after the delay set in seekToResumePosition; StartPlayPos is the
                        // value parsed in startPlayItem.
                        playerFragment.seekBy(playerItem.StartPlayPos);
                        playerItem.StartPlayPos = 0;     //1회후 리셋
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + msg.what);
                }
            }
            catch (Exception e) {
                LogUtils.e(TAG, "handleMessage " + msg.what, e.toString());
            }
        }
    };

    /**
     * Posts message 900 after 200 ms unless the item's IsChangeMobile flag is set; assumes
     * playerItem is non-null.
     */
    public void startMobileContent() {
        if(!playerItem.IsChangeMobile) {  //CHANGE FLAG가 설정되면 실행 안 되도록
            LogUtils.i(TAG, "MobileContentPlay()", playerItem.getMobileURI());
            handler.sendEmptyMessageDelayed(900, 200);
        }
    }

    /**
     * Showing restarts the hide timer, so each call keeps the controls up for another
     * controlsTimeout; hiding cancels the pending timeout and hides at once.
     */
    public void showOverlayControls(boolean show) {
        LogUtils.d(TAG, "showOverlayControls:" + show);

        if (show) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(2, 0);  //즉시 표시
            handler.sendEmptyMessageDelayed(1, controlsTimeout); //timeout 후에 감추기
        }
        else {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 0);  //즉시 감추기
        }
    }

    /**
     * Cancels any pending show or hide and only schedules a hide after controlsTimeout, leaving
     * the current visibility as it is until then.
     */
    public void showOverlayControlsDelayed() {
        Log.d(TAG, "showOverlayControlsDelay");
        handler.removeMessages(1);
        handler.removeMessages(2);

        handler.sendEmptyMessageDelayed(1, controlsTimeout); //timeout 후에 감추기
    }

    //광고시 true설정
    public void setPreviewControls(boolean preview) {
        LogUtils.d(TAG, "showOverlayControls:" + preview);

        //미리보기가 아니라면 no code
        LogUtils.d(TAG, "showOverlayControls preview:" + playerItem.getIsPreview());
        // Only preview items react; for other items both true and false do nothing.
        if(!playerItem.getIsPreview()) return;

        if (preview) {
            playerFragment.showPreview(true);
        }
        else {
            playerFragment.showPreview(false);
        }
    }

    /**
     * Written by the controls while the seek bar is dragged; nothing in this class reads it.
     */
    public void setUserSeeking(boolean seeking) {
        userSeeking = seeking;
    }

    //미리보기 이미지를 썸네일 위, 컨트롤러 위에 배치
    public void setImageViewPosition(int x, int progress, int controlsHeight) {
        ImageView preview = playerFragment.previewImage;
        preview.setX(controlFragment.seekBar.getX() + x - preview.getWidth() / 2f);
        preview.setY(containerView.getHeight() - controlsHeight - preview.getHeight());
    }


    @Override
    public void onStart()
    {
        super.onStart();
    }
    @Override
    public void onStop() {
        // Pauses grid streaming, saves the resume position, and when in picture-in-picture tears
        // playback down and finishes.
        super.onStop();
        LogUtils.i(TAG, "onStop");
        //GRID 스트리밍 일시정지
        if(gridHelper != null) {
            // The pausedOnStop flag tells onResume that grid streaming was paused here and needs
            // to be resumed.
            gridHelper.pausedOnStop = true;

            if(GridPlayHelper.downloadThread != null)
            {
                try {
                    LogUtils.d("GridPlayHelper", "pauseGrid  is OK");
                    DownloadThread dt = GridPlayHelper.downloadThread;
                    // Both the paused flag and the streaming call are set together so the thread's
                    // state matches the stream.
                    if (dt.streaming != null) {
                        dt.streaming.pauseStreaming();
                        dt.paused = true;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                LogUtils.w("GridPlayHelper", "pauseGrid  is null");
            }
        }

        // Saved again here after onPause; in picture-in-picture onPause returns before pausing, so
        // this captures the later position.
        saveResumePosition();

        //PIP이면 종료
        if(inPip) {
            LogUtils.i(TAG, "PIP onStop");

            if(gridHelper != null) gridHelper.stopPlayer();

            // The player is released before finish so it does not keep playing after the
            // picture-in-picture window goes away.
            VideoPlayer player = playerFragment.videoView.getVlcPlayer();
            if (player != null) {
                player.release();
            }

            audioManager = null;
            finish();
        }
    }
    @Override
    public void onResume()
    {
        // Resumes grid streaming only when onStop paused it, then restarts the video view whenever
        // it exists, including on the first resume.
        super.onResume();

        //onStop에서 일시정지한 GRID 스트리밍 재개
        if( gridHelper != null && gridHelper.pausedOnStop) {
            gridHelper.pausedOnStop = false;

            if( GridPlayHelper.downloadThread != null)
            {
                try {
                    LogUtils.d("GridPlayHelper", "pauseGrid  is OK");

                    //GRID resume
                    DownloadThread dt = GridPlayHelper.downloadThread;
                    if (dt != null && dt.streaming != null) {
                        dt.streaming.resumeStreaming();
                        dt.paused = false;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                LogUtils.w("GridPlayHelper", "pauseGrid  is null");
            }
        }

        if(playerFragment != null && playerFragment.videoView != null )
            playerFragment.videoView.start();

        LogUtils.i(TAG, "onResume");
    }

    @Override
    public void onUserLeaveHint() {
    }

    @Override
    public void finish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.i(TAG, "finishAndRemoveTask OK");
            super.finishAndRemoveTask();
        } else {
            LogUtils.i(TAG, "finishAndRemoveTask VERSION");
            super.finish();
        }
    }
    @Override
    public void onPause() {
        // Saves the position on every pause; outside picture-in-picture the video is paused as
        // well.
        super.onPause();

        saveResumePosition();

        //PIP면 정지하면 안됨!!!
        if(inPip)
            return;

        LogUtils.i(TAG, "onPause");
        playerFragment.videoView.pause();
    }
    @Override
    public void onDestroy()
    {
        LogUtils.i(TAG, "onDestroy~~~111");
        // LISTEN_NONE unregisters the call listener so it no longer touches the released player.
        if(telephonyManager != null) telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        if(gridHelper != null) gridHelper.stopPlayer();

        // Assumes playerFragment and its videoView exist, as onCreate sets up.
        VideoPlayer player = playerFragment.videoView.getVlcPlayer();
        if (player != null) {
            player.release();
        }

        audioManager = null;
        // Calls the override above, so on newer API levels the task is removed too.
        finish();

        super.onDestroy();
        LogUtils.i(TAG, "onDestroy~~~222");

    }
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        LogUtils.i(TAG, "post create", "start");
        try {
            Intent intent = getIntent();
            if(intent.getSerializableExtra("GRID_ITEM") != null) {
                gridFileInfo = (GridFileInfo) intent.getSerializableExtra("GRID_ITEM");
                //이미 실행되었다면 무시함
                if(gridHelper == null) {
                    LogUtils.i(TAG, "post create", "grid_object");
                    gridHelper = new GridPlayHelper(this, gridFileInfo);
                    LogUtils.i(TAG, "post create localfilename", gridFileInfo.getLocalFilename());
                    gridHelper.launchPlayer();
                }
            }
            else if(intent.getSerializableExtra("PLAY_ITEM") != null) {
                LogUtils.i(TAG, "post create", "play_object");
                playerItem = (PlayerItem) intent.getSerializableExtra("PLAY_ITEM");
                //시청시간 초기화 및 시청타임 적용
                startPlayItem(playerItem);

            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {

        super.onPictureInPictureModeChanged(isInPictureInPictureMode);

        if (isInPictureInPictureMode) {
            // currently in picture-in-picture mode
            LogUtils.d(TAG, "onStart PIP");
            inPip = true;
        } else {
            // exited picture-in-picture mode
            LogUtils.d(TAG, "onStart NOT PIP");

            inPip = false;
            showOverlayControls(true);
        }
    }


    /*---------------------------------------
          GestureListener 처리
    ---------------------------------------*/
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) { //단일터치시
        if (controlFragment.controlsVisible) {
            showOverlayControls(false);
        }
        else {
            showOverlayControls(true);
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        LogUtils.d(TAG, "onDoubleTap: ");

        //잠금 버튼이 보이는 상태면 무시
        if (controlFragment.unlockButton.getVisibility() == View.VISIBLE) {
            // Consuming the event keeps a locked screen from seeking.
            return true;
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Halves the screen width: on a 1080 px wide display a tap at x 300 seeks back 10 s, while
        // one at x 700 seeks forward 10 s.
        boolean leftSide = e.getX() < Math.floor(displaymetrics.widthPixels / (float) 2);
        long seekSize = leftSide ? -10000 : 10000;

        //seek on video
        playerFragment.seekBy(seekSize);

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        LogUtils.d(TAG, "onDown: ");

        DisplayMetrics d = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(d);

        if( e.getX() < Math.floor( d.widthPixels / (float) 2)) {
            touchSide = 1;  //왼쪽
        } else {
            touchSide = 2;  //오른쪽
        }
        // Returning true is needed for the detector to report scrolls and taps for the rest of
        // this gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if(playerFragment == null) return false;
        if(playerFragment.videoView == null) return false;
        if(controlFragment == null) return false;
        if( controlFragment.unlockButton.getVisibility() == View.VISIBLE) return false;
        if(!playerFragment.videoView.isPlaying()) return false;

        //화면 가장자리에서 시작한 스크롤은 무시
        if( e1.getY() < 20) return false;
        if( e1.getX() < 40) return false;
        if( e1.getX() > getWindow().getDecorView().getWidth() - 40) return false;

        float xMov = 0;
        float yMov = 0;
        try
        {
            xMov = e2.getX() - e1.getX();
            yMov = e2.getY() - e1.getY();
            LogUtils.d(TAG, "onScroll: " + xMov + " : " + yMov);

            // The direction is decided once per gesture and kept until onTouchEvent resets
            // scrollMode on ACTION_UP.
            if(Math.abs(xMov) >= 1 && Math.abs(yMov) >= 1  && this.scrollMode == 0) {
                if(Math.abs(xMov) > Math.abs(yMov)) {
                    this.scrollMode = 1; //가로
                } else {
                    this.scrollMode = 2; //세로
                }
            }

            if(scrollMode == 1) {  //가로
                // distanceX is the previous x minus the current x, so subtracting it adds
                // rightward movement; each pixel counts as 100 ms.
                this.seekOffset -= (long) distanceX;
                long currentPos = playerFragment.videoView.getCurrentPosition();
                // Dragging 50 px to the right makes seekOffset 50 and offsetMillis 5000, shown as
                // the target time and "[+" followed by the formatted 5000 ms.
                long offsetMillis = (seekOffset *100);
                // When the target time would be negative, both the target and the offset are shown
                // as "00:00".
                String strOfsAdded = String.format("%s\n[%s%s]",
                        currentPos + offsetMillis >= 0 ? PlayerUtils.millisToString(currentPos + offsetMillis) : "00:00",
                        offsetMillis >= 0 ? "+":"",
                        currentPos + offsetMillis >= 0 ? PlayerUtils.millisToString(offsetMillis) : "00:00"
                        );

                showOverlayMessage(strOfsAdded);
                LogUtils.d(TAG, "onScroll: SCROLLING_HORIZONTAL " + "<--->" + " " + this.seekOffset);
            }
            else if(scrollMode == 2) {  //세로: 왼쪽은 밝기, 오른쪽은 볼륨
                // Positive distanceY means the finger moved up, which raises the value; both
                // directions pass the raw distance and the adjusters pick the sign.
                if( distanceY > 0 ) {
                    if( touchSide == 1)
                        adjustBrightness(distanceY);
                    else if( touchSide == 2)
                        adjustVolume(distanceY);
                }
                else if( distanceY < 0) {
                    if( touchSide == 1)
                        adjustBrightness(distanceY);
                    else if( touchSide == 2)
                        adjustVolume(distanceY);
                }
            }

            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            LogUtils.d(TAG, "ACTION_UP");
            //가로 스크롤이 끝나면 누적된 만큼 이동
            if (scrollMode == 1) {
                // One seek of the whole offset, so dragging right 50 px seeks forward 5000 ms.
                playerFragment.seekBy(seekOffset * 100L);
                seekOffset = 0;
            }
            // Both are cleared so the next gesture decides its own direction and side.
            scrollMode = 0;
            touchSide = 0;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Starts from the system brightness (0 to 255 scaled to 0 to 1) on first use, or from 0.01 if
     * the setting is missing, then steps the window brightness by 0.015 per call, clamped to 0.01
     * to 1.0.
     */
    public final void adjustBrightness(float distanceY) {
        if(brightnessUnset) {
            float oldBrightness = 0;
            // 처음에는 시스템 밝기로 시작
            try {
                oldBrightness = Settings.System.getInt(
                        getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS
                ) / 255F;
            }
            catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                oldBrightness = 0.01f;
            }

            // Initializing the layout parameters
            WindowManager.LayoutParams layPa = getWindow().getAttributes();
            layPa.screenBrightness = oldBrightness;
            getWindow().setAttributes(layPa);
            // The system value is read once; later calls build on the window's own brightness.
            brightnessUnset = false;
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        float newBrightness = lp.screenBrightness;
        // From a system brightness of 128 (0.502) one upward call gives 0.517, shown as 51%.
        newBrightness += (distanceY < 0) ? -0.015f  :  0.015f;
        newBrightness = Math.max(newBrightness, 0.01f);
        newBrightness = Math.min(newBrightness, 1.0f);

        lp.screenBrightness = newBrightness;
        getWindow().setAttributes(lp);

        LogUtils.d(TAG, "brightness::" + String.valueOf(lp.screenBrightness));

        String message = getString(R.string.brightness)+ "\n" + (int)(lp.screenBrightness * 100) + "%";
        showOverlayMessage(message);
    }

    /**
     * Acts on every fourth call so a continuous drag changes the volume by only one step at a
     * time; each step is clamped to 0 to maxVolume.
     */
    public final void adjustVolume(float distanceY) {
        // 호출 4번 중 1번만 동작함
        if( ++volumeCounter % 10 != 0 ) return;
        // Resetting to 6 rather than 0 keeps the period at four calls, 7 through 10.
        volumeCounter = 6;

        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        //volume up/down
        int newVolume = (distanceY < 0 ? currentVolume - 1 : currentVolume + 1);
        newVolume = Math.max(newVolume, 0);
        newVolume = Math.min(newVolume, maxVolume);

        if(newVolume >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
            LogUtils.d(TAG, "doVolumeTouch  vol= " + newVolume + " max=" + maxVolume);

            // Truncated percentage: volume 7 of 15 shows 46%.
            int newPercentage = (int) (newVolume / (float) maxVolume * 100);

            String message = getString(R.string.volume) + "\n" + newPercentage + "%";
            showOverlayMessage(message);
        }
    }

    /**
     * Pauses the video while the phone rings and restarts it when the call state returns to idle;
     * an answered call (off-hook) only logs.
     */
    public PhoneStateListener phoneListener = new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:  //1
                    LogUtils.i(TAG, "CALL_STATE_RINGING");
                    playerFragment.videoView.pause();
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:   //2
                    LogUtils.i(TAG, "CALL_STATE_IDLE");
                    break;

                case TelephonyManager.CALL_STATE_IDLE:  //0
                    LogUtils.i(TAG, "CALL_STATE_IDLE");
                    playerFragment.videoView.start();
                    break;
            }

            Log.i(TAG, "|state:"+state+"(ringing:"+TelephonyManager.CALL_STATE_RINGING+", offhook:"+TelephonyManager.CALL_STATE_OFFHOOK+", idle:"+TelephonyManager.CALL_STATE_IDLE+")"+"|number:"+incomingNumber+"|");
        }
    };


    /**
     * Each call cancels the pending hide and sets a new one 200 ms away, so the text stays up
     * while gesture updates keep arriving and disappears shortly after they stop.
     */
    public void showOverlayMessage(String strMessage) {

        playerFragment.infoLayer.setVisibility(View.VISIBLE);
        playerFragment.infoText.setText(strMessage);

        handler.removeMessages(11);
        handler.sendEmptyMessageDelayed(11, 200);  //0.2초후에 숨김
    }

    //재생 위치 저장 및 방송
    public final void saveResumePosition()
    {
        PlayerPreference preferences = new PlayerPreference(this, playerItem.Title);

        if (playerFragment.videoView.getVlcPlayer().isLoaded()) {
            long playerPos = playerFragment.videoView.getCurrentPosition();
            // With a 600000 ms duration, position 300000 is stored as 299800 (200 ms earlier),
            // while 500 or 598000 clears the saved entry.
            if (playerPos > 1000 && playerPos < playerFragment.videoView.getDuration() - 3000) {
                playerPos -= 200;
                if(playerPos <= 0) {
                    try {
                        SharedPreferences.Editor editor = preferences.preferences.edit();
                        editor.remove(preferences.fileKey);
                        editor.apply();
                    } catch (Exception e) {
                        //handle failure
                    }
                }
                //store position for later retrieval
                SharedPreferences.Editor editor = preferences.preferences.edit();
                String value = String.format("%s,%s",  playerPos, System.currentTimeMillis());
                editor.putString(preferences.fileKey, value);
                // apply writes asynchronously, so the call does not block the lifecycle callback
                // that invoked it.
                editor.apply(); //비동기식

                //write last time
                Intent intent = new Intent();
                // Sent as an implicit broadcast with the saved position in the "pos" extra.
                intent.setAction("belrator.PLAYER.lastPlayTime");
                intent.putExtra("pos", playerPos);
                sendBroadcast(intent);
            } else {
                //재시작 위치 초기화
                try {
                    SharedPreferences.Editor editor = preferences.preferences.edit();
                    editor.remove(preferences.fileKey);
                    editor.apply();
                } catch (Exception e) {
                    //handle failure
                }
            }
        }

    }
    /**
     * Posts message 12 with a 50 ms delay only when a positive start position is pending; message
     * 12 then resets it to 0 so the seek happens once.
     */
    public void seekToResumePosition() {
        if(playerItem != null && playerItem.StartPlayPos > 0 ) {
            final Message msg = handler.obtainMessage(12);
            handler.sendMessageDelayed(msg, 50);  //0.05초후 SEEK-PLAY
        }

    }

    public void hideListFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = listFragment;

        // Hiding keeps the fragment attached so it can be shown again without being recreated.
        fragmentTransaction.hide(fragment); //4: hide
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {

        int nViewId = v.getId();
        switch(nViewId)
        {
            case R.id.button2:  //테스트
                //임의로 스톱
                gridHelper.stopPlayer();
                //다시 플레이
                playerFragment.playItem(playerItem, true);
                break;
            case R.id.button3: //어댑티브 테스트
                // Only logs; no action is bound to this button.
                LogUtils.d(TAG, "3333333");
                break;

        }

    }

}
