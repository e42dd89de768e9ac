/*
 * Runs the avatar flow end to end against a running server for a newly registered user. The test
 * opens the member tab of HomeActivity and taps the avatar, which starts UploadingPhotosChooseBox
 * for a result. openChooser builds that chooser from the started intent and waits until its grid
 * lists pictures. The test then either taps a grid item or returns a capture, and uploaded passes
 * the chooser's result back to HomeActivity and waits until the stored avatar address points at
 * the server. openChooser must run before each uploaded call, because it only peeks at the pending
 * request while uploaded removes it from the queue.
 */
package com.minerex.smartvillage.membercenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.camera.UploadingPhotosChooseBox;
import com.minerex.smartvillage.home.HomeActivity;
import com.minerex.util.SpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/** The member centre's avatar, chosen or taken in UploadingPhotosChooseBox and uploaded, on a user registered here. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterAvatarTest {

    /**
     * Starts the server once for the class, before any test registers a user or logs in.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** Taps the avatar and runs the chooser it opens; returns the chooser once it has listed the pictures. */
    private static UploadingPhotosChooseBox openChooser(HomeActivity home) {
        TestSupport.click(home.findViewById(R.id.avatar));
        // Peeking leaves the request queued, so uploaded can later take it and match the chooser's
        // result to it.
        Intent intent = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(UploadingPhotosChooseBox.class.getName(), intent.getComponent().getClassName());
        UploadingPhotosChooseBox chooser = Robolectric.buildActivity(UploadingPhotosChooseBox.class, intent).setup().get();
        // The grid fills asynchronously, so waiting for one child makes sure item 0 exists before
        // the test taps it.
        TestSupport.waitFor(() -> ((GridView) chooser.findViewById(R.id.id_gridView)).getChildCount() > 0);
        return chooser;
    }

    /** Hands the chooser's result back to the member centre and waits for the upload; the server's picture address. */
    private static String uploaded(HomeActivity home, UploadingPhotosChooseBox chooser, String phone) {
        // Taking the request removes it from the queue; receiveResult pairs the chooser's result
        // code and data with that request.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The upload finishes asynchronously, and it counts as done once the stored avatar begins
        // with Urls.baseUrl, meaning the server's address has been saved.
        TestSupport.waitFor(() -> ((String) SpUtil.get("USER_AVATAR", "")).startsWith(Urls.baseUrl));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // Logging in again reads the server's own record, and its Url field joined to baseUrl must
        // equal the stored address.
        Map<?, ?> user = (Map<?, ?>) TestSupport.webService("UserLogin?loginname=" + phone + "&password=pic123").get("data");
        assertEquals(Urls.baseUrl + user.get("Url"), SpUtil.get("USER_AVATAR", ""));
        return (String) SpUtil.get("USER_AVATAR", "");
    }

    /**
     * Reads the whole response body so the test can compare it byte for byte; try-with-resources
     * closes the stream.
     */
    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aChosenAndThenATakenPictureAreUploadedAndShownAsTheAvatar() throws Exception {
        String phone = TestSupport.registerUser("pic123");
        TestSupport.login(phone, "pic123");
        // Puts one picture under the camera folder so the chooser has an item to list.
        File picture = TestSupport.placePicture("DCIM/Camera/", "me.png");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tab 3 is the member centre. Idling the main looper runs the pending work, so the
        // fragment's views exist before findViewById.
        home.tabHost.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();

        UploadingPhotosChooseBox chooser = openChooser(home);
        ((GridView) chooser.findViewById(R.id.id_gridView)).getChildAt(0).findViewById(R.id.id_item_image).performClick();
        String chosen = uploaded(home, chooser, phone);
        // The server must store exactly the bytes of the placed file.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), download(chosen));
        ImageView avatar = home.findViewById(R.id.avatar);
        // The avatar counts as loaded once layer 1 of its TransitionDrawable holds a decoded
        // GlideBitmapDrawable.
        TestSupport.waitFor(() -> avatar.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) avatar.getDrawable()).getDrawable(1).getCurrent() instanceof GlideBitmapDrawable);

        chooser = openChooser(home);
        // The title bar's right button starts the camera capture for a result.
        TestSupport.click(chooser.findViewById(R.id.titlebar_tv_right));
        Intent capture = shadowOf(chooser).getNextStartedActivityForResult().intent;
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        // The capture's output Uri is resolved to a file path through the content resolver. The
        // photo bytes are written there as the captured picture, and parent folders are created
        // first because the path may not exist yet.
        try (Cursor row = chooser.getContentResolver().query((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), photo);
        }
        // RESULT_OK with an empty intent reports a finished capture, and the chooser then uses the
        // file it asked for, as the byte comparison below shows.
        shadowOf(chooser).receiveResult(capture, Activity.RESULT_OK, new Intent());
        String taken = uploaded(home, chooser, phone);
        // A second upload must give a new address rather than reuse the first.
        assertNotEquals(chosen, taken);
        assertArrayEquals(photo, download(taken));
    }
}
