/*
 * Robolectric tests of WatchVillageActivity, opened with a village name in the "key" extra. They
 * check the camera grid, its online and offline icons, taps that either start VideoActivity2 or
 * toast, and choosing another village. The file also holds the static helpers open, cameraIcon and
 * tap, which WatchStationActivityTest reuses. Cell status arrives asynchronously, so callers wait
 * until cameraIcon is non-zero before asserting on icons.
 */
package com.minerex.smartvillage.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.seldeno.homeca.demo.VideoActivity2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchVillageActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** Opens the screen for a village as the security tab does, and waits for the cells' DDNS states. */
    static WatchVillageActivity open(String village) {
        // Only the "key" extra is set, holding the village name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchVillageActivity.class).putExtra("key", village);
        WatchVillageActivity screen = Robolectric.buildActivity(WatchVillageActivity.class, intent).setup().get();
        // Only the first two cells are waited for, so open expects a village with at least two
        // cameras; with fewer, getChildAt gives null and findViewById throws.
        TestSupport.waitFor(() -> cameraIcon(screen.gridView, 0) != 0 && cameraIcon(screen.gridView, 1) != 0);
        return screen;
    }

    /** The icon resource a cell shows (cameraon / cameraoff), 0 for none yet. */
    static int cameraIcon(GridView grid, int position) {
        ImageView pic = grid.getChildAt(position).findViewById(R.id.pic);
        // getCreatedFromResId gives the resource id the drawable was made from, so results compare
        // directly with R.drawable ids.
        return pic.getDrawable() == null ? 0 : shadowOf(pic.getDrawable()).getCreatedFromResId();
    }

    static void tap(GridView grid, int position) {
        // The position doubles as the row id; performItemClick calls the grid's item click
        // listener as a real tap would.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void onlineVillageCameraOpensLiveVideo() {
        GridView grid = open("上坊村").gridView;
        assertEquals("上坊村村口", ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals(R.drawable.cameraon, cameraIcon(grid, 0));
        assertEquals(R.drawable.cameraon, cameraIcon(grid, 1));
        tap(grid, 1);
        // The video screen can start after a background step, so the test waits until the
        // application's shadow has a started activity.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent video = TestSupport.nextStarted();
        assertEquals(VideoActivity2.class.getName(), video.getComponent().getClassName());
        assertEquals("SFC000002", video.getStringExtra("Id"));
        // ServerUrl must equal the ddnsHost system property, the same host used when DeviceInfo is
        // built in the other tests.
        assertEquals(System.getProperty("smartvillage.ddnsHost"), video.getStringExtra("ServerUrl"));
    }

    @Test
    public void choosingAnotherVillageShowsItsCamerasOrSaysItHasNone() {
        // The login comes before open because the title bar's right text is checked once the
        // screen is up.
        TestSupport.login("13800000001", "123456"); // a member with a village gets "选村"
        WatchVillageActivity screen = open("上坊村");
        GridView grid = screen.gridView;
        TextView choose = screen.findViewById(R.id.titlebar_tv_right);
        assertEquals("选村", choose.getText().toString());
        TestSupport.click(choose);
        // Tapping the choose text starts an activity for result with request code 104.
        assertEquals(104, shadowOf(screen).peekNextStartedActivityForResult().requestCode);
        TestSupport.chooseVillage(screen, "林城镇", "枫木村");
        // Reloading the grid and checking each status are asynchronous, so the test waits for the
        // new village's first name and both icons together.
        TestSupport.waitFor(() -> "枫木村村委会".equals(((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString())
                && cameraIcon(grid, 0) != 0 && cameraIcon(grid, 1) != 0);
        assertEquals(R.drawable.cameraon, cameraIcon(grid, 0));
        assertEquals(R.drawable.cameraoff, cameraIcon(grid, 1)); // FMC000002 is offline
        tap(grid, 1);
        assertEquals("设备已离线", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted());

        // The same title text starts the choice again for a second village.
        TestSupport.click(choose);
        TestSupport.chooseVillage(screen, "林城镇", "大坪村");
        TextView noData = screen.findViewById(R.id.nodata);
        // A village with no cameras puts its name in the nodata text and hides the grid.
        assertEquals("大坪村暂时没有摄像头数据", noData.getText().toString());
        assertEquals(View.GONE, grid.getVisibility());
    }
}
