/*
 * A static contact screen that shows the activity_contact layout. Tapping the back row finishes
 * it, and the BaseActivity hooks do nothing.
 */
package com.lorrelor.soundrecorder.activities;

import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrelor.commonlib.base.BaseActivity;
import com.lorrelor.soundrecorder.R;

public class ContactActivity extends BaseActivity {


    @BindView(R.id.ll_back)
    public LinearLayout llBack;

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void initListener() {

    }

    /**
     * Reached through ContactActivity_ViewBinding on a debounced click of ll_back.
     */
    @OnClick(R.id.ll_back)
    public void onViewClicked() {
        this.finish();
    }

}
