/*
 * Serializable description of one playback request: video, subtitle, cast and mobile URIs, a
 * title, a start position and preview, caption and cast flags, passed to the player as an Intent
 * extra. It also carries timing for an auto-play request. The StartTime and PlayStartTime fields
 * are read by passTime and cleared, together with IsChangeMobile, by initTime. toString hides any
 * password in the cast URI so the object can be logged.
 */
package kr.co.belrator.lib.player;

import android.annotation.SuppressLint;

import java.io.Serializable;

public class PlayerItem implements Serializable {

    private String VideoURI = "";                   // 비디오 URL
    private String SubtitleURI = "";                // 자막 URL
    private String CastVideoURI = "";               // 캐스트 비디오 URL
    private String CastSubTitleURI = "";            // 캐스트 자막 URL
    public long StartPlayPos = 0;                  // 시작 위치
    public String Title = "";
    private String MobileURI = "";                  // 3G, LTE 재생 URL

    public long StartTime = 0;                     // 호출 시작 시간
	public long PlayStartTime = 0;                 // 실제 재생 시작 시간
	public boolean IsChangeMobile = false;         // 모바일용으로 바꾸었는가?
	
	private boolean IsUseCast = true;               // 케스트 사용 여부
    private boolean IsPreview = false;              // 미리보기 여부
    private boolean IsViewCC = false;

    public String getCastVideoURI() {
        return CastVideoURI;
    }

    /**
     * The Boolean getters box the primitive fields, so they never return null.
     */
    public Boolean getIsPreview() {
        return IsPreview;
    }

    public Boolean getIsViewCC() {
        return IsViewCC;
    }

    public String getMobileURI() {
        return MobileURI;
    }

    public String getSubtitleURI() {
        return SubtitleURI;
    }

    public Boolean getUseCast() {
        return IsUseCast;
    }

    public String getVideoURI() {
        return VideoURI;
    }

    public void initTime() {
		StartTime = 0;
		PlayStartTime = 0;
        IsChangeMobile = false;
	}
	
	// 자동 재생 신청 이후 지난 시간
	public int passTime() {
		// A request that was never timed counts as zero seconds waited.
		if (StartTime == 0) {
			return 0;
		}

		if (PlayStartTime > 0) {
			return 0;	// 재생중 이면 0 반환
		}		
		
		// The cast applies to the millisecond difference before the division; with StartTime
		// 12,500 ms in the past, 12500 / 1000 gives 12 whole seconds.
		return (int) (System.currentTimeMillis() - StartTime) / 1000;
	}

    public void setCastVideoURI(String castVideoURI) {
        this.CastVideoURI = castVideoURI;
    }

    /**
     * The Boolean setters unbox into primitive fields, so passing null throws
     * NullPointerException.
     */
    public void setIsPreview(Boolean preview) {
        this.IsPreview = preview;
    }

    public void setIsViewCC(Boolean viewCC) {
        this.IsViewCC = viewCC;
    }

    public void setMobileURI(String mobileURI) {
        this.MobileURI = mobileURI;
    }

    public void setSubtitleURI(String subtitleURI) {
        this.SubtitleURI = subtitleURI;
    }

    public void setUseCast(Boolean useCast) {
        this.IsUseCast = useCast;
    }

    public void setVideoURI(String videoURI) {
        this.VideoURI = videoURI;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("title=%s, pos=%d, VideoURI=%s, subtitle=%s, cast_video_uri=%s, mobile_uri=%s, preview=%b",
                Title, StartPlayPos, VideoURI, SubtitleURI, CastVideoURI.replaceFirst("(//[^:/@]*:)[^@]*@", "$1****@"), MobileURI, IsPreview);
    }
}
