/*
 * Represents one cloud phone slot in the machine lists, adding to MachineBean a list item type,
 * reboot tracking, a shared flag and an optional share authorization. isOnEnableState decides from
 * the bind, reboot, oversold, maintenance, reset and health fields whether the machine can be
 * used. Reboots are detected through RebootEntity.isDeviceRebooting, which checks both
 * restartStatus and the latest RebootEntity. setAuthDeviceBean copies ids, status and validity
 * from an authorization, so a shared device can be shown like an owned one.
 */
package com.sq.cloudui.ui.telribex.bean;

import androidx.annotation.Keep;

import com.sq.cloudui.pub.TimeUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

@Keep
public class DeviceMachine extends com.sq.cloudui.ui.telribex.bean.MachineBean implements Serializable {


    public static final int TYPE_PHONE = 0;
    public static final int TYPE_EMPTY = 1;
    public static final int TYPE_BUY = 2;

    public static final int STATUS_SHARING = 1;
    /**
     * 维护状态 0-未维护 1-维护中
     */
    public static final int STATE_MAINT_NOT = 0;
    public static final int STATE_MAINT_ING = 1;


    /**
     * 健康状态 0-故障 1-在线
     */
    public static final int STATE_HEALTH_FAULT = 0;
    public static final int STATE_HEALTH_ONLINE = 1;


    /**
     * 运行状态 1-运行中 2-重启中 3-维修中
     */
    public static final int STATE_RUNNING = 1;
    public static final int STATE_REBOOTING = 2;
    public static final int STATE_IN_MAINTENANCE = 3;
    public static final int STATE_REBOOTING_TYPE_1 = 1;
    public static final int STATE_REBOOTING_TYPE_2 = 2;
    public static final int STATE_REBOOTING_TYPE_3 = 3;
    public static final int STATE_REBOOTING_NO = 0;



    public static final int STATE_RESETING_YES = 1;
    public static final int STATE_RESETING_NO = 1;

    public static final int STATE_OVERSOLD_RECYCLER_NO = 50;//未回收
    public static final int STATE_OVERSOLD_RECYCLER_YES = -50;//已回收

    /**
     * 设备类型 0云手机 1空槽位 2待购设备
     */
    private int itemType;


    private int state;


    private int position;
    private List<FunctionKeyBean> functionKeyBeanList;

    private AuthDeviceBean authDeviceBean;
    private boolean beShared;
    private RebootEntity mRebootEntity;


    /**
     * getProtocol and getToken return fixed values here: protocol 0 and no token.
     */
    public int getProtocol() {
        return 0;
    }

    public String getToken() {
        return null;
    }

    public AuthDeviceBean getAuthDeviceBean() {
        return authDeviceBean;
    }

    public String getDeviceName() {
        return getDeviceAliases();
    }

    public List<FunctionKeyBean> getFunctionKeyBeanList() {
        return functionKeyBeanList;
    }

    public int getItemType() {
        return itemType;
    }

    public int getPosition() {
        return position;
    }

    public RebootEntity getRebootEntity() {
        return mRebootEntity;
    }

    public int getState() {
        return state;
    }

    /**
     * String concatenation gives the numeric device id as decimal text; for example, 1024 becomes
     * "1024".
     */
    public String getUserPhoneId() {
        return "" + cpTnUserDeviceId;
    }

