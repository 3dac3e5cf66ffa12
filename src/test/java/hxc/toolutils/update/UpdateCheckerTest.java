/*
 * Drives UpdateChecker inside a Robolectric Main2Activity against a local HTTP server that serves
 * stubs/version.json. The fetch runs synchronously on the test thread, but handling its result is
 * posted to the main looper, so each test idles that looper before it checks dialogs, toasts,
 * notifications and started intents. Tests reach the up-to-date and failure branches by editing
 * the versionCode in the served text or by stopping the server.
 */
package hxc.toolutils.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jin.hxc.ebc.Main2Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version file is served on this machine at web_domain + url_update, as the README tells. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /**
     * Must equal the url field in stubs/version.json, because the tests compare the opened
     * intent's data with it.
     */
    private static final String APK = "http://127.0.0.1:8090/ebc.apk";
    private HttpServer server;
    /**
     * Read again on every request, so a test can edit it before it starts a check.
     */
    private String versionFile;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Resolved against the working directory the tests run from.
        versionFile = Files.readString(Path.of("stubs/version.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
        server.createContext("/version.json", exchange -> {
            byte[] body = versionFile.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // the check runs its fetch at once, on the test's thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup takes the activity through create, start and resume so it can host dialogs.
        activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void newerVersionDialogOpensTheApk() {
        UpdateChecker.checkForDialog(activity);
        // The fetch has already run, but the progress dialog is still up because onPostExecute is
        // waiting on the main looper.
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Runs the posted onPostExecute, which closes the progress dialog and opens the update
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(APK, view.getDataString());
    }

    @Test
    public void sameVersionSaysUpToDateAndNotificationStaysSilent() {
        // Relies on the stub's exact spacing; a versionCode of 1 is not newer than the installed
        // app.
        versionFile = versionFile.replace("\"versionCode\": 2", "\"versionCode\": 1");
        UpdateChecker.checkForDialog(activity);
        UpdateChecker.checkForNotification(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        // Only the dialog check toasts; the notification check stays silent.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void newerVersionNotificationOpensTheApk() {
        UpdateChecker.checkForNotification(activity);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        // The notification's PendingIntent wraps the same ACTION_VIEW intent the dialog button
        // starts.
        Intent view = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(APK, view.getDataString());
    }

    @Test
    public void unreachableServerTellsOnlyTheDialogCaller() {
        // With nothing listening, both checks end in the failure branch.
        server.stop(0);
        UpdateChecker.checkForNotification(activity);
        UpdateChecker.checkForDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
