/*
 * Runs a LibVLC-based video player screen driven by a JSON "data" intent extra that supplies the
 * title, site, video, fallback and subtitle URLs and the grid and debug flags. onCreate parses
 * that extra, inflates the overlay stubs and loads a saved resume position, which may raise a
 * dialog. Playback is (re)built by startPlayback from onResume, the dialog buttons, the end of a
 * phone call, or the one-time fallback in reportStop. VLC callbacks then drive the seek bar, the
 * spinner and the resume seek. Touch gestures seek, change volume or brightness and toggle the
 * overlay, and lifecycle and call events are sent out as "playerEvent" local broadcasts.
 */
package kr.co.belrator;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GestureDetectorCompat;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import vlc.player.base.BasePlayerActivity;
import vlc.player.base.GridStateTask;
import kr.co.belrator.lib.player.PlayerUtils;
import vlc.player.base.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.MediaPlayer;
import app.vlc.config.VlcOptions;

public class PlayerActivity2 extends BasePlayerActivity {

    /**
     * Registered with the TelephonyManager in onCreate and unregistered in onDestroy; it saves the
     * position and broadcasts pause and resume events around phone calls.
     */
    public PhoneCallListener phoneListener;

    /**
     * Created only when the intent sets grid_play; the task is run once at once in onCreate, and
     * its pending callbacks are removed in both onStop and onDestroy.
     */
    public Handler timerHandler;
    public Runnable timerTask;

    // Touch controls
    public GestureDetectorCompat gestureDetector = null;
    /**
     * Raw screen Y recorded at ACTION_DOWN; dragOffset is measured from it on every later touch
     * event of the same gesture.
     */
    public float touchStartY;  // 터치 상대 위치 기록용
    /**
     * Each horizontal onScroll callback moves seekTarget by this amount, so ten callbacks forward
     * put the preview 11000 ms past scrollStartTime; the real seek happens only on ACTION_UP.
     */
    public long seekStep = 1100L;  // seek step for one scroll event in ms
    /**
     * With scrollCount starting at 6, vertical scrolls act only when scrollCount % 10 == 0:
     * callbacks raise it 6→7→8→9→10, the fifth callback acts and resets it to 6, so brightness or
     * volume changes once per five callbacks.
     */
    public int scrollThreshold = 6;
    public int scrollCount = scrollThreshold;
    /**
     * Set on the first onScroll of a gesture and cleared on ACTION_UP; the direction chosen on
     * that first callback holds until the finger lifts.
     */
    public boolean scrolling = false;
    public int scrollDirection = -1; // 1:horizontal 2:vertical
    public int touchSide = -1; // 1:left 2:right
    /**
     * Player time when the horizontal scroll began, and the accumulated target; both are used for
     * the preview text and reset to 0 after the seek is applied on ACTION_UP.
     */
    public long scrollStartTime = 0L;
    public long seekTarget = 0L;
    /**
     * adjustVolume only acts while this is 0 or 1; it is set to 0 at ACTION_DOWN and before each
     * vertical step, and to 1 after a volume change.
     */
    public int volumeMode;  // 0: start, 1: set

    // Overlay
    public View controlsView;
    public View headerView;
    public View contentControlsView;
    public View loadingLayer;
    public View infoOverlay;
    public TextView titleView;
    public TextView infoText;

    public SeekBar seekBar;
    public TextView timeView;
    public TextView lengthView;
    public ImageButton playButton;
    public ImageButton speedButton;
    public ImageButton rotateButton;
    public ImageButton lockButton;
    public ImageButton unlockButton;
    public ImageButton sizeButton;
    public ImageView loadingImage;
    public TextView loadingText;

    /**
     * Gates showControls and hideControls, so each only does its work on a real state change; the
     * unlock handler clears it to force a full show afterwards.
     */
    public boolean controlsVisible;
    public boolean loadingShown = false;
    /**
     * Raw Y minus touchStartY, recomputed on every touch event; negative means the finger has
     * moved up. Used as the drag length in adjustVolume.
     */
    public float dragOffset;
    /**
     * Filled lazily on the first touch with the smaller display dimension, so volume sensitivity
     * is the same in both orientations.
     */
    public int screenMinSize;
    /**
     * Stream volume read at ACTION_DOWN; adjustVolume adds the drag-based change to this value
     * rather than to the current one, so repeated steps in one drag don't accumulate.
     */
    public float startVolume;
    public boolean seeking;
    public boolean locked = false;

    public float speedRate;
    public float[] speedSteps = {0.5f, 1.0f, 1.2f, 1.4f, 1.6f, 2.0f};
    public AlertDialog resumeDialog;

    public TextView debugView;

    public View.OnLayoutChangeListener layoutChangeListener;

    // Loading indicator delay
    private final static int BUFFERING_DURATION = 1200;
    // Overlay timeout
    private final static int OVERLAY_TIMEOUT = 3000;
    /**
     * uiHandler message codes used in this class: 1 hides the controls, 8 shows the loading
     * spinner, 9 hides the info overlay text.
     */
    private final static int MSG_SHOW_LOADING = 8;

    /**
     * paused is set by VLC's onPaused and cleared only in onResume; while it is true, onPlaying
     * updates the button but skips the codec checks and the resume seek.
     */
    public boolean opened = false;
    public boolean paused = false;

    /**
     * savedPosition is the last position read by updateProgress; resumePositionValue is loaded
     * from prefs, applied in onPlaying and zeroed when the user declines resuming; resumeKey is
     * the MD5 of "site_title" computed once in onCreate.
     */
    public long savedPosition = 0;
    public long resumePositionValue = 0;
    public String resumeKey;

    /**
     * cleanupPrefs rewrites this key with prefsVersionValue after pruning. expireMillisValue is
     * 259,200,000 ms, i.e. 72 hours; saved positions older than that are removed.
     */
    public String resizeKeyValue = siteName + "_resize";
    public long expireMillisValue = 259200000;
    public int prefsVersionValue = 0;

    /**
     * True when there is no mobile URL to fall back to, or after reportStop has used it; it limits
     * reportStop to a single run and makes showError and the onPlaying codec checks return early.
     */
    public Boolean ended = false; //onstop 여부 관리

    /**
     * Diagnostics: the count of length events, flags set by onPlaying when a grid-play codec is
     * rejected or the duration is unknown, and text sent with the onStop broadcast and debug view.
     */
    public int durationSetCount = 0;
    public boolean codecUnsupported = false;
    public boolean noDuration = false;
    public String codecName = "";
    public String errorText = "";
    public float lastBufferPercent = -1.0f;
    public long overlayShownTime;

