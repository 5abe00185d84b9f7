/*
 * Activity base that owns one presenter. The presenter is created before super.onCreate runs, so
 * it already exists during the base class setup, and it is stopped after super.onDestroy.
 */
package com.sq.cloudui.base;

import android.os.Bundle;

public abstract class BaseMvpActivity<T extends BasePresenter<? extends BaseView, ? extends BaseModel>> extends BaseUIActivity {

    private T mPresenter;

    public abstract T createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.stop();
        }
    }
}
