/*
 * Keeps per-file entries in the private "player_pref" SharedPreferences, addressed by the MD5 of
 * the given key. Each construction prunes entries whose trailing comma-separated field, a time in
 * ms, is more than three days old. Constructor failures are only logged, which can leave the
 * fields unset.
 */
package app.player.control;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Objects;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerUtils;

public class PlayerPreference {

    public SharedPreferences preferences;
    /**
     * Holds the MD5 hash of the key passed in, not the raw key.
     */
    public String fileKey;

    public PlayerPreference(Context context, String fileKey) {
        LogUtils.i("mPlayerPreference", "PlayerPreference=> create..");
        try {
            preferences = Objects.requireNonNull(context.getSharedPreferences("player_pref", Context.MODE_PRIVATE));
            this.fileKey = PlayerUtils.md5(fileKey);

            removeExpired();
        } catch (Exception e) {
            LogUtils.e("mPlayerPreference", "PlayerPreference" + e.getMessage());
        }
    }

    public final void removeExpired() {
        // 3일 이내 보관된 내용만 보관
        try {
            Map<String, ?> allEntries = preferences.getAll();
            SharedPreferences.Editor editor = preferences.edit();
            for (String key : allEntries.keySet()) {
                // With a default of "", a key that reads as empty is removed below.
                String value = preferences.getString(key, "");
                LogUtils.i("clearPlayFromTime 1", key + " : " + value);
                if (value.isEmpty()) {
                    editor.remove(key);
                } else {
                    try {
                        // 마지막 ',' 뒤의 값은 저장 시각(ms)
                        long lastMills = Long.parseLong(value.substring(value.lastIndexOf(",") + 1));

                        // 24*60*60*1000*3 = 259,200,000 ms, which still fits in an int.
                        long KEEP_MILLS = (24 * 60 * 60 * 1000 * 3); // 3일
                        long listage = lastMills + KEEP_MILLS;
                        LogUtils.i("listall2", listage  + " : " + System.currentTimeMillis());
                        if (listage < System.currentTimeMillis()) {
                            LogUtils.i("listall33", "delete:" + key);
                            editor.remove(key);
                        }

                    } catch (Exception e) {
                         // A trailing field that is not a number also removes the entry.
                         editor.remove(key);
                    }
                }
            }
            // All removals are applied together in one asynchronous write.
            editor.apply();
        } catch (Exception e) {
          e.printStackTrace();
        }

    }



}
