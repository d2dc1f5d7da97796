/*
 * Plays videos through a VLC video view and draws three overlays on top of it: a loading spinner,
 * an info text and an off-screen preview image, each inflated from an optional ViewStub. playItem
 * stops the player, points it at the item's main URI (with a subtitle slave) or its mobile URI,
 * then starts playback and the spinner. When onPlayEvent reports playback, the codecs and picture
 * size decide between asking the host PlayerActivity to switch to the mobile stream or to seek to
 * the resume position. onCreateView must run first, because every other method uses the views it
 * assigns.
 */
package app.player.control;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vlc.lib.VlcVideoView;

import app.player.events.VideoPlayer;
import app.player.events.host.PlayerFragmentHost;

import java.util.Objects;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerItem;
import kr.co.belrator.mobile.filemaruplayer.R;

public class PlayerFragment extends Fragment implements PlayerFragmentHost {
    /**
     * Assigned in onCreateView; of the methods here, only seekBy checks it for null.
     */
    public VlcVideoView videoView;

    public View loadingLayer;
    public TextView loadingText;
    public ImageView loadingIcon;
    /**
     * True from startLoading until stopLoading, so a second startLoading does not restart the
     * spinner.
     */
    public boolean loading = false;

    public View infoLayer;
    public TextView infoText;

    public TextView debugText;

    public View previewLayer;
    public ImageView previewImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("mPlayerFragment", "onCreateView");

        View v = inflater.inflate(R.layout.fragment_player, container, false);

        videoView = v.findViewById(R.id.vlcVideoView);
        videoView.setKeepScreenOn(true);
        // The fragment itself is registered as the view's media listener.
        videoView.setMediaListenerEvent(this);
        videoView.setLoop(false);

        ViewStub stub = v.findViewById(R.id.stub_loading);
        if (stub != null) {
            LogUtils.d("mPlayerFragment", "init_loadingView~~~~~~~~~~~~~~~~");
            stub.inflate();
            loadingLayer = v.findViewById(R.id.player_loading_layer);
            loadingIcon = v.findViewById(R.id.player_overlay_loading);
            loadingText = v.findViewById(R.id.player_overlay_loading_text);

            // Starts hidden; startLoading shows it and stopLoading hides it again.
            loadingLayer.setVisibility(View.INVISIBLE);
        }

        ViewStub infoStub = v.findViewById(R.id.stub_info);
        if (infoStub != null) {
            LogUtils.d("mPlayerFragment", "init_infoView : OK");
            infoStub.inflate();
            infoLayer = v.findViewById(R.id.player_overlay_info);
            infoText = v.findViewById(R.id.player_overlay_textinfo);

            infoLayer.setVisibility(View.INVISIBLE);
        }

        debugText = v.findViewById(R.id.debug_textView);
        // Requires the host activity to be a PlayerActivity; requireNonNull throws if the fragment
        // is not attached.
        debugText.setVisibility(((PlayerActivity) Objects.requireNonNull(getActivity())).debugMode ? View.VISIBLE : View.INVISIBLE);

        LogUtils.i("mPlayerFragment", "oncreate2222222");
        ViewStub previewStub = v.findViewById(R.id.stub_preview);
        if (previewStub != null) {
            LogUtils.d("mPlayerFragment", "init stub_preview~~~~~~~~~~~~~~~~");
            previewStub.inflate();
            previewLayer = v.findViewById(R.id.player_preview_layer);
            previewImage = v.findViewById(R.id.player_overlay_preview);
            // The preview image is VISIBLE but parked off-screen at -1000,-1000;
            // showPreview(false) returns it to this spot.
            previewImage.setX(-1000);
            previewImage.setY(-1000);
            previewImage.setVisibility(View.VISIBLE);
        }


