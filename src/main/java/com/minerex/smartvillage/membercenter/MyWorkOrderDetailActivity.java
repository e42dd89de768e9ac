/*
 * Shows one work order's applicant details and up to three attached images. initialize starts the
 * load, and getDataFromWeb requests the details for the "ApplyId" passed in by the list screen.
 * onSuccess stores the parsed list and its first entry, and onFinished then calls bindViews.
 * bindViews fills the text fields from the first entry and loads images from every entry by type.
 * The commit button hands the whole list to MyWorkOrderNextActivity for modification.
 */
package com.minerex.smartvillage.membercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minerex.app.MyApplication;
import com.minerex.beans.WorkOrderBean;
import com.minerex.beans.WorlkDetailsBean;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.util.LogUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人中心--工单详情
 */
public class MyWorkOrderDetailActivity extends BaseActivity {
	@ViewInject(R.id.title)
	private TextView titleView;
	@ViewInject(R.id.statue)
	private TextView statusView;
	@ViewInject(R.id.time)
	private TextView timeView;
	@ViewInject(R.id.name)
	private TextView nameView;
	@ViewInject(R.id.phone)
	private TextView phoneView;
	@ViewInject(R.id.id_card)
	private TextView idCardView;
	@ViewInject(R.id.gender)
	private TextView genderView;
	@ViewInject(R.id.my_work_order_idea)
	private TextView ideaView;
	@ViewInject(R.id.my_work_order_idea_detail)
	private TextView ideaDetailView;
	@ViewInject(R.id.commit)
	private TextView commitButton;

	@ViewInject(R.id.iv_head)
	private ImageView headImage;

	@ViewInject(R.id.iv_proposer)
	private ImageView proposerImage;

	@ViewInject(R.id.iv_hand)
	private ImageView handImage;
	/**
	 * First entry of the details response; it stays null until a response parses, and while null,
	 * bindViews leaves the text views as the layout set them.
	 */
	private WorkOrderBean.DataBean order;
	private WorlkDetailsBean detailsBean;
	private WorkOrderBean.DataBean currentItem;
	/**
	 * Every entry of the response, used for the images and passed on by the commit button.
	 */
	private ArrayList<WorkOrderBean.DataBean> orderList;
	private String defaultImageUrl="http://203.0.113.10:8093//upload/cms/201604/2016421141835630IMG_20150816_160240.jpg";

