/*
 * Static helpers over DeviceMachine lists: they fill blank names with a default label, look
 * devices up, derive a display state and its tint, page a list, and collapse devices into SKU
 * banner items. A miss returns -1 or null rather than throwing, and the list adapters call some of
 * these helpers while binding rows.
 */
package com.sq.cloudui.ui.telribex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.content.res.ResourcesCompat;

import com.sq.cloudui.R;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.telribex.data.MachineUiState;
import com.sq.cloudui.ui.mine.bean.BannerItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DeviceMachineUtil {

    /**
     * Mutates the beans in place, and only a null or empty alias gets the localized default label;
     * a null list is a no-op.
     */
    private static void fillDeviceAliases(List<DeviceMachine> dataList) {
        if (dataList == null) {
            return;
        }
        for (DeviceMachine deviceMachine : dataList) {
            if (TextUtils.isEmpty(deviceMachine.getDeviceAliases())) {
                deviceMachine.setDeviceAliases(SQApplication.getAppContext().getString(R.string.bp_ui_my_device));
            }
        }
    }

    /**
     * Fills the alias field, not deviceName, by delegating to fillDeviceAliases.
     */
    public static void fillDeviceName(List<DeviceMachine> dataList) {
        fillDeviceAliases(dataList);
    }

    /**
     * Every blank deviceName gets the same text, the default label followed by "1".
     */
    public static <T extends DeviceMachine> void fillDeviceNameWithNum(List<T> dataList) {
        if (dataList == null) {
            return;
        }

        for (T deviceMachine : dataList) {
            if (TextUtils.isEmpty(deviceMachine.getDeviceName())) {
                deviceMachine.setDeviceName(ResUtil.getString(R.string.bp_ui_my_device) + "1");
            }
        }
    }

    /**
     * Null when the id is empty or matches no device.
     */
    public static DeviceMachine findDevice(List<DeviceMachine> machineList, String userPhoneId) {
        int cpIndex = findDevicePosition(machineList, userPhoneId);
        if (cpIndex >= 0) {
            return machineList.get(cpIndex);
        }
        return null;
    }

    /**
     * Tries indexOf first, which relies on DeviceMachine's equals, then scans by userPhoneId so
     * that another instance of the same device still matches; a null machine gives -1.
     */
    public static int findDevicePosition(List<DeviceMachine> dataList, DeviceMachine machine) {
        if (machine == null) {
            return -1;
        }
        int index = dataList.indexOf(machine);
        if (index != -1) {
            return index;
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                DeviceMachine d = dataList.get(i);
                String findItemUserPhoneId = machine.getUserPhoneId();
                if (!TextUtils.isEmpty(findItemUserPhoneId)
                        && findItemUserPhoneId.equals(d.getUserPhoneId()))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first non-empty value of alias, then deviceName, then the default label; a null
     * item gives an empty string.
     */
    public static String getDeviceNameX(DeviceMachine item) {
        if (item == null) {
            return "";
        }
        String defaultName;
        if (!TextUtils.isEmpty(item.getDeviceAliases())) {
            return item.getDeviceAliases();
        }
        if (!TextUtils.isEmpty(item.getDeviceName())) {
            return item.getDeviceName();
        }
        defaultName = SQApplication.getAppContext().getString(R.string.bp_ui_my_device);
        return defaultName;
    }

    /**
     * reboot and offline have their own resources, while running and any other value share the
     * default branch. A null state returns null, not a pair.
     */
    public static Pair<String, ColorStateList> getDeviceStatusUiStyle(Context context, MachineUiState itemStatus) {
        if (itemStatus == null) {
            return null;
        }
        int statusColor;
        int statusResId;
        String statusName;
        switch (itemStatus) {
            case reboot:
                statusColor = R.color.bp_color_cpl_reboot;
                statusResId = R.string.bp_ui_dev_reboot;
                break;
            case offline:
                statusColor = R.color.bp_color_cpl_offline;
                statusResId = R.string.bp_ui_dev_offline;
                break;
            case running:
            default: {
                statusColor = R.color.bp_color_cpl_running;
                statusResId = R.string.bp_ui_dev_running;
            }
            break;
        }

        ColorStateList colorStateList = ResourcesCompat.getColorStateList(context.getResources(), statusColor, context.getTheme());
        statusName = context.getString(statusResId);

        return new Pair<>(statusName, colorStateList);
    }

    /**
     * The first match wins. Rebooting gives reboot. An oversold recycled device is then always
     * running, which hides the maintenance, reset and fault flags. Each of those three flags gives
     * offline, and anything else is running. For example, a device that is oversold and under
     * maintenance shows running.
     */
    public static MachineUiState getMachineUiState(DeviceMachine machine) {

        boolean rebooting = DeviceMachine.RebootEntity.isDeviceRebooting(machine);
        if (rebooting) {
            return MachineUiState.reboot;
        }

        //-50手机则不显示离线点
        if (machine.getOversoldStatus() == DeviceMachine.STATE_OVERSOLD_RECYCLER_YES) {
            return MachineUiState.running;
        }
        boolean isOffline;
        isOffline = machine.getMaintStatus() == DeviceMachine.STATE_MAINT_ING;
        if (isOffline) {
            return MachineUiState.offline;
        }

        isOffline = machine.getIsReseting() == DeviceMachine.STATE_RESETING_YES;
        if (isOffline) {
            return MachineUiState.offline;
        }

        // Uses a boxed equals, so a null health status doesn't match.
        if (Integer.valueOf(DeviceMachine.STATE_HEALTH_FAULT).equals(machine.getHealthStatus())) {
            return MachineUiState.offline;
        }
        return MachineUiState.running;
    }

    /**
     * Returns a subList view backed by dataList. With 25 items and pageSize 10, pageIndex 2 gives
     * items 20 to 24 (end 30 is clamped to 25). pageIndex 3 starts at 30, past the end, so it
     * returns null.
     */
    public static List<DeviceMachine> getPageData(List<DeviceMachine> dataList, int pageIndex, int pageSize) {
        if (pageIndex < 0) {
            return null;
        }
        int startPos = pageIndex * pageSize;
        int endPos = startPos + pageSize;
        if (endPos > dataList.size()) {
            endPos = dataList.size();
        }
        if (startPos >= dataList.size()) {
            return null;
        }
        return dataList.subList(startPos, endPos);
    }

    /**
     * Keys each item by code and name joined with "_". The LinkedHashMap keeps first-seen order,
     * and a later duplicate replaces the value in place, so SKUs A, B, A give A then B.
     */
    public static List<BannerItem> getSkuBannerItemList(List<DeviceMachine> machineList) {
        LinkedHashMap<String, BannerItem> valueMap = new LinkedHashMap<>();
        if (machineList != null && !machineList.isEmpty()) {
            for (DeviceMachine machine : machineList) {
                BannerItem bannerItem = new BannerItem(machine.getFkOdItemSkuCode(), machine.getFkOdItemSkuName(), machine.getItemMainPicAddress());
                String key = bannerItem.getCode() + "_" + bannerItem.getName();
                bannerItem.setImgKey(key);
                valueMap.put(key, bannerItem);
            }
        }
        return new ArrayList<>(valueMap.values());
    }

    /**
     * Always returns a new list, empty for null input; null ids are kept.
     */
    public static ArrayList<String> getUsePhoneIdList(List<DeviceMachine> dataList) {
        ArrayList<String> phoneIdArrayList = new ArrayList<>();
        if (dataList == null) {
            return phoneIdArrayList;
        }
        for (DeviceMachine machineBean : dataList) {
            phoneIdArrayList.add(machineBean.getUserPhoneId());
        }
        return phoneIdArrayList;
    }

    /**
     * Null for a null list or an out-of-range position.
     */
    public static DeviceMachine findDevice(List<DeviceMachine> dataList, int position) {
        if (dataList == null) {
            return null;
        }
        if (position >= 0 && position < dataList.size()) {
            return dataList.get(position);
        } else {
            return null;
        }
    }

    /**
     * The first match wins when ids repeat; an empty id or a null or empty list gives -1.
     */
    public static int findDevicePosition(List<DeviceMachine> dataList, String userPhoneId) {
        if (TextUtils.isEmpty(userPhoneId) || dataList == null || dataList.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < dataList.size(); i++) {
            DeviceMachine machine = dataList.get(i);
            if (userPhoneId.equals(machine.getUserPhoneId())) {
                return i;
            }
        }
        return -1;
    }
}
