/*
 * Builds a picture chooser from the device's media store and returns the chosen picture to the
 * caller. onCreate restores any pending camera row and then calls initialize, which starts
 * loadImages. scanImages runs on a worker thread and fills folders and folderImages. showImages
 * reads them only after onPostExecute, so the two fields are never touched by both threads at
 * once. A folder picked in the popup swaps the grid's adapter. takePhoto inserts an empty media
 * store row for the camera app to fill, and onActivityResult either returns that file's path or
 * deletes the unused row.
 */
package com.minerex.smartvillage.camera;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Picture chooser. Lists the device's pictures (MediaStore) folder by folder; tapping one returns
 * result 100 with a one-element "photos" list (ImagePathAdapter). Taking a photo with the camera
 * app returns result 101 with its path in "imgPath".
 */
public class UploadingPhotosChooseBox extends BaseActivity {
    /**
     * Request code for the camera app; onActivityResult handles only results carrying this code
     * and passes all others to the base class.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Bundle key under which photoUri survives the activity being recreated while the camera app
     * is in front.
     */
    private static final String STATE_PHOTO_URI = "photoUri";

    @ViewInject(R.id.id_gridView)
    private GridView gridView;
    @ViewInject(R.id.id_bottom_ly)
    private View bottomLayout;
    @ViewInject(R.id.id_choose_dir)
    private TextView chooseDirText;
    @ViewInject(R.id.id_total_count)
    private TextView totalCountText;
    @ViewInject(R.id.camera_empty)
    private TextView emptyText;

    /**
     * Folders in the order the scan first meets them, which is the order of their newest picture
     * because the query sorts by modification time, newest first.
     */
    private final List<ImageFolder> folders = new ArrayList<>();
    // Folder path -> names of its pictures, newest first.
    private final Map<String, List<String>> folderImages = new LinkedHashMap<>();
    /**
     * Stays null until showImages finds at least one folder, so showFolders has to check it before
     * use.
     */
    private FolderPopupWindow folderPopupWindow;
    // The media store row the camera app is asked to write the photo into.
    private Uri photoUri;

