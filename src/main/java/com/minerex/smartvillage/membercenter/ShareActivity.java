/*
 * Shows one of two share images, chosen by the int extra "key". The value 0, which is also the
 * default when the extra is absent, selects the android drawable, and any other value selects the
 * ios one.
 */
package com.minerex.smartvillage.membercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.minerex.smartvillage.R;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShareActivity extends BaseActivity {

    @ViewInject(R.id.share)
    ImageView shareImage;
    int platformType;

    @Event({R.id.titlebar_iv_left})
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;
            default:

                break;
        }
    }

    public void initTitleBar() {
        new TitleBarHelper(this).init().setTitle(getResources().getString(R.string.person_info_item_7));
    }

    public void initData() {
        // Must run before initView, which reads platformType.
        platformType = getIntent().getIntExtra("key", 0);
    }

    public void initView() {
        if (platformType == 0) {
            shareImage.setImageResource(R.drawable.android);
        } else {
            shareImage.setImageResource(R.drawable.ios);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        initTitleBar();
        initData();
        initView();
    }

    @Override
    public void getDataFromWeb(int requestCode) {


    }

    /**
     * Injection comes before initialize, because initView sets shareImage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        x.view().inject(this);
        initialize();

    }
}