    /**
     * Validity strings are parsed as "yyyy-MM-dd HH:mm:ss" wall-clock time at UTC+8, the same way
     * as in AuthDeviceBean.
     */
    public long getValidEndTimeStamp() {
        return TimeUtils.string2Millis(validEndTime, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+8"));
    }

    public long getValidStartTimeStamp() {
        return TimeUtils.string2Millis(validStartTime, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+8"));
    }

    public boolean isBeShared() {
        return beShared;
    }

    /**
     * Only an order number starting with "ZB" counts; a null order number gives false.
     */
    public boolean isFromZeroBuy() {
        String tempOrderNo = this.orderNo;
        if (tempOrderNo != null && tempOrderNo.startsWith("ZB")) {
            return true;
        } else {
            return false;
        }
    }

    //是否可以用
    public boolean isOnEnableState() {
        // The checks run in order and the first match decides. An unbound machine (bindStatus 0)
        // or a rebooting one is not usable. An oversold status of -50 is usable without looking at
        // maintenance, reset or health. Otherwise, maintenance, resetting or health status 0 make
        // it unusable.
        if (bindStatus == 0) return false;
        if (RebootEntity.isDeviceRebooting(this)) return false;//重启中
        if (oversoldStatus == -50) return true;

        if (maintStatus == STATE_MAINT_ING) return false;//维修中
        if (isReseting == STATE_RESETING_YES) return false;//重置中
        // If healthStatus is a boxed null, equals returns false, so the machine is not treated as
        // faulted.
        if (Integer.valueOf(DeviceMachine.STATE_HEALTH_FAULT).equals(healthStatus)) return false;//已故障
        return true;
    }

    //是否过期
    public boolean isVailExpireDate() {
        // Counts as expired when the parsed end time is at or before the device clock, so an end
        // time equal to now is already expired.
        long expireDate = getValidEndTimeStamp();
        long devTime = System.currentTimeMillis();
        long tempTime = expireDate - devTime;
        if (tempTime <= 0) {//已过期
            return true;
        } else {
            return false;
        }
    }




    /**
     * The argument must not be null. Its device id, status, anchor user id (stored as
     * fkCpTnUserId) and validity strings overwrite this machine's fields before the reference is
     * kept.
     */
    public void setAuthDeviceBean(AuthDeviceBean authDeviceBean) {
        this.cpTnUserDeviceId = authDeviceBean.getUserDeviceId();
        this.status = authDeviceBean.getStatus();
        this.fkCpTnUserId = authDeviceBean.getAnchorCpTnUserId();
        this.validEndTime = authDeviceBean.getValidEndTime();
        this.validStartTime = authDeviceBean.getValidStartTime();
        this.authDeviceBean = authDeviceBean;
    }

    public void setBeShared(boolean beShared) {
        this.beShared = beShared;
    }

    public void setDeviceName(String deviceName) {
        this.setDeviceAliases(deviceName);
    }

    public void setFunctionKeyBeanList(List<FunctionKeyBean> functionKeyBeanList) {
        this.functionKeyBeanList = functionKeyBeanList;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRebootEntity(RebootEntity rebootEntity) {
        // Clearing the entity also resets restartStatus to STATE_REBOOTING_NO, so
        // isDeviceRebooting then returns false.
        if (rebootEntity == null) {
            setRestartStatus(STATE_REBOOTING_NO);
        }
        mRebootEntity = rebootEntity;
    }

    public void setState(int state) {
        this.state = state;
    }


    /**
     * Reboot progress for a machine, held as a status code plus a message. Equality uses both, so
     * the same code with different text counts as a new status.
     */
    public static class RebootEntity implements Serializable {
        public static final int READY = -1;//准备重启
        public static final int REBOOTING = 0;//重启中
        public static final int FINISH = 1;
        public static final int FAILURE = 2;//重启失败

        public static final int NONE = 3;


        public static final int UNKNOWN_DEFAULT = -10010;//未知默认状态

        public int status;
        public String message;

        public RebootEntity(int status, String message) {
            this.status = status;
            this.message = message;
        }

        /**
         * Returns true when there is no machine or no earlier entity, and otherwise only when the
         * status or message differs. For example, old (0,"a") and new (0,"a") give false, while
         * new (1,"a") gives true.
         */
        public static boolean hasNewStatus(DeviceMachine machine, RebootEntity newRebootEntity) {
            if (machine == null) return true;
            RebootEntity oldMachine = machine.getRebootEntity();
            if (oldMachine == null) return true;
            return !oldMachine.equals(newRebootEntity);
        }

        public static boolean isDeviceRebooting(DeviceMachine machine) {
            if (machine == null) return false;
            // A non-zero restartStatus counts as rebooting even without an entity. Otherwise only
            // READY (-1) or REBOOTING (0) entities count, and FINISH, FAILURE and the other codes
            // do not.
            if (machine.getRestartStatus() != STATE_REBOOTING_NO) {
                return true;
            }
            RebootEntity rebootEntity = machine.getRebootEntity();
            if (rebootEntity == null) return false;
            if (REBOOTING == rebootEntity.status || READY == rebootEntity.status) {//重启中
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RebootEntity that = (RebootEntity) o;

            if (status != that.status || !Objects.equals(message, that.message)) return false;
            else return true;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal entities always get equal
            // hashes.
            return Objects.hash(message, status);
        }
    }

}