    /**
     * xUtils routes clicks on the back icon, the right title text and the folder label to this
     * method.
     */
    @Event({R.id.titlebar_iv_left, R.id.titlebar_tv_right, R.id.id_choose_dir})
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;
            case R.id.titlebar_tv_right:
                takePhoto();
                break;
            case R.id.id_choose_dir:
                showFolders();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_choose_box);
        x.view().inject(this);
        // Restoring photoUri matters when the system recreates this screen while the camera app
        // runs; without it onActivityResult would have no row to look up or delete.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable(STATE_PHOTO_URI);
        }
        // Runs after injection because initialize and what it starts use the injected views.
        initialize();
    }

    @Override
    public void initialize() {
        super.initialize();
        new TitleBarHelper(this).init().setTitle(getString(R.string.camera_choose_title))
                .setRightText(getString(R.string.camera_take_photo));
        loadImages();
    }

    /**
     * This screen loads nothing from the network, so the method stays empty.
     */
    @Override
    public void getDataFromWeb(int what) {
    }

    private void loadImages() {
        // The loading indicator stays up until onPostExecute hides it, even if the activity is
        // finishing by then.
        showLoadingUtil();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                scanImages();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                hideLoadingUtil();
                // Once the activity is finishing, its views are not filled.
                if (isFinishing()) {
                    return;
                }
                showImages();
            }
        }.execute();
    }

    /**
     * Groups the pictures MediaStore knows by the folder holding them.
     */
    private void scanImages() {
        // Only the file path column is read, sorted newest first, so each folder's name list and
        // its first picture come out newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, with no parent folder, or whose file is missing or not a
                // regular file are skipped.
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                File dir = file.getParentFile();
                if (dir == null || !file.isFile()) {
                    continue;
                }
                // Example: /a/x.jpg followed by /a/y.jpg gives one folder /a with first picture
                // /a/x.jpg and names [x.jpg, y.jpg].
                List<String> names = folderImages.get(dir.getAbsolutePath());
                if (names == null) {
                    names = new ArrayList<>();
                    folderImages.put(dir.getAbsolutePath(), names);
                    folders.add(new ImageFolder(dir.getAbsolutePath(), path));
                }
                names.add(file.getName());
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        // Counts are set only after the scan ends, because a folder's list keeps growing while
        // rows are read.
        for (ImageFolder folder : folders) {
            folder.setImageCount(folderImages.get(folder.getDir()).size());
        }
    }

    private void showImages() {
        // The grid shows emptyText whenever it has no adapter or an empty one.
        gridView.setEmptyView(emptyText);
        // With no pictures the grid gets no adapter and no popup is built, so the folder label
        // does nothing.
        if (folders.isEmpty()) {
            chooseDirText.setText("");
            totalCountText.setText(getString(R.string.camera_image_count, 0));
            return;
        }
        // Starts on the folder with the most pictures.
        ImageFolder largest = folders.get(0);
        // Only a strictly larger count replaces the current pick, so on a tie the earlier folder,
        // the one with the newer pictures, wins.
        for (ImageFolder folder : folders) {
            if (folder.getImageCount() > largest.getImageCount()) {
                largest = folder;
            }
        }
        showFolder(largest);

        View popupView = LayoutInflater.from(this).inflate(R.layout.camera_list_dir, null);
        // The popup takes 70% of the screen height; on a 1920-pixel screen that is 1344 pixels.
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
        folderPopupWindow = new FolderPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, height,
                folders, popupView);
        folderPopupWindow.setOnDirSelectedListener(new FolderPopupWindow.OnDirSelectedListener() {
            @Override
            public void onDirSelected(ImageFolder folder) {
                showFolder(folder);
                folderPopupWindow.dismiss();
            }
        });
    }

    private void showFolder(ImageFolder folder) {
        // The list holds bare file names, so the folder path is passed along with it.
        gridView.setAdapter(new ImagePathAdapter(this, folderImages.get(folder.getDir()),
                R.layout.camera_grid_item, folder.getDir(), this));
        chooseDirText.setText(folder.getName());
        totalCountText.setText(getString(R.string.camera_image_count, folder.getImageCount()));
    }

    private void showFolders() {
        // Taps made before the scan has finished, or when no picture exists, do nothing.
        if (folderPopupWindow == null) {
            return;
        }
        // Just above the bottom bar.
        folderPopupWindow.showAtLocation(bottomLayout, Gravity.BOTTOM, 0, bottomLayout.getHeight());
    }

    private void takePhoto() {
        // The camera app writes into a new row of the media store (since Android 11 the system turns a file://
        // address into such a row itself, by a media scan).
        ContentValues values = new ContentValues();
        // The display name is built from the current date and time, to the second.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.CHINA).format(new Date()) + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row's address is kept so onActivityResult can find or remove the file, and it is
        // saved across recreation in onSaveInstanceState.
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        try {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.camera_no_camera));
        }
    }

    /**
     * The file behind the photo's media store row, or null.
     */
    private String photoPath() {
        if (photoUri == null) {
            return null;
        }
        Cursor cursor = getContentResolver().query(photoUri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null, just like a missing row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            String photoPath = photoPath();
            File file = photoPath == null ? null : new File(photoPath);
            // A photo counts only when the camera reports success and the file actually holds
            // data, since a result code alone does not prove that anything was written.
            if (resultCode == RESULT_OK && file != null && file.length() > 0) {
                Intent intent = new Intent();
                intent.putExtra("imgPath", photoPath);
                // Result 101 tells the caller that a camera photo came back, with its path under
                // "imgPath".
                setResult(101, intent);
                finish();
            } else if (photoUri != null) {
                // Cancelled or nothing written: drop the empty picture.
                if (file != null) {
                    file.delete();
                }
                // Removing the row keeps an empty picture out of the media store.
                getContentResolver().delete(photoUri, null, null);
            }
            // Camera results end here, so the base class never handles them.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, so a restored screen matches the state it had.
        outState.putParcelable(STATE_PHOTO_URI, photoUri);
    }
}
