/*
 * A static screen that shows the activity_about layout and closes when the back row is tapped. Its
 * BaseActivity hooks are all left empty.
 */
package com.lorrelor.soundrecorder.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrelor.commonlib.base.BaseActivity;
import com.lorrelor.soundrecorder.R;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.ll_back)
    public LinearLayout llBack;

    /**
     * Starts this screen from the given activity with a plain explicit intent and no extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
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
     * Called through AboutActivity_ViewBinding on a debounced click of ll_back.
     */
    @OnClick(R.id.ll_back)
    public void onViewClicked() {
        this.finish();
    }
}
