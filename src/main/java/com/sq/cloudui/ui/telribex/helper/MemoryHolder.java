/*
 * Keeps session data in one process-wide instance: the full device list, the first page of
 * devices, whether the user has a device list, and the zero-buy goods details, plus a shared
 * drawable cache. The lists are fixed objects whose contents are replaced in place, so the getters
 * hand out the live lists and callers that change them change the held data. clearHolderUsrData
 * resets both lists and the flag, but keeps the goods data and the drawable cache.
 */
package com.sq.cloudui.ui.telribex.helper;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.telribex.bean.ItemSkuListDTO;
import com.sq.cloudui.ui.telribex.bean.ZeroGoodsDetailData;
import com.sq.cloudui.ui.manager.util.MachineManagerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 内存保持器
 * 用以存放一些在内存中的临时数据等待调用
 */
public class MemoryHolder {
    public static final MemoryHolder INSTANCE = new MemoryHolder();
    /**
     * LruCache counts each entry as size 1 by default, so this holds up to 32 drawables and evicts
     * the least recently used one beyond that.
     */
    public static final LruCache<String, Drawable> sDrawableCachePool = new LruCache<>(32);

    private final List<DeviceMachine> mAllDeviceMachineList = new ArrayList<>();
    private ZeroGoodsDetailData mZeroBuyGoodsData;

    /**
     * Not final, yet only cleared and refilled here, never reassigned.
     */
    private List<DeviceMachine> mFirstPageDeviceMachineList = new ArrayList<>();
    // 用户是否有云机列表
    private boolean mHasGoodsList;

    private MemoryHolder() {
        //No-op
    }

    /**
     * 添加数据到云机列表中
     */
    public void addToAllDeviceList(List<DeviceMachine> deviceMachineList) {
        if (deviceMachineList == null) {
            return;
        }
        // Appends without checking for duplicates, so adding the same page twice repeats its
        // devices; setToAllDeviceList replaces the list instead.
        mAllDeviceMachineList.addAll(deviceMachineList);
    }

    /**
     * 给holder复位大部分数据
     */
    public void clearHolderUsrData() {
        mFirstPageDeviceMachineList.clear();
        mAllDeviceMachineList.clear();
        mHasGoodsList = false;
    }


    /**
     * 获取全部设备列表。
     */
    public List<DeviceMachine> getAllDeviceMachineList() {
        return mAllDeviceMachineList;
    }


    /**
     * 获取一页数据的设备列表
     *
     * @return list
     */
    public List<DeviceMachine> getFirstPageDeviceMachineList() {
        return mFirstPageDeviceMachineList;
    }

    public int getZeroBuySkuHours() {
        // Returns 0 when there is no goods data, no SKU list, an empty list or a null first SKU;
        // otherwise the duration value of the first SKU.
        if (mZeroBuyGoodsData == null) return 0;
        List<ItemSkuListDTO> itemSkuList = mZeroBuyGoodsData.getItemSkuList();
        if (itemSkuList == null || itemSkuList.isEmpty()) return 0;
        ItemSkuListDTO zeroBuySku = itemSkuList.get(0);
        if (zeroBuySku == null) return 0;
        return zeroBuySku.getDurationSkuTime();
    }

    public boolean hasGoodsList() {
        return mHasGoodsList;
    }

    public void setFirstDeviceMachineList(List<DeviceMachine> deviceMachineList) {
        if (deviceMachineList == null) {
            // A null argument becomes an empty list, so it clears the first page.
            deviceMachineList = new ArrayList<>();
        }
        if (!mFirstPageDeviceMachineList.isEmpty()) {
            mFirstPageDeviceMachineList.clear();
        }
        mFirstPageDeviceMachineList.addAll(deviceMachineList);

        // The screen lock setting follows the first device's password flag; an empty page leaves
        // the previous setting as it was.
        if (!deviceMachineList.isEmpty()) {
            MachineManagerUtil.setIsEnableScreenLock(deviceMachineList.get(0).isEnablePassword());
        }
    }

    public void setHasGoodsList(boolean hasTelriBex) {
        mHasGoodsList = hasTelriBex;
    }

    public void setToAllDeviceList(List<DeviceMachine> deviceMachineList) {
        // Unlike setFirstDeviceMachineList, null is ignored here and the current list stays
        // unchanged.
        if (deviceMachineList == null) {
            return;
        }
        if (!mAllDeviceMachineList.isEmpty()) {
            mAllDeviceMachineList.clear();
        }
        mAllDeviceMachineList.addAll(deviceMachineList);
    }

    public void setZeroBuyGoodsData(ZeroGoodsDetailData zeroGoodsDetailData) {
        this.mZeroBuyGoodsData = zeroGoodsDetailData;
    }

}
