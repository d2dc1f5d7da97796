/*
 * Helpers for the player code: converting between JSON or Base64 text and MultiValueMap trees,
 * decrypting AES-encrypted strings and map entries, sending an HTTP request and capturing its
 * status and body, ending the process, and starting the player activity. Decoding goes from Base64
 * text to a UTF-8 JSON string, then to a Jackson Map, and mapToBox turns that Map into
 * MultiValueMap nodes.
 */
package kr.co.belrator.mobile.playerlib;

import android.content.Intent;
import android.util.Base64;

import androidx.annotation.Keep;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.player.grid.MultiValueMap;
import kr.co.belrator.PlayerActivity2;

public class Utils {
    /**
     * Uses a fresh ObjectMapper on each call; a JsonProcessingException escapes unchecked through
     * sneakyThrow, so callers are not forced to catch it.
     */
    public static String boxtoJsonUsingJackson(MultiValueMap box) {
        try {
            return new ObjectMapper().writeValueAsString(box);
        } catch (JsonProcessingException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Jackson parses the text into plain Maps and Lists, and mapToBox then rebuilds that tree as
     * MultiValueMap nodes.
     */
    public static MultiValueMap jsonToBoxUsingJackson(final String strJson) throws IOException {
        try {
            return mapToBox(new ObjectMapper().readValue(strJson, Map.class));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The input is Base64 text and the result is decoded from UTF-8. encKey's UTF-8 bytes form the
     * AES key, so they must be 16, 24 or 32 bytes long, or init throws InvalidKeyException.
     */
    public static String aesDecrypt(String encryptString, String encKey) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] decryptBytes = Base64.decode(encryptString, Base64.DEFAULT);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        SecretKeySpec secretKeySpec = new SecretKeySpec(encKey.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        return new String(cipher.doFinal(decryptBytes), "UTF-8");
    }

    public static String base64Decode(String strEncode) throws UnsupportedEncodingException {
        byte[] outBytes = Base64.decode(strEncode, Base64.DEFAULT);
        return new String(outBytes, "UTF-8");
    }

    public static String base64Encode(String strDecode) {
        // getBytes() uses the platform default charset, while base64Decode always reads the bytes
        // back as UTF-8.
        byte[] outBytes = strDecode.getBytes();
        // Base64.DEFAULT wraps long output with line breaks and ends it with a newline.
        return Base64.encodeToString(outBytes, Base64.DEFAULT);
    }

    public static MultiValueMap base64StringToBox(String strEncode) throws IOException {
        // Null or empty input yields null rather than an empty map, so callers must check for
        // null.
        if(strEncode == null || strEncode.isEmpty()) return null;
        return jsonToBoxUsingJackson(base64Decode(strEncode));
    }

    /**
     * Decrypts both keys and values, so each key must be a Base64 String or the cast throws
     * ClassCastException. The first entry that fails to decrypt aborts the whole copy with that
     * exception.
     */
    public static MultiValueMap cloneBoxForAes256Key(MultiValueMap src, String encKey) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if(src == null) return null;

        MultiValueMap dst = new MultiValueMap();
        Iterator keys = src.keySet().iterator();
        while(keys.hasNext()) {
            Object key =  keys.next();
            String value = src.getString(key);
            String descriptKey = aesDecrypt((String) key, encKey);
            String descriptValue = aesDecrypt(value, encKey);
            dst.put(descriptKey, descriptValue);
        }

        return dst;
    }

    public static MultiValueMap httpReq(String strUrl, String strMethod, final String jsonPost, final StringBuilder paramStr) {
        String fullUrl = strUrl;
        if(paramStr != null && paramStr.length() >= 0){
            fullUrl = fullUrl + (fullUrl.contains("?") ? "" : "?") + paramStr.toString();
        }
        // Returned in every case; if an IOException occurs before the reply is filled in, the
        // caller receives it without respCode or respBody.
        MultiValueMap reply = new MultiValueMap();
        HttpURLConnection urlConnection = null;
        BufferedReader bufferedReader = null;

        try {
            URL url = new URL(fullUrl);
            urlConnection = (HttpURLConnection) url.openConnection();

            if(urlConnection != null) {
                // Ten seconds, in milliseconds, applied separately to connecting and to each read.
                int TIMEOUT_VALUE = 10 * 1000;
                urlConnection.setReadTimeout(TIMEOUT_VALUE);
                urlConnection.setConnectTimeout(TIMEOUT_VALUE);
                urlConnection.setRequestMethod(strMethod);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Content-Encoding", "utf-8");


                if (jsonPost != null && !jsonPost.isEmpty()) {
                    // setDoOutput must come before getOutputStream; writing a body also makes the
                    // request send before the response code is read below.
                    urlConnection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.write(jsonPost.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                }

                StringBuilder stringBuilder = new StringBuilder();
                // A 4xx or 5xx reply has its body in the error stream, if it has one.
                InputStream in = urlConnection.getResponseCode() < 400 ? urlConnection.getInputStream() : urlConnection.getErrorStream();
                // getErrorStream can return null when the server sent no body, which leaves
                // respBody empty.
                if (in != null) {
                    bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Lines are rejoined with "\n", so every non-empty body ends with a
                        // newline and CRLF endings become LF.
                        stringBuilder.append(line).append("\n");
                    }
                }
                // The connection caches the response code, so this second call does not send the
                // request again.
                reply.putChaining("respCode", urlConnection.getResponseCode()).putChaining("respBody", stringBuilder.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, closing the reader before disconnecting so the
            // socket is released last.
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return reply;
    }

    public static void killApp(final boolean fullExit) {
        // With fullExit, the JVM exits with status 0; otherwise the process kills itself by its
        // own pid.
        if (fullExit) {
            System.runFinalizersOnExit(true);
            System.exit(0);
        }
        else
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Keep
    public static void launchPlayer(BaseActivity activity, String playParams, int requestCode) {
        Intent intent = new Intent(activity, PlayerActivity2.class);
        intent.putExtra("data", playParams);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Recurses into nested Maps, and into Map elements of Lists, rebuilding them as
     * MultiValueMaps. Other values, including Lists nested inside Lists, are kept as they are, and
     * a null input returns null.
     */
    public static MultiValueMap mapToBox(Map<Object, Object> from) {
        if(from == null) return null;

        MultiValueMap to = new MultiValueMap();
        Iterator keys = from.keySet().iterator();
        while(keys.hasNext()) {
            Object key = keys.next();
            Object value = from.get(key);
            if(value instanceof Map) {
                value = mapToBox((Map)value);
            }
            else if(value instanceof List) {
                // A new list is built so the converted items replace the original elements without
                // changing the source list.
                List valueList = new ArrayList();
                Iterator items = ((List) value).iterator();
                while (items.hasNext()) {
                    Object item = items.next();
                    if(item instanceof Map) {
                        item = mapToBox((Map) item);
                    }
                    valueList.add(item);
                }
                value = valueList;
            }
            to.put(key, value);
        }

        return to;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked and the original exception
        // propagates unchanged; the declared return type only lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
