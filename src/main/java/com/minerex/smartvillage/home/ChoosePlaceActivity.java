/*
 * Lets the user pick province, town, county, village and hamlet in turn from dialogs with fixed
 * four-entry lists, writing each choice into its TextView. A level opens only after the level
 * above has changed from its initial prompt text, and choosing a hamlet closes the activity
 * without setting a result.
 */
package com.minerex.smartvillage.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChoosePlaceActivity extends BaseActivity {
    @ViewInject(R.id.choose_province)
    private TextView provinceView;
    @ViewInject(R.id.choose_towm)
    private TextView townView;
    @ViewInject(R.id.choose_county)
    private TextView countyView;
    @ViewInject(R.id.choose_village)
    private TextView villageView;
    @ViewInject(R.id.choose_hamlet)
    private TextView hamletView;

    /**
     * Each pick sets the text and dismisses the dialog; the list shows index 0 as checked, but the
     * TextView changes only on an actual tap.
     */
    private void showChoiceDialog(final TextView view, final String[] items, final boolean
            finish) {
        new AlertDialog.Builder(ChoosePlaceActivity.this).setSingleChoiceItems(items, 0, new
                DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                view.setText(items[which]);
                dialog.dismiss();
                // finish is true only for the hamlet level, the end of the chain.
                if (finish)
                {
                    hideLoadingUtil();
                    finish();
                }
            }
        }).show();
    }

    /**
     * One handler serves the back button and all five rows, dispatching on the clicked view's id.
     */
    @Event(value = {R.id.titlebar_iv_left,
            R.id.choose_province, R.id.choose_towm, R.id.choose_county, R.id.choose_village,R
            .id.choose_hamlet})
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                hideLoadingUtil();
                finish();
                break;
            case R.id.choose_province:
                showChoiceDialog(provinceView, new String[]{"省1", "省2", "省3", "省4"}, false);
                break;
            case R.id.choose_towm:
                // The comparison is against the string resource shown before any pick, so an
                // unchanged prompt means the level above is still empty and a toast asks for it
                // first.
                if (provinceView.getText().equals(getString(R.string
                        .choose_place_province)))
                    showToast("请先选择省");
                else
                    showChoiceDialog(townView, new String[]{"市1", "市2", "市3", "市4"}, false);
                break;
            case R.id.choose_county:
                if (townView.getText().equals(getString(R.string.choose_place_town)))
                    showToast("请先选择市");
                else
                    showChoiceDialog(countyView, new String[]{"县1", "县2", "县3", "县4"}, false);
                break;
            case R.id.choose_village:
                if (countyView.getText().equals(getString(R.string
                        .choose_place_county)))
                    showToast("请先选择县");
                else
                    showChoiceDialog(villageView, new String[]{"乡1", "乡2", "乡3", "乡4"}, false);
                break;
            case R.id.choose_hamlet:
                if (villageView.getText().equals(getString(R.string
                        .choose_place_village)))
                    showToast("请先选择乡");
                else
                    showChoiceDialog(hamletView, new String[]{"村1", "村2", "村3", "村4"}, true);
                break;
        }
    }

    public void initTitleBar() {
        new TitleBarHelper(this).init().setTitle("选村");
    }

    public void initData() {

    }

    public void initListeners() {

    }

    /**
     * No request is made; every list comes from the arrays in eventClick.
     */
    @Override
    public void getDataFromWeb(int id) {

    }

    @Override
    public void initialize() {
        super.initialize();
        initTitleBar();
        initData();
        initListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_place);
        // Views must be injected before initialize and before any click handler reads them.
        x.view().inject(this);
        initialize();
    }
}
