/*
 * Collects an applicant's personal details and family members and submits them as a work order. In
 * edit mode the form is filled from a work order passed in the intent; otherwise it is filled from
 * stored user preferences. submit() copies the form into workOrder, turns it into applyJson and
 * resets the upload counters, and getDataFromWeb sends applyJson to submitUrl. After a successful
 * response it uploads the image paths held in imageMap under the keys F1 to F5. The uploadImage
 * callbacks share uploadCount and uploadFailed and close the screen once every expected upload has
 * finished without failure. F1 to F3 come from intent extras, while F4 and F5 are picked through
 * UploadingPhotosChooseBox and returned to onActivityResult.
 */
package com.minerex.smartvillage.home.villageoffice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minerex.network.HttpHelper;
import com.minerex.network.JsonMapper;
import com.minerex.network.Urls;
import com.minerex.app.MyApplication;
import com.minerex.beans.AddMemberBean;
import com.minerex.beans.CountBean;
import com.minerex.beans.ImgBean;
import com.minerex.beans.WorkOrderBean;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.adapter.MemberAdapter;
import com.minerex.smartvillage.camera.UploadingPhotosChooseBox;
import com.minerex.smartvillage.membercenter.ViewHelper;
import com.minerex.util.ParamEncoder;
import com.minerex.util.LogUtil;
import com.minerex.util.SpUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.minerex.util.picker.DateTimePicker;
import com.minerex.util.view.ListViewInScrollView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Second step of an application form. It collects personal details and family members and sends
 * them as a new or updated work order. It then uploads the attached images and closes once all
 * uploads have succeeded.
 */
public class ApplyNextActivity extends BaseActivity {

	@ViewInject(R.id.commit)
	public TextView commitButton;

	@ViewInject(R.id.nation)
	public TextView nationText;

	@ViewInject(R.id.birthday)
	public TextView birthdayText;

	@ViewInject(R.id.politics)
	public TextView politicsText;

	@ViewInject(R.id.married)
	public TextView marriedText;

	@ViewInject(R.id.standard_degree)
	public TextView degreeText;

	@ViewInject(R.id.hometown)
	public EditText hometownEdit;

	@ViewInject(R.id.lived_address)
	public EditText livedAddressEdit;

	@ViewInject(R.id.email)
	public EditText emailEdit;

	@ViewInject(R.id.member_list)
	public ListViewInScrollView memberList;

	@ViewInject(R.id.count)
	public EditText countEdit;

	@ViewInject(R.id.career)
	public EditText careerEdit;

	@ViewInject(R.id.income)
	public EditText incomeEdit;

	@ViewInject(R.id.iv_proposer)
	public ImageView proposerImage;

	@ViewInject(R.id.iv_head)
	public ImageView headImage;

	/**
	 * Read from the intent extra "isModification". It chooses submitUrl, where the form is filled
	 * from, and how getDataFromWeb counts and starts uploads.
	 */
	private boolean isModification;
	private String submitUrl;

	/**
	 * Tells onActivityResult which slot a picked photo fills: true means headImage and key F4,
	 * false means proposerImage and key F5. It is set on click before the picker opens, because
	 * the result only arrives later.
	 */
	private boolean pickingHead = true;

	private MemberAdapter memberAdapter;
	/**
	 * The same list backs memberAdapter, so any change to it must be followed by
	 * notifyDataSetChanged. submit() turns it into workOrder.FamilyMember.
	 */
	private ArrayList<AddMemberBean> members;
	private String applyJson;

	/**
	 * In edit mode this is the first element of workOrderList and holds the form fields. submit()
	 * overwrites its fields before sending.
	 */
	private WorkOrderBean.DataBean workOrder;
	private ArrayList<WorkOrderBean.DataBean> workOrderList;
	/**
	 * Maps F1 to F5 to local image paths, with an empty string meaning no image. getDataFromWeb
	 * builds keys as "F"+(k+1) for k from 0 to size-1, so the map must hold exactly these
	 * consecutive keys: five entries give F1 to F5.
	 */
	private Map imageMap;// 图片Map

	private WorkOrderBean.DataBean currentBean;

