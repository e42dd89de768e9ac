/*
 * Robolectric tests of the app update flow: HomeActivity's check at start, the member centre's
 * version row, the offer dialog, the download with its progress bar, and the install intent. Each
 * test sets the served version through the system property StubServer.VERSION_PROPERTY, and the
 * @After method clears it again. clickVersionRow switches HomeActivity to tab 3, taps item 4 of
 * MemberCenterFragment's list and returns the loading dialog. Both tests expect that loading
 * dialog to close once the check answers.
 */
package com.minerex.util.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.home.HomeActivity;
import com.minerex.smartvillage.membercenter.MemberCenterFragment;
import com.minerex.stub.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @After
    public void servedVersionBack() {
        // System properties live for the whole JVM, so without clearing, a version set by one test
        // would carry into the next.
        System.clearProperty(StubServer.VERSION_PROPERTY);
    }

    /** Home's silent check offers version 2 ("later" closes); the member centre's row offers it again and downloads. */
    @Test
    public void newerVersionIsOfferedAtStartAndFromMemberCentreThenDownloadedAndInstalled() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The check at start runs in the background, so the test waits for its offer dialog to
        // appear.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1. 平安乡村新增服务站监控\n2. 修复已知问题", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismissal from the negative button runs through the main looper, which is idled
        // before checking that the offer has closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offer.isShowing());

        Dialog loading = clickVersionRow(home);
        // A latest dialog that is no longer the first offer shows that the row's check has
        // answered.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        assertFalse(loading.isShowing());
        // The download is written under the external storage directory, so storage is marked
        // mounted before the offer is accepted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting replaces the offer with a download dialog that holds the progress bar and a
        // cancel button.
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消", download.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        HorizontalProgressBarWithNumber bar = download.findViewById(R.id.update_progress);

        // A one-element array lets the lambda keep the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] install = new Intent[1];
        // The install intent is sent only when the download finishes, so the test polls
        // nextStarted until it gives one.
        TestSupport.waitFor(() -> (install[0] = TestSupport.nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "download/smartvillage_v2.apk"), apk);
        try (ZipFile zip = new ZipFile(apk)) { // whole: the stand-in's package names itself in README.txt
            String readme = new String(zip.getInputStream(zip.getEntry("README.txt")).readAllBytes(), "UTF-8");
            assertTrue(readme, readme.contains("smartvillage_v2.apk (version 2)"));
        }
        // By the time the install intent is sent, progress has reached 100, and the download
        // dialog closes afterwards.
        assertEquals(100, bar.getProgress());
        TestSupport.waitFor(() -> !download.isShowing());
    }

    /** Served version 1 = the app's: the start says nothing, the member centre's row says "already the latest". */
    @Test
    public void sameVersionOffersNothingAndTheRowSaysAlreadyLatest() {
        // Version 1 is the app's own version, so nothing newer is offered.
        System.setProperty(StubServer.VERSION_PROPERTY, "1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog loading = clickVersionRow(home);
        TestSupport.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        // No alert dialog was shown at all, either at start or from the row.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Taps the member centre's "version update" row; returns the loading dialog it shows. */
    private static Dialog clickVersionRow(HomeActivity home) {
        // Tab 3 holds the member centre; idling the main looper runs the fragment transaction so
        // that findFragmentById finds it.
        home.tabHost.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        MemberCenterFragment member = (MemberCenterFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        // Item 4 of the member centre's list is the version update row.
        shadowOf(member.myListView).performItemClick(4);
        // The loading dialog is the latest Dialog right after the tap, so the test checks it
        // before the check can answer.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        return loading;
    }
}
