/*
 * Checks MediaFetchFactory.createFetcher against six camera ids, each expected to give its own
 * session class, and against inputs for which it must give null. Every MediaFetch reports to a
 * main-looper Handler that copies each message into the messages list, and got(what) searches that
 * list. The asserts expect what 1 after a good connection, 4 after a refused login and 3 after
 * postStatus. Each fetch is started and then ended with stopRunning and join(3000), after which
 * getDuration must stop growing.
 */
package com.selvenex.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.minerex.smartvillage.TestSupport;
import com.selvenex.ipcam.legacy.LegacyCameraSession;
import com.selvenex.ipcam.media.psd.PsdMediaFetch;
import com.selvenex.ipcam.media.stun.HyMediaFetch;
import com.selvenex.ipcam.media.stun.InHouseMediaFetch;
import com.selvenex.ipcam.p2p.P2pCameraSession;
import com.selvenex.ipcam.stream.CameraSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The live path under VideoActivity2: the session MediaFetchFactory picks for each camera, its messages, its release. */
@RunWith(RobolectricTestRunner.class)
public class MediaFetchFactoryTest {

    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The copy is needed because the looper recycles the delivered message once
            // handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static SurfaceView surface() {
        return new SurfaceView(RuntimeEnvironment.getApplication());
    }

    private static DeviceInfo device(String id) {
        // The id serves as both of the first two arguments, and the host is the ddnsHost property.
        return new DeviceInfo(id, id, System.getProperty("smartvillage.ddnsHost"));
    }

    private boolean got(int what) {
        for (Message m : messages) {
            if (m.what == what) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachCameraTypeGetsItsSessionWhichConnectsSendsPicturesAndStopsOnRelease() throws Exception {
        String[] ids = {"SFC000001", "SFC000002", "FMC000001", "ST0000001", "ST0000002", "ST0000003"};
        // sessions[i] is the class expected for ids[i], so the two arrays must keep the same order
        // and length.
        Class<?>[] sessions = {P2pCameraSession.class, CameraSession.class, LegacyCameraSession.class,
                InHouseMediaFetch.class, HyMediaFetch.class, PsdMediaFetch.class};
        for (int i = 0; i < ids.length; i++) {
            messages.clear();
            final MediaFetch fetch = MediaFetchFactory.createFetcher(handler, surface(), device(ids[i]));
            // The id is the assert message, so a failure names the camera.
            assertEquals(ids[i], sessions[i], fetch.getClass());
            fetch.start();
            // The test waits until what 1 has come and getDuration is above 0, so a connection
            // alone is not enough.
            TestSupport.waitFor(() -> got(1) && fetch.getDuration() > 0);
            assertTrue(ids[i], !got(4));
            fetch.stopRunning();
            // join waits up to 3 s; after that the count taken next must not change over the
            // sleep.
            fetch.join(3000);
            int received = fetch.getDuration();
            Thread.sleep(300); // three frames' time
            assertEquals(ids[i] + " still receiving after release", received, fetch.getDuration());
        }
    }

    @Test
    public void unknownTypesGetNoSessionAndARefusedLoginIsReportedOnce() throws Exception {
        assertNull(MediaFetchFactory.createFetcher(handler, surface(), device("NOSUCHCAM")));
        // This link and factory type pair is refused as well.
        assertNull(MediaFetchFactory.createFetcher(handler, surface(), new DeviceInfo("X", "X", "admin", "888888",
                "127.0.0.1", 1, 1, 0, null, 0, 0, 1, 4, 1, null))); // link type 1, factory type 4

        // CameraSession takes the login from DDNS again, so only the others can be given a wrong one
        for (String id : new String[]{"SFC000001", "FMC000001", "ST0000001", "ST0000002", "ST0000003"}) {
            messages.clear();
            DeviceInfo real = device(id);
            // The IP, port, factory type and link type are copied from the real device so the
            // factory picks the same session; only the password differs.
            MediaFetch fetch = MediaFetchFactory.createFetcher(handler, surface(), new DeviceInfo(id, id, "admin", "wrong",
                    real.getIp(), real.getPort(), 1, 0, null, 0, 0, 1, real.getFactoryTypeId(), real.getLinkTypeId(), null));
            fetch.start();
            TestSupport.waitFor(() -> got(4));
            // Status posts after the error let the test wait for what 3, which marks that the
            // error has had time to repeat; exactly one what 4 must still be counted.
            fetch.postStatus(true, "again");
            fetch.postStatus(false, "info");
            TestSupport.waitFor(() -> got(3));
            int errors = 0;
            for (Message m : messages) {
                errors += m.what == 4 ? 1 : 0;
            }
            assertEquals(id, 1, errors);
            // No what 1 may arrive, since the login never succeeded.
            assertTrue(id, !got(1));
            fetch.stopRunning();
        }
    }
}
