package com.minerex.smartvillage.home.villageoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The detail screen of service `type`, and the ApplyActivity its button opens (started for result 13). */
    private static Intent openApply(VillageWorlkDetailActivity detail) {
        detail.findViewById(R.id.commit).performClick();
        return shadowOf(detail).getNextStartedActivityForResult().intent;
    }

    @Test
    public void applicationWithPhotosAndMemberIsAddedAndItsFivePhotosUploaded() {
        TestSupport.logIn("13800000002", "abc123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VillageWorlkDetailActivity.class)
                .putExtra("text", "出生登记").putExtra("DictionaryDesc", "办理材料");
        VillageWorlkDetailActivity detail = Robolectric.buildActivity(VillageWorlkDetailActivity.class, intent).setup().get();
        Intent applyIntent = openApply(detail);
        ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, applyIntent).setup().get();
        assertEquals("李红梅", text(apply, R.id.name));
        assertEquals("13800000002", text(apply, R.id.phone));
        assertEquals("431225199003080026", text(apply, R.id.id_card));
        assertEquals("女", text(apply, R.id.gender));
        for (int id : new int[]{R.id.ids_front, R.id.ids_back, R.id.ids_hand}) {
            apply.findViewById(id).performClick();
            TestSupport.answerPhotoChooser(apply);
        }
        apply.findViewById(R.id.commit).performClick();
        Intent nextIntent = shadowOf(apply).getNextStartedActivityForResult().intent;

        ApplyNextActivity next = Robolectric.buildActivity(ApplyNextActivity.class, nextIntent).setup().get();
        assertEquals("1990-03-08", text(next, R.id.birthday));
        assertEquals("汉族", text(next, R.id.nation));
        next.findViewById(R.id.nation).performClick();
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(choices).performItemClick(2);
        assertEquals("回族", text(next, R.id.nation));
        addMember(next, "母亲", "张秀英");
        String email = "apply" + System.nanoTime() + "@example.com";
        ((EditText) next.findViewById(R.id.email)).setText(email);
        next.findViewById(R.id.ids_head).performClick();
        TestSupport.answerPhotoChooser(next);
        next.findViewById(R.id.ids_proposer).performClick();
        TestSupport.answerPhotoChooser(next);
        next.findViewById(R.id.commit).performClick();
        TestSupport.waitFor(next::isFinishing);
        assertEquals(13, shadowOf(next).getResultCode());
        assertEquals("附件上传成功", ShadowToast.getTextOfLatestToast());

        Map<String, Object> stored = null;
        for (Object row : (List<?>) TestSupport.webService("GetApplicationInfoList?UserID=" + SpUtil.get("memberId", "")
                + "&PageSize=100&CurrentPage=0").get("data")) {
            if (email.equals(((Map<?, ?>) row).get("Email"))) {
                stored = (Map<String, Object>) row;
            }
        }
        assertEquals("出生登记", stored.get("ApplyType"));
        assertEquals("回族", stored.get("Nation"));
        assertEquals("母亲,张秀英;", stored.get("FamilyMember"));
        assertEquals(3, stored.get("StatusFlag"));
        Set<Object> types = new HashSet<>();
        for (Object file : (List<?>) TestSupport.webService("GetApplicationDetails?ApplyId=" + stored.get("ApplyId")).get("data")) {
            types.add(((Map<?, ?>) file).get("BusinessType"));
        }
        assertEquals(new HashSet<Object>(java.util.Arrays.asList(null, "F1", "F2", "F3", "F4", "F5")), types);

        shadowOf(apply).receiveResult(nextIntent, 13, null);
        assertTrue(apply.isFinishing());
        assertEquals(13, shadowOf(apply).getResultCode());
        shadowOf(detail).receiveResult(applyIntent, 13, null);
        assertTrue(detail.isFinishing());
    }

    private static void addMember(ApplyNextActivity next, String relation, String name) {
        next.findViewById(R.id.addfamilymember).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.relation)).setText(relation);
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.findViewById(R.id.sure).performClick();
    }

    @Test
    public void idPhotosAreRequiredAndMemberDialogChecksItsFieldsAndLongPressDeletes() {
        TestSupport.logIn("13800000002", "abc123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VillageWorlkDetailActivity.class)
                .putExtra("text", "出生登记").putExtra("DictionaryDesc", "办理材料");
        VillageWorlkDetailActivity detail = Robolectric.buildActivity(VillageWorlkDetailActivity.class, intent).setup().get();
        ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, openApply(detail)).setup().get();
        apply.findViewById(R.id.ids_front).performClick();
        TestSupport.answerPhotoChooser(apply);
        apply.findViewById(R.id.ids_hand).performClick();
        TestSupport.answerPhotoChooser(apply);
        apply.findViewById(R.id.commit).performClick();
        assertEquals("请选择身份证正反及手持身份证照片！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(apply).getNextStartedActivityForResult());
        apply.findViewById(R.id.ids_back).performClick();
        TestSupport.answerPhotoChooser(apply);
        apply.findViewById(R.id.commit).performClick();
        ApplyNextActivity next = Robolectric.buildActivity(ApplyNextActivity.class,
                shadowOf(apply).getNextStartedActivityForResult().intent).setup().get();

        ListView members = next.findViewById(R.id.member_list);
        addMember(next, "", "");
        assertEquals("请输入与户主的关系", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.relation)).setText("父亲");
        dialog.findViewById(R.id.sure).performClick();
        assertEquals("请输入成员姓名", ShadowToast.getTextOfLatestToast());
        assertEquals(0, members.getAdapter().getCount());
        addMember(next, "父亲", "李国强");
        addMember(next, "弟弟", "李明");
        assertEquals(2, members.getAdapter().getCount());
        members.getOnItemLongClickListener().onItemLongClick(members, null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, members.getAdapter().getCount());
        assertEquals("弟弟", ((com.minerex.beans.AddMemberBean) members.getAdapter().getItem(0)).getRelation());
    }
}