    public long openTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; it is empty here, so only an overriding subclass changes
        // window setup at that point.
        prepareWindow();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player2);

        v_frame = (View) findViewById(R.id.video_frame);
        v_surface = (SurfaceView) findViewById(R.id.v_surface);
        v_holder = v_surface.getHolder();
        s_surface = (SurfaceView) findViewById(R.id.s_surface);
        s_holder = s_surface.getHolder();
        // The subtitle surface is placed above the video surface with a translucent format, so
        // subtitle pixels blend over the video instead of hiding it.
        s_surface.setZOrderMediaOverlay(true);
        s_surface.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // call xml
        ViewStub infoStub = (ViewStub) findViewById(R.id.player_info_stub);
        // findViewById returns null once a stub has been inflated and replaced, so these checks
        // skip inflation and leave the related fields unset in that case.
        if (infoStub != null) {
            infoStub.inflate();

            infoOverlay = findViewById(R.id.player_overlay_info);
            infoText = (TextView) findViewById(R.id.player_overlay_textinfo);
        }

        ViewStub controlsStub = (ViewStub) findViewById(R.id.player_controls_stub);
        if (controlsStub != null) {
            controlsStub.inflate();

            controlsView = findViewById(R.id.player_controls);

            titleView = (TextView) findViewById(R.id.player_overlay_title);
            headerView = findViewById(R.id.player_overlay_header);
            contentControlsView = findViewById(R.id.view_content_controls);

            contentControlsView.setOnClickListener(controlsClickListener);

            seekBar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
            seekBar.setOnSeekBarChangeListener(seekListener);

            timeView = (TextView) findViewById(R.id.player_overlay_time);
            lengthView = (TextView) findViewById(R.id.player_overlay_length);

            playButton = (ImageButton) findViewById(R.id.player_overlay_play);
            playButton.setOnClickListener(playClickListener);

            speedButton = (ImageButton) findViewById(R.id.player_overlay_speed);
            speedButton.setOnClickListener(speedClickListener);

            rotateButton = (ImageButton) findViewById(R.id.player_overlay_rotate);
            rotateButton.setOnClickListener(rotateClickListener);

            lockButton = (ImageButton) findViewById(R.id.lock_overlay_button);
            lockButton.setOnClickListener(lockClickListener);
            unlockButton = (ImageButton) findViewById(R.id.unlock_overlay_button);
            unlockButton.setOnClickListener(unlockClickListener);
            unlockButton.setVisibility(View.INVISIBLE);

            sizeButton = (ImageButton) findViewById(R.id.player_overlay_size);
            sizeButton.setOnClickListener(sizeClickListener);

            // videoRatio comes from the base class; the icon chosen here must follow the same 0
            // fit, 1 crop, 2 full order as sizeClickListener's cycle.
            switch (videoRatio) {
                case 0:
                    sizeButton.setImageResource(R.drawable.ic_play_control_screen_fit);
                    break;
                case 1:
                    sizeButton.setImageResource(R.drawable.ic_play_control_screen_crop);
                    break;
                case 2:
                    sizeButton.setImageResource(R.drawable.ic_play_control_screen_full);
                    break;
            }
        }

        // 로딩 바 뷰 관련
        ViewStub loadingStub = (ViewStub) findViewById(R.id.player_loading_stub);
        if (loadingStub != null) {
            loadingStub.inflate();

            loadingLayer = findViewById(R.id.player_loading_layer);
            loadingImage = (ImageView) findViewById(R.id.player_overlay_loading);
            loadingText = (TextView) findViewById(R.id.player_overlay_loading_text);
        }

        // intent data
        final String data = getIntent().getStringExtra("data");

        try {
            final JSONObject jsonObj = new JSONObject(data);

            titleView.setText(jsonObj.isNull("title") ? "no_title" : jsonObj.getString("title"));
            siteName = jsonObj.isNull("site") ? "no_sitename" : jsonObj.getString("site");
            videoUrl = jsonObj.isNull("video_url") ? "" : jsonObj.getString("video_url");
            subtitleUrl = jsonObj.isNull("video_subtitle_url") ? "" : jsonObj.getString("video_subtitle_url");
            if (jsonObj.isNull("debugview")) {
                debugMode = false;
            } else {
                debugMode = jsonObj.getBoolean("debugview");
            }
            mobileVideoUrl = jsonObj.isNull("mobile_video_url") ? "" : jsonObj.getString("mobile_video_url");
            if (jsonObj.isNull("grid_play")) {
                gridPlay = false;
            } else {
                gridPlay = jsonObj.getBoolean("grid_play");
            }
            // An empty fallback URL marks the activity as ended up front, which turns reportStop
            // into a no-op and suppresses the error dialog.
            if (mobileVideoUrl != null && mobileVideoUrl.isEmpty()) {
                ended = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // preference
        final String resumeStr = siteName + "_" + titleView.getText().toString();
        resumeKey = PlayerUtils.md5(resumeStr);

        try {
            SharedPreferences pref = getSharedPreferences(siteName + "_pref", MODE_PRIVATE);
            final String saved = pref.getString(resumeKey, "");
            // Stored values look like "position,savedMillis"; the text before the first comma is
            // the position, e.g. "83000,<millis>" gives 83000. A missing key yields "", indexOf
            // returns -1 and substring throws, which the empty catch turns into "no resume".
            resumePositionValue = Long.parseLong(saved.substring(0, saved.indexOf(",")));

            if (resumePositionValue > 0) {
                // The dialog is shown immediately; onResume sees it showing and leaves
                // startPlayback to the dialog's buttons.
                resumeDialog = createResumeDialog();
            }
        } catch (Exception e) {
        }

        // loading 표시 처리
        showLoading(false);

        // preference
        cleanupPrefs();

        // 컨트롤 표시
        showControls(OVERLAY_TIMEOUT);

        // 통화 이벤트 처리를 위한 디스처(dispatcher) 지정
        phoneListener = new PhoneCallListener();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only call-state changes are delivered to the listener.
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // 디버그 정보
        if (debugMode) {
            debugView = (TextView) findViewById(R.id.debug_textView);
            debugView.setVisibility(View.VISIBLE);
        }

        // grid play
        if (gridPlay) {
            timerHandler = new Handler();
            timerTask = new GridStateTask(this);
            timerTask.run();
        }

        // Receives "gridEvent" local broadcasts for the whole activity lifetime; unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(gridReceiver, new IntentFilter("gridEvent"));
    }

    public void prepareWindow() {
    }

    public View.OnClickListener controlsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showControlsNow(PlayerActivity2.this);
        }
    };

    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaPlayer == null) return;

            // Keep-screen-on follows the play state; onPaused and onPlaying also set the same
            // icons when VLC reports the change.
            if (mediaPlayer.isPlaying()) {
                v_surface.setKeepScreenOn(false);
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.ic_play_circle_normal_o);
            } else {
                v_surface.setKeepScreenOn(true);
                mediaPlayer.play();
                playButton.setImageResource(R.drawable.ic_play_control_pause);
            }
            playButton.requestFocus();
            showControlsNow(PlayerActivity2.this);
        }
    };

    public View.OnClickListener speedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!canChangeSpeed()) return;

            float currentSpeedRate = getSpeed();
            // binarySearch needs speedSteps sorted ascending; a speed between steps counts as the
            // step below it. The switch below maps indexes 0–5 to icons, so it must change with
            // this array.
            int currentSpeedPos = Arrays.binarySearch(speedSteps, currentSpeedRate);
            // binarySearch returns -(insertionPoint)-1 for a miss, so -pos-2 is the index of the
            // step below. For 1.1 the insertion point is 2, the result -3 becomes 1 (1.0) and the
            // next speed is 1.2. A speed below 0.5 gives -1 and the next step is 0.5; at 2.0 the
            // index wraps to 0.
            if (currentSpeedPos < 0) currentSpeedPos = -currentSpeedPos - 2;
            int newSpeedPos = currentSpeedPos >= (speedSteps.length - 1) ? 0 : currentSpeedPos + 1;

            float newSpeedRate = speedSteps[newSpeedPos];
            speedRate = speedSteps[newSpeedPos];

            setSpeed(newSpeedRate);

            switch (newSpeedPos) {
                case 0:
                    speedButton.setImageResource(R.drawable.ic_play_control_speed05);
                    break;
                case 1:
                    speedButton.setImageResource(R.drawable.ic_play_control_speed10);
                    break;
                case 2:
                    speedButton.setImageResource(R.drawable.ic_play_control_speed12);
                    break;
                case 3:
                    speedButton.setImageResource(R.drawable.ic_play_control_speed14);
                    break;
                case 4:
                    speedButton.setImageResource(R.drawable.ic_play_control_speed16);
                    break;
                case 5:
                    speedButton.setImageResource(R.drawable.ic_play_control_speed20);
                    break;
            }

            // Shows the new rate briefly and restarts the overlay hide timer.
            showOverlayText(getString(R.string.speedrate) + "\n" + speedSteps[newSpeedPos], 200);
            showControls(OVERLAY_TIMEOUT);
        }
    };

    public final View.OnClickListener rotateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // A portrait configuration switches to sensor landscape; any other case requests
                // user portrait.
                int orientation = getResources().getConfiguration().orientation;
                int requestedOrientation = (orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                        || orientation == Configuration.ORIENTATION_PORTRAIT)
                        ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                setRequestedOrientation(requestedOrientation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Locking hides and disables every control except the unlock button. Setting locked
            // before showControls makes that call skip setFullscreen(false), so only the unlock
            // button reappears over a transparent bar.
            if (!locked) {
                showOverlayResource(R.string.locked, 200);

                contentControlsView.setBackgroundColor(Color.TRANSPARENT);
                timeView.setEnabled(false);
                seekBar.setEnabled(false);
                lengthView.setEnabled(false);
                timeView.setVisibility(View.INVISIBLE);
                seekBar.setVisibility(View.INVISIBLE);
                lengthView.setVisibility(View.INVISIBLE);
                headerView.setVisibility(View.INVISIBLE);
                rotateButton.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                speedButton.setVisibility(View.INVISIBLE);
                sizeButton.setVisibility(View.INVISIBLE);
                lockButton.setVisibility(View.INVISIBLE);
                unlockButton.setVisibility(View.VISIBLE);
                hideControls(true);

                locked = true;
                showControls(OVERLAY_TIMEOUT);
            }
        }
    };

    public View.OnClickListener unlockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // controlsVisible is cleared so the following showControls takes the full show path,
            // including setFullscreen(false), with all controls restored.
            if (locked) {
                showOverlayResource(R.string.unlocked, 200);

                timeView.setEnabled(true);
                seekBar.setEnabled(true);
                lengthView.setEnabled(true);
                controlsVisible = false;
                locked = false;

                contentControlsView.setBackgroundColor(getResources().getColor(R.color.black_overlay));
                timeView.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                lengthView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.VISIBLE);
                rotateButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                speedButton.setVisibility(View.VISIBLE);
                sizeButton.setVisibility(View.VISIBLE);
                lockButton.setVisibility(View.VISIBLE);
                unlockButton.setVisibility(View.INVISIBLE);

                showControls(OVERLAY_TIMEOUT);
                showControls(OVERLAY_TIMEOUT);
            }
        }
    };

    public final View.OnClickListener sizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cycles 0→1→2→0, relayouts the video, and saves the choice under VIDEO_RATIO in the
            // base-class preferences.
            videoRatio = videoRatio < 2 ? videoRatio + 1 : 0;
            updateVideoLayout();
            switch (videoRatio) {
                case 0:
                	sizeButton.setImageResource(R.drawable.ic_play_control_screen_fit);
                	showOverlayResource(R.string.surface_best_fit, 200);
                    break;
                case 1:
                	sizeButton.setImageResource(R.drawable.ic_play_control_screen_crop);
                	showOverlayResource(R.string.surface_fit_screen, 200);
                    break;
                case 2:
                	sizeButton.setImageResource(R.drawable.ic_play_control_screen_full);
                	showOverlayResource(R.string.surface_fill, 200);
                    break;
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("VIDEO_RATIO", videoRatio);
            editor.apply();
            showControlsNow(PlayerActivity2.this);
        }
    };

    /*
        핸들러 정의
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        hideControls(false);
                        break;
                    case 7:
                        if (mediaPlayer == null) return;
                        int videoTracksCount = 0;
                        if (mediaPlayer != null) {
                            videoTracksCount = mediaPlayer.getVideoTracksCount();
                            if (videoTracksCount < 1 && mediaPlayer.getAudioTracksCount() > 0) {}
                        }
                        break;
                    case MSG_SHOW_LOADING:
                        showLoading(true);
                        break;
                    case 9:
                        // The fade-out runs only when the overlay is visible, so a hidden overlay
                        // is not animated again.
                        if (infoOverlay.getVisibility() == View.VISIBLE)
                            infoOverlay.startAnimation(AnimationUtils.loadAnimation(PlayerActivity2.this, android.R.anim.fade_out));
                        infoOverlay.setVisibility(View.INVISIBLE);
                        break;
                    case 10:
                        PlayerActivity2.this.uiHandler.sendEmptyMessageDelayed(10, 0);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    /*
        멤버 함수
     */
    public boolean startPlayback() {
        // Releases any existing player first, so every call builds a fresh LibVLC instance and
        // player; it returns false and creates nothing when videoUrl is empty. Exceptions show the
        // error dialog and also return false.
        openTime = System.currentTimeMillis();
        releasePlayer();

        boolean res = false;
        try {
            if (videoUrl.length() > 0) {
                libVlc = new LibVLC(this, VlcOptions.buildOptions(getApplicationContext()));
                v_holder.setKeepScreenOn(true);
                s_holder.setKeepScreenOn(true);

                mediaPlayer = new MediaPlayer(libVlc);
                mediaPlayer.setEventListener(vlcEvents);

                IVLCVout vlcOut = mediaPlayer.getVLCVout();

                // The views are set and attached before setMedia and play, so video output has a
                // surface when decoding starts.
                vlcOut.setVideoView(v_surface);
                if (s_surface != null) vlcOut.setSubtitlesView(s_surface);

                vlcOut.addCallback(this);
                vlcOut.attachViews(this);
                // media file
                Media media = new Media(libVlc, Uri.parse(videoUrl));
                VlcOptions.setMediaOptions(media, this, 1, !gridPlay);
                mediaPlayer.setMedia(media);
                // The player keeps its own reference to the media after setMedia, so the local
                // reference is released here.
                media.release();
                // subtitle file
                if (subtitleUrl != null && !subtitleUrl.isEmpty()) {
                    // Slave type 0 is the subtitle type; passing true selects the added track.
                    mediaPlayer.addSlave(0, Uri.parse(subtitleUrl), true);
                }
                mediaPlayer.play();

                res = true;
            }
        } catch (Exception e) {
            showError();
        }

        return res;
    }

    /**
     * 저장된 재생 위치를 지우는 함수
     */
    public void clearResumePosition() {
        // commit writes synchronously; the removal means the next launch offers no resume dialog
        // for this title.
        try {
            SharedPreferences.Editor editor = getSharedPreferences(siteName + "_pref", MODE_PRIVATE).edit();
            editor.remove(resumeKey);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     *  Save the current playback position
     */
    public final void savePosition() {
        final long position = getPosition();

        // Negative positions, which the base class returns when no position is available, are not
        // saved, so an earlier saved value stays in place.
        if (position < 0) {
            return;
        }

        resumePositionValue = position;

        // Save position
        SharedPreferences.Editor editor = getSharedPreferences(siteName + "_pref", MODE_PRIVATE).edit();

        // Writes "position,now"; onCreate reads the first field as the resume point and
        // cleanupPrefs reads the last field as the save time for expiry. commit writes
        // synchronously because this runs from onPause, onStop and onDestroy.
        final String saveValue = String.format("%s,%s", position, System.currentTimeMillis());
        editor.putString(resumeKey, saveValue);
        editor.commit();
    }

    /**
     * Update position
     */
    public final void updateProgress() {
        // The seek bar max is the duration in ms (set in onLengthChanged), so progress is also in
        // ms; a negative position is passed to the bar but not shown as text.
        savedPosition = getPosition();
        final int position = (int) savedPosition;
        seekBar.setProgress(position);

        if (position >= 0) {
            timeView.setText(PlayerUtils.millisToString(position));
        }
    }

    /**
     * Show/Active player controls
     */
    public final void showControls(int timeout) {
        // A timeout of 0 keeps the controls up with no hide scheduled; otherwise any pending hide
        // message is replaced, so only the latest timeout counts. Seek-bar dragging uses 3,600,000
        // ms to keep them up during the drag.
        if (controlsView == null) return;

        uiHandler.sendEmptyMessage(2);

        if (!controlsVisible) {
            controlsVisible = true;

            if (!locked) {
                controlsView.setVisibility(View.VISIBLE);
                setFullscreen(false);
            }
            controlsView.setVisibility(View.VISIBLE);
            controlsView.bringToFront();
        }
        Message message = uiHandler.obtainMessage(1);

        if (timeout != 0) {
            uiHandler.removeMessages(1);
            uiHandler.sendMessageDelayed(message, timeout);
        }
    }

    /**
     * Hide the player controls
     */
    public final void hideControls(boolean instant) {
        if (controlsView == null) return;

        if (controlsVisible) {
            uiHandler.removeMessages(2);
            // An instant hide or a locked state skips the fade-out; setFullscreen(true) runs after
            // each actual hide.
            if (!instant && !locked) {
                controlsView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            }
            controlsView.setVisibility(View.INVISIBLE);
            controlsVisible = false;

            setFullscreen(true);
        }
    }

    /**
     * Show text in the info overlay and hide it after the given time
     */
    public final void showOverlayText(String text, int timeout) {
        infoOverlay.setVisibility(View.VISIBLE);
        infoText.setText(text);

        // Removing the pending hide first means rapid successive messages each get their full
        // display time.
        uiHandler.removeMessages(9);
        uiHandler.sendEmptyMessageDelayed(9, timeout);
    }

    public final void showOverlayResource(int resource, int timeout) {
        infoOverlay.setVisibility(View.VISIBLE);
        infoText.setText(resource);

        uiHandler.removeMessages(9);
        uiHandler.sendEmptyMessageDelayed(9, timeout);
    }

    /**
     * show loading percent
     */
    public final void showLoadingPercent(float percent) {
        // Math.round of a float gives an int, so 37.6 is shown as "38%".
        loadingText.setText(String.valueOf(Math.round(percent)) + "%");
    }

    /**
     * Show the loading indicator
     */
    public final void showLoading(boolean showPercent) {
        // Guards against restarting the animation while already shown; onBuffering clears
        // loadingShown at 100%, allowing the next show.
        if (loadingShown) return;

        if (showPercent) {
            loadingText.setVisibility(View.VISIBLE);
        } else {
            loadingText.setVisibility(View.INVISIBLE);
        }
        loadingShown = true;

        showLoadingPercent(0);

        // A one-second rotation about the image centre, repeated indefinitely until onBuffering
        // clears it.
        AnimationSet anim = new AnimationSet(true);
        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000L);
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        anim.addAnimation(rotate);

        loadingLayer.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(anim);
    }

    public static void savePositionFor(PlayerActivity2 activity) {
        activity.savePosition();
    }

    /**
     * Prunes the per-site position store: more than 100 entries clears everything, otherwise
     * entries whose save time is older than 72 hours, or whose value is empty or unparseable, are
     * removed. The version key is written again at the end.
     */
    public void cleanupPrefs() {
        try {
            SharedPreferences pref = getSharedPreferences(siteName + "_pref", MODE_PRIVATE);
            Map<String, ?> prefsMap = pref.getAll();
            SharedPreferences.Editor editor = pref.edit();
            // prefsMap was read before this removal, so the version key is still iterated below;
            // its value now reads as "" and it is simply queued for removal.
            editor.remove(resizeKeyValue);
            editor.commit();
            if (prefsMap.size() > 100) {
                editor.clear();
                editor.commit();
            } else {
                List<String> willDelList = new ArrayList<>();

                for (String key : prefsMap.keySet()){
                    String saved = pref.getString(key, "");
                    long time = 0;
                    if (!saved.isEmpty()) {
                        try {
                            // The text after the last comma is the save time; a value with no
                            // comma parses whole, so the version value "0" would count as time 0
                            // and expire.
                            time = Long.parseLong(saved.substring(saved.lastIndexOf(",") + 1));
                            if ((time + expireMillisValue) < System.currentTimeMillis()) {
                                willDelList.add(key);
                            }
                        } catch (Exception e) {
                            willDelList.add(key);
                        }
                    } else {
                        willDelList.add(key);
                    }
                }
                if (willDelList.size() > 0) {
                    for (String delName : willDelList) {
                        editor.remove(delName);
                    }
                    editor.commit();
                }
            }
            editor.putString(resizeKeyValue, String.valueOf(prefsVersionValue));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region prev resume dialog
    public AlertDialog createResumeDialog() {
        // The dialog cannot be dismissed by touching outside it. "Yes" keeps resumePositionValue
        // so onPlaying seeks to it; "No" and the back key zero it first, so playback starts at the
        // beginning. show() returns the dialog already on screen.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.dialog_title_guide);
        dialogBuilder.setMessage(R.string.dialog_saved_resume_position);

        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.dialog_saved_resume_position_y, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                startPlayback();
            }
        });
        dialogBuilder.setNegativeButton(R.string.dialog_saved_resume_position_n, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                resumePositionValue = 0;
                startPlayback();
            }
        });
        DialogInterface.OnKeyListener ok = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    resumePositionValue = 0;
                    d.dismiss();
                    startPlayback();
                    result = true;
                }
                return result;
            }
        };
        dialogBuilder.setOnKeyListener(ok);
        return dialogBuilder.show();
    }
    //endregion

    //region vlc events

    @TargetApi(11)
    public final void setLayoutListening(boolean start) {
        // Acts only when the requested state differs from the current one (a non-null listener
        // means listening). It is started in onStart and stopped in onStop.
        if (v_frame != null && start != (layoutChangeListener != null)) {
            if (start) {
                layoutChangeListener = new View.OnLayoutChangeListener() {
                    private final Runnable layoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            updateVideoLayout();
                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Removing then posting the same runnable coalesces several bounds changes
                        // within one frame into a single updateVideoLayout call.
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            uiHandler.removeCallbacks(layoutRunnable);
                            uiHandler.post(layoutRunnable);
                        }
                    }
                };
                v_frame.addOnLayoutChangeListener(layoutChangeListener);
                updateVideoLayout();
            } else {
                v_frame.removeOnLayoutChangeListener(layoutChangeListener);
                layoutChangeListener = null;
            }
        }
    }

    /**
     * Static wrappers that let inner classes and other callers reach the instance methods with an
     * explicit activity.
     */
    public static void showOverlayTextFor(PlayerActivity2 activity, String str, int timeout) {
        activity.showOverlayText(str, timeout);
    }

    public static void showOverlayResourceFor(PlayerActivity2 activity, int resource, int timeout) {
        activity.showOverlayResource(resource, timeout);
    }

    public static void refreshProgressFor(PlayerActivity2 activity) {
        activity.updateProgress();
    }

    /**
     * Show the loading indicator
     */
    public static void showLoadingFor(PlayerActivity2 activity, boolean showPercent) {
        activity.showLoading(showPercent);
    }

    public static void hideControlsFor(PlayerActivity2 activity, boolean instant) {
        activity.hideControls(instant);
    }

    public static void showControlsNow(PlayerActivity2 activity) {
        activity.showControls(OVERLAY_TIMEOUT);
    }

    public static void reportStop(PlayerActivity2 activity) {
        // One-time fallback: switches to the mobile URL, drops the subtitle and grid mode, marks
        // the title with a trailing "." and restarts playback, then broadcasts onStop with
        // errorText. Because ended is set first, a second call does nothing.
        if (!activity.ended) {
            activity.ended = true;
            activity.videoUrl = activity.mobileVideoUrl;
            activity.mobileVideoUrl = "";
            activity.subtitleUrl = "";
            activity.gridPlay = false;
            activity.titleView.setText(String.valueOf(activity.titleView.getText()) + ".");
            activity.startPlayback();

            Intent intent = new Intent("playerEvent");
            intent.putExtra("method", "onStop");
            intent.putExtra("err", activity.errorText);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            if (activity.debugMode) {
                activity.debugView.setText(String.format("%s x %s %s, %s",
                        activity.videoWidth, activity.videoHeight, activity.codecName, activity.errorText));
            }
        }
    }

    @Override
    public void onMediaChanged() {
        super.onMediaChanged();
    }

    @Override
    public void onOpening() {

    }

    @Override
    public void onSeekableChanged() {
        super.onSeekableChanged();
    }

    /**
     * Clears the saved position so the next open starts from the beginning, then releases the
     * player and closes the screen.
     */
    @Override
    public void onEndReached() {
        super.onEndReached();
        clearResumePosition();
        releasePlayer();
        finish();
    }

    @Override
    public void onVout() {
        super.onVout();
    }

    @Override
    public void onESAdded() {
        super.onESAdded();
    }

    @Override
    public void onESDeleted() {
        super.onESDeleted();
    }

    /**
     * Also marks the activity paused, which stops a later onPlaying from repeating the codec
     * checks and resume seek.
     */
    @Override
    public void onPaused() {
        super.onPaused();
        playButton.setImageResource(R.drawable.ic_play_circle_normal_o);
        playButton.requestFocus();

        paused = true;
    }

    /**
     * After a fresh start this checks the codec (rejecting the listed ones only in grid play) and
     * the duration. Only if both pass does it seek to the saved resume position; a rejected codec
     * or unknown duration returns before that seek.
     */
    @Override
    public void onPlaying() {
        super.onPlaying();
        playButton.setImageResource(R.drawable.ic_play_control_pause);
        playButton.requestFocus();

        if (paused) return;
        if (mediaPlayer == null) return;

        try {
            opened = true;

            if (mediaPlayer != null && !ended) {
                IMedia.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
                codecName = videoTrack == null ? "" : videoTrack.codec;
                if (gridPlay && (codecName.contains("RealVideo") || codecName.contains("VP7") || codecName.contains("Indeo")
                        || codecName.contains("Windows Media") || codecName.contains("Flash"))) {
                    codecUnsupported = true;
                    return;
                }
                if (getDuration() <= 0) {
                    noDuration = true;
                    return;
                }
            }
        } catch (Exception e) {
            codecUnsupported = true;
            return;
        }

        //성공했으니까 이전 저장값이 있으면 resume 처리
        try {
            if (mediaPlayer != null && resumePositionValue > 0) {
                mediaPlayer.setTime(resumePositionValue);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    /**
     * Buffering progress; the loading indicator is hidden at 100%
     * @param progress The buffering percent
     */
    @Override
    public void onBuffering(float progress) {
        // Progress is a percentage. Below 100 the spinner is scheduled after 1200 ms unless it is
        // already pending or shown; reaching 100 cancels the pending show and hides a visible one.
        // For example, 40% at 0 ms then 100% at 500 ms never shows the spinner.
        if (mediaPlayer == null) return;

        try {
            showLoadingPercent(progress);

            lastBufferPercent = progress;
            overlayShownTime = System.currentTimeMillis();
            if (progress == 100.0f) {
                uiHandler.removeMessages(MSG_SHOW_LOADING);
                if (loadingShown) {
                    loadingShown = false;
                    loadingLayer.setVisibility(View.INVISIBLE);
                    loadingImage.clearAnimation();
                }
            } else {
                if (uiHandler.hasMessages(MSG_SHOW_LOADING)) return;
                if (loadingShown) return;
                uiHandler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, BUFFERING_DURATION);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPositionChanged() {
        super.onPositionChanged();
    }

    @Override
    public void onPausableChanged() {
        super.onPausableChanged();
    }

    @Override
    public void onTimeChanged() {
        try {
            updateProgress();
        } catch (Exception e) {
        }
    }

    @Override
    public void onLengthChanged() {
        // The seek bar max is set to the duration in ms, matching the ms progress used by
        // updateProgress and the seek listener.
        durationSetCount++;
        try {
            int duration = getDuration();
            seekBar.setMax(duration);
            lengthView.setText(PlayerUtils.millisToString(duration));
        } catch (Exception e) {
        }
    }

    //endregion

    /**
     * Called when the activity will be paused.
     */
    @Override
    public void onPause() {
        // The position is saved before super.onPause tears anything down, then the pause is
        // broadcast.
        savePosition();
        super.onPause();
        Intent intent = new Intent("playerEvent");
        intent.putExtra("method", "onPause");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Called when the activity will be resumed.
     */
    @Override
    public void onResume() {
        // paused is cleared before playback is rebuilt; while the resume dialog is showing,
        // startPlayback is left to the dialog's buttons and no resume broadcast is sent.
        paused = false;
        super.onResume();

        if (resumeDialog != null && resumeDialog.isShowing()) {
            return;
        }
        startPlayback();
        Intent intent = new Intent("playerEvent");
        intent.putExtra("method", "onResume");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        setLayoutListening(true);
    }

    @Override
    public void onDestroy() {
        // Saves the position, stops call listening and the grid receiver, and removes pending grid
        // task callbacks before the base class destroys the player.
        savePosition();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gridReceiver);
        if (timerHandler != null && timerTask != null) timerHandler.removeCallbacks(timerTask);
        super.onDestroy();
    }

    /**
     * Called when the activity will be stopped.
     */
    @Override
    public void onStop() {
        // Saves the position, stops the grid timer and the layout listener; onStart registers the
        // layout listener again.
        savePosition();
        if (timerHandler != null && timerTask != null) timerHandler.removeCallbacks(timerTask);

        setLayoutListening(false);

        super.onStop();
    }

    /**
     * Seeks relative to the current time, clamped to [0, length]; nothing happens while locked or
     * when the length is unknown. The overlay shows the position before the seek and the delta in
     * whole seconds, e.g. 10000 gives "+10s" and -10000 gives "-10s".
     */
    public void seekBy(long delta) {
        if (locked) return;

        if (mediaPlayer == null) return;

        final long length = mediaPlayer.getLength();
        if (length <= 0) return;
        try {
            long position = mediaPlayer.getTime();

            long target = position + delta;
            target = target < 0 ? 0 : target;
            if (target >= length) {
                mediaPlayer.setTime(length);
            } else {
                mediaPlayer.setTime(target);
            }
            StringBuilder message = new StringBuilder();
            message.append(PlayerUtils.millisToString(position));
            message.append("\n");
            if (delta > 0) message.append('+');
            message.append((int) (delta / 1000f));
            message.append("s");
            showOverlayText(message.toString(), 200);
        } catch (Exception e) {
        }
    }

    @Override
    public void showError() {
        // Does nothing once ended is set; otherwise the only button closes the screen.
        if (ended) return;
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialogBuilder.setTitle(R.string.encountered_error_title);
        dialogBuilder.setMessage(R.string.encountered_error_message);
        dialogBuilder.create().show();
    }

    /**
     * Ringing or off-hook saves the position and broadcasts onPause; a later idle state after a
     * call restarts playback and broadcasts onResume.
     */
    public class PhoneCallListener extends PhoneStateListener {
        public boolean wasInCall;

        public PhoneCallListener() {
            this.wasInCall = false;
        }

        @Override
        public void onCallStateChanged(int callState, String incomingPhoneNum) {
            if (callState == TelephonyManager.CALL_STATE_RINGING || callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                wasInCall = true;
                savePositionFor(PlayerActivity2.this);
                Intent intent = new Intent("playerEvent");
                intent.putExtra("method", "onPause");
                LocalBroadcastManager.getInstance(PlayerActivity2.this).sendBroadcast(intent);
            }
            if (callState == TelephonyManager.CALL_STATE_IDLE && wasInCall) {
                startPlayback();

                Intent intent = new Intent("playerEvent");
                intent.putExtra("method", "onResume");
                LocalBroadcastManager.getInstance(PlayerActivity2.this).sendBroadcast(intent);
            }
        }
    }

    public final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Keeps the controls up for an hour while the thumb is held, then returns to the
            // normal timeout on release.
            seeking = true;
            showControls(3600000);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            showControls(OVERLAY_TIMEOUT);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isFinishing()) return;

            // Only user drags seek; progress is in ms, so it is passed straight to setTime and
            // echoed as text.
            if (fromUser && mediaPlayer != null) {
                long currentTime = progress;
                mediaPlayer.setTime(currentTime);
                refreshProgressFor(PlayerActivity2.this);
                showOverlayText(PlayerUtils.millisToString(currentTime), 200);
            }
        }
    };

    public BroadcastReceiver gridReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // -999 is the default for a missing startErrCode; any other non-zero value
                // triggers the fallback in reportStop, and errcode -100 closes the screen. Any
                // exception is swallowed.
                String msg = intent.getStringExtra("message");
                int startErrCode = intent.getIntExtra("startErrCode", -999);
                int errcode = intent.getIntExtra("errcode", 0);
                if (msg != null && !msg.isEmpty() && debugMode) {
                    debugView.setText(String.format("%s x %s %s, %s\n%s",
                            videoWidth, videoHeight, codecName, errorText, msg));
                }
                if (startErrCode != -999 && startErrCode != 0) {
                    if (debugMode) {
                        debugView.setText(String.format("%s x %s %s, %s\n%s",
                                videoWidth, videoHeight, codecName, "grid", msg));
                    }

                    if (!ended) {
                        reportStop(PlayerActivity2.this);
                    }
                }
                if (errcode == -100) {
                    finish();
                }
            } catch (Exception e) {
            }
        }
    };

    public static void adjustVolume(PlayerActivity2 activity, float dragOffset) {
        if (activity.mediaPlayer != null) {
            if (activity.volumeMode == 0 || activity.volumeMode == 1) {
                // A drag up (negative offset) raises volume. With screenMinSize 1080 and maxVolume
                // 15, a 216 px upward drag gives -(-216/1080*15) = 3, so start volume 7 becomes
                // 10, clamped to [0, max]. Drags under 72 px truncate to 0 and change nothing.
                final int changeVolume = -(int) (dragOffset / activity.screenMinSize * activity.maxVolume);
                int finalVolume = (int) Math.min(Math.max(activity.startVolume + changeVolume, 0.0f), activity.maxVolume);
                if (changeVolume != 0) {
                    activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, finalVolume, 0);
                    activity.volumeMode = 1;
                    activity.showOverlayText(activity.getString(R.string.volume) + "\n" + Integer.toString(finalVolume), 200);
                }
            }
        }
    }

    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // System brightness (0–255), read once and scaled to 0–1; -1 means not yet read.
        private float originalBrightness = -1;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (locked) {
                //여기 들어오는 경우는 lock 상황만 타고오기 때문에 설정을 조정할 수 있는 이벤트가 아님
                if (!controlsVisible) {
                    showControls(OVERLAY_TIMEOUT);
                } else {
                    hideControls(true);
                }
                return true;
            }

            if (!controlsVisible) {
                showControls(OVERLAY_TIMEOUT);
            } else {
                hideControls(true);
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (locked) {
                //여기 들어오는 경우는 lock 상황만 타고오기 때문에 설정을 조정할 수 있는 이벤트가 아님
                return true;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            int mParentWidth;
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mParentWidth = metrics.widthPixels;

            if (e.getX() < (mParentWidth / 2)) {
                seekBy(-10000L);
            } else {
                seekBy(10000L);
            }
            return true;
        }

        private void increaseBrightness() {
            if (mediaPlayer == null) return;
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            if (originalBrightness == -1) {
                float original = 0;
                try {
                    original = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                originalBrightness = original / 255.0f;
            }
            // A negative window brightness means "follow the system", so the system value is used
            // as the starting point. Steps of 0.05 are capped at 1.0 and shown on a 0–15 scale,
            // e.g. 0.6 shows 9.
            if (layoutParams.screenBrightness < 0) {
                layoutParams.screenBrightness = originalBrightness;
            }
            if (layoutParams.screenBrightness < 1.0) {
                float value = layoutParams.screenBrightness + 0.05f;
                layoutParams.screenBrightness = value > 1.0 ? 1.0f : value;
                getWindow().setAttributes(layoutParams);
                showOverlayTextFor(PlayerActivity2.this, getString(R.string.brightness) + "\n" + Math.round(layoutParams.screenBrightness * 15), 200);
            }
        }

        private void decreaseBrightness() {
            if (mediaPlayer == null) return;
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            if (originalBrightness == -1) {
                float original = 0;
                try {
                    original = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                originalBrightness = original / 255.0f;
            }

            if (layoutParams.screenBrightness < 0) {
                layoutParams.screenBrightness = originalBrightness;
            }
            // Steps of 0.05 down with a floor of 0.1, which shows as round(1.5) = 2.
            if (layoutParams.screenBrightness > 0) {
                float value = layoutParams.screenBrightness - 0.05f;
                layoutParams.screenBrightness = value <= 0.1f ? 0.1f : value;
                getWindow().setAttributes(layoutParams);
                showOverlayTextFor(PlayerActivity2.this, getString(R.string.brightness) + "\n" + Math.round(layoutParams.screenBrightness * 15), 200);
            }
        }

        // Only moves seekTarget and shows the target time with its offset from scrollStartTime;
        // ACTION_UP in onTouchEvent performs the actual seek.
        private void seekForward() {
            if (mediaPlayer == null) return;
            if (!mediaPlayer.isSeekable()) {
                showOverlayResourceFor(PlayerActivity2.this, R.string.unseekable_stream, 200);
            } else {
                try {
                    seekTarget = seekTarget + seekStep;
                    seekTarget = seekTarget < 0 ? 0 : seekTarget;
                    long relative = seekTarget - scrollStartTime;
                    showOverlayText(String.format("%s\n[%s%s]",
                            PlayerUtils.millisToString(scrollStartTime + relative), relative >= 0 ? "+" : "", PlayerUtils.millisToString(relative)), 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void seekBackward() {
            if (locked) return;
            if (mediaPlayer == null) return;

            if (!mediaPlayer.isSeekable()) {
                showOverlayResource(R.string.unseekable_stream, 200);
            } else {
                try {
                    seekTarget = seekTarget - seekStep;
                    seekTarget = seekTarget < 0 ? 0 : seekTarget;
                    long relative = seekTarget - scrollStartTime;
                    showOverlayText(String.format("%s\n[%s%s]",
                            PlayerUtils.millisToString(scrollStartTime + relative), relative >= 0 ? "+" : "", PlayerUtils.millisToString(relative)), 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent startEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
            if (startEvent == null) return false;
            if (moveEvent == null) return false;
            // Scrolls starting in the top 20 px or within 40 px of either side edge are ignored.
            if (startEvent.getY() < 20) return false;
            // 화면 좌우 가장자리는 무시
            if (startEvent.getX() < 40) return false;
            if (startEvent.getX() > (getWindow().getDecorView().getWidth() - 40)) return false;

            if (mediaPlayer == null) return false;

            if (locked) {
                //여기 들어오는 경우는 lock 상황만 타고오기 때문에 설정을 조정할 수 있는 이벤트가 아님
                return super.onScroll(startEvent, moveEvent, distanceX, distanceY);
            }

            try {
                float deltaY = 0;
                float deltaX = 0;
                deltaY = moveEvent.getY() - startEvent.getY();
                deltaX = moveEvent.getX() - startEvent.getX();

                if (!scrolling) {
                    scrolling = true;
                    // The larger of the horizontal and vertical movement since touch-down decides
                    // whether this gesture seeks or adjusts volume and brightness.
                    scrollDirection = Math.abs(deltaX) > Math.abs(deltaY) ? 1 : 2;
                    if (scrollDirection == 1 || mediaPlayer != null) {
                        scrollStartTime = mediaPlayer.getTime();
                        seekTarget = scrollStartTime;
                    }
                }
                if (scrollDirection == 1) {
                    // distanceX is the previous X minus the current X, so a positive value means
                    // the finger moved left and seeks backward.
                    if (distanceX > 0) {
                        seekBackward();
                    } else if (distanceX < 0) {
                        seekForward();
                    }
                } else if (scrollDirection == 2) {
                    // Vertical steps are throttled through scrollCount. A positive distanceY means
                    // the finger moved up; the left half (touchSide 1) changes brightness and the
                    // right half changes volume.
                    if (scrollCount % 10 == 0) {
                        scrollCount = scrollThreshold;
                        if (distanceY > 0) {
                            // Up
                            float deltaYChange = dragOffset;
                            try {
                                volumeMode = 0;
                                if (touchSide == 1) {
                                    increaseBrightness();
                                } else {
                                    adjustVolume(PlayerActivity2.this, deltaYChange);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (distanceY < 0) {
                            // Down
                            float deltaYChange = dragOffset;
                            if (mediaPlayer != null) {
                                try {
                                    volumeMode = 0;
                                    if (touchSide == 1) {
                                        decreaseBrightness();
                                    } else {
                                        adjustVolume(PlayerActivity2.this, deltaYChange);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        scrollCount++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return super.onScroll(startEvent, moveEvent, distanceX, distanceY);
        }
    };

    /**
     * touch-tracking
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is created on the first touch and also receives double taps.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetectorCompat(this, gestureListener);
            gestureDetector.setOnDoubleTapListener(gestureListener);
        }

        // While locked, only ACTION_UP toggles the overlay and the event is consumed before the
        // detector, so no seek, volume or brightness gesture can start.
        if (locked) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    if (!controlsVisible) {
                        showControls(OVERLAY_TIMEOUT);
                    } else {
                        hideControls(true);
                    }
                    break;
            }
            //락시는 스크롤 형태로 못넘어가도록 처리
            return true;
        }

        int pointerX = 0, pointerY = 0;

        int[] surfaceLocation = new int[2];
        v_surface.getLocationOnScreen(surfaceLocation);
        // Maps the touch from screen pixels to surface coordinates scaled by scaleX and scaleY
        // over the surface size, for the mouse events sent to VLC.
        pointerX = Math.round((event.getRawX() - surfaceLocation[0]) * scaleX / v_surface.getWidth());
        pointerY = Math.round((event.getRawY() - surfaceLocation[1]) * scaleY / v_surface.getHeight());

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int mParentWidth = metrics.widthPixels;

            if (screenMinSize == 0) {
                screenMinSize = Math.min(metrics.widthPixels, metrics.heightPixels);
            }
            dragOffset = event.getRawY() - touchStartY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mediaPlayer != null && audioManager != null) {
                        touchStartY = event.getRawY();
                        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        volumeMode = 0;
                        touchSide = event.getX() < (mParentWidth / 2) ? 1 : 2;
                        mediaPlayer.getVLCVout().sendMouseEvent(MotionEvent.ACTION_DOWN, 0, pointerX, pointerY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (scrolling) {
                        scrolling = false;
                        if (mediaPlayer != null) {
                            if (scrollDirection == 1 && mediaPlayer.isSeekable()) {
                                long totalTime = mediaPlayer.getLength();
                                // A target past the end is pulled back to 10 s before it, e.g.
                                // length 600000 and target 605000 give 590000; negatives become 0.
                                // The scroll state is then reset for the next gesture.
                                if (seekTarget > totalTime) seekTarget = totalTime - 10000;
                                seekTarget = seekTarget <= 0 ? 0 : seekTarget;
                                mediaPlayer.setTime(seekTarget);
                                scrollStartTime = 0;
                                seekTarget = 0;
                            }
                            scrollDirection = -1;
                            touchSide = -1;
                            mediaPlayer.getVLCVout().sendMouseEvent(0, 0, pointerX, pointerY);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
        }

        // Every unlocked event also reaches the gesture detector, which produces the tap,
        // double-tap and scroll callbacks above.
        return gestureDetector.onTouchEvent(event);
    }
}
