/*
 * Settings model in which only account removal does any work. It forwards the bundle to
 * LoginManager and turns the callback's success flag and raw result into a status code and a
 * parsed HttpResult for the listener. The update check and log authorization are empty.
 */
package com.sq.cloudui.ui.mine.setting.model;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.ui.mine.setting.contract.SettingsContract;

public class SettingsModel extends BaseModel implements SettingsContract.Model {

    @Override
    public void requestAuthOpenLog() {
        //do nothing

    }

    @Override
    public void requestCheckAppUpdate(String projectType, String channel, IModelListener listener) {
     //do nothing
    }


    @Override
    public void removeAccount(Bundle bundle, IModelListener listener) {
        LoginManager.getInstance().removeAccount(bundle, ((isSuccess, result) -> {
            // The result is parsed before the success check, so the listener gets the parsed
            // HttpResult on failure too, with 200 for success and 400 for failure.
            HttpResult<Object> data = JsonUtil.toBean(result,JsonUtil.getType(HttpResult.class,JsonElement.class));
            if (isSuccess){
                listener.httpResult(200,data);
            } else {
                listener.httpResult(400,data);
            }
        }));
    }
}
