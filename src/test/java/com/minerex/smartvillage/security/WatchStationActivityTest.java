/*
 * Robolectric tests of WatchStationActivity. Each test builds the screen with setup() and then
 * waits for its grid of station devices to fill, since the data and each cell's status arrive
 * asynchronously. The tests check names, online and offline icons, and what a tap does, using the
 * cameraIcon and tap helpers from WatchVillageActivityTest and TestSupport's waits, clicks and
 * next started intent. The second test drives a DeviceGridAdapter by hand against a local socket
 * that answers late. The third test feeds a refused DeviceBean into the screen's DeviceHandler.
 */
package com.minerex.smartvillage.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.minerex.api.DeviceService;
import com.minerex.beans.DeviceBean;
import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.adapter.DeviceGridAdapter;
import com.seldeno.homeca.demo.VideoActivity2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class WatchStationActivityTest {

    @BeforeClass
    public static void server() {
        // Called once for the class, before any activity is built, because every test here waits
        // on device data fetched while the screen sets up.
        TestSupport.startServer();
    }

    @Test
    public void stationCamerasComeFromTheDeviceServiceAndOpenLiveVideo() throws Exception {
        WatchStationActivity screen = Robolectric.buildActivity(WatchStationActivity.class).setup().get();
        final GridView grid = screen.findViewById(R.id.my_gridview);
        // The test needs four cells, and the first and last cells must already have an icon, since
        // statuses come in one by one; cameraIcon gives 0 while a cell's drawable is still null.
        TestSupport.waitFor(() -> grid.getChildCount() == 4 && WatchVillageActivityTest.cameraIcon(grid, 0) != 0
                && WatchVillageActivityTest.cameraIcon(grid, 3) != 0);
        assertEquals("林城服务站", ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("岩头村便民服务站", ((TextView) grid.getChildAt(3).findViewById(R.id.name)).getText().toString());
        // the account came from the settings: no string of the app holds its password or key
        for (Field string : R.string.class.getFields()) {
            // Each public field of R.string is a static int resource id, read with getInt(null)
            // and resolved to its text through the activity.
            String text = screen.getString(string.getInt(null));
            assertNotEquals(System.getProperty("smartvillage.stationPassword"), text);
            assertNotEquals(System.getProperty("smartvillage.stationAuthKey"), text);
        }
        // Position 3 is offline, so a tap only toasts and starts nothing, which nextStarted shows
        // by giving null.
        assertEquals(R.drawable.cameraoff, WatchVillageActivityTest.cameraIcon(grid, 3));
        WatchVillageActivityTest.tap(grid, 3);
        assertEquals("设备已离线", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted());

        WatchVillageActivityTest.tap(grid, 0);
        // The online cell's video screen may start after a background step, so the test waits for
        // the application's shadow to hold a started activity before taking it.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent video = TestSupport.nextStarted();
        assertEquals(VideoActivity2.class.getName(), video.getComponent().getClassName());
        // The Id extra carries the first cell's device id.
        assertEquals("ST0000001", video.getStringExtra("Id"));
        TestSupport.click(screen.findViewById(R.id.titlebar_iv_left)); // the back arrow closes the screen
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLateStatusReplyLeavesACellThatShowsAnotherDevice() throws Exception {
        WatchStationActivity screen = Robolectric.buildActivity(WatchStationActivity.class).setup().get();
        TestSupport.waitFor(() -> screen.gridView.getChildCount() == 4);
        // A second adapter over the same device list lets the test call getView directly and pass
        // back a cell to reuse; the 2 is passed as given.
        DeviceGridAdapter adapter = new DeviceGridAdapter(((DeviceGridAdapter) screen.gridView.getAdapter()).devices, screen, 2);
        // Urls.ddnsUrl is static and shared by every test in the JVM, so its value is kept here
        // and put back in the finally block.
        String ddnsUrl = Urls.ddnsUrl;
        ImageView pic;
        // Port 0 makes the OS pick a free port, and the socket answers only when the test chooses,
        // so the status reply for position 0 comes late.
        try (ServerSocket slow = new ServerSocket(0)) {
            Urls.ddnsUrl = "http://127.0.0.1:" + slow.getLocalPort() + "/";
            View cell = adapter.getView(0, null, screen.gridView); // 林城 (online) asks a slow server
            // Restored at once so that position 3's status request goes to the usual host and is
            // answered before the slow one.
            Urls.ddnsUrl = ddnsUrl;
            adapter.getView(3, cell, screen.gridView); // the cell is reused for 岩头村 (offline)
            pic = cell.findViewById(R.id.pic);
            // The reused cell gets its icon from position 3's reply while position 0's request is
            // still waiting.
            TestSupport.waitFor(() -> pic.getDrawable() != null);
            try (Socket late = slow.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(late.getInputStream()));
                // Reads request lines up to the blank line that ends the HTTP headers, so the
                // reply is written only after the whole request has arrived.
                while (!request.readLine().isEmpty()) {
                }
                // Status 1 is an online reply for position 0; under HTTP/1.0 the body ends when
                // try-with-resources closes the socket.
                late.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n{\"device\":{\"status\":1}}".getBytes());
            }
            // getChecked()[0] becoming true shows that the adapter has handled position 0's late
            // reply.
            TestSupport.waitFor(() -> adapter.getChecked()[0]); // 林城's reply came
        } finally {
            Urls.ddnsUrl = ddnsUrl;
        }
        // The late online reply must not change the icon of a cell that now shows position 3, so
        // it still shows cameraoff.
        assertEquals(R.drawable.cameraoff, shadowOf(pic.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedCallShowsItsText() {
        final WatchStationActivity screen = Robolectric.buildActivity(WatchStationActivity.class).setup().get();
        TestSupport.waitFor(() -> screen.gridView.getChildCount() == 4); // its own call went through
        // A wrong password for the station user makes DeviceService give a bean whose Code is 2.
        DeviceBean refused = DeviceService.getDevicesByUid("{\"UserName\":\"" + System.getProperty("smartvillage.stationUser")
                + "\",\"Password\":\"wrong\"}", System.getProperty("smartvillage.stationAuthKey"));
        assertEquals(2, refused.Code);
        // The refused bean goes in as the message object through a new DeviceHandler on the
        // screen, as if the screen's own call had failed.
        screen.new DeviceHandler(screen).obtainMessage(0x1234, refused).sendToTarget();
        TestSupport.waitFor(() -> screen.emptyText.getVisibility() == View.VISIBLE);
        assertEquals("数据请求失败,请稍候重试", screen.emptyText.getText().toString());
        // On failure the empty text carries the message and the grid is hidden.
        assertEquals(View.GONE, screen.gridView.getVisibility());
    }
}
