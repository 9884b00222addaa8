/*
 * Walks the app screen by screen against the stubs server. wifi() launches on WiFi, and tap()
 * clicks a list row and starts whatever activity that row requested. program() chains two taps to
 * reach a program's detail screen, and install() presses Install and returns the latest toast.
 * Expected values come from the files under stubs/android and the stub's 404s. SoftList and
 * SoftItem keep state in static fields, so the assertions read those fields right after a tap.
 */
package com.android.RepMotofan;

import static com.android.RepMotofan.Launcher.launch;
import static com.android.RepMotofan.Launcher.network;
import static com.android.RepMotofan.Launcher.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.RepoServer;

/** One test for each thing the app does, then the error paths they rest on; all against the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class RepMotofanTest {
    private static final String ROOT = "http://files.example/android/";
    /**
     * The app saves downloaded APKs here, as the installer URI asserted below shows.
     */
    private static final File APK_DIR = new File("/sdcard/apkMotoFan");

    @After
    public void cleanUp() {
        // listFiles gives null when the folder was never made. Deletion goes children first, then
        // the folder, then its parent, because File.delete fails on a non-empty directory.
        File[] files = APK_DIR.listFiles();
        if (files != null) for (File f : files) f.delete();
        APK_DIR.delete();
        APK_DIR.getParentFile().delete();
    }

    private static Activity wifi() throws Exception {
        return launch(network(ConnectivityManager.TYPE_WIFI, 0));
    }

    private static View row(Activity activity, int list, int position) {
        ListView l = (ListView) activity.findViewById(list);
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so it
        // works even before the list has been laid out.
        return l.getAdapter().getView(position, null, l);
    }

    /** Taps a row and starts the activity that the tap asks for. */
    private static Activity tap(Activity activity, int list, int position) throws Exception {
        ListView l = (ListView) activity.findViewById(list);
        l.performItemClick(row(activity, list, position), position, position);
        // getNextStartedActivity consumes the recorded intent. If the tap started nothing, start()
        // fails on the null intent.
        return start(shadowOf(activity).getNextStartedActivity());
    }

    private static Activity program(int category, int program) throws Exception {
        // For example, program(0, 1) taps Games, row 0 of the main list, and then Future, row 1 of
        // its program list.
        return tap(tap(wifi(), R.id.ListRoot, category), R.id.ListNext, program);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String install(int category, int program) throws Exception {
        Activity item = program(category, program);
        item.findViewById(R.id.btInstall).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void mainScreenListsTheCategories() throws Exception {
        Activity main = wifi();
        // Only the release and SDK fragment of the header is checked, so the rest of the header
        // text can change without breaking this test.
        assertTrue(text(main, R.id.TestView).contains("Relise: 15\nSDK: 35"));
        assertEquals(2, ((ListView) main.findViewById(R.id.ListRoot)).getAdapter().getCount());
        View first = row(main, R.id.ListRoot, 0);
        assertEquals("Games", ((TextView) first.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Coment for item (in progress)", ((TextView) first.findViewById(R.id.txtInfo)).getText().toString());
        // Row 0 is light grey and row 1 dark grey.
        assertEquals(Color.LTGRAY, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(Color.DKGRAY, ((ColorDrawable) row(main, R.id.ListRoot, 1).getBackground()).getColor());
    }

    @Test
    public void mobileDataAsksFirstAndOkLoads() throws Exception {
        Activity main = launch(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        // Until the dialog is answered, nothing is loaded and the category list is not in the
        // layout.
        assertNull(main.findViewById(R.id.ListRoot));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning!", shadowOf(dialog).getTitle().toString());
        assertEquals("You connection type EDGE. Continue?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK handler's work is queued on the main thread; idling the looper runs it before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) main.findViewById(R.id.ListRoot)).getAdapter().getCount());
    }

    @Test
    public void cancelClosesTheAppAndNoNetworkLoadsNothing() throws Exception {
        // With UMTS instead of EDGE, the check shows that the prompt names the network subtype.
        Activity main = launch(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You connection type UMTS. Continue?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertNull(main.findViewById(R.id.ListRoot));

        // With no network at all, even the header view is absent.
        assertNull(launch(null).findViewById(R.id.TestView));
    }

    @Test
    public void tapOnACategoryOpensItsList() throws Exception {
        Activity main = wifi();
        ((ListView) main.findViewById(R.id.ListRoot)).performItemClick(row(main, R.id.ListRoot, 1), 1, 1);
        assertEquals("You clciked Tools", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SoftList.class.getName(), next.getComponent().getClassName());
        // A category's list URL is ROOT + name + "/3.list", and its folder is ROOT + name + "/".
        // SoftList prefixes program names with that folder.
        assertEquals(ROOT + "Tools/3.list", SoftList.strRepList);
        assertEquals(ROOT + "Tools/", SoftList.strRoot);
    }

    @Test
    public void categoryListsItsProgramsAndOpensOne() throws Exception {
        Activity list = tap(wifi(), R.id.ListRoot, 0);
        assertEquals(ROOT + "Games/3.list", text(list, R.id.titlView));
        assertEquals(3, ((ListView) list.findViewById(R.id.ListNext)).getAdapter().getCount());
        // Future is the second entry of the Games list.
        assertEquals("Future", ((TextView) row(list, R.id.ListNext, 1).findViewById(R.id.txtTitle)).getText().toString());
        Activity item = tap(list, R.id.ListNext, 1);
        assertTrue(item instanceof SoftItem);
        assertEquals(ROOT + "Games/Future", SoftItem.strRepList);
        // intPos is the tapped row's index in the category list.
        assertEquals(1, SoftItem.intPos);
    }

    @Test
    public void detailsShowTheTextAndOfferInstallAndScreens() throws Exception {
        // Chess has a build for SDK 3 and a later one for SDK 99: the first still counts
        Activity item = program(0, 0);
        String details = text(item, R.id.detailView);
        assertTrue(details.contains("Chess 1.0: a chess board"));
        assertFalse(details.contains("rev.") || details.contains("screens"));
        assertTrue(item.findViewById(R.id.btInstall).isEnabled());
        // Chess can be installed, so the screenshot button is VISIBLE. For Future, below, it is
        // INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, item.findViewById(R.id.btScreen).getVisibility());
    }

    @Test
    public void noInfoIsNotFoundAndARevAboveTheSdkCantBeInstalled() throws Exception {
        // Games row 2 has no info file, so the stub answers 404 and the details end with "Not
        // Found!".
        assertTrue(text(program(0, 2), R.id.detailView).endsWith("Not Found!\n"));

        Activity future = program(0, 1);
        assertTrue(text(future, R.id.detailView).contains("Future 2.0"));
        // Future's build needs a higher SDK than the emulated device, so Install is disabled and
        // screenshots are hidden.
        assertFalse(future.findViewById(R.id.btInstall).isEnabled());
        assertEquals(View.INVISIBLE, future.findViewById(R.id.btScreen).getVisibility());
    }

    @Test
    public void installSavesTheApkChecksItsMd5AndHandsItToTheInstaller() throws Exception {
        Activity item = program(0, 0);
        item.findViewById(R.id.btInstall).performClick();
        // Comparing lengths with the served file checks that the whole download was saved.
        assertEquals(new File("stubs/android/Games/Chess/chess.apk").length(), new File(APK_DIR, "chess.apk").length());
        ShadowActivity.IntentForResult sent = shadowOf(item).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, sent.intent.getAction());
        // The installer gets a file: URI to the saved APK, with the package-archive MIME type and
        // request code 0.
        assertEquals("file:///sdcard/apkMotoFan/chess.apk", sent.intent.getDataString());
        assertEquals("application/vnd.android.package-archive", sent.intent.getType());
        assertEquals(0, sent.requestCode);
    }

    @Test
    public void badMd5FailedDownloadAndANameOutsideTheFolderAreRefused() throws Exception {
        // Tools row 0 serves an APK whose listed MD5 differs from the downloaded file's MD5.
        assertEquals("md5 das not mathc", install(1, 0));
        assertEquals("Could not connect to server!", install(1, 1));
        // The failed download leaves no partial file behind.
        assertFalse(new File(APK_DIR, "gone.apk").exists());
        // A name pointing outside the download folder gets the same message as a failed download.
        assertEquals("Could not connect to server!", install(1, 2));
    }

    @Test
    public void eachTapShowsTheNextScreenshotWrappingRoundAndAFailedDownloadShowsNone() throws Exception {
        Activity item = program(0, 0);
        item.findViewById(R.id.btScreen).performClick();
        Activity screens = start(shadowOf(item).getNextStartedActivity());
        ImageView image = (ImageView) screens.findViewById(R.id.ImageView01);
        // Each tap moves to the next screenshot; the final 32 is the first screenshot again once
        // the sequence wraps round.
        int[] widths = {32, 48, 32};
        for (int width : widths) {
            assertEquals(width, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            image.performClick();
        }

        // With the server stopped, every fetch fails. The screen still opens, showing a
        // BitmapDrawable that holds no bitmap.
        RepoServer.stop();
        item.findViewById(R.id.btScreen).performClick();
        screens = start(shadowOf(item).getNextStartedActivity());
        assertNull(((BitmapDrawable) ((ImageView) screens.findViewById(R.id.ImageView01)).getDrawable()).getBitmap());
    }
}
