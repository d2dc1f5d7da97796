/*
 * Static helpers for the player. They cover local and VLC URI preparation, Wi-Fi address and
 * connectivity checks, opening a store page, and turning JSON into nested MultiValueMap trees
 * whose entries can be AES-decrypted. Further helpers format durations, compute MD5 hex strings
 * and delete a saved play position. jsonToBoxUsingJackson feeds mapToBox, cloneBoxForAes256Key
 * calls aesDecrypt for every key and value, and deletePlayPosition builds its preference key with
 * md5. The millisToString overloads all write into the one static StringBuilder, so calls from
 * different threads share that buffer.
 */
package kr.co.belrator.lib.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.player.grid.MultiValueMap;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PlayerUtils {
    private final static String TAG = "VLC/Tools";

    /**
     * Converts old file uris
     *
     * @param uri file uri
     * @return converted file uri
     */
    public static Uri convertLocalUri(Uri uri) {
        if (TextUtils.equals(uri.getScheme(), "file") && uri.getPath().startsWith("/sdcard"))
            uri = Uri.parse(uri.toString().replace("/sdcard", Environment.getExternalStorageDirectory().getPath()));
        return uri;
    }

    /**
     * Quote a media resource locator to be usable by VLC.
     * <p>
     * It decodes the MRL first and then escapes it, but does not encode / : and the other allowed characters.
     *
     * @param mrl URL/path to quote
     * @return A usable VLC MRL
     */
    public static String encodeVLCMrl(String mrl) {
        if (mrl.startsWith("/")) {
            mrl = "file://" + mrl;
        }
        return Uri.encode(Uri.decode(mrl), ".-_~/()&!$*+,;='@:");
    }

    public static String getIpAddr(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        int ipAddress = wi.getIpAddress();
        // The int holds the address with its first octet in the lowest byte, so 0x0100A8C0 is
        // printed as 192.168.0.1.
        return String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
    }

    // ====================================================================================
    // 마켓으로 설치 유도
    // ====================================================================================
    public static void gotoMarket(Activity act, String packageName, String msgTitle)
    {
        LogUtils.d("gotoMarket", packageName);
        // The message title is saved under "Content" with the synchronous commit before the app
        // hands over to the store.
        SharedPreferences  prefs = act.getSharedPreferences("belratorShared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Content", msgTitle);
        editor.commit();

        LogUtils.i("AXK", "Shared Content1: " + prefs.getString("Content", null));

        try {
            // Mainfest 에 intent-filter 설정이 안된 경우 excepiton
            act.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
    }

    // ===============================================================================================
    // 3g 혹은 wifi  확인
    // ===============================================================================================
    public static boolean is3GAndWifi(Context context) {
        ConnectivityManager connec =  (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);		// 3G
        NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);			// wifi

        boolean isWiMax = false;					// Wi-Max
        NetworkInfo wimax = connec.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (wimax != null) {
            isWiMax = wimax.isConnected();
        }

        // The result is true when a mobile, Wi-Fi or WiMAX connection is up; the two branches only
        // keep a null mobile entry from being dereferenced.
        if (mobile != null){
            if (mobile.isConnected() || (wifi != null && wifi.isConnected()) || isWiMax) {
                return true;
            }
        } else {
            if ((wifi != null && wifi.isConnected()) || isWiMax) {
                return true;
            }
        }

        return false;
    }

    /**
     * Nested maps are converted recursively and keys are kept as they are. Lists are copied with
     * their Map elements converted, but lists inside lists are copied unchanged.
     */
    public static MultiValueMap mapToBox(Map<Object, Object> m) {
        if (m == null) return null;

        MultiValueMap box = new MultiValueMap();
        for (Object key : m.keySet()) {
            Object val = m.get(key);

            if (val instanceof Map) {
                val = mapToBox((Map) val);
            } else if (val instanceof List) {
                List boxList = (List) val;
                List newb = new ArrayList();
                for (Object b : boxList) {
                    if (b instanceof Map) {
                        b = mapToBox((Map) b);
                    }
                    newb.add(b);
                }
                box.put(key, newb);
                // The converted list is already stored, so the generic put below is skipped.
                continue;
            }
            box.put(key, val);
        }
        return box;
    }

    public static MultiValueMap jsonToBoxUsingJackson(String json){
        try {
            Map<Object,Object> map;
            // Jackson reads the JSON object into a Map; malformed text or a top-level value that
            // is not an object fails here.
            map = new ObjectMapper().readValue(json, Map.class);
            return mapToBox(map);
        } catch (Throwable e) {
            // The original exception, a checked IOException included, reaches the caller
            // unwrapped.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so no checked type must be declared,
        // while the erased cast throws the original object. The return type lets callers write
        // "throw rethrow(e)".
        throw (T) thrown;
    }

    public static String base64Decode(String string) throws UnsupportedEncodingException {
        return new String(Base64.decode(string, Base64.DEFAULT), "UTF-8");
    }

    public static String aesDecrypt(String encText, String key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] cipherText = Base64.decode(encText, Base64.DEFAULT);
        IvParameterSpec ivParams = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // The key's UTF-8 bytes are the AES key as they stand, so the key must be 16, 24 or 32
        // bytes long or init throws InvalidKeyException.
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams);
        // A wrong key or damaged ciphertext usually ends here in BadPaddingException.
        return new String(cipher.doFinal(cipherText), "UTF-8");
    }

    public static MultiValueMap cloneBoxForAes256Key(MultiValueMap box, String aes256Key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if(box == null) return  null;
        MultiValueMap reBox = new MultiValueMap();
        for (Object key : box.keySet()) {
            String val;
            if (box.containsKey(key)) {
                val = box.get(key).toString();
            } else {
                val = "";
            }
            LogUtils.i("cloneBoxForAes256Key", key.toString() + " : " + val.toString());
            // Keys must be Strings; each key and the toString of its value are decrypted
            // separately. The first failure aborts the whole copy and propagates.
            String k = aesDecrypt((String) key, aes256Key);
            String v = aesDecrypt(val, aes256Key);
            LogUtils.i("cloneBoxForAes256Key", k);
            reBox.put(k, v);
        }
        return reBox;
    }

    private static StringBuilder sb = new StringBuilder();
    private static DecimalFormat format = (DecimalFormat)NumberFormat.getInstance(Locale.US);
    static {
        // The pattern "00" pads to two digits, so 5 prints "05"; Locale.US keeps ASCII digits.
        format.applyPattern("00");
    }

    /**
     * Get a human-readable duration string from milliseconds
     */
    public static String millisToString(long millis) {
        return millisToString(millis, false, true);
    }

    /**
     * Get a human-readable duration string from milliseconds
     */
    public static String millisToString(long millis, boolean text, boolean forceHours) {
        // For -3,723,000 ms the sign is kept, leaving 3723 seconds: 3 seconds, 62 minutes reduced
        // to 2, and 1 hour. Clock form gives "-1:02:03", text form "-1h2min3s".
        boolean negative = millis < 0;
        millis = java.lang.Math.abs(millis);

        // Sub-second parts are dropped, so 59,999 ms shows as "0:59".
        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        sb.setLength(0);

        if (negative)
            sb.append("-");

        if (text) {
            if (hours > 0) sb.append(hours).append('h');
            if (min > 0) sb.append(min).append("min");
            // Seconds appear only when forceHours is set or nothing has been appended yet; in text
            // form zero yields an empty string.
            if ((forceHours || sb.length() == 0) && sec > 0) sb.append(sec).append("s");
        } else {
            if (hours > 0) sb.append(hours).append(':').append(format.format(min)).append(':').append(format.format(sec));
            else sb.append(min).append(':').append(format.format(sec));
        }
        return sb.toString();
    }

    /**
     * Get a human-readable duration text from milliseconds
     */
    public static String millisToText(long millis) {
        return millisToString(millis, true, true);
    }

    static public String md5(String string) {
        MessageDigest digester = null;
        try {
            digester = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // it.
            digester.update(string.getBytes());
            byte[] bytes = digester.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
                // byte 0x0A gives "10a" and then "0a". The result is 32 lowercase characters.
                hexString.append(Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1));
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isArrayEmpty(final Object[] array) {
        if (array == null || array.length == 0)
            return true;
        else
            return false;
    }

    public static Boolean deletePlayPosition(Activity mActivity, String userId, String s_url) {
        Boolean isDone = false;
        // Empty strings return false before the preferences are touched; null arguments throw
        // here, outside the try.
        if (userId.isEmpty() || s_url.isEmpty()) return false;

        try {
            SharedPreferences pref = Objects.requireNonNull(mActivity.getSharedPreferences("player_pref", Context.MODE_PRIVATE));
            SharedPreferences.Editor edit = pref.edit();
            String urlMd5 = PlayerUtils.md5(s_url);
            LogUtils.i("listall : deletePlayPosition", urlMd5);
            // The stored entry is keyed by the MD5 hex of the URL in "player_pref".
            edit.remove(urlMd5);
            // apply writes to disk asynchronously, so true means the removal was queued; any
            // exception above leaves false.
            edit.apply();
            isDone = true;
        } catch (Exception e) {
        }

        return isDone;
    }
}
