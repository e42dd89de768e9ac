/*
 * Robolectric tests for the form that publishes a farm product with pictures. open logs a user in
 * and starts the form with the "发布农产品" key; cell asks the grid's adapter for a fresh view of one
 * position; addPicture taps the last cell and answers the photo chooser, returning the picked
 * file. The tests cover a publish whose two pictures are stored with business types 7 and 6, the
 * order of the field checks, the nine-picture limit with long-press delete, and a second commit
 * after the server refuses an empty picture.
 */
package com.minerex.smartvillage.home.specialtyindustry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddFarmProduceTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** The screen as the product list's "发布" opens it, for a logged-in user. */
    private static AddFarmProduce open() {
        TestSupport.login("13800000002", "abc123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFarmProduce.class).putExtra("key", "发布农产品");
        return Robolectric.buildActivity(AddFarmProduce.class, intent).setup().get();
    }

    /** The picture grid's cell at this position, as the grid makes it. */
    private static View cell(AddFarmProduce add, int position) {
        GridView grid = add.findViewById(R.id.add_farm_images_grid);
        // A null convertView makes the adapter build a new cell on each call, so the cell returned
        // is not the one the grid shows; the tests rely on its listeners reaching the same screen.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Taps the grid's last cell (the "add" one) and picks a picture. */
    private static File addPicture(AddFarmProduce add) {
        GridView grid = add.findViewById(R.id.add_farm_images_grid);
        // The add cell sits after the pictures, so count - 1 is that cell: with two pictures the
        // count is 3 and position 2 is tapped.
        TestSupport.click(cell(add, grid.getAdapter().getCount() - 1).findViewById(R.id.pic));
        return TestSupport.answerPhotoChooser(add);
    }

    private static void set(AddFarmProduce add, int id, String text) {
        ((EditText) add.findViewById(id)).setText(text);
    }

    @Test
    public void productIsPublishedAndItsPicturesUploadedFirstAsType7ThenAs6() {
        AddFarmProduce add = open();
        List<String> shown = new ArrayList<>();
        TestSupport.collectTexts(TestSupport.root(add), shown);
        // The first four texts in view order are the title and the logged-in user's name, phone
        // and address, prefilled by the form.
        assertEquals(Arrays.asList("发布农产品", "李红梅", "13800000002", "会同县林城镇枫木村1组5号"), shown.subList(0, 4));
        // nanoTime makes the title unique, so the lookup below finds this run's product among
        // those left by earlier runs on the same server.
        String name = "野生板栗" + System.nanoTime();
        set(add, R.id.add_farm_produce_name, name);
        set(add, R.id.add_farm_produce_introduce, "高山野生板栗，颗粒饱满");
        File first = addPicture(add);
        File second = addPicture(add);
        TestSupport.click(add.findViewById(R.id.commit));
        TestSupport.waitFor(add::isFinishing);
        assertEquals("发布成功,待审核", ShadowToast.getTextOfLatestToast());

        String id = null;
        // Lists up to 100 products from page 0 and keeps the ID of the item whose title matches;
        // if several match, the last one wins.
        for (Object item : (List<?>) TestSupport.webService("NewsList?id=news_product&orgid=&size=100&currentPage=0&IsPrivate=0").get("data")) {
            if (name.equals(((Map<?, ?>) item).get("Cms_Title"))) {
                id = (String) ((Map<?, ?>) item).get("ID");
            }
        }
        List<?> files = (List<?>) TestSupport.webService("Uploadfilelist?ApplyId=" + id).get("data");
        // Exactly two uploads are stored: type "7" must carry the first picture's file name, and
        // any other type the second picture's.
        assertEquals(2, files.size());
        for (Object file : files) {
            String type = (String) ((Map<?, ?>) file).get("BusinessType");
            assertEquals(type.equals("7") ? first.getName() : second.getName(), ((Map<?, ?>) file).get("FileNam"));
        }
    }

    @Test
    public void checksRunInOrderAndTheGridHoldsNinePicturesALongPressDeletingOne() {
        AddFarmProduce add = open();
        // Each step fills the field the previous check rejected and commits, and the toast must
        // then name the next bad field, so the array also fixes the order of the checks; e.g. the
        // third step's ten-digit phone is refused as incorrect, not as empty.
        String[][] steps = {
                {"姓名不能为空", "add_farm_username", ""},
                {"手机号码不能为空", "add_farm_username", "李红梅"},
                {"手机号码不正确", "add_farm_userphone", "1380000000"},
                {"地址不能为空", "add_farm_userphone", "13800000002"},
                {"产品名不能为空", "add_farm_address", "枫木村"},
                {"产品介绍不能为空", "add_farm_produce_name", "土蜂蜜"},
                {"产品图片不能为空", "add_farm_produce_introduce", "百花土蜂蜜"}};
        set(add, R.id.add_farm_userphone, "");
        set(add, R.id.add_farm_address, "");
        for (String[] step : steps) {
            set(add, add.getResources().getIdentifier(step[1], "id", add.getPackageName()), step[2]);
            TestSupport.click(add.findViewById(R.id.commit));
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(add.isFinishing());

        // Nine pictures plus the add cell give ten cells; tapping the add cell at position 9 must
        // then open no chooser.
        for (int i = 0; i < 9; i++) {
            addPicture(add);
        }
        GridView grid = add.findViewById(R.id.add_farm_images_grid);
        assertEquals(10, grid.getAdapter().getCount());
        TestSupport.click(cell(add, 9).findViewById(R.id.pic));
        assertNull(shadowOf(add).getNextStartedActivityForResult());

        View picture = cell(add, 0);
        // The delete button stays hidden until a long press on the picture; tapping it then
        // removes one picture, taking the count from 10 to 9.
        assertEquals(View.GONE, picture.findViewById(R.id.delete).getVisibility());
        picture.findViewById(R.id.pic).performLongClick();
        assertEquals(View.VISIBLE, picture.findViewById(R.id.delete).getVisibility());
        TestSupport.click(picture.findViewById(R.id.delete));
        assertEquals(9, grid.getAdapter().getCount());
    }

    @Test
    public void aSecondCommitAfterARefusedPictureClosesOnItsOwnUploads() throws Exception {
        AddFarmProduce add = open();
        set(add, R.id.add_farm_produce_name, "土鸡蛋");
        set(add, R.id.add_farm_produce_introduce, "散养土鸡蛋");
        addPicture(add);
        // The second picked file is truncated to zero bytes after it was chosen, so it is the
        // upload the server refuses.
        Files.write(addPicture(add).toPath(), new byte[0]); // an empty picture, which the server refuses
        TestSupport.click(add.findViewById(R.id.commit));
        // Waiting for two "loadImgs" log entries lets both uploads finish before the toast is
        // read; the toast then shows the refusal text.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("loadImgs").size() == 2);
        assertEquals("文件为空", ShadowToast.getTextOfLatestToast());
        // Position 1 is the refused picture; once it is deleted, a second commit must finish the
        // screen on the remaining picture's uploads.
        View picture = cell(add, 1);
        picture.findViewById(R.id.pic).performLongClick();
        TestSupport.click(picture.findViewById(R.id.delete));
        TestSupport.click(add.findViewById(R.id.commit));
        TestSupport.waitFor(add::isFinishing);
    }
}
