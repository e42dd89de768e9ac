/*
 * Hosts the main screen: a tab host with four fragments, and a title bar. The bar's left icon
 * offers a hotline call, and its right text shows and switches the chosen village. Village state
 * lives in SpUtil under keys such as MyOrgID and MyOrgName; login fills these in, and this screen
 * rewrites them when the user picks or returns to a village. Activity results for a village pick
 * are handled here, and the rest are forwarded to the fragment that owns their request code. The
 * back key needs two presses to leave.
 */
package com.minerex.smartvillage.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.smartvillage.membercenter.MemberCenterFragment;
import com.minerex.smartvillage.membercenter.ViewHelper;
import com.minerex.smartvillage.security.SecurityHomeFragment;
import com.minerex.util.SpUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.minerex.util.update.AppUpdater;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HomeActivity extends BaseActivity {

	/**
	 * Set by the first back press and cleared by a timer two seconds later. A second press while
	 * it is set finishes the activity.
	 */
	private static Boolean backPressed = false;

	// Ioc controlled views
	@ViewInject(R.id.tab_host)
	public FragmentTabHost tabHost;
	@ViewInject(R.id.titlebar_iv_left)
	public ImageView titleLeftImage;
	@ViewInject(R.id.titlebar_tv_right_with_drawable)
	public TextView titleRightText;

	/**
	 * fragmentClasses, tabIcons and tabTitles are read by the same index, so all three must list
	 * the tabs in one order. home_tab_strs must hold at least four titles.
	 */
	private Class<?>[] fragmentClasses = { HomeFragment.class, AgricultureTechniqueFragment.class,
			SecurityHomeFragment.class, MemberCenterFragment.class };

	private int[] tabIcons = { R.drawable.tab_home_bg, R.drawable.tab_farming_bg, R.drawable.tab_security_bg,
			R.drawable.tab_user_bg };

	private LayoutInflater inflater;
	private String[] tabTitles;

	private HomeFragment homeFragment;
	private AgricultureTechniqueFragment farmingFragment;
	private SecurityHomeFragment securityFragment;
	private MemberCenterFragment memberFragment;

	private TitleBarHelper titleBar;


	/**
	 * Builds one tab indicator from tab_item, with the title and icon at the given index. It is
	 * inflated with no parent because the tab widget attaches it.
	 */
	private View createTabView(final int index) {
		
		View view = inflater.inflate(R.layout.tab_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_tv);
		ImageView img = (ImageView) view.findViewById(R.id.tab_img);
		tv.setText(tabTitles[index]);
		img.setImageResource(tabIcons[index]);
		return view;
	}

	private void setupTabs() {

		tabHost.setup(this, getSupportFragmentManager(), R.id.container);
		tabHost.getTabWidget().setDividerDrawable(R.color.none);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				loadFragments();

				// Only the first tab shows the app name, the hotline icon and the village name in
				// red. Every other tab takes its tag as the title and hides both side items.
				if (tabId.equals(tabTitles[0])) {
					titleBar.setTitle(getResources().getString(R.string.app_name));
					titleBar.setLeftImage(R.drawable.phone);

					ViewHelper.setTextOrDefault(titleRightText, (String) SpUtil.get("MyOrgName", ""),
							getString(R.string.city));
					titleRightText.setTextColor(Color.RED);
					setTitleVisible(true);


				} else {
					titleBar.setTitle(tabId);

					setTitleVisible(false);
				}

			}
		});

		for (int i = 0, len = fragmentClasses.length; i < len; i++) {
			// Each tab's tag is its title, which is how loadFragments and onActivityResult find
			// the fragments again.
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
			tabHost.addTab(tabSpec, fragmentClasses[i], null);
		}
		// The lookup is posted to the UI thread's queue instead of running now, so the tab host
		// can add the first tab's fragment before it is searched for by tag.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				loadFragments();
			}
		});
	}

	/**
	 * Looks up only the fields still null. A tab never opened has no fragment yet, so its field
	 * stays null and is tried again on the next tab change.
	 */
	private void loadFragments() {
		if (homeFragment == null) {
			homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[0]);
		}
		if (farmingFragment == null) {
			farmingFragment = (AgricultureTechniqueFragment) getSupportFragmentManager()
					.findFragmentByTag(tabTitles[1]);
		}
		if (securityFragment == null) {
			securityFragment = (SecurityHomeFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[2]);
		}
		if (memberFragment == null) {
			memberFragment = (MemberCenterFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[3]);
		}

	}

	@Event({ R.id.titlebar_iv_left, R.id.titlebar_tv_right_with_drawable })
	private void eventClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_iv_left:
			new AlertDialog.Builder(HomeActivity.this).setTitle("是否呼叫?").setMessage("县长热线:12345")
					.setPositiveButton(getString(R.string.call_now), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// without the CALL_PHONE grant (asked at run time since Android 6) the dialer opens with the number
							boolean mayCall = ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
							// The number dialled here must match the one shown in the dialog
							// message.
							Intent intent = new Intent(mayCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + "12345"));
							startActivity(intent);
							dialogInterface.dismiss();
						}
					}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					}).show();
			break;
		case R.id.titlebar_tv_right_with_drawable:
			// 跳转到选择行政村 进行切换
			String myOrgId = (String) SpUtil.get("MyOrgID", "");
			String userOrgId = (String) SpUtil.get("UserOrgId", "");
			if (TextUtils.isEmpty(myOrgId) || TextUtils.isEmpty(userOrgId)) {
				startActivityForResult(ChooseVillageActivity.class, 103);
			} else if (myOrgId.equals(userOrgId)) {
				startActivityForResult(ChooseVillageActivity.class, 103);
			} else {
				confirmSwitchVillage();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Example: a press at 0 s shows the toast and a press at 1.5 s finishes. If the second press
	 * comes at 2.5 s, the timer has already cleared the flag, so the toast shows again.
	 */
	private void exitBy2Click() {
		if (!backPressed) {
			backPressed = true;
			showToast("再按一次退出应用!");

			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					backPressed = false;
					timer.cancel();
				}
			}, 2000);
		} else {
			finish();
		}
	}

	private void confirmSwitchVillage() {

		new AlertDialog.Builder(this).setMessage(getString(R.string.mes_back_to_my_village))
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming copies the user's own village id, name and phone from the
						// User keys back into the My keys.
						SpUtil.put("MyOrgName", SpUtil.get("UserOrgName", ""));
						SpUtil.put("MyOrgID", SpUtil.get("UserOrgId", ""));
						SpUtil.put("MYVILLAGETEL", SpUtil.get("VILLAGETEL", ""));
						titleRightText.setText((String) SpUtil.get("UserOrgName", ""));
						dialog.dismiss();
					}

				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining opens the chooser instead, with the same request code 103 that
						// onActivityResult handles.
						startActivityForResult(ChooseVillageActivity.class, 103);
						dialog.dismiss();
					}
				}).show();
	}

	public void createTitleBar() {
		titleBar = new TitleBarHelper(this);
	}

	public void setTitleVisible(boolean isVisible) {
		if (isVisible) {
			titleLeftImage.setVisibility(View.VISIBLE);
			titleRightText.setVisibility(View.VISIBLE);
			titleLeftImage.setEnabled(true);
			titleRightText.setEnabled(true);
		} else {
			titleLeftImage.setVisibility(View.GONE);
			titleRightText.setVisibility(View.GONE);
			titleLeftImage.setEnabled(false);
			titleRightText.setEnabled(false);
		}
	}

	public void initFields() {
		inflater = LayoutInflater.from(this);
		tabTitles = getResources().getStringArray(R.array.home_tab_strs);
	}

	public void initTabs() {
		setupTabs();
	}

	@Override
	public void getDataFromWeb(int what) {

	}

	@Override
	public void initialize() {
		super.initialize();

		// The title bar and fields must exist before initTabs. Tab views use inflater and
		// tabTitles, and the tab change listener uses titleBar.
		createTitleBar();
		initFields();

		initTabs();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A village pick needs both codes to be 103 and the extras ID and name. With no data,
		// nothing is stored.
		if (resultCode == 103 && requestCode == 103) {
			if (data != null) {
				titleRightText.setText(data.getStringExtra("name"));
				SpUtil.put("MyOrgID", data.getStringExtra("ID"));
				SpUtil.put("MyOrgName", data.getStringExtra("name"));

			}
		} else if (requestCode == 100) {
			if (memberFragment == null) {
				memberFragment = (MemberCenterFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[3]);
			}

			memberFragment.onActivityResult(requestCode, resultCode, data);

		} else if (requestCode == 104) {
			if(securityFragment == null) {
				securityFragment = (SecurityHomeFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[2]);
			}
			securityFragment.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 105) {
			if(homeFragment == null) {
				homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[0]);
			}
			homeFragment.onActivityResult(requestCode, resultCode, data);

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		x.view().inject(this);

		initialize();

		AppUpdater appUpdater = new AppUpdater(this, false, false);
		appUpdater.checkForUpdate();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back is consumed here, so default back handling never finishes the activity; leaving
		// goes through exitBy2Click.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			exitBy2Click();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	protected void onResume() {
		// The village name is read again on every resume, so a choice stored while away shows on
		// return.
		super.onResume();

		// refresh UI
		ViewHelper.setTextOrDefault(titleRightText, (String) SpUtil.get("MyOrgName", ""), getString(R.string.city));

	}
}
