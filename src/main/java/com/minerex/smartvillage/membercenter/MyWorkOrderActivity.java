/*
 * Lists the current member's work orders ten at a time, with pull-to-refresh and load-more. The
 * adapter, the item click handler and fetchOrders all share the list orders. fetchOrders requests
 * page number page for the member id stored in SpUtil, clears the list when page is 0 and appends
 * otherwise, then notifies the adapter. Tapping an order opens its detail screen with request code
 * 13, and returning from that screen reloads from the first page.
 */
package com.minerex.smartvillage.membercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minerex.beans.WorkOrderBean;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.adapter.WorkOrderAdapter;
import com.minerex.util.LogUtil;
import com.minerex.util.SpUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.minerex.util.view.ClassicRefreshView;
import com.minerex.util.view.EmptyViewLayout;
import com.canyinghao.canrefresh.CanRefreshLayout;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人中心--我的工单列表
 */
public class MyWorkOrderActivity extends BaseActivity {

	@ViewInject(R.id.refresh_layout)
	CanRefreshLayout refreshLayout;
	@ViewInject(R.id.can_refresh_footer)
	ClassicRefreshView footerView;
	@ViewInject(R.id.can_content_view)
	private ListView listView;
	@ViewInject(R.id.empty_view)
	private EmptyViewLayout emptyView;
	/**
	 * The adapter is built over this same instance, so the list must be created in initData before
	 * initListView and afterwards only changed in place, never replaced.
	 */
	private ArrayList<WorkOrderBean.DataBean> orders;
	private WorkOrderAdapter adapter;
	/**
	 * Zero-based page index sent with each request; 0 means the response replaces the list instead
	 * of extending it.
	 */
	private int page = 0;

	@Event(R.id.titlebar_iv_left)
	private void eventClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_iv_left:
			finish();
			break;
		}
	}

	public void showTitleBar() {
		new TitleBarHelper(this).init().setTitle(getResources().getString(R.string.person_info_item_2));
	}

	public void initData() {
		orders = new ArrayList<>();
		refreshData(4664, true);
	}

	public void initListView() {
		adapter = new WorkOrderAdapter(orders, this);
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(MyWorkOrderActivity.this, MyWorkOrderDetailActivity.class);
				intent.putExtra("ApplyId", orders.get(position).ApplyId);
				startActivityForResult(intent, 13);
			}
		});

		footerView.setVisibility(View.INVISIBLE);
		refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down goes back to the first page, so onSuccess clears the old rows before
				// adding the new ones.
				page = 0;
				fetchOrders();
			}
		});
		refreshLayout.setOnLoadMoreListener(new CanRefreshLayout.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// a full page means there may be more to load
				if (orders.size() == (page + 1) * 10) {
					// Example: page 0 holding 10 rows gives 10 == (0+1)*10, so page 1 is
					// requested; with 7 rows the test fails and nothing is fetched. The counter is
					// raised before the request goes out.
					footerView.setVisibility(View.VISIBLE);
					page++;
					fetchOrders();
				} else {
					footerView.setVisibility(View.INVISIBLE);
				}
				refreshLayout.a();
			}
		});
	}

	/**
	 * Sends the member id (empty if none is stored), the page size "10" and the page number, in
	 * that order; the page size must match the 10 in the load-more test.
	 */
	public void fetchOrders() {
		HttpHelper.get(new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				showToast(throwable.getMessage());
			}

			@Override
			public void onFinished() {
				refreshLayout.a();
				hideLoadingUtil();
			}

			@Override
			public void onSuccess(String resultString) {
				LogUtil.log("--", resultString);
				// The list is cleared only when the response arrives, so old rows stay visible
				// while a refresh is in flight.
				if (page == 0) orders.clear();
				hideLoadingUtil();
				WorkOrderBean bean = new JsonParser<WorkOrderBean>().parseJson(resultString, WorkOrderBean.class);
				orders.addAll(bean.getData());
				adapter.notifyDataSetChanged();
				refreshLayout.a();
			}
		}, Urls.applicationInfoListUrl, new String[]{(String) SpUtil.get("memberId", ""), "10", "" + page});
	}

	@Override
	public void getDataFromWeb(int refreshId) {
		// Only refresh id 4664, the one initData passes, starts a fetch; any other id does
		// nothing.
		switch (refreshId) {
		case 4664:
			fetchOrders();
			break;
		}
	}

	@Override
	public void initialize() {
		super.initialize();
		showTitleBar();
		initData();
		initListView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from page 0 whatever the result code, so the list is refreshed after any return
		// from the detail screen.
		if (requestCode == 13) {
			page = 0;
			fetchOrders();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_work_order);
		x.view().inject(this);
		initialize();
	}


}
