/*
 * Shows a list fetched for a title passed in the intent under MyApplication.keyTag, and opens
 * VillageWorlkDetailActivity for a tapped item with its text and DictionaryDesc. loadTitle
 * URL-encodes the title as UTF-8 into encodedTitle, which getDataFromWeb sends to Urls.getDataUrl.
 * onSuccess stores the parsed list in dataList, and onFinished either sets the adapter or shows
 * the empty text.
 */
package com.minerex.smartvillage.home.villageoffice;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.app.MyApplication;
import com.minerex.beans.VillageWorlkBean;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.adapter.VillageWorkAdapter;
import com.minerex.util.base.BaseActivity;
import com.minerex.util.TitleBarHelper;

import java.net.URLEncoder;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VillageWorlkActivity extends BaseActivity {

	@ViewInject(R.id.lv_btn)
	private ListView listView;

	@ViewInject(R.id.tv_text)
	private TextView emptyText;

	private List<VillageWorlkBean.DataBean> dataList;
	private String title;
	String encodedTitle;

	public void loadTitle() {
		try {
			title = getIntent().getStringExtra(MyApplication.keyTag);
			// If the extra is missing, encode throws on the null title. The exception is caught,
			// so encodedTitle stays null and the title bar gets a null title.
			encodedTitle = URLEncoder.encode(title, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		new TitleBarHelper(this).init().setTitle(title).setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void hideEmptyText() {
		emptyText.setVisibility(View.INVISIBLE);
	}

	//设置列表项点击监听
	public void setupListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// dataList is the list the adapter wraps, so the clicked position indexes the same
				// item.
				bundle.putString("text", dataList.get(position).text);
				bundle.putString("DictionaryDesc", dataList.get(position).DictionaryDesc);
				startActivity(VillageWorlkDetailActivity.class, bundle);
			}
		});
	}

	@Override
	public void getDataFromWeb(int type) {
		HttpHelper.get(new CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				VillageWorlkBean villageWorlkBean = new JsonParser<VillageWorlkBean>().parseJson(s,
						VillageWorlkBean.class);
				dataList = villageWorlkBean.data;
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				hideLoadingUtil();
			}

			@Override
			public void onCancelled(CancelledException e) {
				hideLoadingUtil();
			}

			@Override
			public void onFinished() {
				hideLoadingUtil();
				// onFinished also runs after an error, so a failed or empty response shows the
				// title followed by the no-data message instead of a list.
				if (dataList != null && !dataList.isEmpty()) {
					listView.setAdapter(new VillageWorkAdapter(VillageWorlkActivity.this, dataList));
				} else {
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText(title + getString(R.string.show_no_data));
				}
			}
		}, Urls.getDataUrl, new String[]{encodedTitle});
	}

	@Override
	public void initialize() {
		super.initialize();
		loadTitle();
		refreshData(4664, true);
		setupListener();
		hideEmptyText();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_people_gove);

		x.view().inject(this);

		initialize();
	}
}
