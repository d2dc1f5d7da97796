/*
 * Relays Cast session lifecycle events to the control fragment. Started and resumed sessions go to
 * onApplicationConnected. Failed, ended and resume-failed sessions go to
 * onApplicationDisconnected, and the other callbacks only log. onApplicationConnected stores the
 * session on the fragment and checks the current track's codecs. It then hands playback to the
 * receiver: if the local video is playing, it pauses it and loads the remote media at the seek-bar
 * position; if it is not playing, it calls startCastVideoUrl.
 */
package app.player.control;

import android.widget.Toast;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.mobile.filemaruplayer.R;

public class CastSessionListener implements SessionManagerListener {
  public final PlayerControlFragment player;

  public CastSessionListener(PlayerControlFragment player) {
    this.player = player;
  }

  @Override
  public void onSessionStarted(Session session, String sessionId) {
    CastSession castSession = (CastSession) session;
    LogUtils.i("mPlayerController", "mCastSession onSessionStarted");
    onApplicationConnected(castSession);
  }

  @Override
  public void onSessionStartFailed(Session session, int errorCode) {
    LogUtils.i("mPlayerController", "mCastSession onSessionStartFailed");
    onApplicationDisconnected();
  }

  @Override
  public void onSessionEnded(Session session, int error) {
    LogUtils.i("mPlayerController", "mCastSession onSessionEnded");
    onApplicationDisconnected();
  }

  @Override
  public void onSessionResumed(Session session, boolean wasSuspended) {
    CastSession castSession = (CastSession) session;
    LogUtils.i("mPlayerController", "mCastSession onSessionResumed");
    onApplicationConnected(castSession);
  }

  @Override
  public void onSessionResumeFailed(Session session, int error) {
    LogUtils.i("mPlayerController", "mCastSession onSessionResumeFailed");
    onApplicationDisconnected();
  }

  @Override
  public void onSessionSuspended(Session session, int reason) {
    // A suspension only logs and keeps the stored session, so onSessionResumed can reconnect later
    // without a new start.
    LogUtils.i("mPlayerController", "mCastSession onSessionSuspended");
  }

  @Override
  public void onSessionStarting(Session session) {
    LogUtils.i("mPlayerController", "mCastSession onSessionStarting");
  }

  @Override
  public void onSessionEnding(Session session) {
    LogUtils.i("mPlayerController", "mCastSession onSessionEnding");
  }

  @Override
  public void onSessionResuming(Session session, String sessionId) {
    LogUtils.i("mPlayerController", "mCastSession onSessionResuming");
  }


  public final void onApplicationConnected(CastSession castSession) {
    // Stored first, so the remote load below and startCastVideoUrl both read this session from the
    // fragment.
    player.castSession = castSession;
    LogUtils.i("mPlayerController", "mCastSession onApplicationConnected", player.videoView.getMediaInfoString());

    boolean compatible = true;

    // Upper-casing makes the substring checks case-insensitive, so a codec string such as "h264
    // (avc1)" still passes the H264 test.
    String video = player.videoView.trackInfo.videoCodec.toUpperCase();
    String audio = player.videoView.trackInfo.audioCodec.toUpperCase();

    boolean videoOK = (
        video.contains("H264") ||
            video.contains("VP8"));

    boolean audioOK = (
        audio.contains("AAC") ||
            audio.contains("MP3") ||
            audio.contains("VORBIS") ||
            audio.contains("WAV") ||
            audio.contains("FLAC") ||
            audio.contains("OPUS"));

    // Both checks must pass; for example, H264 video with AC3 audio fails on audio and shows the
    // error toast.
    compatible = videoOK & audioOK;

    // The toast branch runs when the codecs fail or the item is already on mobile. With compatible
    // codecs and a null item, only the log line runs.
    if (compatible && (player.playerItem == null || !player.playerItem.IsChangeMobile)) {


      LogUtils.i("mPlayerController", "mCastSession onApplicationConnected codec OK", player.videoView.getMediaInfoString());

      if (player.playerItem != null) {

        if (player.videoView.isPlaying()) {
          player.videoView.pause();

          // The position is read right after the pause, so the receiver starts where local
          // playback stopped.
          int resume = player.seekBar.getProgress();
          CastSession currentSession = player.castSession;
          if (currentSession == null) {
            LogUtils.e("mPlayerController", "mCastSession is null");
            return;
          }

          RemoteMediaClient remoteMediaClient = currentSession.getRemoteMediaClient();
          // With no remote client, nothing is loaded and the local video stays paused.
          if (remoteMediaClient != null) {
            LogUtils.i("mPlayerController", "loadRemoteMedia");

            // The launcher is registered before load is called with the request.
            ExpandedControlsLauncher launcher = new ExpandedControlsLauncher(player, remoteMediaClient);
            // Registering before load lets the first status update caused by this load open the
            // expanded controls.
            remoteMediaClient.registerCallback(launcher);

            MediaLoadRequestData newRequest = null;
            // The subtitle branch differs only in buildMediaInfo(true) and the active track ids {1}.
            if (!player.playerItem.getSubtitleURI().isEmpty()) {
              long[] ids = {1};

              newRequest = new MediaLoadRequestData.Builder()
                  .setMediaInfo(player.buildMediaInfo(true))
                  .setAutoplay(true)//
                  .setCurrentTime(resume)
                  .setPlaybackRate(1.0d)
                  .setActiveTrackIds(ids)
                  .build();


            } else {
              newRequest = new MediaLoadRequestData.Builder()
                  .setMediaInfo(player.buildMediaInfo(false))
                  .setAutoplay(true)//
                  .setCurrentTime(resume)
                  .setPlaybackRate(1.0d)
                  .build();


            }

            remoteMediaClient.load(newRequest);
          }

        } else {
          // When the local video is not playing, startCastVideoUrl handles the cast instead of a
          // load built here.
          player.startCastVideoUrl();
        }
      }
    } else {
      // 캐스팅 에러 메시지 보여줌

      Toast.makeText(player.getActivity().getApplicationContext(), R.string.app_cast_error, Toast.LENGTH_LONG).show();


    }
  }


  public final void onApplicationDisconnected() {
    LogUtils.i("mPlayerController", "mCastSession onApplicationDisconnected");

    // Disconnection only refreshes the route button; local playback is not resumed here.
    player.updateMediaRouteButtonVisibility();
  }

}
