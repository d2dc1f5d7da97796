/*
 * Overlay controls for a VLC video view inside PlayerActivity, plus handing playback to a Google
 * Cast receiver and taking it back. onCreateView inflates the layout, wires each button to one of
 * the listener fields and measures the controls bar. The listeners act on videoView, which is
 * assigned from outside; most of them return early while it is null. After acting, they call back
 * into PlayerActivity through showOverlayControlsDelayed and showOverlayMessage. The options menu
 * holds subtitle, picture-in-picture and cast items whose visibility follows playerItem.
 * castContext and castSession are shared: onCreate ends any connected session, listeners are
 * registered only between onResume and onPause, and startCastVideoUrl loads the item onto the
 * receiver with the MediaInfo from buildMediaInfo.
 */
package app.player.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;
import android.view.accessibility.CaptioningManager.CaptionStyle;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.vlc.lib.VlcVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerItem;
import kr.co.belrator.lib.player.PlayerUtils;
import kr.co.belrator.mobile.filemaruplayer.R;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;

/**
 * The public fields are read and written from outside as well as by the listeners below. In
 * particular, videoView and playerItem must be assigned by the host before the controls do
 * anything useful.
 */
@SuppressLint("NewApi")
public class PlayerControlFragment extends Fragment {

    /**
     * Boxed flag kept in step with the view's visibility by hideControls and showControls; it
     * starts true because the inflated view starts visible.
     */
    public Boolean controlsVisible = true;

    public View rootView;

    public VlcVideoView videoView;

    public ImageButton playButton;
    public ImageButton sizeButton;
    public ImageButton speedButton;
    public ImageButton unlockButton;

    public PlayerItem playerItem;

    public boolean isSeeking;

    /**
     * Pixel height of the controls bar, passed to PlayerActivity.setImageViewPosition while the
     * user drags the seek bar. It is measured in onCreateView and recomputed in
     * onConfigurationChanged.
     */
    public int controlsHeight = 0;

    public View headerView;
    public View controlsView;
    public TextView titleView;
    public TextView timeView;
    public TextView lengthView;

    public Toolbar toolbar;
    public Menu optionsMenu;

    public MenuItem mediaRouteItem;

    public CastContext castContext;        //현재 캐스트 세션을 만드는 토대가 되는 최소 작업을 담당하는 큰 단위라 생각하면 될 듯
    public CastSession castSession;       //캐스트 설정

    //캐스트 세션 omSessionStarted(...), onSessionEnded(...), onSessionSuspended(...) 인식할 수 있는 리스너.
    public SessionManagerListener<CastSession> sessionListener;
    public CastStateListener castStateListener;
    public IntroductoryOverlay introOverlay;



    /**
     * Must stay sorted ascending because speedClickListener finds the current speed with
     * Arrays.binarySearch. Its six indices also match the six icon cases in that listener's
     * switch.
     */
    public float[] playbackSpeeds = {0.5f, 1.0f, 1.2f, 1.4f, 1.6f, 2.0f};
    /**
     * Index of the current surface fit, cycled 0, 1, 2 by sizeClickListener and reset to 0 each
     * time the view is inflated.
     */
    public int aspectMode;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Neither log call changes state; playerItem is normally still null this early.
        LogUtils.i("mPlayerController", "mCastSession initCast() ");
        if(playerItem != null)
            LogUtils.i("mPlayerController", "mCastSession ############ ");

