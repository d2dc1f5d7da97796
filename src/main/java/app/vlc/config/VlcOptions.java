/*
 * Builds the LibVLC startup argument list from default shared preferences, device traits and build
 * version. Most flags are followed by a separate value entry. Others carry the value after "=".
 */
package app.vlc.config;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.util.AndroidUtil;
import org.videolan.libvlc.util.VLCUtil;

public class VlcOptions {

    /**
     * Generated once on Lollipop and later, then reused by every later build. On older versions it
     * stays 0.
     */
    public static int audioSessionId = 0;

    public static ArrayList<String> buildOptions(Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String chroma;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && audioSessionId == 0) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioSessionId = am.generateAudioSessionId();
        }

        final ArrayList<String> options = new ArrayList<>(50);

        // Audio time stretching is on by default above KitKat, unless the preference overrides it.
        final boolean timeStrechingDefault = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
        boolean timeStrechingEnabled = pref.getBoolean("enable_time_stretching_audio", timeStrechingDefault);

        final String subtitlesEncoding = pref.getString("--subsdec-encoding", "CP949");
        final boolean frameSkip = pref.getBoolean("enable_frame_skip", false);
        chroma = pref.getString("chroma_format", "RV16");
        final boolean verboseMode = pref.getBoolean("enable_verbose_mode", true);

        int networkCaching = pref.getInt("network_caching_value", 1500);
        // Clamped to the range 0 to 60000: 70000 becomes 60000 and -5 becomes 0. A value of 0 is
        // then left out of the options.
        if (networkCaching > 60000) networkCaching = 60000;
        else if (networkCaching < 0) networkCaching = 0;
        final String subtitlesSize = pref.getString("subtitles_size", "17");
        final boolean subtitlesBold = pref.getBoolean("subtitles_bold", true);
        final String subtitlesColor = pref.getString("subtitles_color", "16777215");
        final boolean subtitlesBackground = pref.getBoolean("subtitles_background", false);

        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        boolean openglOn = am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x2000;
        boolean isEmulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86");

        // The GLES output and "YUV" chroma are used when the GL check passes or the build's
        // fingerprint or model matches one of the emulator patterns.
        final boolean opengl = openglOn || isEmulator;

        options.add(timeStrechingEnabled ? "--audio-time-stretch" : "--no-audio-time-stretch");
        options.add("--avcodec-skiploopfilter");

        // 기기 성능에 따라 루프 필터 생략 단계 결정
        int deblocking;
        final VLCUtil.MachineSpecs machineSpecs = VLCUtil.getMachineSpecs();
        // The level follows machine specs: -1 when specs are unavailable; 4 for ARMv6 without
        // ARMv7, or for MIPS; 1 for frequency or, failing that, bogoMIPS of at least 1200 with
        // more than 2 processors; otherwise 3.
        if (machineSpecs == null)
            deblocking = -1;
        else if (machineSpecs.hasArmV6 && !machineSpecs.hasArmV7 || machineSpecs.hasMips)
            deblocking = 4;
        else if (machineSpecs.frequency >= 1200 && machineSpecs.processors > 2)
            deblocking = 1;
        else if (machineSpecs.bogoMIPS >= 1200 && machineSpecs.processors > 2) {
            Log.d("VLCConfig", "Used bogoMIPS due to lack of frequency info");
            deblocking = 1;
        } else
            deblocking = 3;
        // This value belongs to the preceding --avcodec-skiploopfilter flag.
        options.add("" + deblocking);

        options.add("--avcodec-skip-frame");
        // Frame skipping sets both skip-frame and skip-idct to 2, or both to 0 when it is off.
        options.add(frameSkip ? "2" : "0");
        options.add("--avcodec-skip-idct");
        options.add(frameSkip ? "2" : "0");
        options.add("--subsdec-encoding");

        options.add(subtitlesEncoding);

        options.add("--stats");
        if (networkCaching > 0)
            options.add("--network-caching=" + networkCaching);

        options.add("--android-display-chroma");
        // With "YV12" the value is empty. Otherwise OpenGL forces "YUV", and without it the
        // preference (default RV16) is used.
        options.add(chroma.equals("YV12") ? "" : opengl ? "YUV" : chroma);

        options.add("--audio-resampler");
        options.add("soxr");

        options.add("--audiotrack-session-id=" + audioSessionId);
        options.add("--freetype-rel-fontsize="+subtitlesSize);
        if(subtitlesBold){
            options.add("--freetype-bold");
        }
        options.add("--freetype-color="+subtitlesColor);
        options.add(subtitlesBackground ? "--freetype-background-opacity=128" : "--freetype-background-opacity=0");
        options.add("--sub-margin=90");
        options.add(opengl ? "--vout=gles2,none" : "--vout=android_display,none");
        options.add("--keystore");
        // Marshmallow and later use the encrypted keystore module. Older versions store the
        // keystore as plain text in the app-private "keystore" directory.
        options.add(AndroidUtil.isMarshMallowOrLater ? "file_crypt,none" : "file_plaintext,none");
        options.add("--keystore-file");
        options.add(new File(context.getDir("keystore", Context.MODE_PRIVATE), "file").getAbsolutePath());

        // Verbose mode is on by default and gives "-vv"; with it off, the list gets "-v".
        options.add(verboseMode ? ("-vv") : ("-v"));

        options.add(pref.getBoolean("casting_passthrough", false) ? "--sout-chromecast-audio-passthrough" : "--no-sout-chromecast-audio-passthrough");
        options.add("--sout-chromecast-conversion-quality=" + pref.getString("casting_quality", "2"));
        options.add("--sout-keep");

        options.add("--smb-force-v1");
        options.add("--input-fast-seek");
        options.add("--file-caching=1500");
        options.add("--http-reconnect");

        options.add("--http-caching=0");
        options.add("--drop-late-frames");


        return options;
    }

    /**
     * Options of one media: hardware decoding when hwDecoding is set (not in grid play).
     */
    public static void setMediaOptions(Media media, Context context, int flags, boolean hwDecoding) {
        // The second argument, false, leaves hardware decoding unforced.
        media.setHWDecoderEnabled(hwDecoding, false);
    }

}