        return v;
    }

    @Override
    public void onDestroy() {
        // stop() is called before super.onDestroy(); playItem also calls it before setting a new
        // path.
        videoView.getVlcPlayer().stop();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d("mPlayerFragment", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("mPlayerFragment", "onResume");
    }

    @Override
    public void onStop() {
        LogUtils.d("mPlayerFragment", "onStop");
        super.onStop();
    }

    /**
     * With playing false nothing happens. With playing true, either the mobile stream is started, or
     * playback seeks to the resume position, never both.
     */
    public void onPlayEvent(boolean playing) {
        LogUtils.d("mPlayerFragment", "eventPlay ", playing);
        // The checks run in order: video codec, then audio codec, then picture size. For example,
        // a video codec of "Windows Media Video 9" contains "Windows Media" and goes straight to
        // the mobile stream, as does an empty codec string.
        if (playing) {
            VideoPlayer vlcPlayer = videoView.getVlcPlayer();
            String videoCodec = vlcPlayer.videoCodec;
            LogUtils.i("RedirectMobile Video", "checkAudioCodec", videoCodec);
            // unsupported codecs or an unknown picture size switch to the mobile stream
            boolean useMobileStream = true;
            if (!videoCodec.isEmpty() && !videoCodec.contains("RealVideo") && !videoCodec.contains("VP7") && !videoCodec.contains("Indeo")
                    && !videoCodec.contains("Windows Media") && !videoCodec.contains("Flash")) {
                // The audio codec is tested against the same substrings as the video codec.
                String audioCodec = vlcPlayer.audioCodec;
                LogUtils.i("RedirectMobile Audio", "checkAudioCodec", audioCodec);
                if (!audioCodec.isEmpty() && !audioCodec.contains("RealVideo") && !audioCodec.contains("VP7") && !audioCodec.contains("Indeo")
                        && !audioCodec.contains("Windows Media") && !audioCodec.contains("Flash")) {
                    LogUtils.i("RedirectMobile W X H", "checkVideoCodec " + vlcPlayer.videoWidth + " " + vlcPlayer.videoHeight);
                    // Both width and height must be nonzero to keep the current stream.
                    if (vlcPlayer.videoWidth != 0 && vlcPlayer.videoHeight != 0) {
                        useMobileStream = false;
                    } else {
                        LogUtils.e("RedirectMobile W X H", "checkVideoCodec " + vlcPlayer.videoWidth + " " + vlcPlayer.videoHeight);
                    }
                } else {
                    LogUtils.e("RedirectMobile Audio", "checkAudioCodec", audioCodec);
                }
            } else {
                LogUtils.e("RedirectMobile Video", "checkVideoCodec", videoCodec);
            }


            if (useMobileStream) {
                ((PlayerActivity) Objects.requireNonNull(getActivity())).startMobileContent();
                // The return keeps the resume seek below from running after a switch to mobile.
                return;
            }
        }

        // Reached with playing true only when the current stream was kept.
        if (playing) {
            ((PlayerActivity) Objects.requireNonNull(getActivity())).seekToResumePosition();
        }
    }

    public void playItem(PlayerItem item, boolean bMobile) {
        LogUtils.d("mPlayerFragment", "playVideo", item.toString());
        // Once an item has been played from its mobile URI, later calls for it do nothing, so each
        // item switches to mobile at most once.
        if (item.IsChangeMobile) return;

        videoView.getVlcPlayer().stop();

        if (bMobile) {
            // The item is marked before playback so the early return above blocks a repeat switch.
            item.IsChangeMobile = true;
            videoView.setAddSlave("");
            videoView.setPath(item.getMobileURI());
        } else {
            // An empty subtitle URI skips the slave call; any other value, including null, is
            // passed on.
            if (item.getSubtitleURI() == null || !item.getSubtitleURI().isEmpty()) {
                videoView.setAddSlave(item.getSubtitleURI());
            }
            videoView.setPath(item.getVideoURI());
        }
        videoView.getVlcPlayer().play();
        // The spinner is shown without text and stays up until stopLoading is called.
        startLoading(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("mPlayerFragment", "onCreate");
    }

    public void showSubtitle(String url) {
        Log.e("mPlayerFragment", "ShowSubtitle: " + url);
        videoView.setCC(url);
    }

    /**
     * The offset is added to the current position, in the same units as getDuration. Nothing
     * happens when the player is paused or the duration is not positive. With current 3000 and
     * duration 6000, +5000 gives 8000 and seeks to 6000, while -5000 gives -2000 and seeks to 0.
     * Exceptions from the seek are swallowed.
     */
    public void seekBy(long position) {
        if (videoView == null) return;
        if (!videoView.isPlaying()) return;

        long duration = videoView.getDuration();
        if (duration <= 0) return;

        try {
            long target = videoView.getCurrentPosition() + position;
            // A seek before the start is clamped to 0, and one past the end to the end.
            if (target < 0) target = 0;
            if (target >= duration)
                videoView.seekTo(duration);
            else
                videoView.seekTo(target);
        } catch (Exception ignored) {
        }
    }

    /**
     * Disabling also moves the image back off-screen, so the next enable shows it at the parked
     * spot until it is moved.
     */
    public void showPreview(boolean enable) {
        LogUtils.d("mPlayerFragment", "showPreview ");
        if (enable) {
            previewLayer.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.VISIBLE);
        } else {
            previewLayer.setVisibility(View.INVISIBLE);
            previewImage.setVisibility(View.INVISIBLE);
            previewImage.setX(-1000);
            previewImage.setY(-1000);
        }
    }

    /**
     * The loading flag makes repeat calls no-ops until stopLoading clears it; showText shows the
     * loading text.
     */
    public void startLoading(boolean showText) {
        LogUtils.d("mPlayerFragment", "startLoading", "@@@@@@@@@ startLoading @@@@@@@@@@");
        if (loading) {
            LogUtils.d("mPlayerFragment", "startLoading", "load out~~");
            return;
        }

        // The text visibility is reset on every start, so a previous showText does not carry over.
        if (showText) loadingText.setVisibility(View.VISIBLE);
        else loadingText.setVisibility(View.INVISIBLE);

        loading = true;
        // One full turn per 1000 ms around the icon's centre, repeating forever until stopLoading
        // clears it.
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        set.addAnimation(rotateAnimation);

        loadingLayer.setVisibility(View.VISIBLE);
        loadingIcon.startAnimation(set);
    }

    public void stopLoading() {
        LogUtils.d("mPlayerFragment", "stopLoading", "@@@@@@@@@ stop Loading @@@@@@@@@@");
        try {
            // Returning inside the try makes stopLoading a no-op when no spinner is running.
            if (!loading) return;
            loading = false;

            loadingLayer.setVisibility(View.INVISIBLE);
            loadingIcon.clearAnimation();
        } catch (Exception e) {
            LogUtils.e("mPlayerFragment", "stopLoading:" + e.getMessage());
        }
    }
}
