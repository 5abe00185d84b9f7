/*
 * Parses a response body and reports success only when its JSON "code" field equals 1. A missing
 * code, any other value or unparseable text yields false, and exceptions are printed rather than
 * thrown.
 */
package com.sq.cloudui.api;

import org.json.JSONObject;

/**
 * 请求api的基础类
 *
 */
abstract class BaseApiRequest {

    protected boolean checkRespDataResult(String resp) {
        boolean rect = false;
        try {
            JSONObject obj = new JSONObject(resp);
            if (resp != null) {
                boolean compareCode = !(obj.optInt("code") == 1) ? false : true;
                if (compareCode) {
                    rect = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rect;
    }


}