	/**
	 * xUtils calls this for a click on any of the listed ids, and the switch dispatches on the id.
	 */
	@Event({R.id.commit, R.id.birthday, R.id.nation, R.id.politics, R.id.married, R.id.standard_degree,
			R.id.addfamilymember, R.id.ids_head, R.id.ids_proposer, R.id.titlebar_iv_left})
	private void eventClick(View v) {
		switch (v.getId()) {
		case R.id.commit://申请
			submit();
			break;

		case R.id.birthday://生日
			new DateTimePicker(this).showDialog(birthdayText);
			break;

		case R.id.nation://民族
			ViewHelper.showSingleChoiceDialog(this, nationText, getResources().getStringArray(R.array.nations));
			break;

		case R.id.politics://政治面貌
			ViewHelper.showSingleChoiceDialog(this, politicsText, getResources().getStringArray(R.array.politics));
			break;

		case R.id.married://婚姻状况
			ViewHelper.showSingleChoiceDialog(this, marriedText, getResources().getStringArray(R.array.married));
			break;

		case R.id.standard_degree://学历
			ViewHelper.showSingleChoiceDialog(this, degreeText, getResources().getStringArray(R.array.degree));
			break;

		case R.id.addfamilymember://添加成员
			showAddMemberDialog();
			break;

		case R.id.ids_head:
			pickingHead = true;
			pickImage();//选择图片
			break;

		case R.id.ids_proposer:
			pickingHead = false;
			pickImage();
			break;

		case R.id.titlebar_iv_left:
			finish();
			break;
		}

	}

	/**
	 * The "key" extra is used both as the title and, in new mode, as workOrder.ApplyType in
	 * submit().
	 */
	public void setupTitle() {
		String key = getIntent().getStringExtra("key");

		TitleBarHelper titleHelper = new TitleBarHelper(this);
		titleHelper.init().setTitle(key);
		commitButton.setText(R.string.commit);
	}

