/*
 * Shows the description of one village-office item passed in by the launching intent and offers a
 * way to apply for it. On create, the views are injected, then the intent extras fill the title
 * and description, and the apply buttons and no-network banner are set. The apply button shown
 * depends on whether two organisation ids are stored, and onResume checks this again. Applying
 * opens ApplyActivity for a result, and a matching result closes this screen as well.
 */
package com.minerex.smartvillage.home.villageoffice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.smartvillage.home.LoginActivity;
import com.minerex.util.NetworkUtil;
import com.minerex.util.SpUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VillageWorlkDetailActivity extends BaseActivity {
    String userOrgId, myOrgId;
    @ViewInject(R.id.tv_view) private TextView descriptionView;
    private String itemText;
    private String dictionaryDesc;
    @ViewInject(R.id.no_net) private TextView noNetView;
    @ViewInject(R.id.commit) private TextView commitView;
    @ViewInject(R.id.commit_unclick) private TextView commitUnclickView;
    /**
     * The commit button opens ApplyActivity with the item title under "key" and isModification set
     * to false, using request code 13, which onActivityResult checks. The no_net banner opens the
     * network settings. The commit_unclick variant sends the user to LoginActivity.
     */
    @Event(value = {R.id.commit, R.id.no_net, R.id.commit_unclick})
    private void eventClick(View v) {
        switch (v.getId()) {
            case R.id.commit://提交申请
                Intent intent = new Intent(this, ApplyActivity.class);
                intent.putExtra("key", itemText);
                intent.putExtra("isModification", false);
                startActivityForResult(intent, 13);
                break;
            case R.id.no_net:
                NetworkUtil.openNetworkSettings(this);
                break;
            case R.id.commit_unclick:
                startActivity(LoginActivity.class, "1");
                break;
            default:
                break;
        }
    }

    public void loadIntentData() {
        // The launching intent must carry extras, because getExtras() returns null otherwise and
        // the next line would throw. The "text" extra becomes both the title and the "key" passed
        // on to ApplyActivity.
        Bundle extras = getIntent().getExtras();
        itemText = extras.getString("text");
        dictionaryDesc = extras.getString("DictionaryDesc");
        commitView.setText("点击申请");
        commitUnclickView.setText("点击申请");
        new TitleBarHelper(this)
                .init()
                .setTitle(itemText)
                .setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateApplyButtons();
    }

    /**
     * Both ids must be non-empty for the real apply button to show. For example, if UserOrgId is
     * stored as "", only commit_unclick is visible, and tapping it leads to login instead of the
     * application form.
     */
    private void updateApplyButtons() {
        userOrgId = (String) SpUtil.get("UserOrgId", "");
        myOrgId = (String) SpUtil.get("MyOrgID", "");
        if (TextUtils.isEmpty(userOrgId) || TextUtils.isEmpty(myOrgId)) {
            commitUnclickView.setVisibility(View.VISIBLE);
            commitView.setVisibility(View.GONE);
        } else {
            commitUnclickView.setVisibility(View.GONE);
            commitView.setVisibility(View.VISIBLE);
        }
    }

    public void showDescription() {
        descriptionView.setText(dictionaryDesc);
    }

    @Override
    public void getDataFromWeb(int requestFlag) {

    }

    @Override
    public void initialize() {
        super.initialize();
        loadIntentData();
        showDescription();
        refreshView();
    }

    public void refreshView() {
        updateNoNetView();
    }

    public void updateNoNetView() {
        if (isNetwork()) {
            noNetView.setVisibility(View.GONE);
        } else {
            noNetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The screen closes only when request 13 comes back with result code 13. Any other result
     * leaves it open, and super still receives every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 13:
                if (resultCode == 13) {
                    finish();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.big_disease_help);
        // Injection has to run before initialize(), because loadIntentData and the view updates
        // write to the injected TextViews.
        x.view().inject(this);
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this on every resume picks up a login or network change made in another screen.
        // On first start these checks run twice, once from initialize() and once here.
        updateApplyButtons();
        updateNoNetView();
    }
}
