/*
 * Full-screen activity that empties the app's external caches folder, decodes the launching
 * intent's data URI into a GridFileInfo and hands it to PlayerIntentService with action
 * ACTION_GRID. Parsing runs in onPostCreate through parseGridInfo: only code 0 starts the service,
 * while -1 and -2 show a guide dialog instead. finishReceiver, registered in onCreate and
 * unregistered in onDestroy, lets a local broadcast close this screen, and finish is overridden so
 * that close also removes the task where supported.
 */
package kr.co.belrator.mobile.filemaruplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.streaming.FinishOnCancel;
import app.streaming.FinishOnClick;

import java.io.File;

import kr.co.belrator.lib.grid.GridFileInfo;
import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerIntentService;

public class Streaming extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_streaming);

        // A local broadcast with this action makes finishReceiver close the activity; the matching
        // unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
                new IntentFilter("kr.co.belrator.player.service"));

        String version = String.format("%s %s", 202212190, "5.1.0");

        TextView tvVersion = (TextView) findViewById(R.id.version);
        tvVersion.setText(version);

        /*
        *  caches 폴더의 임시파일 삭제 처리
        * */
        String temp_cache_path = null;
        try {
            // getExternalFilesDir returns null when external storage is unavailable; the resulting
            // NullPointerException is caught here and temp_cache_path stays null.
            temp_cache_path = getApplication().getExternalFilesDir("caches").getAbsolutePath();

            Log.i("mPlayerStreaming", "deleteCaches " + temp_cache_path);
        } catch (NullPointerException e) {
            Log.e("mPlayerStreaming", "deleteCaches file");
        }

        try {
            // A null path makes the File constructor throw, and listFiles can return null; both
            // land in the catch below and skip cleanup. Only direct children are removed, since
            // File.delete fails on a non-empty subfolder.
            File root = new File(temp_cache_path);

            if (root.exists()) {
                File[] fileList = root.listFiles();

                for (File file : fileList) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        GridFileInfo gridFileInfo = new GridFileInfo(this);
        try {
            int errCode = parseGridInfo(gridFileInfo);
            if (errCode == -1) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(R.string.dialog_title_guide);
                alertDialog.setMessage(R.string.dialog_message_nonparams);

                alertDialog.setCancelable(true); // 취소 가능 설정
                alertDialog.setPositiveButton(R.string.dialog_button_quit, new FinishOnClick(this));
                alertDialog.setOnCancelListener(new FinishOnCancel(this));
                alertDialog.show();

                // Returning keeps PlayerIntentService from starting; only the dialog remains for
                // the user.
                return;
            } else if (errCode == -2) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(R.string.dialog_title_guide);
                alertDialog.setMessage(R.string.dialog_message_nonstandalone);


                alertDialog.setCancelable(true); // 취소 가능 설정
                alertDialog.setPositiveButton(R.string.dialog_button_quit, new FinishOnClick(this));
                alertDialog.setOnCancelListener(new FinishOnCancel(this));
                alertDialog.show();

                return;
            }

            // move to play
            Intent intent = new Intent(this, PlayerIntentService.class);
            intent.setAction("ACTION_GRID");
            intent.putExtra("GRID_ITEM", gridFileInfo);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -2 when the intent has no data (the null getData() throws and is caught) or when the
     * server IP or file name comes out empty, -1 when setParseEncodeJson rejects the payload or
     * throws, and 0 when both values are present. The payload is every path segment from index 3
     * on, rejoined with '/': "///abc/def" splits into ["", "", "", "abc", "def"], giving
     * "abc/def".
     */
    public final int parseGridInfo(GridFileInfo gridFileInfo) {
        Intent intent = getIntent();
        String encodingData = "";
        try {
            dataUri = intent.getData().toString();

            Log.i(" makeGridFileInfo ==", dataUri);

            String args[] = dataUri.split("/");
            for (int i = 3; i < args.length; i++) {
                if (i == 3) {
                    encodingData += dataUri.split("/")[i];
                } else {
                    encodingData += "/" + dataUri.split("/")[i];
                }
            }

            encodingData = encodingData.replaceAll(" ", "+");
            Log.i("makeGridFileInfo 1 ", encodingData);
        } catch (Exception e) {
            Log.e("makeGridFileInfo error", e.getMessage());
            return -2;
        }

        String key = "";
        try {
            // The parser fills gridFileInfo in place, which is why the caller can send that object
            // straight to the service.
            if (!gridFileInfo.setParseEncodeJson(encodingData, key)) {
                Log.e("mPlayerStreaming", "setParseEncodeJson error");
                return -1;
            }
            Log.i("mPlayerStreaming", "makeGridFileInfo " + gridFileInfo.toString());

            if (!gridFileInfo.getServerIP().isEmpty() && !gridFileInfo.getServerFilename().isEmpty()) {
                return 0;
            }
        } catch (Exception e) {
            Log.e("mPlayerStreaming", "setParseEncodeJson error", e);
            return -1;
        }

        return -2;
    }

    @Override
    public void finish() {
        // finishAndRemoveTask exists from API 21 and also drops the task from the recents list,
        // which plain finish does not.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.i("mPlayerStreaming", "finishAndRemoveTask OK");
            super.finishAndRemoveTask();
        } else {
            LogUtils.i("mPlayerStreaming", "finishAndRemoveTask VERSION");
            super.finish();
        }
    }

    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i("mPlayerStreaming", "finish OK~~");
            // Goes through the overridden finish, so a close requested by broadcast also removes
            // the task.
            Streaming.this.finish();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("mPlayerStreaming", "onActivityResult resultCode:: stopPlayer " + requestCode);
        // Any returned result, whatever its codes, closes this screen.
        finish();
    }

    public String dataUri = "";
}
