/*
 * Covers the app's entry points. Intro passes a play link to Streaming, or shows a toast and stays
 * open without a network. Content saved before the store opens plays on the next launch, and the
 * install referrer broadcast reopens Intro. Streaming turns the link into an ACTION_GRID service
 * start, and the service's ACTION_PLAY starts PlayerActivity and later broadcasts
 * CALL_BACK_RESULT. CONTENT is the shared Base64 JSON payload; it carries the user password, which
 * the tests check never reaches the log.
 */
package kr.co.belrator.mobile.filemaruplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.time.Duration;

import kr.co.belrator.lib.grid.GridFileInfo;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerIntentService;
import kr.co.belrator.lib.player.PlayerItem;
import kr.co.belrator.lib.player.PlayerUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * NO_WRAP keeps the encoded payload on one line, so it can sit in a URI path.
     */
    static final String CONTENT = Base64.encodeToString(("{\"data\":{\"site\":\"demo\",\"index\":\"7\","
            + "\"server\":\"127.0.0.1:8000\",\"serverfilename\":\"v/sample.mp4\",\"hash\":\"h\",\"filesize\":\"40805\","
            + "\"user_name\":\"\",\"user_pwd\":\"s3cret\",\"user_params\":\"\",\"track\":\"\",\"tracklocalfilename\":\"\","
            + "\"title\":\"Sample\",\"localfilename\":\"sample.mp4\",\"mobile_url\":\"http://127.0.0.1:8000/m.mp4\","
            + "\"preview\":\"false\",\"version\":\"1\",\"isupdate\":\"false\"}}").getBytes(), Base64.NO_WRAP);

    final Application app = RuntimeEnvironment.getApplication();

    static void idle(long millis) {
        // Advances the looper in one jump, unlike the stepped idle in the player tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    Intro launchIntro(Intent intent) {
        Intro intro = Robolectric.buildActivity(Intro.class, intent).setup().get();
        idle(500);
        return intro;
    }

    @Test
    public void introOpensStreamingWithTheLinkOrWaitsForANetwork() {
        // The shared extra set to false must reach Streaming unchanged; the bare link that follows
        // checks a launch without the extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("filemaru://play/" + CONTENT)).putExtra("shared", false);
        Intro intro = launchIntro(link);
        assertEquals("202212190 5.1.0", ((TextView) intro.findViewById(R.id.version)).getText().toString());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Streaming.class.getName(), next.getComponent().getClassName());
        assertEquals(link.getData(), next.getData());
        assertFalse(next.getBooleanExtra("shared", true));
        assertTrue(intro.isFinishing());
        Intent bare = new Intent(Intent.ACTION_VIEW, Uri.parse("filemaru://play/" + CONTENT));
        launchIntro(bare);
        assertEquals(bare.getData(), shadowOf(app).getNextStartedActivity().getData());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With mobile reported disconnected and no Wi-Fi entry, no network is connected, so Intro
        // shows the network toast, starts nothing and does not finish.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        intro = launchIntro(link);
        assertEquals(app.getString(R.string.intro_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void contentSavedBeforeTheStoreOpensPlaysOnTheNextLaunch() {
        // The intent that gotoMarket starts is consumed here, so the next lookup returns what
        // Intro starts.
        PlayerUtils.gotoMarket(Robolectric.buildActivity(Intro.class).get(), "kr.co.belrator.mobile.filemaruplayer", CONTENT);
        shadowOf(app).getNextStartedActivity();

        launchIntro(new Intent().putExtra("shared", false));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Streaming.class.getName(), next.getComponent().getClassName());
        // The saved content comes back as data "///" plus the payload, with shared set to true,
        // and the stored preference is cleared so it plays only once.
        assertEquals("///" + CONTENT, next.getDataString());
        assertTrue(next.getBooleanExtra("shared", false));
        assertNull(app.getSharedPreferences("belratorShared", Context.MODE_PRIVATE).getString("Content", null));
    }

    @Test
    public void installReferrerOpensIntro() {
        // The referrer extra turns into the same "///" data form for Intro.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", CONTENT));
        idle(10);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intro.class.getName(), next.getComponent().getClassName());
        assertEquals("///" + CONTENT, next.getDataString());
    }

    @Test
    public void streamingStartsGridPlayAndFinishesOnTheServiceBroadcast() throws Exception {
        // A leftover .part file in caches is deleted when Streaming starts.
        File caches = app.getExternalFilesDir("caches");
        File old = new File(caches, "old.part");
        assertTrue(old.createNewFile());

        // Each '+' in the payload becomes a space here, and Streaming must still read the server
        // and file name from it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("filemaru://play/" + CONTENT.replace('+', ' ')));
        Streaming streaming = Robolectric.buildActivity(Streaming.class, link).setup().get();
        assertFalse(old.exists());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PlayerIntentService.ACTION_GRID, service.getAction());
        GridFileInfo info = (GridFileInfo) service.getSerializableExtra(PlayerIntentService.EXTRA_GRID);
        assertEquals("127.0.0.1:8000", info.getServerIP());
        assertEquals("v/sample.mp4", info.getServerFilename());

        // The service's result broadcast finishes Streaming.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(PlayerIntentService.CALL_BACK_RESULT));
        idle(10);
        assertTrue(streaming.isFinishing());

        // setJson runs on the decoded data object so that whatever it logs is also covered by the
        // password check below.
        new GridFileInfo(app).setJson(new JSONObject(new String(Base64.decode(CONTENT, Base64.DEFAULT))).getJSONObject("data").toString());
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, log.msg.contains("s3cret"));
    }

    @Test
    public void streamingWithoutContentShowsTheGuideAndQuits() {
        // Without a link, a guide dialog appears and no service starts; its positive button
        // finishes the activity.
        Streaming streaming = Robolectric.buildActivity(Streaming.class, new Intent()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_message_nonstandalone),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(streaming.isFinishing());

        // A payload cut to 20 characters cannot be parsed; cancelling its dialog also finishes the
        // activity.
        Streaming broken = Robolectric.buildActivity(Streaming.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("filemaru://play/" + CONTENT.substring(0, 20)))).setup().get();
        ShadowDialog.getLatestDialog().cancel();
        idle(10);
        assertTrue(broken.isFinishing());
    }

    @Test
    public void serviceStartsThePlayerAndBroadcastsFiveSecondsLater() {
        final boolean[] told = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter(PlayerIntentService.CALL_BACK_RESULT));
        PlayerItem item = new PlayerItem();
        long start = System.currentTimeMillis();
        Robolectric.buildService(PlayerIntentService.class).create().get()
                .onHandleIntent(new Intent(PlayerIntentService.ACTION_PLAY).putExtra(PlayerIntentService.EXTRA_PLAY, item));
        // onHandleIntent runs on the test thread and returns only after at least 5 s, by which
        // time it has started the player.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra(PlayerIntentService.EXTRA_PLAY));
        // The local broadcast is delivered through the main looper, so the receiver runs only
        // after idling.
        idle(10);
        assertTrue(told[0]);
    }
}
