/*
 * Base for data models that report HTTP results to one listener, which is passed in by the
 * constructor. stop clears that listener, and BasePresenter.stop calls it. TAG is static, so it
 * holds the simple name of the last model constructed.
 */
package com.sq.cloudui.base;

import com.sq.cloudui.http.HttpResult;

public abstract class BaseModel {

    protected static String TAG = BaseModel.class.getSimpleName();

    public interface IModelListener<T> {
        void httpResult(int requestId, HttpResult<T> result);
    }

    protected IModelListener mModelListener;

    public BaseModel() {
        TAG = this.getClass().getSimpleName();
    }

    public void stop() {
        mModelListener = null;
    }

    public BaseModel(IModelListener listener) {
        TAG = this.getClass().getSimpleName();
        mModelListener = listener;
    }


}
