/*
 * Keeps the newest document list it is given and, per document type, serves either the locally
 * cached copy or a fresh one fetched over HTTP. setNewestDocumentBeanList must run first:
 * checkUpdateDocument looks the type up in that list, compares its version with the cached copy,
 * and then returns the cache, reports an error, or requests the document and caches the response.
 * Cached documents are kept as JSON strings in local storage under a per-type key.
 */
package com.sq.cloudui.app.document;

import android.os.Bundle;

import com.sq.cloudui.Log;
import com.sq.cloudui.api.HttpClientRequest;
import com.sq.cloudui.api.HttpRespHelper;
import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.app.bean.AppDocumentBean;
import com.sq.cloudui.common.GetResult;
import com.sq.cloudui.common.OnGetResultListener;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.storage.LocalStorage;

import java.lang.reflect.Type;

public class DocumentManager {
    private static final String TAG = DocumentManager.class.getSimpleName();
    /**
     * Null until setNewestDocumentBeanList is called, which makes every lookup return null.
     */
    private AppDocumentBean[] mNewestDocumentBeanList;

    /**
     * Holder class: the JVM creates INSTANCE only when getInstance first touches Single, and class
     * initialization makes that happen once.
     */
    private static final class Single{
        private static final  DocumentManager INSTANCE = new DocumentManager();
    }

    public static DocumentManager getInstance() {
        return Single.INSTANCE;
    }

    /**
     * True when the newest entry or its version is null, when the cached copy or its version is
     * null, or when the versions differ; e.g. newest "3" against cached "2" gives true, "3"
     * against "3" gives false.
     */
    private boolean checkNeedUpdate(AppDocumentBean bean) {
        if (bean == null || bean.version == null) {
            return true;
        }
        AppDocumentBean local = getLocalDetailDocumentBean(bean.type);
        //本地无缓存或无版本号时需要更新
        if (local == null || local.version == null) {
            return true;
        }

        boolean needUpdate = !bean.version.equals(local.version);
        return needUpdate;
    }

    public void checkUpdateDocument(int getFlag) {
        checkUpdateDocument(getFlag,null);
    }
    public void checkUpdateDocument(final int getFlag,final OnGetResultListener<AppDocumentBean> onResultListener) {
        AppDocumentBean needUpdate = findDocumentBeanByType(mNewestDocumentBeanList,getFlag);
        boolean b = checkNeedUpdate(needUpdate);
        Log.d(TAG, "need update document : " + b+" type: "+getFlag);
        if (!b) {
            //无需更新，直接回调本地数据
            if (onResultListener != null) {
                onResultListener.onResult(GetResult.success(null, getLocalDetailDocumentBean(getFlag)));
            }
            return;
        }

        // Reached only because checkNeedUpdate returns true for a null entry, so this check must
        // stay after that call.
        if (needUpdate == null) {
            Log.d(TAG, "the newest document bean is null , cant't update");
            if (onResultListener != null) {
                onResultListener.onResult(GetResult.<AppDocumentBean>error("newest document bean is null"));
            }
            return;
        }

        Bundle data = new Bundle();
        data.putString("version", needUpdate.version);
        data.putString("type", Integer.toString(getFlag));
        HttpClientRequest.getAppInitGetDocument(data, new IHttpRespListener() {
            @Override
            public void onProgress(float percentage) {
                HttpRespHelper.notifyResult(this,percentage);
            }

            @Override
            public void onSuccess(String json) {
                // If parsing throws, the listener is called with an error.
                try {
                    Type type = JsonUtil.getType(HttpResult.class, AppDocumentBean.class);
                    AppDocumentBean appDocumentBean = ((HttpResult<AppDocumentBean>) JsonUtil.toBean(json, type)).getData();
                    // A response with no data is not cached but still reaches the listener as a
                    // success with a null bean.
                    if (appDocumentBean != null) {
                        saveDocumentData(appDocumentBean);
                    }
                    if (onResultListener != null) {
                        onResultListener.onResult(GetResult.success(null, appDocumentBean));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (onResultListener != null) {
                        onResultListener.onResult(GetResult.<AppDocumentBean>error("parse document failed"));
                    }
                }
            }
            @Override
            public void onFailed(String error) {
                Log.d(TAG,"onFailed + " + getFlag);
                if (onResultListener != null) {
                    onResultListener.onResult(GetResult.<AppDocumentBean>error(error));
                }
            }
        });
    }
    public void saveDocumentData(AppDocumentBean b) {
        // Beans without content are not stored, so any earlier cached copy for that type is left
        // in place.
        if (b == null || b.content == null) {
            return;
        }
        String content = JsonUtil.toJson(b);
        LocalStorage.getSp(TAG).edit().putString(getDocumentBeanKey(b.type), content).apply();
    }

    /**
     * One key per document type, e.g. type 21 gives AppDocument21; saving and loading must build
     * the key the same way.
     */
    public String getDocumentBeanKey(int getFlag) {
        return "AppDocument" + getFlag;
    }

    public void setNewestDocumentBeanList(AppDocumentBean[] bean) {
        this.mNewestDocumentBeanList = bean;
    }

    public AppDocumentBean findDocumentBeanByType(int type) {
        return findDocumentBeanByType(mNewestDocumentBeanList, type);
    }

    /**
     * Linear scan returning the first bean whose type matches, so with duplicate types the earlier
     * entry wins; a null array gives null.
     */
    public AppDocumentBean findDocumentBeanByType(AppDocumentBean[] documentBeans, int type) {
        if (documentBeans == null) {
            return null;
        }
        for (AppDocumentBean bean : documentBeans) {
            if (type == bean.type) {
                return bean;
            }
        }

        return null;
    }

    public AppDocumentBean getLocalDetailDocumentBean(int getFlag) {
        // An absent entry falls back to "{}", an empty JSON object, instead of a null string.
        String json = LocalStorage.getSp(TAG).getString(getDocumentBeanKey(getFlag), "{}");
        return JsonUtil.toBean(json, AppDocumentBean.class);
    }

}
