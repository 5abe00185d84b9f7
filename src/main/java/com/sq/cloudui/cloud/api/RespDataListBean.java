/*
 * Generic holder that carries a list of items of type T in its deviceBeanList property, read and
 * replaced only through its getter and setter.
 */
package com.sq.cloudui.cloud.api;

import java.util.List;

public class RespDataListBean<T> {
    private List<T> deviceBeanList;

    public List<T> getDeviceBeanList() {
        return deviceBeanList;
    }

    public void setDeviceBeanList(List<T> deviceBeanList) {
        this.deviceBeanList = deviceBeanList;
    }
}