        // The session listener is created outside the try, so it exists even if the Cast lookup
        // below fails. onResume and onPause guard on castContext instead.
        sessionListener = new CastSessionListener(this);
        try {
            castStateListener = new CastIntroStateListener(this);
            // If the fragment is not attached, requireNonNull throws, and so can
            // getSharedInstance. The catch then logs the error and castContext stays null, which
            // turns off all later Cast registration.
            castContext = CastContext.getSharedInstance(Objects.requireNonNull(getActivity()));
            castSession = castContext.getSessionManager().getCurrentCastSession();

            // A session still connected when the controls are created is torn down. Remote
            // playback is stopped first, then the session is ended with true, which stops casting
            // on the receiver as well.
            if(castSession != null  && castSession.isConnected())
            {
                RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                if(remoteMediaClient != null)
                {
                    LogUtils.i("mPlayerController", "mCastSession disconnect..");
                    remoteMediaClient.stop();
                    castContext.getSessionManager().endCurrentSession(true);
                }
            }
        }catch (Exception ex){
            LogUtils.e("mPlayerController", "mCastSession " + ex.getMessage());
        }
    }

    public SeekBar seekBar;

    /**
     * Progress is in milliseconds, since both the time label and videoView.seekTo take it that
     * way. Dragging only moves the label and the preview; the actual seek happens once, when the
     * drag ends.
     */
    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (videoView == null)
                return;

            // Programmatic progress updates skip this block and only refresh the time label below.
            if (fromUser) {
                ((PlayerActivity) Objects.requireNonNull(getActivity())).showOverlayControlsDelayed();

                if(isSeeking)
                {
                    // The thumb's horizontal centre in seek-bar pixels, so the preview can follow
                    // the finger. For example, a thumb at x 420 with progress 65000 places the
                    // preview over 1:05.
                    int x = seekBar.getThumb().getBounds().centerX();

                    ((PlayerActivity) Objects.requireNonNull(getActivity())).setImageViewPosition(x,progress,controlsHeight);
                    LogUtils.d("mPlayerController","onProgressChanged~~ " + x + " : "+ progress);
                }
            }

            // Runs for both user drags and programmatic updates, so the label tracks whatever
            // position the bar shows.
            timeView.setText(PlayerUtils.millisToString(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Unlike the other handlers, this one does not check videoView. It marks seeking both
            // here and in PlayerActivity so onProgressChanged starts positioning the preview.
            isSeeking = true;
            ((PlayerActivity) Objects.requireNonNull(getActivity())).setUserSeeking(true);
            ((PlayerActivity) Objects.requireNonNull(getActivity())).setPreviewControls(true);
            LogUtils.d("mPlayerController","onStart TrackingTouch~~");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeeking = false;
            LogUtils.d("mPlayerController","onStop TrackingTouch~~");
            // The single seek for the whole drag, using the final thumb position. isSeeking is
            // cleared first so later progress events no longer move the preview.
            videoView.seekTo(seekBar.getProgress());
            ((PlayerActivity) Objects.requireNonNull(getActivity())).setPreviewControls(false);
        }
    };

    public final View.OnClickListener rotateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoView == null)
                return;

            try {
                int mode = rootView.getResources().getConfiguration().orientation;
                // In portrait this requests sensor landscape, and otherwise user portrait. Any
                // exception is printed and ignored.
                int requestedOrientationMode = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                if (mode == 12 || mode == Configuration.ORIENTATION_PORTRAIT)
                    requestedOrientationMode = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

                Objects.requireNonNull(getActivity()).setRequestedOrientation(requestedOrientationMode);
                ((PlayerActivity) Objects.requireNonNull(getActivity())).showOverlayControlsDelayed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Toggles playback. The button icon shows the action the next tap performs: the play icon
     * while paused, the pause icon while playing.
     */
    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoView == null)
                return;

            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setImageResource(R.drawable.ic_play_circle_normal_o);
            } else {
                playButton.setImageResource(R.drawable.ic_play_control_pause);
                videoView.start();
            }

            // Focus goes back to the play button so key or remote navigation continues from it
            // after the toggle.
            playButton.requestFocus();

            ((PlayerActivity) Objects.requireNonNull(getActivity())).showOverlayControlsDelayed();
        }
    };

    /**
     * Each tap advances aspectMode and applies it to the VLC player, then swaps the icon and shows
     * a message for the new mode.
     */
    public final View.OnClickListener sizeClickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            if (videoView == null)
                return;

            ((PlayerActivity) Objects.requireNonNull(getActivity())).showOverlayControlsDelayed();

            // Cycles 0 to 1 to 2 and back to 0. For example, from 2 the value wraps to 0, best
            // fit.
            if (aspectMode < 2)
                aspectMode++;
            else
                aspectMode = 0;

            // apply the selected aspect mode to the VLC surface
            MediaPlayer mediaPlayer = videoView.getMediaPlayer();
            // Without a player or a current video track, only the icon and message change below.
            if (mediaPlayer != null) {
                IMedia.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
                if (videoTrack != null) {
                    int videoWidth = videoTrack.width;
                    int videoHeight = videoTrack.height;
                    // orientations 5 and 6 are turned by 90 degrees
                    boolean rotated = videoTrack.orientation == 5 || videoTrack.orientation == 6;

                    switch (aspectMode) {
                        // Mode 0 lets VLC fit the video itself: no forced ratio, and scale 0.0,
                        // which in libVLC means automatic scaling.
                        case 0:
                            mediaPlayer.setAspectRatio(null);
                            mediaPlayer.setScale(0.0f);
                            break;
                        case 1: {
                            // For a rotated track the stored width and height are swapped so the
                            // ratio below matches what is displayed.
                            if (rotated) {
                                int swap = videoHeight;
                                videoHeight = videoWidth;
                                videoWidth = swap;
                            }
                            int sarNum = videoTrack.sarNum;
                            int sarDen = videoTrack.sarDen;
                            // Applies the sample aspect ratio to the width in integer arithmetic.
                            // For example, 720 wide with SAR 32:27 gives 720*32/27 = 853.
                            float displayWidth = sarNum != sarDen ? videoWidth * sarNum / sarDen : videoWidth;
                            float displayHeight = videoHeight;
                            float videoRatio = displayWidth / displayHeight;
                            // scale so that the video fills the whole view
                            float scale = (float) videoView.getWidth() / videoView.getHeight() >= videoRatio
                                    ? videoView.getWidth() / displayWidth
                                    : videoView.getHeight() / displayHeight;
                            mediaPlayer.setScale(scale);
                            mediaPlayer.setAspectRatio(null);
                            break;
                        }
                        // Forces the view's own ratio, so the picture stretches to fill the view
                        // exactly. The two sides are swapped for rotated tracks to match the swap
                        // above.
                        case 2:
                            mediaPlayer.setScale(0.0f);
                            if (!rotated)
                                mediaPlayer.setAspectRatio(videoView.getWidth() + ":" + videoView.getHeight());
                            else
                                mediaPlayer.setAspectRatio(videoView.getHeight() + ":" + videoView.getWidth());
                            break;
                        case 3:
                            mediaPlayer.setAspectRatio("16:9");
                            mediaPlayer.setScale(0.0f);
                            break;
                        case 4:
                            mediaPlayer.setAspectRatio("4:3");
                            mediaPlayer.setScale(0.0f);
                            break;
                        case 5:
                            mediaPlayer.setAspectRatio(null);
                            mediaPlayer.setScale(1.0f);
                            break;
                        default:
                            break;
                    }
                }
            }

            // Only modes 0 to 2 have an icon and message; any other value leaves the button
            // unchanged.
            switch (aspectMode) {
                case 0:
                    sizeButton.setImageResource(R.drawable.ic_play_control_screen_fit);
                    ((PlayerActivity) Objects.requireNonNull(getActivity())).showOverlayMessage(getString(R.string.surface_best_fit));
                    break;
                case 1:
                    sizeButton.setImageResource(R.drawable.ic_play_control_screen_crop);
                    ((PlayerActivity) Objects.requireNonNull(getActivity())).showOverlayMessage(getString(R.string.surface_fit_screen));
                    break;
                case 2:
                    sizeButton.setImageResource(R.drawable.ic_play_control_screen_full);
                    ((PlayerActivity) Objects.requireNonNull(getActivity())).showOverlayMessage(getString(R.string.surface_full));
                    break;
                default:
                    break;
            }
        }
    };

    public View.OnClickListener speedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (videoView == null)
                return;
            // Speed changes are ignored while playback is paused.
            if(!videoView.isPlaying())
                return;

            float curr_speed = videoView.getPlaybackSpeed();

            LogUtils.d("mPlayerController","curr_speed =>" + String.valueOf(curr_speed));

            // The next entry above the current speed: 1.0 at index 1 moves to index 2, which is
            // 1.2, a speed between entries moves to the entry above it, and 2.0 wraps to 0.5.
            int index = Arrays.binarySearch(playbackSpeeds, curr_speed);
            // For a speed not in the table, this yields the index of the entry just below it. For
            // example, 1.3 has insertion point 3, so binarySearch returns -4, giving 4-2 = 2, and
            // next becomes 3, which is 1.4. A speed below 0.5 gives index -1 and next 0.
            if (index < 0) index = -index - 2;
            int next = 0;

            // The last entry, or anything above 2.0, wraps to the first entry.
            if (index >= playbackSpeeds.length - 1)
                next = 0;
            else
                next = index + 1;

            float speed = playbackSpeeds[next];

            videoView.setPlaybackSpeed(speed);

            // Each case must keep the same order as playbackSpeeds, since the icon is chosen by
            // index.
            switch (next)
            {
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

            ((PlayerActivity) Objects.requireNonNull(getActivity())).showOverlayControlsDelayed();

            ((PlayerActivity) Objects.requireNonNull(getActivity())).showOverlayMessage(playbackSpeeds[next] + " " + getString(R.string.speedrate));
        }
    };

    public View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (videoView == null) {
                return;
            }

            // Locking hides the header and the controls, so only the unlock button remains to
            // accept taps. unlockClickListener reverses exactly these three visibilities.
            unlockButton.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.INVISIBLE);
            controlsView.setVisibility(View.INVISIBLE);

            ((PlayerActivity) Objects.requireNonNull(getActivity())).showOverlayControlsDelayed();

            ((PlayerActivity) Objects.requireNonNull(getActivity())).showOverlayMessage(getString(R.string.locked));

        }
    };

    public View.OnClickListener unlockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (videoView == null) {
                return;
            }

            headerView.setVisibility(View.VISIBLE);
            controlsView.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(View.INVISIBLE);

            ((PlayerActivity) Objects.requireNonNull(getActivity())).showOverlayControlsDelayed();

            ((PlayerActivity) Objects.requireNonNull(getActivity())).showOverlayMessage(getString(R.string.unlocked));

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.i( "mPlayerController", "onCreateView");
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_player_control, container, false);

        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);


        aspectMode = 0;
        seekBar = rootView.findViewById(R.id.player_overlay_seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // The seek bar listener is already attached, so this change reaches onProgressChanged,
        // which returns at once if videoView is still null.
        seekBar.setProgress(1);

        timeView = rootView.findViewById(R.id.player_overlay_time);
        lengthView = rootView.findViewById(R.id.player_overlay_length);

        ImageButton rotateButton = rootView.findViewById(R.id.player_overlay_rotate);
        rotateButton.setOnClickListener(rotateClickListener);

        playButton = rootView.findViewById(R.id.player_overlay_play);
        playButton.setOnClickListener(playClickListener);

        sizeButton = rootView.findViewById(R.id.player_overlay_size);
        sizeButton.setOnClickListener(sizeClickListener);

        speedButton = rootView.findViewById(R.id.player_overlay_speed);
        speedButton.setOnClickListener(speedClickListener);

        ImageButton lockButton = rootView.findViewById(R.id.lock_overlay_button);
        lockButton.setOnClickListener(lockClickListener);

        unlockButton = rootView.findViewById(R.id.unlock_overlay_button);
        unlockButton.setOnClickListener(unlockClickListener);
        // Hidden until the lock button is pressed.
        unlockButton.setVisibility(View.INVISIBLE);

        headerView = rootView.findViewById(R.id.player_overlay_header);
        controlsView = rootView.findViewById(R.id.view_content_controls);

        titleView = rootView.findViewById(R.id.player_overlay_title);

        toolbar = rootView.findViewById(R.id.toolbar2);
        toolbar.setTitle("");

        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);

        // A measure spec of 0 is UNSPECIFIED, so the views report their natural sizes before any
        // layout pass. This lets controlsHeight be known right after inflation.
        rootView.measure(0, 0);
        controlsHeight = controlsView.getMeasuredHeight();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        optionsMenu = menu;

        inflater.inflate(R.menu.browse, menu);

        LogUtils.i( "mPlayerController", "setPlayItem 11111111");

        // Both subtitle items start hidden. Only the check below can reveal one of them, and only
        // when playerItem is already set.
        menu.findItem(R.id.media_cc_show).setVisible(false);
        menu.findItem(R.id.media_cc_hide).setVisible(false);


        // Picture-in-picture is offered only from Android O onward.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            menu.findItem(R.id.media_PIP).setVisible(false);

        // CastButtonFactory turns the menu item into a Cast route button. The returned item is
        // kept so updateMediaRouteButtonVisibility can change it later.
        mediaRouteItem = CastButtonFactory.setUpMediaRouteButton(PlayerActivity.appContext.getApplicationContext(), menu, R.id.media_route_menu_item);

        //-- Cast 기능을 사용할 것인지체크
        if(playerItem != null &&  !playerItem.getUseCast())
        {
            LogUtils.i("mPlayerController", "mCastSession button not visible 22");
            mediaRouteItem.setVisible(false);
        }

        //-- 자막보기 버튼 어떻게 보여줄 것인지에 따라
        if(playerItem != null &&  (playerItem.getIsViewCC() || !playerItem.getSubtitleURI().isEmpty()) )
        {
            LogUtils.i("mPlayerController", "mPlayItem.getIsViewCC is true");
            menu.findItem(R.id.media_cc_hide).setVisible(false);
            menu.findItem(R.id.media_cc_show).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.media_PIP) {

            ((PlayerActivity) Objects.requireNonNull(getActivity())).enterPictureInPictureMode();

        }else if(item.getItemId() == R.id.media_cc_hide)
        {
            // Acts only when there is a subtitle URI and the menu exists. It swaps which of the
            // two items is visible, so exactly one stays shown after each tap.
            if(!playerItem.getSubtitleURI().isEmpty())
            {
                if(optionsMenu != null)
                {
                    ((PlayerActivity) Objects.requireNonNull(getActivity())).showOverlayControlsDelayed();
                    optionsMenu.findItem(R.id.media_cc_hide).setVisible(false);
                    optionsMenu.findItem(R.id.media_cc_show).setVisible(true);

                    ((PlayerActivity) Objects.requireNonNull(getActivity())).playerFragment.showSubtitle(playerItem.getSubtitleURI());
                }
            }
        }else if(item.getItemId() == R.id.media_cc_show)
        {

            if( !playerItem.getSubtitleURI().isEmpty() ){
                if(optionsMenu != null)
                {
                    ((PlayerActivity) Objects.requireNonNull(getActivity())).showOverlayControlsDelayed();
                    optionsMenu.findItem(R.id.media_cc_hide).setVisible(true);
                    optionsMenu.findItem(R.id.media_cc_show).setVisible(false);

                    // loads an empty caption file in place of the subtitles
                    ((PlayerActivity) Objects.requireNonNull(getActivity())).playerFragment.showSubtitle("");
                }
            }
        }

        return true;
    }

    @Override
    public void onPause() {
        LogUtils.i( "mPlayerController", "onPause");
        // Paired with onResume, so the listeners receive Cast events only while the fragment is
        // resumed. Both are skipped when the Cast lookup in onCreate failed.
        if(castContext != null)
        {
            castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
            castContext.removeCastStateListener(castStateListener);
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        LogUtils.i( "mPlayerController", "onResume");
        if(castContext != null)
        {
            castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
            castContext.addCastStateListener(castStateListener);
        }

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }


    /**
     * Fades the whole control view out and marks it hidden. When videoView is null nothing happens
     * and controlsVisible is left as it was.
     */
    public void hideControls() {
        LogUtils.i( "mPlayerController", "hideControls");
        if (videoView == null)
            return;

        Objects.requireNonNull(getView()).startAnimation(AnimationUtils.loadAnimation(getView().getContext(), android.R.anim.fade_out));
        getView().setVisibility(View.INVISIBLE);
        controlsVisible = false;
    }

    /**
     * Mirror of hideControls: fades in, makes the view visible and sets the flag.
     */
    public void showControls() {
        LogUtils.i( "mPlayerController", "showControls");
        if (videoView == null)
            return;

        Objects.requireNonNull(getView()).startAnimation(AnimationUtils.loadAnimation(getView().getContext(), android.R.anim.fade_in));
        getView().setVisibility(View.VISIBLE);
        controlsVisible = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads the measured height after the configuration change; the navigation bar is added
        // below only in portrait.
        controlsHeight = controlsView.getMeasuredHeight();

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Looks up the system navigation bar height by resource name. If the lookup returns 0,
            // nothing is added.
            int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int navbarHeight = 0;
            if (id > 0) {
                navbarHeight = getResources().getDimensionPixelSize(id);
            }
            controlsHeight += navbarHeight;
        }

    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {

        LogUtils.i("mPlayerController", "onActivityResult" + requestCode + "  " + resultCode);

        // Request code 100 is the only case handled. It brings playback back from the receiver:
        // the remote position is read while the session is still live, local playback seeks to it,
        // and then remote playback and the session are ended.
        if(requestCode == 100)
        {
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            if ( remoteMediaClient == null)
                return;

            long currTime = remoteMediaClient.getApproximateStreamPosition();
            LogUtils.i("mPlayerController", "onActivityResult time:" + currTime);

            playerItem.initTime();
            videoView.seekTo(currTime);
            remoteMediaClient.stop();
            castContext.getSessionManager().endCurrentSession(true);
        }
    }

    /**
     * Requires castSession to be connected with a remote client. Active track id 1 matches the id
     * given to the subtitle track in buildMediaInfo, so subtitles are switched on at load; with no
     * subtitles, no track is activated.
     */
    public void startCastVideoUrl() {
        boolean isSub = !playerItem.getSubtitleURI().isEmpty();
        castSession.getRemoteMediaClient().load(new MediaLoadRequestData.Builder()
                .setMediaInfo(buildMediaInfo(isSub)).setAutoplay(true)
                .setActiveTrackIds(isSub ? new long[]{1} : null).build());
    }

    /**
     * The route button is shown when no item is set or the item allows casting, the same rule
     * applied when the menu is built.
     */
    public void updateMediaRouteButtonVisibility() {
        if (mediaRouteItem != null)
            mediaRouteItem.setVisible(playerItem == null || playerItem.getUseCast());
    }

    /**
     * Describes the cast video for the receiver: a movie titled from playerItem, streamed from
     * getCastVideoURI as video/mp4. With isSub, it adds one text track with id 1 and a style for
     * it.
     */
    public final MediaInfo buildMediaInfo(boolean isSub) {
        LogUtils.i("mPlayerController", "buildMediaInfo getSubtitleURI", playerItem.getSubtitleURI());
        if(isSub) {
            LogUtils.i("mPlayerController", "buildMediaInfo getSubtitleURI", playerItem.getSubtitleURI());
            MediaMetadata mMediaMetadata = new MediaMetadata(1);// MEDIA_TYPE_MOVIE
            mMediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", playerItem.Title);

            String ipadress = PlayerUtils.getIpAddr(getActivity());

            // The subtitle URL points at the loopback address, which on the receiver would mean
            // the receiver itself. The host is therefore swapped for the address returned by
            // PlayerUtils.getIpAddr.
            String captions_path = playerItem.getSubtitleURI().replace("127.0.0.1", ipadress);
            LogUtils.i("mPlayerController", "myip", captions_path );

            MediaTrack subtitleTrack =
                    new MediaTrack.Builder(
                            1,
                            MediaTrack.TYPE_TEXT)
                            .setName(playerItem.Title)
                            .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                            .setContentId(captions_path)
                            .setLanguage("ko-KR")
                            .build();


            Context context = getActivity().getApplicationContext();
            // The style starts from the user's system caption settings read through
            // CaptioningManager.
            TextTrackStyle textTrackStyle = new TextTrackStyle();
            CaptioningManager captioningManager =
                    (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);

            textTrackStyle.setFontScale(captioningManager.getFontScale());
            CaptionStyle captionStyle = captioningManager.getUserStyle();
            textTrackStyle.setBackgroundColor(captionStyle.backgroundColor);


            textTrackStyle.setForegroundColor(captionStyle.foregroundColor);
            // Maps the system edge type onto TextTrackStyle's numbering: outline becomes 1, drop
            // shadow 2, and any other type 0.
            switch (captionStyle.edgeType) {
                case CaptionStyle.EDGE_TYPE_OUTLINE:
                    textTrackStyle.setEdgeType(1);
                    break;
                case CaptionStyle.EDGE_TYPE_DROP_SHADOW:
                    textTrackStyle.setEdgeType(2);
                    break;
                default:
                    textTrackStyle.setEdgeType(0);
            }

            textTrackStyle.setEdgeColor(captionStyle.edgeColor);

            Typeface typeface = captionStyle.getTypeface();
            if (typeface != null) {
                // Monospace maps to 1 and serif to 2; sans-serif and any other face fall back to
                // 0.
                if (Typeface.MONOSPACE.equals(typeface))
                    textTrackStyle.setFontGenericFamily(1);
                else if (Typeface.SANS_SERIF.equals(typeface))
                    textTrackStyle.setFontGenericFamily(0);
                else if (Typeface.SERIF.equals(typeface))
                    textTrackStyle.setFontGenericFamily(2);
                else
                    textTrackStyle.setFontGenericFamily(0);

                boolean isBold = typeface.isBold();
                boolean isItalic = typeface.isItalic();
                // Bold and italic is tested first, so a face that is both gets 3 rather than 1 or
                // 2.
                if (isBold && isItalic)
                    textTrackStyle.setFontStyle(3);
                else if (isBold)
                    textTrackStyle.setFontStyle(1);
                else if (isItalic)
                    textTrackStyle.setFontStyle(2);
                else
                    textTrackStyle.setFontStyle(0);
            }

            // These lines replace the background, foreground, edge type and font scale taken from
            // the user settings above. Only the edge color and the font family and style survive
            // from them. The background is fully transparent, because its alpha is 0.
            textTrackStyle.setBackgroundColor(Color.argb(0, 255, 255, 255));
            textTrackStyle.setForegroundColor(Color.WHITE);
            textTrackStyle.setEdgeType(2);
            textTrackStyle.setWindowColor(0);
            textTrackStyle.setWindowType(2);
            textTrackStyle.setFontScale(1.2f);


            List<MediaTrack> tracks = new ArrayList<MediaTrack>();
            tracks.add(subtitleTrack);
            String str = playerItem.getCastVideoURI();

            // Stream type 1 is the Cast SDK's buffered, non-live type. A duration of 0 leaves the
            // length to the receiver.
            return new MediaInfo.Builder(str).setStreamType(1)
                    .setContentType("video/mp4")
                    .setMetadata(mMediaMetadata)
                        .setStreamDuration(0)
                        .setMediaTracks(tracks).setTextTrackStyle(textTrackStyle)
                        .build();
        }else{

            // Same media description as the subtitle branch, without tracks or a text style.
            MediaMetadata mMediaMetadata = new MediaMetadata(1);// MEDIA_TYPE_MOVIE
            mMediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", playerItem.Title);

            String str = playerItem.getCastVideoURI();
            return new MediaInfo.Builder(str).setStreamType(1)
                    .setContentType("video/mp4")
                    .setMetadata(mMediaMetadata)
                    .setStreamDuration(0)
                    .build();
        }
    }

}