	/**
	 * Every finished upload bumps uploadCount, on success or error. When it equals total, the
	 * expected number of uploads, the loading view is hidden; if no upload failed, result code 13
	 * is set and the screen closes, otherwise the failure is shown and the screen stays open. A
	 * cancelled upload is not counted.
	 */
	public void uploadImage(String imagePath, String applyId, String businessType, int index, int total) {

		HttpHelper.uploadFile(imagePath, new CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				LogUtil.log("loadImgs", s);
				ImgBean imgBean = new JsonParser<ImgBean>().parseJson(s, ImgBean.class);
				// A response whose Success is false counts as a failure, and the |= keeps any
				// earlier failure in the same round.
				uploadFailed |= !imgBean.Success;
				uploadCount++;
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				// An empty path is a slot without an image, so only a real image counts as failed.
				uploadFailed |= !TextUtils.isEmpty(imagePath);
				uploadCount++;
			}

			@Override
			public void onCancelled(CancelledException e) {
			}

			@Override
			public void onFinished() {
				LogUtil.log("--", "k=" + uploadCount + ";j=" + total);
				// Example: with total 5, four successes and one failed real image, the fifth
				// onFinished sees uploadCount 5 with uploadFailed true, shows the failure toast
				// and leaves the screen open.
				if (uploadCount == total && uploadFailed) {
					showToast("附件上传失败");
					hideLoadingUtil();
				} else if (uploadCount == total) {
					if (isModification) {
						showToast("附件修改成功");
					} else {
						showToast("附件上传成功");
					}
					hideLoadingUtil();
					setResult(13);
					finish();
				}

			}
		}, applyId, businessType);
	}

	/**
	 * Must run before setupMemberList, because it creates members and memberAdapter.
	 */
	public void initData() {
		members = new ArrayList<>();
		imageMap = new HashMap();

		memberAdapter = new MemberAdapter(members, this);

		//从Intent中读取工单数据和证件图片
		if (getIntent() != null) {
			isModification = getIntent().getBooleanExtra("isModification", false);

			if (isModification) {
				// In edit mode the extra is a list of rows. Row 0 supplies the form fields, and
				// every row is scanned later for F4 and F5 image URLs.
				workOrderList = (ArrayList<WorkOrderBean.DataBean>) getIntent().getSerializableExtra(MyApplication.keyItemId);
				workOrder = workOrderList.get(0);

			} else {
				workOrder = (WorkOrderBean.DataBean) getIntent().getSerializableExtra(MyApplication.keyItemId);
			}

			// F1 to F3 always get an entry, with an empty string when the extra is missing, so the
			// key loops in getDataFromWeb find all five keys.
			if (TextUtils.isEmpty(getIntent().getStringExtra("imgIsFront"))) {
				imageMap.put("F1", "");
			} else {
				imageMap.put("F1", getIntent().getStringExtra("imgIsFront"));
			}
			if (TextUtils.isEmpty(getIntent().getStringExtra("imgIsBack"))) {
				imageMap.put("F2", "");
			} else {
				imageMap.put("F2", getIntent().getStringExtra("imgIsBack"));
			}

			if (TextUtils.isEmpty(getIntent().getStringExtra("imgIsHand"))) {
				imageMap.put("F3", "");
			} else {
				imageMap.put("F3", getIntent().getStringExtra("imgIsHand"));
			}

			// F4 and F5 change only in onActivityResult. In edit mode, images already on the
			// server are shown but are only uploaded again if a new one is picked.
			imageMap.put("F4", "");
			imageMap.put("F5", "");

		}

		if (isModification) {
			submitUrl = Urls.applicationUpdateUrl;
			//回填已有的工单数据
			if (workOrder != null) {
				if (!TextUtils.isEmpty(workOrder.Nation)) {
					nationText.setText(workOrder.Nation);//民族
				}

				if (!TextUtils.isEmpty(workOrder.Birth)) {//出生日期
					// Birth must be at least 11 characters long here, otherwise substring throws.
					birthdayText.setText(workOrder.Birth.toString().substring(0, 11));
				}

				if (!TextUtils.isEmpty(workOrder.Education)) {//学历
					degreeText.setText(workOrder.Education);
				}

				if (!TextUtils.isEmpty(workOrder.Address)) {//现住地址
					livedAddressEdit.setText(workOrder.Address);
				}

				if (!TextUtils.isEmpty(workOrder.RegisterAddress)) {//户籍地址
					hometownEdit.setText(workOrder.RegisterAddress);
				}

				if (!TextUtils.isEmpty(workOrder.Email)) {//邮件
					emailEdit.setText(workOrder.Email);
				}

				if (!TextUtils.isEmpty(workOrder.Profession)) {//职业
					careerEdit.setText(workOrder.Profession);
				}

				if (!TextUtils.isEmpty(workOrder.Income)) {//收入
					incomeEdit.setText(workOrder.Income);
				}

				if (!TextUtils.isEmpty(workOrder.MemberNumber)) {//成员个数
					countEdit.setText(workOrder.MemberNumber);
				}

				if (!TextUtils.isEmpty(workOrder.PoliticalStatus)) {//政治面貌
					politicsText.setText(workOrder.PoliticalStatus);
				}

				// Uses the same two literal labels that submit() maps back: 0 and 1. Any other
				// value leaves the placeholder text in place.
				if (workOrder.IsMarry == 0) {
					marriedText.setText("已婚");
				} else if (workOrder.IsMarry == 1) {
					marriedText.setText("未婚");
				}

				memberList.setFocusable(false);
				if (!TextUtils.isEmpty(workOrder.FamilyMember)) {
					// Parses the "relation,name;" format that submit() writes. Example: "a,b;c,d;"
					// splits into "a,b" and "c,d", because split drops the trailing empty entry.
					// Each entry needs a comma, or index 1 is out of range.
					String[] entries = workOrder.FamilyMember.split(";");
					for (int k = 0; k < entries.length; k++) {
						String[] relationAndName = entries[k].split(",");
						members.add(new AddMemberBean(relationAndName[0], relationAndName[1]));
					}
					// setupMemberList later replaces this adapter with memberAdapter, which wraps
					// the same members list, so the rows stay the same.
					memberList.setAdapter(new MemberAdapter(members, this));
				}
			}
			// A later row with the same BusinessType overwrites the image loaded from an earlier
			// one. Each URL is Urls.baseUrl joined with the row's Url.
			for (int i = 0; i < workOrderList.size(); i++) {
				currentBean = workOrderList.get(i);
				if (!TextUtils.isEmpty(currentBean.BusinessType) && currentBean.BusinessType.equals("F4")) {
					Glide.with(this).load((Urls.baseUrl + currentBean.Url)).placeholder(R.drawable.household)
							.error(R.drawable.household).into(headImage);

				} else if (!TextUtils.isEmpty(currentBean.BusinessType) && currentBean.BusinessType.equals("F5")) {
					Glide.with(this).load((Urls.baseUrl + currentBean.Url)).placeholder(R.drawable.household)
							.error(R.drawable.household).into(proposerImage);

				}
			}
		} else {
			submitUrl = Urls.applicationAddUrl;

			// In new mode each field starts from a stored preference, or an empty string when the
			// preference is absent.
			birthdayText.setText((String) SpUtil.get("UserBrith", ""));//出生日期
			nationText.setText((String) SpUtil.get("UserNation", ""));//民族
			politicsText.setText((String) SpUtil.get("UserPolitics", ""));//政治面貌
			marriedText.setText((String) SpUtil.get("UserMarriage", ""));//婚姻状况
			degreeText.setText((String) SpUtil.get("UserEducation", ""));//学历
			hometownEdit.setText((String) SpUtil.get("UserAddress", ""));//籍贯
			livedAddressEdit.setText((String) SpUtil.get("UserHome", ""));//现住地址
			emailEdit.setText((String) SpUtil.get("UserEmail", ""));//邮箱地址
			careerEdit.setText((String) SpUtil.get("UserWorlk", ""));//职业
		}
	}

	public void setupMemberList() {
		//设置成员列表适配器
		memberList.setAdapter(memberAdapter);
		//设置成员列表监听，长按删除当前成员
		memberList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
				new AlertDialog.Builder(ApplyNextActivity.this).setTitle(getString(R.string.delete))
						.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// position is captured when the long press happens, and the list
								// is refreshed right after the removal.
								members.remove(position);
								memberAdapter.notifyDataSetChanged();
								dialogInterface.dismiss();
							}
						}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				}).show();//长按删除对话框
				return true;
			}
		});
	}

	//提交按钮点击事件处理
	public void submit() {
		// FamilyMember is rebuilt on every submit and stays empty with no members. Example: two
		// members give "r1,n1;r2,n2;". trim() removes only whitespace, so the trailing semicolon
		// stays.
		workOrder.FamilyMember = "";
		if (members.size() != 0) {//判断家庭成员列表是否为空
			StringBuffer str = new StringBuffer();
			for (int i = 0; i < members.size(); i++) {
				str.append(members.get(i).getRelation() + "," + members.get(i).getName() + ";");
			}
			workOrder.FamilyMember = str.toString().trim();
		}
		//出生日期判空
		if (!(birthdayText.getText().toString().equals(getResources().getString(R.string.apply_choose)))) {
			workOrder.Birth = birthdayText.getText().toString();
		} else {
			workOrder.Birth = "";
		}
		//民族判空
		if (!(nationText.getText().toString().equals(getResources().getString(R.string.apply_choose)))) {
			workOrder.Nation = nationText.getText().toString();
		} else {
			workOrder.Nation = "";
		}
		//收入判空
		if (!TextUtils.isEmpty(incomeEdit.getText())) {
			workOrder.Income = incomeEdit.getText().toString();
		} else {
			workOrder.Income = "";
		}
		//学历判空
		if (!(degreeText.getText().toString().equals(getResources().getString(R.string.apply_choose)))) {
			workOrder.Education = degreeText.getText().toString();
		} else {
			workOrder.Education = "";
		}
		//邮箱判空
		if (!TextUtils.isEmpty(emailEdit.getText())) {
			workOrder.Email = emailEdit.getText().toString();
		} else {
			workOrder.Email = "";
		}
		//籍贯判空
		if (!TextUtils.isEmpty(hometownEdit.getText())) {
			workOrder.RegisterAddress = hometownEdit.getText().toString();
		} else {
			workOrder.RegisterAddress = "";
		}
		//政治面貌判空
		if (!(politicsText.getText().toString().equals(getResources().getString(R.string.apply_choose)))) {
			workOrder.PoliticalStatus = politicsText.getText().toString();
		} else {
			workOrder.PoliticalStatus = "";
		}
		//职业判空
		if (!TextUtils.isEmpty(careerEdit.getText().toString())) {
			workOrder.Profession = careerEdit.getText().toString();
		} else {
			workOrder.Profession = "";
		}
		//成员个数判空
		if (!TextUtils.isEmpty(countEdit.getText().toString())) {
			workOrder.MemberNumber = countEdit.getText().toString();
		} else {
			workOrder.MemberNumber = "";
		}
		//现住地址判空
		if (!TextUtils.isEmpty(livedAddressEdit.getText().toString())) {
			workOrder.Address = livedAddressEdit.getText().toString();
		} else {
			workOrder.Address = "";
		}
		//婚姻状况判空
		if (!marriedText.getText().toString().equals(getResources().getString(R.string.apply_choose))) {
			if (marriedText.getText().toString().equals("已婚")) {
				workOrder.IsMarry = 0;
			} else if (marriedText.getText().toString().equals("未婚")) {
				workOrder.IsMarry = 1;
			} else {
				workOrder.IsMarry = 2;
			}
		} else {
			workOrder.IsMarry = 2;
		}

		workOrder.ApplyOpId = (String) SpUtil.get("memberId", "");
		if (!isModification) {
			// In edit mode ApplyType is left as it was on the passed work order.
			workOrder.ApplyType = getIntent().getStringExtra("key");
		}

		workOrder.StatusFlag = 3;
		workOrder.StrongSuit = "";
		workOrder.CountrysideId = (String) SpUtil.get("UserOrgId", "");
		LogUtil.log("--", workOrder.toString() + "=====");
		// getDataFromWeb sends applyJson, so it has to be built here from the final workOrder.
		applyJson = JsonMapper.newNonDefaultMapper().toJson(workOrder);
		// Both counters are reset on each submit, so a retry after a failed round starts counting
		// from zero.
		uploadCount = 0;
		uploadFailed = false;
		refreshData(4664, true);
	}

	/**
	 * Shared by all uploadImage callbacks of one submit; counts uploads that have finished, and
	 * uploadFailed marks that one of them failed.
	 */
	int uploadCount = 0;
	boolean uploadFailed = false;

	public void pickImage() {
		// Request code 100 is the one onActivityResult checks. The picker may answer with result
		// code 100 for a photo list or 101 for a single path.
		startActivityForResult(new Intent(this, UploadingPhotosChooseBox.class), 100);
	}

	//成员添加对话框
	public void showAddMemberDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		// The dialog is shown before its window content is replaced, so the custom layout's views
		// are looked up from the window.
		dialog.show();

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setContentView(R.layout.dialog_add_member);
		dialogWindow.setGravity(Gravity.CENTER);
		// Clearing this flag lets the EditTexts in the custom layout bring up the soft keyboard.
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		final EditText relationEdit = (EditText) dialogWindow.findViewById(R.id.relation);
		final EditText nameEdit = (EditText) dialogWindow.findViewById(R.id.name);
		TextView cancel = (TextView) dialogWindow.findViewById(R.id.cancle);
		TextView sure = (TextView) dialogWindow.findViewById(R.id.sure);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//取消点击事件
				dialog.dismiss();
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//确定点击事件

				if (relationEdit.getText().toString().isEmpty()) {
					Toast.makeText(ApplyNextActivity.this, getString(R.string.dialog_toast_1), Toast.LENGTH_SHORT)
							.show();
				} else if (nameEdit.getText().toString().isEmpty()) {
					Toast.makeText(ApplyNextActivity.this, getString(R.string.dialog_toast_2), Toast.LENGTH_SHORT)
							.show();
				} else {
					members.add(new AddMemberBean(relationEdit.getText().toString(), nameEdit.getText().toString()));
					memberAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}

			}
		});
	}

	@Override
	public void getDataFromWeb(int type) {
		LogUtil.log("str==", "str=" + applyJson);

		// The request carries applyJson, encoded by ParamEncoder, to submitUrl, which is the add
		// or update URL chosen in initData.
		HttpHelper.get(new CommonCallback<String>() {

			CountBean countBean;

			@Override
			public void onSuccess(String s) {
				countBean = new JsonParser<CountBean>().parseJson(s, CountBean.class);
				if (countBean.success) {
					if (isModification) {
						// Edit mode uploads only non-empty images, and total is counted first so each
						// uploadImage call knows it. With no images nothing is uploaded and
						// the screen stays open.
						int total = 0;

						//修改时计算要上传的图片数量，如果有图片为空，则跳过上传
						for (int k = 0; k < imageMap.size(); k++) {
							if (!TextUtils.isEmpty((String) imageMap.get("F" + (k + 1)))) {
								total++;
							}
						}

						for (int k = 0; k < imageMap.size(); k++) {
							if (!TextUtils.isEmpty((String) imageMap.get("F" + (k + 1)))) {
								uploadImage((String) imageMap.get("F" + (k + 1)), workOrder.ApplyId, "F" + (k + 1),
										(k + 1), total);
							}
						}

						// This toast appears as soon as the uploads start. Their own toasts follow
						// when the last one finishes.
						showToast("修改成功");
					} else {

						// The new ApplyId comes from the first data entry of the response. If it
						// is empty, nothing is uploaded and the screen stays open.
						if (!TextUtils.isEmpty(workOrder.ApplyId = countBean.data.get(0))) {
							for (int i = 0; i < imageMap.size(); i++) {
								// All five slots are uploaded with total = imageMap.size(),
								// including empty ones. An empty path that errors still counts
								// toward total but not as a failure. Example: with F1 to F3 set,
								// five calls run, and if only F4 and F5 error the screen still
								// closes.
								uploadImage((String) imageMap.get("F" + (i + 1)), workOrder.ApplyId, "F" + (i + 1),
										(i + 1), imageMap.size());
							}
						}
						showToast("申请成功");
					}
				} else {
					// On success the loading view is hidden by the upload callbacks instead, so it
					// is hidden here only on failure.
					hideLoadingUtil();
					showToast("操作失败");
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				hideLoadingUtil();
				showToast("操作失败");
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		}, submitUrl, new String[]{ParamEncoder.encode(applyJson)});
	}

	@Override
	public void initialize() {
		super.initialize();
		// initData must run first, because setupMemberList uses the adapter it creates.
		initData();
		setupTitle();
		setupMemberList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			// Result code 100 returns a "photos" list, of which only the first path is used.
			if (data != null && resultCode == 100) {
				ArrayList<String> photos = data.getStringArrayListExtra("photos");

				if (pickingHead) {
					Glide.with(this).load(photos.get(0)).placeholder(R.drawable.household)
							.error(R.drawable.household).into(headImage);
					imageMap.put("F4", photos.get(0));
				} else {
					Glide.with(this).load(photos.get(0)).placeholder(R.drawable.household)
							.error(R.drawable.household).into(proposerImage);
					imageMap.put("F5", photos.get(0));
				}
			}

			// Result code 101 returns a single "imgPath". A blank path keeps the current image and
			// map entry.
			if (resultCode == 101) {
				if (data != null) {
					String path = data.getExtras().getString("imgPath");

					if (!StringUtils.isBlank(path)) {
						if (pickingHead) {
							Glide.with(this).load(path).placeholder(
									R.drawable.household).error(R.drawable
									.household).into(headImage);
							imageMap.put("F4", path);
						} else {
							Glide.with(this).load(path).placeholder(
									R.drawable.household).error(R.drawable
									.household).into(proposerImage);
							imageMap.put("F5", path);
						}
					}
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_next);

		// Injection must happen before initialize, because initialize uses the injected views.
		x.view().inject(this);

		initialize();
	}
}
