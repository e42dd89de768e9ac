/*
 * Robolectric tests for the three-screen service application: the detail screen opens
 * ApplyActivity for a result, which, once it has three ID photos, opens ApplyNextActivity for a
 * result. Helpers log a user in on the detail screen, tap views and answer the photo chooser,
 * capture the Intent started for a result, and add a family member through its dialog. The first
 * test submits a full application, reads it back from the web service to check stored fields and
 * photo types, and passes result code 13 back up the chain; the second covers required photos,
 * member checks, long-press delete and failed requests.
 */
package com.minerex.smartvillage.home.villageoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minerex.beans.AddMemberBean;
import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.util.SpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ApplyActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** User 2 on the detail screen of the service 出生登记. */
    private static VillageWorlkDetailActivity detail() {
        TestSupport.login("13800000002", "abc123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VillageWorlkDetailActivity.class)
                .putExtra("text", "出生登记").putExtra("DictionaryDesc", "办理材料");
        return Robolectric.buildActivity(VillageWorlkDetailActivity.class, intent).setup().get();
    }

    /** Taps the view and answers the photo chooser it opens. */
    private static void pickPhoto(Activity screen, int id) {
        TestSupport.click(screen.findViewById(id));
        TestSupport.answerPhotoChooser(screen);
    }

    /** Taps the view and returns the Intent of the screen it opened for a result. */
    private static Intent clickForResult(Activity screen, int id) {
        TestSupport.click(screen.findViewById(id));
        // getNextStartedActivityForResult takes the entry off the queue, so a second call for the
        // same tap returns null.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    private static void addMember(ApplyNextActivity next, String relation, String name) {
        TestSupport.click(next.findViewById(R.id.addfamilymember));
        // The member dialog is the latest AlertDialog; its sure button is tapped directly, so a
        // refused entry leaves the same dialog open for the next try.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.relation)).setText(relation);
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        TestSupport.click(dialog.findViewById(R.id.sure));
    }

    @Test
    public void applicationWithPhotosAndMemberIsAddedAndItsFivePhotosUploaded() {
        VillageWorlkDetailActivity detail = detail();
        Intent applyIntent = clickForResult(detail, R.id.commit);
        ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, applyIntent).setup().get();
        // The apply screen is prefilled from the logged-in user's profile: name, phone, ID number
        // and gender.
        assertEquals("李红梅", text(apply, R.id.name));
        assertEquals("13800000002", text(apply, R.id.phone));
        assertEquals("431225199003080026", text(apply, R.id.id_card));
        assertEquals("女", text(apply, R.id.gender));
        pickPhoto(apply, R.id.ids_front);
        pickPhoto(apply, R.id.ids_back);
        pickPhoto(apply, R.id.ids_hand);
        Intent nextIntent = clickForResult(apply, R.id.commit);

        ApplyNextActivity next = Robolectric.buildActivity(ApplyNextActivity.class, nextIntent).setup().get();
        // The default birthday shown matches the birth date that the ID number above carries in
        // its digits.
        assertEquals("1990-03-08", text(next, R.id.birthday));
        assertEquals("汉族", text(next, R.id.nation));
        TestSupport.click(next.findViewById(R.id.nation));
        TestSupport.chooseInDialog("回族");
        TestSupport.click(next.findViewById(R.id.birthday));
        // pickDate takes a zero-based month as DatePicker does, so (1990, 2, 9) is 9 March and is
        // stored as 1990-03-09 00:00:00.
        TestSupport.pickDate(1990, 2, 9);
        addMember(next, "母亲", "张秀英");
        // nanoTime makes the email unique, so the lookup below finds this run's row among earlier
        // ones.
        String email = "apply" + System.nanoTime() + "@example.com";
        ((EditText) next.findViewById(R.id.email)).setText(email);
        pickPhoto(next, R.id.ids_head);
        pickPhoto(next, R.id.ids_proposer);
        TestSupport.click(next.findViewById(R.id.commit));
        TestSupport.waitFor(next::isFinishing);
        // Result code 13 is what the last screen sets on success; each parent screen is fed it
        // below and must pass it on and finish.
        assertEquals(13, shadowOf(next).getResultCode());
        assertEquals("附件上传成功", ShadowToast.getTextOfLatestToast());

        Map<?, ?> stored = null;
        for (Object row : (List<?>) TestSupport.webService("GetApplicationInfoList?UserID=" + SpUtil.get("memberId", "")
                + "&PageSize=100&CurrentPage=0").get("data")) {
            // Keeps the last row whose Email matches; if none does, stored stays null and the next
            // assertion throws.
            stored = email.equals(((Map<?, ?>) row).get("Email")) ? (Map<?, ?>) row : stored;
        }
        assertEquals("出生登记", stored.get("ApplyType"));
        assertEquals("回族", stored.get("Nation"));
        assertEquals("1990-03-09 00:00:00", stored.get("Birth"));
        assertEquals("母亲,张秀英;", stored.get("FamilyMember"));
        Set<Object> types = new HashSet<>();
        for (Object file : (List<?>) TestSupport.webService("GetApplicationDetails?ApplyId=" + stored.get("ApplyId")).get("data")) {
            types.add(((Map<?, ?>) file).get("BusinessType"));
        }
        // The stored attachments have a null business type plus F1 through F5, and no other type.
        assertEquals(new HashSet<>(Arrays.asList(null, "F1", "F2", "F3", "F4", "F5")), types);

        // receiveResult plays each child returning 13: ApplyActivity must set 13 itself, and both
        // screens must be finishing afterwards.
        shadowOf(apply).receiveResult(nextIntent, 13, null);
        assertEquals(13, shadowOf(apply).getResultCode());
        shadowOf(detail).receiveResult(applyIntent, 13, null);
        assertTrue(apply.isFinishing() && detail.isFinishing());
    }

    @Test
    public void idPhotosAreRequiredAndMemberDialogChecksItsFieldsAndLongPressDeletes() {
        ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, clickForResult(detail(), R.id.commit)).setup().get();
        pickPhoto(apply, R.id.ids_front);
        pickPhoto(apply, R.id.ids_hand);
        // With the back photo missing, commit only toasts and starts no next screen.
        TestSupport.click(apply.findViewById(R.id.commit));
        assertEquals("请选择身份证正反及手持身份证照片！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(apply).getNextStartedActivityForResult());
        pickPhoto(apply, R.id.ids_back);
        Intent nextIntent = clickForResult(apply, R.id.commit);
        ApplyNextActivity next = Robolectric.buildActivity(ApplyNextActivity.class, nextIntent).setup().get();

        ListView members = next.findViewById(R.id.member_list);
        // An empty relation is refused first; after the relation is filled, an empty name is
        // refused; the list stays empty after both.
        addMember(next, "", "");
        assertEquals("请输入与户主的关系", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.relation)).setText("父亲");
        TestSupport.click(dialog.findViewById(R.id.sure));
        assertEquals("请输入成员姓名", ShadowToast.getTextOfLatestToast());
        assertEquals(0, members.getAdapter().getCount());
        addMember(next, "父亲", "李国强");
        addMember(next, "弟弟", "李明");
        // The long-press listener is called for row 0 directly; confirming removes the first
        // member, leaving the second one at position 0.
        members.getOnItemLongClickListener().onItemLongClick(members, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> members.getAdapter().getCount() == 1);
        assertEquals("弟弟", ((AddMemberBean) members.getAdapter().getItem(0)).getRelation());
        String addUrl = Urls.applicationAddUrl, uploadUrl = Urls.uploadFileUrl;
        try { // the network drops for the submit (its URL is read as the screen starts), then for the uploads
            // Port 1 on loopback refuses connections. refused is built after the change, so its
            // submit fails, while next was built before and submits normally but then fails on the
            // uploads; finally restores both static URLs for later tests.
            Urls.applicationAddUrl = Urls.uploadFileUrl = "http://127.0.0.1:1/";
            ApplyNextActivity refused = Robolectric.buildActivity(ApplyNextActivity.class, nextIntent).setup().get();
            TestSupport.click(refused.findViewById(R.id.commit));
            TestSupport.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
            TestSupport.click(next.findViewById(R.id.commit));
            TestSupport.waitFor(() -> "附件上传失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Urls.applicationAddUrl = addUrl;
            Urls.uploadFileUrl = uploadUrl;
        }
        // After both failures next stays open and no dialog is left showing, so a retry is
        // possible.
        assertFalse(next.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
        TestSupport.click(next.findViewById(R.id.commit)); // without the two optional photos
        TestSupport.waitFor(next::isFinishing);
        assertEquals(13, shadowOf(next).getResultCode());
    }
}