	/**
	 * One handler for both annotated views: the title bar's left icon closes the screen, and
	 * commit opens the next screen with the fetched list under MyApplication.keyItemId and
	 * isModification set to true.
	 */
	@Event({R.id.titlebar_iv_left, R.id.commit})
	private void eventClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_iv_left:
			finish();
			break;
		case R.id.commit:
			Intent intent=new Intent(this, MyWorkOrderNextActivity.class);
			intent.putExtra(MyApplication.keyItemId,orderList);
			intent.putExtra("isModification",true);
			startActivity(intent);
			break;
		}
	}


	public void initTitleBar() {
		new TitleBarHelper(this).init().setTitle(getResources().getString(R.string.my_message_detail));
		commitButton.setText(R.string.btn_next);
	}

	public void bindViews() {
		if (order != null) {
			titleView.setText(order.ApplyType);
			// Flags 0 to 4 each map to a status text; any other value leaves the status view's
			// text unchanged.
			int statusFlag = order.StatusFlag;
			if (statusFlag == 0) {
				statusView.setText("已删除");
			}
			if (statusFlag == 1) {
				statusView.setText("已保存未提交");
			}

			if (statusFlag == 2) {
				statusView.setText("退回");
			}

			if (statusFlag == 3) {
				statusView.setText("提交");
			}
			if (statusFlag == 4) {
				statusView.setText("已审批");
			}
			if (!TextUtils.isEmpty(order.ApplyTime)) {
				// Drops the last three characters, so "09:15:30" is shown as "09:15".
				timeView.setText(order.ApplyTime.substring(0, order.ApplyTime.length() - 3));
			} else {
				timeView.setText("未知");
			}
			// An empty or null field shows the R.string.text_prompt placeholder instead, here and
			// in the three fields below.
			if (!TextUtils.isEmpty(order.AppTel)) {
				phoneView.setText(order.AppTel);
			} else {
				phoneView.setText(R.string.text_prompt);
			}
			if (!TextUtils.isEmpty(order.ApplyOpName)) {
				nameView.setText(order.ApplyOpName);
			} else {
				nameView.setText(R.string.text_prompt);
			}


			if (!TextUtils.isEmpty(order.AppCardId)) {
				idCardView.setText(order.AppCardId);
			} else {
				idCardView.setText(R.string.text_prompt);
			}

			if (!TextUtils.isEmpty(order.Sex)) {
				genderView.setText(order.Sex);
			} else {
				genderView.setText(R.string.text_prompt);
			}
			// When a handling comment is present, it is shown and both the label and the text get
			// the detail colour; otherwise the placeholder string keeps the layout's colours.
			if (!TextUtils.isEmpty(order.DealContent)) {
				ideaDetailView.setText(order.DealContent);
				ideaView.setTextColor(getResources().getColor(R.color.my_work_order_idea_detail));
				ideaDetailView.setTextColor(getResources().getColor(R.color.my_work_order_idea_detail));
			} else {
				ideaDetailView.setText(getResources().getString(R.string.my_work_order_idea_detail));
			}


		}

		// the list is still unset when the request failed
		if (orderList != null) {
			// Each entry's BusinessType picks the target: F1 goes to the head image with the front
			// placeholder, while F2 and F3 go to the proposer and hand images with the back
			// placeholder. Entries with other or empty types are skipped, and a later entry of the
			// same type loads into the same view after the earlier one. Each image URL is
			// Urls.baseUrl followed by the entry's Url.
			for (int i = 0; i < orderList.size(); i++) {
				currentItem = orderList.get(i);
				if (!TextUtils.isEmpty(currentItem.BusinessType) && currentItem.BusinessType.equals("F1")) {
					Glide.with(this)
							.load(Urls.baseUrl + currentItem.Url).placeholder(R.drawable.idcard_front).error(R.drawable.idcard_front).into(headImage);
				} else if (!TextUtils.isEmpty(currentItem.BusinessType) && currentItem.BusinessType.equals("F2")) {
					Glide.with(this)
							.load(Urls.baseUrl + currentItem.Url).placeholder(R.drawable.idcard_back).error(R.drawable.idcard_back).into(proposerImage);
				} else if (!TextUtils.isEmpty(currentItem.BusinessType) && currentItem.BusinessType.equals("F3")) {
					Glide.with(this).load(Urls.baseUrl + currentItem.Url).placeholder(R.drawable.idcard_back).error(R.drawable.idcard_back).into(handImage);
				}
			}
		}

	}

	public void initDetail() {

	}

	/**
	 * The only parameter is the "ApplyId" extra. Binding sits in onFinished, which xUtils calls
	 * after the other callbacks, so the views are bound even when the request fails.
	 */
	@Override
	public void getDataFromWeb(int refreshId) {
		HttpHelper.get(new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
				MyWorkOrderDetailActivity.this.hideLoadingUtil();
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				MyWorkOrderDetailActivity.this.hideLoadingUtil();
			}

			@Override
			public void onFinished() {
				bindViews();
				MyWorkOrderDetailActivity.this.hideLoadingUtil();
			}

			@Override
			public void onSuccess(String resultString) {

				detailsBean = new JsonParser<WorlkDetailsBean>().parseJson(resultString, WorlkDetailsBean.class);
				LogUtil.log("--", resultString + "====");
				// Keeps the whole list, and order is its first entry, so bindViews reads text from
				// entry 0 and images from all entries.
				orderList = (ArrayList) detailsBean.data;
				order = orderList.get(0);
			}
		}, Urls.applicationDetailsUrl, new String[]{getIntent().getStringExtra("ApplyId").toString()});
	}

	@Override
	public void initialize() {
		super.initialize();
		initTitleBar();
		// Starts the load with refresh id 4664; this screen's getDataFromWeb ignores the id.
		refreshData(4664, true);
		initDetail();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_work_order_detail);
		x.view().inject(this);
		initialize();
	}
}
