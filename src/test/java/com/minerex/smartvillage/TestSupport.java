package com.minerex.smartvillage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minerex.network.Urls;
import com.minerex.smartvillage.camera.UploadingPhotosChooseBox;
import com.minerex.smartvillage.home.ChooseHamletActivity;
import com.minerex.smartvillage.home.ChooseVillageActivity;
import com.minerex.smartvillage.home.LoginActivity;
import com.minerex.stub.StubServer;

import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the tests share: the stand-in server, waiting for the app's background work, reading a screen. */
public class TestSupport {

    /** Starts the stand-in servers once and points the app at them; call it before any app class reads Urls. */
    public static String startServer() {
        return StubServer.ensureStarted();
    }

    /** Runs the main looper (and the time it waits for) until the condition holds or ten seconds pass. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met in time");
    }

    /** The next Activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** Logs in through the app's LoginActivity (as a screen that asks for it, "key" "1"), so SpUtil holds the user. */
    public static void login(String phone, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("key", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edit_name)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        click(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
    }

    /**
     * Clicks a view as a finger does. xUtils drops an @Event click that comes within 300 ms of its last one (a static
     * time, by the clock each test starts anew, so a time left by an earlier test drops every click): it is cleared.
     */
    public static void click(View view) {
        try {
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /**
     * Calls a method of the stand-in web service directly ("GetApplicationDetails?ApplyId=…"), its parameters in a
     * POST form body as the app sends a password: its JSON answer.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> webService(String call) {
        String[] methodAndForm = call.split("\\?", 2);
        try {
            java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL(Urls.webServiceUrl + methodAndForm[0]).openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(methodAndForm[1].getBytes("UTF-8"));
            try (InputStream in = post.getInputStream()) {
                return new ObjectMapper().readValue(in, Map.class);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The code in the last text message the stand-in server sent to this phone, or null. */
    public static String textedCode(String phone) {
        try (InputStream in = new URL(Urls.baseUrl + "sms/" + phone).openStream()) {
            String text = new ObjectMapper().readValue(in, String.class);
            return text == null ? null : text.replaceAll("\\D*(\\d{6}).*", "$1");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Answers the photo chooser the screen has just started (UploadingPhotosChooseBox, request 100) the way the
     * chooser does: result 100 with a "photos" list holding a picture file made here.
     */
    public static File answerPhotoChooser(Activity screen) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        if (request == null || request.requestCode != 100
                || !UploadingPhotosChooseBox.class.getName().equals(request.intent.getComponent().getClassName())) {
            throw new AssertionError("the photo chooser was not started");
        }
        try {
            File photo = File.createTempFile("photo", ".jpg");
            photo.deleteOnExit();
            Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            ArrayList<String> photos = new ArrayList<>();
            photos.add(photo.getPath());
            shadowOf(screen).receiveResult(request.intent, 100, new Intent().putStringArrayListExtra("photos", photos));
            return photo;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Registers a new user of 上坊村 with the server's own methods (GetNewCode, AddUserInfo); returns its phone. */
    public static String registerUser(String password) throws Exception {
        String phone = String.format("137%08d", (System.nanoTime() / 1000) % 100000000);
        webService("GetNewCode?Type=0&Mobile=" + phone);
        String code = textedCode(phone);
        Map<String, Object> added = webService("AddUserInfo?LoginName=" + phone + "&Password=" + password + "&Name="
                + URLEncoder.encode("测试用户", "UTF-8") + "&OrgID=dcdbaef469bd14d8120748059db769&code=" + code);
        if (!Boolean.TRUE.equals(added.get("success"))) {
            throw new AssertionError(added);
        }
        return phone;
    }

    /** Taps the row with this text in the list of the dialog shown last (the app's single-choice pickers). */
    public static void chooseInDialog(String item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        clickRow(list, item);
    }

    /** Sets the date picker shown last (DateTimePicker's) to this date, month counted from 0, and confirms it. */
    public static void pickDate(int year, int month, int day) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row with this text in a list of plain text rows. */
    public static void clickRow(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(item + " not in the list");
    }

    /**
     * Follows the village picker the caller started (ChooseVillageActivity, then ChooseHamletActivity), taps the
     * town and the village, and hands the result back to the caller as the app does.
     */
    public static void chooseVillage(Activity caller, String town, String village) {
        Intent toTowns = nextStarted();
        if (!ChooseVillageActivity.class.getName().equals(toTowns.getComponent().getClassName())) {
            throw new AssertionError("started " + toTowns);
        }
        final ChooseVillageActivity towns = Robolectric.buildActivity(ChooseVillageActivity.class, toTowns).setup().get();
        final ListView townList = towns.findViewById(R.id.can_content_view);
        waitFor(() -> townList.getAdapter() != null);
        clickRow(townList, town);
        Intent toVillages = nextStarted();
        ChooseHamletActivity villages = Robolectric.buildActivity(ChooseHamletActivity.class, toVillages).setup().get();
        final ListView villageList = villages.findViewById(R.id.can_content_view);
        waitFor(() -> villageList.getAdapter() != null);
        clickRow(villageList, village);
        shadowOf(towns).receiveResult(toVillages, shadowOf(villages).getResultCode(), shadowOf(villages).getResultIntent());
        shadowOf(caller).receiveResult(toTowns, shadowOf(towns).getResultCode(), shadowOf(towns).getResultIntent());
    }

    /** Pulls a CanRefreshLayout's list up past its end and lets go, as a finger does: it loads more. */
    public static void pullUp(View refreshLayout) {
        pull(refreshLayout, -1);
    }

    /** Pulls a CanRefreshLayout's list down past its top and lets go, as a finger does: it refreshes. */
    public static void pullDown(View refreshLayout) {
        pull(refreshLayout, 1);
    }

    private static void pull(View layout, int direction) {
        // the layout ends an earlier refresh or load a moment after it; the list is scrolled to the end pulled at
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        android.widget.AbsListView list = layout.findViewById(R.id.can_content_view);
        list.setSelection(direction < 0 ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        long t = android.os.SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float[] ys = {layout.getHeight() / 2f, layout.getHeight() / 2f + direction * 40, layout.getHeight() / 2f + direction * 1000};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, actions[i], x, ys[Math.min(i, 2)], 0));
        }
    }

    /**
     * Puts a picture (the app's user.png) on the device as a camera or gallery app does: a row in the host's media
     * store (folder as its RELATIVE_PATH, "DCIM/Camera/"), then the file at the place the row gives. Returns that file.
     */
    public static File placePicture(String folder, String name) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (Cursor place = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
             InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.user)) {
            place.moveToFirst();
            File file = new File(place.getString(0));
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath());
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
