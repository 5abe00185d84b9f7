/*
 * Common contract for the machine list layouts. It lets callers switch between grid, paged and
 * immersive modes while passing each one data, listeners, item refreshes and the current position.
 */
package com.sq.cloudui.ui.telribex.widget;

import com.sq.cloudui.ui.telribex.adapter.BaseMachineListAdapter;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;

import java.util.List;

public interface IModeLayout {

    int getLayoutCurrPagePosition();

    void setLayoutCurrPagePosition(int position);

    void addDataList(List<DeviceMachine> lst);

    void setDataList(List<DeviceMachine> lst);

    void setOnAdapterChildClickListener(BaseMachineListAdapter.OnChildClickListener l);

    void setOnEveryAdapterItemChangeListener(OnEveryChangeAdapterListener mListener);

    void notifyRefreshItem(String itemId);

}
