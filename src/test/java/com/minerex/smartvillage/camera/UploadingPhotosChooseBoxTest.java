package com.minerex.smartvillage.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UploadingPhotosChooseBoxTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The chooser as the callers start it, once it has listed the pictures. */
    static UploadingPhotosChooseBox chooser() {
        UploadingPhotosChooseBox box = Robolectric.buildActivity(UploadingPhotosChooseBox.class).setup().get();
        GridView grid = box.findViewById(R.id.id_gridView);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
        return box;
    }

    @Test
    public void picturesAreListedByFolderAndATapReturnsIt() {
        TestSupport.placePicture("DCIM/Camera/IMG_1.jpg");
        TestSupport.placePicture("DCIM/Camera/IMG_2.jpg");
        File chat = TestSupport.placePicture("Pictures/WeiXin/wx_1.jpg");
        UploadingPhotosChooseBox box = chooser();
        GridView grid = box.findViewById(R.id.id_gridView);
        assertEquals(2, grid.getChildCount());
        assertEquals("Camera", text(box, R.id.id_choose_dir));
        assertEquals("2张", text(box, R.id.id_total_count));

        TestSupport.click(box.findViewById(R.id.id_choose_dir));
        ListView folders = shadowOf(box.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir);
        shadowOf(folders).populateItems();
        TextView chatName = folders.getChildAt(1).findViewById(R.id.id_dir_item_name);
        assertEquals("WeiXin", chatName.getText().toString());
        assertEquals("1张", ((TextView) folders.getChildAt(1).findViewById(R.id.id_dir_item_count)).getText().toString());
        shadowOf(folders).performItemClick(1);
        TestSupport.waitFor(() -> grid.getChildCount() == 1);
        assertEquals("WeiXin", text(box, R.id.id_choose_dir));

        grid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
        assertTrue(box.isFinishing());
        assertEquals(100, shadowOf(box).getResultCode());
        assertEquals(Collections.singletonList(chat.getPath()), shadowOf(box).getResultIntent().getStringArrayListExtra("photos"));
    }

    @Test
    public void aPhotoTakenWithTheCameraAppIsReturnedAndACancelledOneDropped() throws Exception {
        UploadingPhotosChooseBox box = chooser();
        TestSupport.click(box.findViewById(R.id.titlebar_tv_right));
        ShadowActivity.IntentForResult capture = shadowOf(box).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        File cancelled = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(cancelled.createNewFile());
        shadowOf(box).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertFalse(box.isFinishing());
        assertFalse(cancelled.exists());

        TestSupport.click(box.findViewById(R.id.titlebar_tv_right));
        capture = shadowOf(box).getNextStartedActivityForResult();
        File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(box).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertTrue(box.isFinishing());
        assertEquals(101, shadowOf(box).getResultCode());
        assertEquals(photo.getPath(), shadowOf(box).getResultIntent().getStringExtra("imgPath"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
    }
}
