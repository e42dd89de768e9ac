/*
 * Drives the photo chooser activity under Robolectric, using a picture store filled through
 * TestSupport. The chooser helper builds the activity and waits until the count label is filled
 * and the grid has one child per adapter item, so each test starts from a settled listing. The
 * first test goes from the folder shown first, through the folder popup, to a tap on a picture,
 * and checks the returned path list. The second uses the title-bar camera button twice, cancelling
 * and then completing a capture, with photoFile doing the camera app's part of writing the
 * picture.
 */
package com.minerex.smartvillage.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UploadingPhotosChooseBoxTest {

    @BeforeClass
    public static void server() {
        // The server is started once for the class, before the first test builds an activity.
        TestSupport.startServer();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The chooser as the callers start it, once it has listed the pictures. */
    private static UploadingPhotosChooseBox chooser() {
        UploadingPhotosChooseBox box = Robolectric.buildActivity(UploadingPhotosChooseBox.class).setup().get();
        GridView grid = box.findViewById(R.id.id_gridView);
        TextView count = box.findViewById(R.id.id_total_count);
        // The label gets its text when the scan is done, but the grid can still lag behind its
        // adapter, so both conditions are awaited. While there is no adapter, the expected child
        // count is zero. Comparing child count with adapter count only holds while every item fits
        // on screen, as it does with the few pictures placed here.
        TestSupport.waitFor(() -> count.length() > 0 && grid.getChildCount() == (grid.getAdapter() == null ? 0 : grid.getAdapter().getCount()));
        return box;
    }

    @Test
    public void picturesAreListedByFolderAndATapReturnsIt() {
        TestSupport.placePicture("DCIM/Camera/", "IMG_1.png");
        TestSupport.placePicture("DCIM/Camera/", "IMG_2.png");
        File chat = TestSupport.placePicture("Pictures/WeiXin/", "wx_1.png");
        UploadingPhotosChooseBox box = chooser();
        GridView grid = box.findViewById(R.id.id_gridView);
        // The folder shown first holds the two pictures placed under DCIM/Camera, so the grid has
        // two cells and the label reads 2张. The third picture only appears after switching
        // folders.
        assertEquals(2, grid.getChildCount());
        assertEquals("Camera", text(box, R.id.id_choose_dir));
        assertEquals("2张", text(box, R.id.id_total_count));

        TestSupport.click(box.findViewById(R.id.id_choose_dir));
        PopupWindow popup = shadowOf(box.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView folders = popup.getContentView().findViewById(R.id.id_list_dir);
        // populateItems makes the ListView create its rows so that getChildAt can reach them.
        // Index 1 is the second folder in the popup's order.
        shadowOf(folders).populateItems();
        TextView chatName = folders.getChildAt(1).findViewById(R.id.id_dir_item_name);
        assertEquals("WeiXin", chatName.getText().toString());
        assertEquals("1张", ((TextView) folders.getChildAt(1).findViewById(R.id.id_dir_item_count)).getText().toString());
        shadowOf(folders).performItemClick(1);
        // Picking a folder closes the popup and refills the grid later, which is why the test
        // waits for the single cell and then for its image.
        assertFalse(popup.isShowing());
        assertEquals("WeiXin", text(box, R.id.id_choose_dir));
        TestSupport.waitFor(() -> grid.getChildCount() == 1);
        ImageView picture = grid.getChildAt(0).findViewById(R.id.id_item_image);
        TestSupport.waitFor(() -> picture.getDrawable() != null);

        // The click is made only after the thumbnail has a drawable, so the cell is fully bound
        // when it is tapped.
        picture.performClick();
        assertTrue(box.isFinishing());
        assertEquals(100, shadowOf(box).getResultCode());
        // A tapped picture finishes the chooser with result code 100 and puts its absolute path as
        // the only entry of the photos string list.
        assertEquals(Collections.singletonList(chat.getPath()), shadowOf(box).getResultIntent().getStringArrayListExtra("photos"));
    }

    /** The camera app's end of a capture request: the file it writes into at the address given (the media store row). */
    private static File photoFile(Intent capture) {
        // The chooser passes a content Uri in EXTRA_OUTPUT. Querying that row's DATA column gives
        // the file path it points at. The parent folders are created so the test can make the file
        // there, as a camera app would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver()
                .query(output, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            return file;
        }
    }

    @Test
    public void aPhotoTakenWithTheCameraAppIsReturnedAndACancelledOneDropped() throws Exception {
        UploadingPhotosChooseBox box = chooser();
        TestSupport.click(box.findViewById(R.id.titlebar_tv_right));
        Intent capture = shadowOf(box).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The file is created first so the test can show that a cancelled capture removes both the
        // file and its media store row, while the chooser stays open.
        File cancelled = photoFile(capture);
        assertTrue(cancelled.createNewFile());
        shadowOf(box).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertFalse(box.isFinishing());
        assertFalse(cancelled.exists());
        Uri cancelledRow = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (Cursor row = box.getContentResolver().query(cancelledRow, null, null, null, null)) {
            assertEquals(0, row.getCount());
        }

        TestSupport.click(box.findViewById(R.id.titlebar_tv_right));
        capture = shadowOf(box).getNextStartedActivityForResult().intent;
        File photo = photoFile(capture);
        // A non-empty file is written before RESULT_OK so the capture has content behind its path.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(box).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(box.isFinishing());
        // A completed capture finishes with result code 101 and returns the path under imgPath,
        // unlike the photos list that a grid tap returns.
        assertEquals(101, shadowOf(box).getResultCode());
        assertEquals(photo.getPath(), shadowOf(box).getResultIntent().getStringExtra("imgPath"));
    }
}
