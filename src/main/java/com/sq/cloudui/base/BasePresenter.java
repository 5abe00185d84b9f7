/*
 * Links one view and one model. The constructor stores the view and builds the model, and stop
 * tears both down so late callbacks can check isNullMvpView.
 */
package com.sq.cloudui.base;

public abstract class BasePresenter<V extends BaseView,M extends BaseModel> {

    protected M mMvpMode;
    protected V mMvpView;

    protected String TAG = BasePresenter.class.getSimpleName();

    public BasePresenter(V view) {
        mMvpView = view;
        // createMvpMode runs inside this constructor, before any subclass field initializers, so
        // overrides must not rely on subclass fields.
        mMvpMode = createMvpMode();
        TAG = this.getClass().getSimpleName();
    }

    protected abstract M createMvpMode();

    protected boolean isNullMvpView() {
        return mMvpView == null;
    }

    public void stop() {
        if (null != mMvpMode) {
            mMvpMode.stop();
            mMvpMode = null;
        }
        if (null != mMvpView) {
            mMvpView = null;
        }
    }
}
