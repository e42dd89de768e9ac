/*
 * Runs the work-order screens for logged-in users against the server. orders opens
 * MyWorkOrderActivity and waits for its first page. openDetail finds the row with a given
 * ApplyType, clicks it and builds MyWorkOrderDetailActivity from the for-result intent, and
 * openNext moves on to MyWorkOrderNextActivity. One test takes a submitted order through the edit
 * path in ApplyActivity and ApplyNextActivity, reads the order back from the web service, and
 * hands results back up the chain. The other checks paging, status labels, and which statuses show
 * the edit button.
 */
package com.minerex.smartvillage.membercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minerex.beans.WorkOrderBean;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.home.villageoffice.ApplyActivity;
import com.minerex.smartvillage.home.villageoffice.ApplyNextActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyWorkOrderActivityTest {

    /**
     * Starts the server once for the class, before any login.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Looks in the activity's decor view, so screens and list rows share the View overload.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The orders screen once its first page is in. */
    private static MyWorkOrderActivity orders() {
        MyWorkOrderActivity orders = Robolectric.buildActivity(MyWorkOrderActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.can_content_view);
        // A non-zero adapter count means the first page has arrived.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        return orders;
    }

    /** Taps the order of this type: its detail, once loaded. */
    private static MyWorkOrderDetailActivity openDetail(MyWorkOrderActivity orders, String type) {
        ListView list = orders.findViewById(R.id.can_content_view);
        // Scans only the rows loaded so far and opens the first match; if no row has the type, the
        // scan ends in an AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.equals(((WorkOrderBean.DataBean) list.getAdapter().getItem(i)).ApplyType)) {
                shadowOf(list).performItemClick(i);
                // The list starts the detail for a result, so the intent comes from the for-result
                // queue.
                MyWorkOrderDetailActivity detail = Robolectric.buildActivity(MyWorkOrderDetailActivity.class,
                        shadowOf(orders).getNextStartedActivityForResult().intent).setup().get();
                // The detail loads from the server, and its title becomes the order type once the
                // data arrives.
                TestSupport.waitFor(() -> text(detail, R.id.title).equals(type));
                return detail;
            }
        }
        throw new AssertionError(type + " not listed");
    }

    private static MyWorkOrderNextActivity openNext(MyWorkOrderDetailActivity detail) {
        TestSupport.click(detail.findViewById(R.id.commit));
        // The commit button on the detail screen starts the second page as an ordinary activity.
        return Robolectric.buildActivity(MyWorkOrderNextActivity.class, TestSupport.nextStarted()).setup().get();
    }

    @Test
    public void submittedOrderShowsDetailAndSecondPageAndItsEditIsStored() {
        TestSupport.login("13800000002", "abc123");
        MyWorkOrderActivity orders = orders();
        MyWorkOrderDetailActivity detail = openDetail(orders, "农村宅基地申请");
        assertEquals("提交", text(detail, R.id.statue));
        assertEquals("李红梅", text(detail, R.id.name));
        MyWorkOrderNextActivity next = openNext(detail);
        assertEquals("汉族", text(next, R.id.nation));
        assertEquals("未婚", text(next, R.id.married));
        // This order is in the submitted state, so the second page offers the title-bar edit
        // button.
        assertEquals(View.VISIBLE, next.findViewById(R.id.titlebar_tv_right).getVisibility());

        // The edit button starts ApplyActivity for a result, titled as an order edit and filled in
        // with the stored id number.
        TestSupport.click(next.findViewById(R.id.titlebar_tv_right));
        Intent editIntent = shadowOf(next).getNextStartedActivityForResult().intent;
        ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, editIntent).setup().get();
        assertEquals("修改工单", text(apply, R.id.titlebar_tv_title));
        assertEquals("431225199003080026", text(apply, R.id.id_card));
        TestSupport.click(apply.findViewById(R.id.commit));
        Intent applyNextIntent = shadowOf(apply).getNextStartedActivityForResult().intent;
        ApplyNextActivity applyNext = Robolectric.buildActivity(ApplyNextActivity.class, applyNextIntent).setup().get();
        assertEquals("汉族", text(applyNext, R.id.nation));
        // Income comes from the clock modulo 100000, so each run stores a fresh value. For
        // example, 123456789012 gives "89012", and a value left by an earlier run cannot pass the
        // check.
        String income = String.valueOf(System.nanoTime() % 100000);
        ((EditText) applyNext.findViewById(R.id.income)).setText(income);
        TestSupport.click(applyNext.findViewById(R.id.ids_head)); // a new head photo (F4)
        TestSupport.answerPhotoChooser(applyNext);
        TestSupport.click(applyNext.findViewById(R.id.commit));
        TestSupport.waitFor(applyNext::isFinishing);
        assertEquals("附件修改成功", ShadowToast.getTextOfLatestToast());

        // The ApplyId the detail screen was started with is used to read the stored application
        // straight from the web service.
        String applyId = detail.getIntent().getStringExtra("ApplyId");
        List<?> stored = (List<?>) TestSupport.webService("GetApplicationDetails?ApplyId=" + applyId).get("data");
        // Element 0 of data holds the application fields, and element 1 holds the attachment
        // record.
        assertEquals(income, ((Map<?, ?>) stored.get(0)).get("Income"));
        assertEquals("教师", ((Map<?, ?>) stored.get(0)).get("Profession")); // the career is filled back
        assertEquals("农村宅基地申请", ((Map<?, ?>) stored.get(0)).get("ApplyType"));
        assertEquals("F4", ((Map<?, ?>) stored.get(1)).get("BusinessType"));

        // Results are passed back from the bottom up: ApplyNextActivity's code goes to
        // ApplyActivity, then ApplyActivity's code goes to the second page, which then finishes
        // with result code 13.
        shadowOf(apply).receiveResult(applyNextIntent, shadowOf(applyNext).getResultCode(), null);
        shadowOf(next).receiveResult(editIntent, shadowOf(apply).getResultCode(), null);
        assertTrue(next.isFinishing());
        assertEquals(13, shadowOf(next).getResultCode());
    }

    @Test
    public void ordersComeInPagesOfTenAndOnlyReturnedOrSubmittedOnesCanBeEdited() {
        TestSupport.login("13800000001", "123456");
        MyWorkOrderActivity orders = orders();
        ListView list = orders.findViewById(R.id.can_content_view);
        assertEquals(10, list.getAdapter().getCount());
        // Finds the first row with StatusFlag 1; page 1 must contain such a row, or the loop runs
        // past the adapter.
        int saved = 0;
        while (((WorkOrderBean.DataBean) list.getAdapter().getItem(saved)).StatusFlag != 1) {
            saved++;
        }
        // StatusFlag 1 is shown in the row's status view as saved but not submitted.
        assertEquals("已保存未提交", text(list.getAdapter().getView(saved, null, list), R.id.statue));
        // Paging works as for messages: 10 rows, then 12, a further pull-up adds nothing, and
        // pulling down resets to 10.
        TestSupport.pullUp(orders.findViewById(R.id.refresh_layout));
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);
        TestSupport.pullUp(orders.findViewById(R.id.refresh_layout));
        TestSupport.pullDown(orders.findViewById(R.id.refresh_layout));
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 10);

        // An approved order shows its review note and hides the edit button on its second page.
        MyWorkOrderDetailActivity detail = openDetail(orders, "迁移登记");
        assertEquals("已审批", text(detail, R.id.statue));
        assertEquals("材料齐全，准予办理。", text(detail, R.id.my_work_order_idea_detail));
        assertEquals(View.GONE, openNext(detail).findViewById(R.id.titlebar_tv_right).getVisibility());
        // A returned order keeps the edit button visible.
        detail = openDetail(orders, "身份证办理");
        assertEquals("退回", text(detail, R.id.statue));
        assertEquals(View.VISIBLE, openNext(detail).findViewById(R.id.titlebar_tv_right).getVisibility());
    }
}
