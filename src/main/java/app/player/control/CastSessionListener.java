package app.player.control;

import android.widget.Toast;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.mobile.filemaruplayer.R;

public class CastSessionListener implements d.c.a.b.b.s.l {
  public final PlayerControlFragment player;

  public CastSessionListener(PlayerControlFragment player) {
    this.player = player;
  }

  @Override
  public void c(d.c.a.b.b.s.j session, String sessionId) {
    d.c.a.b.b.s.d_2 castSession = (d.c.a.b.b.s.d_2) session;
    LogUtils.i("mPlayerController", "mCastSession onSessionStarted");
    onApplicationConnected(castSession);
  }

  @Override
  public void d(d.c.a.b.b.s.j session, int errorCode) {
    d.c.a.b.b.s.d_2 castSession = (d.c.a.b.b.s.d_2) session;
    LogUtils.i("mPlayerController", "mCastSession onSessionStartFailed");
    onApplicationDisconnected();
  }

  @Override
  public void g(d.c.a.b.b.s.j session, int error) {
    d.c.a.b.b.s.d_2 castSession = (d.c.a.b.b.s.d_2) session;
    LogUtils.i("mPlayerController", "mCastSession onSessionEnded");
    onApplicationDisconnected();
  }

  @Override
  public void h(d.c.a.b.b.s.j session, boolean wasSuspended) {
    d.c.a.b.b.s.d_2 castSession = (d.c.a.b.b.s.d_2) session;
    LogUtils.i("mPlayerController", "mCastSession onSessionResumed");
    onApplicationConnected(castSession);
  }

  @Override
  public void j(d.c.a.b.b.s.j session, int error) {
    d.c.a.b.b.s.d_2 castSession = (d.c.a.b.b.s.d_2) session;
    LogUtils.i("mPlayerController", "mCastSession onSessionResumeFailed");
    onApplicationDisconnected();
  }

  @Override
  public void k(d.c.a.b.b.s.j session, int reason) {
    d.c.a.b.b.s.d_2 castSession = (d.c.a.b.b.s.d_2) session;
    LogUtils.i("mPlayerController", "mCastSession onSessionSuspended");
  }

  @Override
  public void l(d.c.a.b.b.s.j session) {
    d.c.a.b.b.s.d_2 castSession = (d.c.a.b.b.s.d_2) session;
    LogUtils.i("mPlayerController", "mCastSession onSessionStarting");
  }

  @Override
  public void m(d.c.a.b.b.s.j session) {
    d.c.a.b.b.s.d_2 castSession = (d.c.a.b.b.s.d_2) session;
    LogUtils.i("mPlayerController", "mCastSession onSessionEnding");
  }

  @Override
  public void n(d.c.a.b.b.s.j session, String sessionId) {
    d.c.a.b.b.s.d_2 castSession = (d.c.a.b.b.s.d_2) session;
    LogUtils.i("mPlayerController", "mCastSession onSessionResuming");
  }


  /**
   * The session is stored on the player before the codec check, so it is kept even when casting is
   * refused.
   */
  public final void onApplicationConnected(d.c.a.b.b.s.d_2 castSession) {
    player.castSession = castSession;
    LogUtils.i("mPlayerController", "mCastSession onApplicationConnected", player.videoView.getMediaInfoString());

    boolean compatible = true;

    // Codecs are matched by substring on upper-cased names, so "h264 - MPEG-4 AVC" passes as H264.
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

    compatible = videoOK & audioOK;

    // Casting needs H264 or VP8 video with one of the listed audio codecs, and the item must not
    // be on mobile content. Otherwise the error toast is shown.
    if (compatible && !player.playerItem.IsChangeMobile) {


      LogUtils.i("mPlayerController", "mCastSession onApplicationConnected codec OK", player.videoView.getMediaInfoString());

      if (player.playerItem != null) {

        // Local playback that is playing is paused and handed over at the seek bar's position. An
        // idle player goes through startCastVideoUrl instead.
        if (player.videoView.isPlaying()) {
          player.videoView.pause();

          int resume = player.seekBar.getProgress();
          d.c.a.b.b.s.d_2 castSession2 = player.castSession;
          if (castSession2 == null) {
            LogUtils.e("mPlayerController", "mCastSession is null");
            return;
          }

          d.c.a.b.b.s.o.h remoteMediaClient = castSession2.k();
          if (remoteMediaClient != null) {
            LogUtils.i("mPlayerController", "loadRemoteMedia");

            // The launcher is added before q is called with the request.
            ExpandedControlsLauncher launcher = new ExpandedControlsLauncher(player, remoteMediaClient);
            d.c.a.b.b.s.h.d("Must be called from the main thread.");
            remoteMediaClient.h_3.add(launcher);

            d.c.a.b.b.i newRequest = null;
            // The subtitle branch differs only in buildMediaInfo(true) and the id array {1}.
            if (!player.playerItem.getSubtitleURI().isEmpty()) {
              long[] ids = {1};

              newRequest = new d.c.a.b.b.i(
                  player.buildMediaInfo(true),
                  null,
                  true,//
                  resume,
                  1.0d,
                  ids,
                  null,
                  null,
                  null,
                  null, null, 0L);


            } else {
              newRequest = new d.c.a.b.b.i(
                  player.buildMediaInfo(false),
                  null,
                  true,//
                  resume,
                  1.0d,
                  null,
                  null,
                  null,
                  null,
                  null, null, 0L);


            }

            remoteMediaClient.q(newRequest);
          }

        } else {
          player.startCastVideoUrl();
        }
      }
    } else {
      // 캐스팅 에러 메시지 보여줌

      Toast.makeText(player.getActivity().getApplicationContext(), R.string.app_cast_error, Toast.LENGTH_LONG).show();


    }
  }


  /**
   * Only refreshes the route button visibility. Nothing here restores local playback.
   */
  public final void onApplicationDisconnected() {
    LogUtils.i("mPlayerController", "mCastSession onApplicationDisconnected");

    player.updateMediaRouteButtonVisibility();
  }

}
