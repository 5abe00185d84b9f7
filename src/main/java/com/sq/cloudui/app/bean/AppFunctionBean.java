/*
 * Serializable entry of AppFuncListBean's function array, holding an id, a name and an expiration
 * date as plain strings; nothing is parsed or checked, and any field never set stays null.
 */
package com.sq.cloudui.app.bean;

import java.io.Serializable;

public class AppFunctionBean implements Serializable{
    private String applicationFunctionId;
    private String expirationDate;
    private String name;

    public String getApplicationFunctionId() {
        return applicationFunctionId;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getName() {
        return name;
    }

    public void setApplicationFunctionId(String applicationFunctionId) {
        this.applicationFunctionId = applicationFunctionId;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setName(String name) {
        this.name = name;
    }
}
