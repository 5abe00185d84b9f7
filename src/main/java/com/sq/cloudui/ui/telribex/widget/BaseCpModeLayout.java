/*
 * A shared base for the device display-mode views. The findViews hook runs initView and then
 * initListener, so listeners can use views set up in initView. Data calls go to whatever adapter
 * the subclass returns from getLayoutAdapter. The per-item change callback is relayed to the
 * single listener set from outside, and refreshMachineLockState does nothing here.
 */
package com.sq.cloudui.ui.telribex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.cloudui.base.BaseWidgetView;
import com.sq.cloudui.ui.telribex.DeviceMachineUtil;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

import java.util.List;

/**
 * Base of the device display modes: inflates the mode's layout, then runs initView and
 * initListener. The data calls go to the mode's adapter unless a mode overrides them.
 */
public abstract class BaseCpModeLayout extends BaseWidgetView implements IModeLayout, OnEveryChangeAdapterListener {

    protected OnEveryChangeAdapterListener mEveryAdapterItemChangeListener;

    public BaseCpModeLayout(@NonNull Context context) {
        super(context);
    }

    public BaseCpModeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCpModeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseCpModeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void findViews(View view) {
        // Order matters: initListener may touch views that exist only after initView.
        initView(view);
        initListener();
    }

    protected abstract void initView(View root);

    protected abstract void initListener();

    /**
     * Called on every data call, so it must return the same adapter each time and must not be null
     * once the view is set up.
     */
    protected abstract BaseEasyAdapter<DeviceMachine> getLayoutAdapter();

    @Override
    public void addDataList(List<DeviceMachine> lst) {
        // Null or empty input leaves the adapter untouched.
        if (lst == null || lst.isEmpty()) {
            return;
        }
        getLayoutAdapter().addData(lst);
    }

    @Override
    public void setDataList(List<DeviceMachine> lst) {
        // An empty list still reaches the adapter; only null is skipped.
        if (lst == null) {
            return;
        }
        getLayoutAdapter().setDataList(lst);
    }

    @Override
    public void setOnEveryAdapterItemChangeListener(OnEveryChangeAdapterListener mListener) {
        mEveryAdapterItemChangeListener = mListener;
    }

    @Override
    public void notifyRefreshItem(String itemId) {
        // Looks the id up in the adapter's current list. A negative position means the id was not
        // found, and the refresh is then skipped.
        int pos = DeviceMachineUtil.findDevicePosition(getLayoutAdapter().getDataList(), itemId);
        if (pos >= 0) {
            // Rebinds only that row rather than the whole list.
            getLayoutAdapter().notifyItemChanged(pos);
        }
    }

    @Override
    public void onEveryItemChange() {
        // Relays the change to the outside listener; with none set, the change is dropped.
        if (mEveryAdapterItemChangeListener != null) {
            mEveryAdapterItemChangeListener.onEveryItemChange();
        }
    }

    /**
     * Only the immersion mode shows the operation lock; the other modes ignore it.
     */
    public void refreshMachineLockState(boolean isLock) {
    }
}
