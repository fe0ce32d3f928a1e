package com.lorrelor.commonlib.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base screen: sets getLayoutId() as the content view, binds it with ButterKnife, then runs the
 * hooks in the order initParams, initView(Bundle), initView(), initData, initListener. Each hook
 * does nothing unless a screen overrides it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initParams(savedInstanceState);
        initView(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    /**
     * Reads intent extras or saved state, before any view is set up.
     */
    public void initParams(Bundle savedInstanceState) {
    }

    public void initView(Bundle savedInstanceState) {
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initListener() {
    }
}
