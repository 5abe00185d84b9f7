/*
 * Loads paged cloud-device lists, runs a zero-price ("free buy") order flow when the user has no
 * devices, and sends remote reset, restart and rename requests, reporting results to the contract
 * view. Each device-list request goes through requestDeviceComposite, which checks login before
 * asking the model. The list callback fills in null paging data and caches the first page in
 * MemoryHolder. On the home list, that cache and the goods list decide whether getZeroBuyInfo is
 * consulted to show either the free-buy view or an empty page. Hide, blur and lock-password
 * updates are handed to a MachineManagerPresenter that reports to the same view.
 */
package com.sq.cloudui.ui.telribex.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.player.RebootHelper;
import com.google.gson.JsonObject;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.api.HttpClientRequest;
import com.sq.cloudui.api.HttpRespHelper;
import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.app.document.MachineManager;
import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.bean.PagingData;
import com.sq.cloudui.common.GetResult;
import com.sq.cloudui.common.OnGetResultListener;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.ActivityKit;
import com.sq.cloudui.pub.JSONX;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.thirdpart.eventbus.OnRefreshDeviceNameEvent;
import com.sq.cloudui.ui.auth.presenter.AuthPresenter;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.telribex.bean.ItemSkuListDTO;
import com.sq.cloudui.ui.telribex.bean.SubmitOrderEntity;
import com.sq.cloudui.ui.telribex.bean.ZeroGoodsDetailData;
import com.sq.cloudui.ui.telribex.contract.CpContract;
import com.sq.cloudui.ui.telribex.helper.MemoryHolder;
import com.sq.cloudui.ui.telribex.model.CpModel;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.manager.presenter.MachineManagerPresenter;
import com.sq.cloudui.ui.mine.messcenter.model.MsgCenterLiveModel;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CpPresenter extends AuthPresenter<CpContract.View, CpModel> implements CpContract.Presenter {

    /**
     * Helper presenter that receives the hide, blur and operation-lock updates; it is built with
     * this presenter's view, so its results go to the same screen.
     */
    private MachineManagerPresenter mMachineManagerPresenter;

    public CpPresenter(CpContract.View view) {
        super(view);
        mMachineManagerPresenter = new MachineManagerPresenter(view);
    }

    @Override
    protected CpModel createMvpMode() {
        return new CpModel();
    }

    @Override
    public void requestDeviceList(int pageNo, int pageSize) {
        Log.i(TAG, "requestDeviceList begin ");
        requestDeviceComposite(pageNo, pageSize, false, (httpResult, pagingDataHttpResult) -> {
            Log.i(TAG, "requestDeviceList httpResult " + httpResult);
            if (mMvpView == null) {
                return;
            }

            // Null data or records are replaced with empty ones, so the view always gets a usable
            // PagingData, including the synthetic 400 result sent when the user is logged out.
            PagingData<DeviceMachine> data = pagingDataHttpResult.getData();
            if (data == null) {
                data = new PagingData<DeviceMachine>();
            }
            if (data.getRecords() == null) {
                data.setRecords(new ArrayList<DeviceMachine>());
            }

            if (httpResult == 200) {
                // The cache decision uses the page number the server reports in getCurrent(), not
                // the pageNo that was requested; a current of 0 or 1 both count as the first page.
                if (data.getCurrent() <= 1) {
                    MemoryHolder.INSTANCE.setFirstDeviceMachineList(data.getRecords());
                }
                mMvpView.onGetDeviceList(httpResult, data);
            } else {
                mMvpView.onGetDeviceList(httpResult, data);
            }
            if (pageNo < 2) {
                MsgCenterLiveModel.getInstance().refreshMsgCenterData();
            }
        });
    }

    @Override
    public void requestHomeDeviceList(int pageNo, int pageSize) {
        if (!LoginManager.getInstance().isLogin()) {
            mMvpView.showNotLoginView();
            return;
        }
        requestDeviceComposite(pageNo, pageSize, false, (httpResult, pagingDataHttpResult) -> {
            Log.i(TAG, "requestDeviceList httpResult " + httpResult);
            if (mMvpView == null) {
                return;
            }

            PagingData<DeviceMachine> data = pagingDataHttpResult.getData();
            if (data == null) {
                data = new PagingData<DeviceMachine>();
            }
            if (data.getRecords() == null) {
                data.setRecords(new ArrayList<DeviceMachine>());
            }

            if (httpResult == 200) {
                // Hidden devices are removed before the view and the cache see the list, so a
                // first page of only hidden devices counts as empty and can lead to the zero-buy
                // check.
                filterHideDeviceList(data);
                mMvpView.onGetDeviceList(httpResult, data);
                if (pageNo < 2) {
                    // The cache must be set before checkWhenRefreshDeviceList, because
                    // getZeroBuyInfo reports eligibility only while this cached first page is
                    // empty.
                    MemoryHolder.INSTANCE.setFirstDeviceMachineList(data.getRecords());
                    checkWhenRefreshDeviceList(httpResult, data);
                }
            } else {
                mMvpView.onGetDeviceList(httpResult, data);
            }
            if (pageNo < 2) {
                MsgCenterLiveModel.getInstance().refreshMsgCenterData();
            }
        });
    }

    @Override
    public void requestSharingDeviceList(Bundle bundle) {
        super.requestSharingDeviceList(bundle);
    }

    @Override
    public void requestDeviceDistribute() {
    }

    @Override
    public void getScreenshot(String padCode, String dataUrl) {
    }

    @Override
    public void notifyRemoteScreenshot(String padCode, String dataUrl, int type) {
    }

    @Override
    public void requestDeviceRenewal(String groupId, String pageId) {
    }

    @Override
    public void updateHideDevice(DeviceMachine deviceMachine, boolean enableHide) {
        mMachineManagerPresenter.updateHideDevice(deviceMachine, enableHide);
    }

    @Override
    public void updateDeviceBlurThumbnail(DeviceMachine deviceMachine, boolean openBlur) {
        mMachineManagerPresenter.updateDeviceBlurThumbnail(deviceMachine, openBlur);
    }

    @Override
    public void updateEnableOperationLockPassword(boolean enableOperateLockPassword) {
        mMachineManagerPresenter.updateEnableOperationLockPassword(enableOperateLockPassword);
    }

    /**
     * Fetches the goods list with an empty bundle. A success result reaches the listener only
     * while the view is attached; otherwise nothing is delivered. A failed body is passed back
     * whole as the error message.
     */
    public void requestGoodsList(OnGetResultListener<JSONArray> onGetResultListener) {
        IHttpRespListener httpRespListener = new IHttpRespListener() {
            @Override
            public void onProgress(float v) {
                HttpRespHelper.notifyResult(this, v);
            }

            @Override
            public void onFailed(String msg) {
                onGetResultListener.onResult(GetResult.error(msg));
            }

            @Override
            public void onSuccess(String data) {
                JSONObject jsonObject = null;
                try {
                    // If parsing fails, jsonObject stays null and is still handed to
                    // HttpResultUtil.isSuccess.
                    jsonObject = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (HttpResultUtil.isSuccess(jsonObject)) {
                    JSONArray array = JSONX.optJSONArray(jsonObject, "data");
                    if (mMvpView != null && onGetResultListener != null) {
                        onGetResultListener.onResult(GetResult.success(data, array));
                    }
                    return;
                }
                onGetResultListener.onResult(GetResult.error(data));
            }
        };

        Bundle bundle = new Bundle();
        HttpClientRequest.getGoodsList(bundle, httpRespListener);
    }

    @Override
    public void checkAndSubmitZeroBuyOrder() {
        if (!MemoryHolder.INSTANCE.getFirstPageDeviceMachineList().isEmpty()) {
            if (mMvpView != null) {
                mMvpView.refresh();
            }
            return;
        }
        getZeroBuyInfo(zeroBuyInfoResult -> {
            boolean ret = zeroBuyInfoResult.isSuccess();
            ZeroGoodsDetailData zeroGoodsDetailData = zeroBuyInfoResult.getData();
            if (mMvpView != null) {
                if (ret) {
                    //show zeroBuy view
                    mMvpView.showFreeBuyView();
                } else if (zeroBuyInfoResult.getCode() == 200){
                    mMvpView.checkShowMultipleEmptyPage();
                }
            }

            // This SKU check runs before the eligibility check. Eligibility needs a non-empty SKU
            // list, so the no-SKU toast appears only for lookups that are not eligible and have no
            // SKUs, including failed requests where the data is null.
            if (zeroGoodsDetailData == null || zeroGoodsDetailData.getItemSkuList() == null || zeroGoodsDetailData.getItemSkuList().isEmpty()) {
                Log.w(TAG, "ZeroBuy view show ,but ZeroBuy sku list data is empty!!!");
                if (mMvpView != null) {
                    mMvpView.showPageToast(ResUtil.getString(R.string.bp_toast_free_buy_no_sku_tip));
                }
                return;
            }
            if (!ret) {
                Log.w(TAG, "can't not ZeroBuy");
                return;
            }
            // Orders one unit of the first SKU only, as order type 3. The current time in
            // milliseconds is sent as the repeatData string.
            ItemSkuListDTO dto = zeroGoodsDetailData.getItemSkuList().get(0);
            SubmitOrderEntity submitOrderEntity = new SubmitOrderEntity();
            submitOrderEntity.setOrderType(3);
            submitOrderEntity.setRepeatData(System.currentTimeMillis() + "");
            SubmitOrderEntity.OrderItemSubmitDto submitDto = new SubmitOrderEntity.OrderItemSubmitDto();
            submitOrderEntity.setOrderItemSubmitDto(submitDto);
            submitDto.setNum(1);
            submitDto.setSkuId(dto.getId());
            submitDto.setSkuCode(dto.getSkuCode());
            mMvpView.showLoadingView();
            // The target machine location is read on an IO thread. The order is built and
            // submitted on the main thread with that region scope; the loading view shown above
            // stays up until submitZeroBuyOrder's callback hides it.
            WorkUtil.io(() -> {
                return MachineManager.getInstance().getTargetMachineLocation();
            }).onMain(s -> {
                submitOrderEntity.setMachineRegionScope(s);
                //submit order.
                submitZeroBuyOrder(submitOrderEntity);
            }).exec();
        });
    }

    /**
     * Stores in MemoryHolder whether the goods request succeeded with a non-empty array, for
     * example false for success with length 0. The zero-buy check follows only when the filtered
     * page has no records.
     */
    private void checkWhenRefreshDeviceList(int httpResult, PagingData<DeviceMachine> data) {
        requestGoodsList(jsonArrayGetResult -> {
            boolean hasGoods = jsonArrayGetResult.isSuccess() && jsonArrayGetResult.getData() != null && jsonArrayGetResult.getData().length() > 0;
            MemoryHolder.INSTANCE.setHasGoodsList(hasGoods);
            if (data.getRecords().isEmpty()) {
                checkZeroBuyWithRefresh(httpResult, data);
            }
        });
    }

    /**
     * Changes the page's record list in place, dropping null entries and devices flagged as
     * hidden. It uses Iterator.remove so the list can be changed while it is walked; for example
     * [A, null, B(hidden)] becomes [A].
     */
    private void filterHideDeviceList(PagingData<DeviceMachine> data) {
        List<DeviceMachine> records = data.getRecords();
        if (records == null || records.isEmpty()) {
            return;
        }
        Iterator<DeviceMachine> iterator = records.iterator();
        while (iterator.hasNext()) {
            DeviceMachine next = iterator.next();
            if (next == null || next.isEnableHide()) {
                iterator.remove();
            }
        }
    }

    /**
     * The CMS app UI config decides the flow: with free buy disabled, the empty page is checked
     * straight away and no network call is made. When it is enabled, a lookup that is not eligible
     * also shows the server message as a toast, but only for non-200 codes with a non-empty
     * message.
     */
    private void checkZeroBuyWithRefresh(int httpResult, PagingData<DeviceMachine> data) {
        if (!CmsManager.getInstance().getAppUiConfig().isEnableFreeBuy()) {
            if (mMvpView != null) {
                mMvpView.checkShowMultipleEmptyPage();
            }
            return;
        }
        getZeroBuyInfo(zeroBuyInfoResult -> {
            if (mMvpView == null) {
                return;
            }
            if (zeroBuyInfoResult.isSuccess()) {
                mMvpView.showFreeBuyView();
            } else {
                mMvpView.checkShowMultipleEmptyPage();
                if (zeroBuyInfoResult.getCode() != 200 && !TextUtils.isEmpty(zeroBuyInfoResult.getMsg())) {
                    mMvpView.showPageToast(zeroBuyInfoResult.getMsg());
                }
            }
        });
    }

    /**
     * Builds a result whose code is the HTTP code, so callers can tell a server error from "not
     * eligible". Success is true only when the code is 200, the data parses, isSatisfyBuyCondition
     * holds, the SKU list is non-empty and the cached first-page device list is empty. For
     * example, 200 with 2 SKUs but 1 cached device gives success false with the 2-SKU data
     * attached.
     */
    private void getZeroBuyInfo(OnGetResultListener<ZeroGoodsDetailData> onGetResultListener) {
        BaseModel.IModelListener<JsonObject> requestListener = (httpResult, jsonObjectHttpResult) -> {
            boolean ret = false;
            ZeroGoodsDetailData goodsDetailData = null;
            GetResult<ZeroGoodsDetailData> getResult = new GetResult<>(httpResult, false, null, null);
            if (httpResult == 200) {
                try {
                    if (jsonObjectHttpResult.getData() != null) {
                        goodsDetailData = JsonUtil.toBean(jsonObjectHttpResult.getData().toString(), ZeroGoodsDetailData.class);
                        if (goodsDetailData != null && goodsDetailData.isSatisfyBuyCondition()) {
                            List<ItemSkuListDTO> itemSkuListDTOS = goodsDetailData.getItemSkuList();
                            // A null SKU list is replaced with an empty one and stored back on the
                            // bean, so later readers of the cached data get an empty list instead
                            // of null.
                            if (itemSkuListDTOS == null) {
                                itemSkuListDTOS = new ArrayList<>();
                                goodsDetailData.setItemSkuList(itemSkuListDTOS);
                            }
                            //有待售商品且首页设备数量为0
                            if (!itemSkuListDTOS.isEmpty() && MemoryHolder.INSTANCE.getFirstPageDeviceMachineList().isEmpty()) {
                                ret = true;
                            }
                            getResult.setMsg(jsonObjectHttpResult.getMessage());
                            Log.d(TAG, "zero buy can: " + goodsDetailData.isSatisfyBuyCondition() + " skuListSize: " + itemSkuListDTOS.size());
                        }
                    }
                } catch (Exception e) {
                    // Any parse or bean exception is only logged, which leaves success false; the
                    // data may still be null or partly set.
                    Log.w(TAG, android.util.Log.getStackTraceString(e));
                }
            }
            // The cache is overwritten on every response, with null when the code is not 200 or
            // the payload is missing.
            MemoryHolder.INSTANCE.setZeroBuyGoodsData(goodsDetailData);
            getResult.setData(goodsDetailData);
            getResult.setSuccess(ret);
            if (onGetResultListener != null) {
                onGetResultListener.onResult(getResult);
            }
        };
        Bundle bundle = new Bundle();
        mMvpMode.getZeroBuyGoodsInfo(bundle, requestListener);
    }

    /**
     * Serializes the order entity to JSON for the model's post. On 200 the view hears of success
     * at once, but the loading view stays for 2000 ms before it is hidden and the list refreshed.
     * On failure the loading view is hidden first and false is reported.
     */
    private void submitZeroBuyOrder(SubmitOrderEntity entity) {
        String postBody = JsonUtil.toJson(entity);
        BaseModel.IModelListener<JsonObject> listener = (code, data) -> {
            //200- 0元购成功
            if (code == 200) {
                if (mMvpView != null) {
                    mMvpView.onFreeBuyResult(true);
                    //延时刷新
                    WorkUtil.execMainDelay(() -> {
                        // The view is checked again inside the delayed task because it can detach
                        // during the 2000 ms wait.
                        if (mMvpView != null) {
                            mMvpView.hideLoadingView();
                            mMvpView.refresh();
                        }
                    }, 2000);
                }
            } else {
                if (mMvpView != null) {
                    mMvpView.hideLoadingView();
                    mMvpView.onFreeBuyResult(false);
                }
            }
        };
        mMvpMode.submitZeroBuyOrder(postBody, listener);
    }

    @Override
    public void requestRemoteResetDevice(DeviceMachine deviceMachine) {
        if (deviceMachine == null) {
            Log.w(TAG, "requestRemoteResetDevice deviceMachine is null!!!");
            return;
        }
        if (DeviceMachine.RebootEntity.isDeviceRebooting(deviceMachine)) {
            if (mMvpView != null) {
                mMvpView.showPageToast(R.string.bp_toast_device_reboot_tip);
            }
            return;
        }
        if (deviceMachine.getIsReseting() == 1) {
            if (mMvpView != null) {
                mMvpView.showPageToast(R.string.bp_toast_device_resetting_tip);
            }
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("cpTnUserDeviceId", deviceMachine.getCpTnUserDeviceId());
        if (mMvpView != null) {
            mMvpView.showLoadingView();
        }
        mMvpMode.requestRemoteResetDevice(bundle, (code, result) -> {
            // showCommonToast checks the view itself, so it runs before the detached-view return.
            showCommonToast(code, result);
            if (mMvpView == null) {
                return;
            }
            if (code == 200) {
                mMvpView.refresh();
            }
            mMvpView.hideLoadingView();
        });
    }

    @Override
    public void requestRemoteRestartDevice(DeviceMachine deviceMachine, IHttpRespListener iHttpRespListener) {
        if (deviceMachine == null) {
            Log.w(TAG, "requestRemoteRestartDevice deviceMachine is null!!!");
            return;
        }
        if (DeviceMachine.RebootEntity.isDeviceRebooting(deviceMachine)) {
            if (mMvpView != null) {
                mMvpView.showPageToast(R.string.bp_toast_device_reboot_tip);
            }
            return;
        }
        if (deviceMachine.getIsReseting() == 1) {
            if (mMvpView != null) {
                mMvpView.showPageToast(R.string.bp_toast_device_resetting_tip);
            }
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("cpTnUserDeviceId", deviceMachine.getCpTnUserDeviceId());
        mMvpMode.requestRemoteRestartDevice(bundle, (code, result) -> {
            if (code == 200) {
                try {
                    if (mMvpView != null) {
                        mMvpView.showPageToast(R.string.bp_toast_reboot_api_request_success_tip);
                    }
                    // The request bundle is reused and given the phone id, so RebootHelper
                    // receives both the device id and userPhoneId along with the result serialized
                    // to JSON.
                    bundle.putString("userPhoneId", deviceMachine.getUserPhoneId());
                    RebootHelper.getInstance().onRebootResult(bundle, JsonUtil.toJson(result));
                    if (iHttpRespListener != null) {
                        iHttpRespListener.onSuccess(result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (iHttpRespListener != null) {
                    iHttpRespListener.onFailed(result.getMessage());
                }
                showCommonToast(code, result);
            }
        });
    }

    @Override
    public void requestRemoteSetDeviceAliases(DeviceMachine deviceMachine, String targetAlias) {
        Bundle bundle = new Bundle();
        bundle.putLong("cpTnUserDeviceId", deviceMachine.getCpTnUserDeviceId());
        bundle.putString("deviceAliases", targetAlias);
        mMvpMode.requestRemoteSetDeviceAliases(bundle, (code, result) -> {
            if (code == 200) {
                deviceMachine.setDeviceAliases(targetAlias);
                if (mMvpView != null) {
                    mMvpView.showPageToast(R.string.bp_toast_modify_success);
                }
                EventBus.getDefault().post(new OnRefreshDeviceNameEvent(deviceMachine));
            } else {
                if (mMvpView != null) {
                    mMvpView.showPageToast(R.string.bp_toast_modify_fail);
                }
            }
        });
    }

    /**
     * Puts pageNo, pageSize and the home_page_list flag in the request bundle. When the user is
     * logged out, no request is made: the listener gets a synthetic code 400 with empty paging
     * data, then a local logout is done with no event, and the not-login view is shown. The local
     * logout runs only when a listener was given.
     */
    private void requestDeviceComposite(int pageNo, int pageSize, boolean setHomeList, BaseModel.IModelListener<PagingData<DeviceMachine>> listener) {
        Bundle bundle = new Bundle();
        bundle.putInt("pageNo", pageNo);
        bundle.putInt("pageSize", pageSize);
        //标记是否为首页列表请求
        bundle.putBoolean("home_page_list", setHomeList);
        if (!LoginManager.getInstance().isLogin()) {
            if (listener != null) {
                HttpResult<PagingData<DeviceMachine>> pagingDataHttpResult = new HttpResult<>();
                pagingDataHttpResult.setData(new PagingData<>());
                listener.httpResult(400, pagingDataHttpResult);
                LoginManager.getInstance().handleLogoutSuccessWithoutEvent();
            }
            if (mMvpView != null) {
                mMvpView.showNotLoginView();
            }
            return;
        }
        mMvpMode.requestDeviceList(bundle, listener);
    }

    /**
     * Does nothing when the view is detached. While the current activity is a CloudPlayerActivity,
     * it uses the app-wide ToastUtils instead of the view's page toast. A failure message is built
     * by HttpResultUtil from the generic fail text, the code and the result.
     */
    private void showCommonToast(int code, HttpResult<?> result) {
        if (code == 200) {
            if (mMvpView != null) {
                if (ActivityKit.getInstance().getCurrentActivity() instanceof CloudPlayerActivity) {
                    ToastUtils.show(R.string.bp_toast_request_success);
                } else {
                    mMvpView.showPageToast(R.string.bp_toast_request_success);
                }
            }
        } else {
            if (mMvpView != null) {
                String errorMsg = HttpResultUtil.getFormatErrorMsg(ResUtil.getString(R.string.bp_toast_request_fail), code, result);
                if (ActivityKit.getInstance().getCurrentActivity() instanceof CloudPlayerActivity) {
                    ToastUtils.show(errorMsg);
                } else {
                    mMvpView.showPageToast(errorMsg);
                }
            }
        }
    }
}
