/*
 * Shares a device with another user and loads the lists of devices shared with or by the current
 * user. A share target given as an 11-character string or a valid email is first resolved to a
 * user id, and the result is cached in CloudSdkEngine.sQueryUserIdCache. The resolved id is
 * written back into the request Bundle before the model is called. Share results are reported by
 * toast or by a view callback. List responses have their AuthDeviceBean records converted in place
 * to DeviceMachine records and flagged before they reach the view, and every model callback
 * returns early once the view is gone.
 */
package com.sq.cloudui.ui.auth.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.IRequestListener;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.base.bean.PagingData;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.common.GetResult;
import com.sq.cloudui.common.OnGetResultListener;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.JSONX;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.auth.contract.AuthContract;
import com.sq.cloudui.ui.auth.model.AuthModel;
import com.sq.cloudui.ui.telribex.bean.AuthDeviceBean;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.login.util.LoginInfoVerifyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthPresenter<V extends AuthContract.View, M extends AuthModel>
    extends BasePresenter<V, M>
    implements AuthContract.Presenter {

  public AuthPresenter(V mvpView) {
    super(mvpView);
  }

  @Override
  protected M createMvpMode() {
    // The unchecked cast always builds a plain AuthModel, whatever M is, so a subclass that binds
    // M to another model type must override this method.
    return (M) new AuthModel();
  }

  private void createDeviceShareByQrCodeInternal(Bundle params) {
    mMvpMode.createDeviceShareByQrCode(params, (requestCode, result) -> {
      if (mMvpView == null) {
        return;
      }
      try {
        // The data is cast to JSONObject, and success is judged only by a non-empty "code" field,
        // not by the HTTP result code. A missing field therefore reports failure together with the
        // server message.
        JSONObject data = result.getData() != null ? (JSONObject) result.getData() : null;
        String code = JSONX.optString(data, "code");
        mMvpView.onCreateDeviceShareByQrCodeForResult(!TextUtils.isEmpty(code),
            result.getMessage(),
            code);
      } catch (Exception e) {
        // Any exception here, such as data that is not a JSONObject, is only printed, and the view
        // then gets no callback for this request.
        e.printStackTrace();
      }
    });
  }

  private void createDeviceShareBySpecifyUserInternal(Bundle params) {
    mMvpMode.createDeviceShareBySpecifyUser(params, (requestCode, result) -> {
      if (mMvpView == null) {
        return;
      }
      // Only a data value of Boolean TRUE counts as success, so null, false or any other value
      // takes the failure branch.
      if (Boolean.TRUE.equals(result.getData())) {
        ToastUtils.show(R.string.bp_toast_share_success);
      } else {
        String errorMsg = result.getMessage();
        if (TextUtils.isEmpty(errorMsg)) {
          errorMsg = ResUtil.getString(R.string.bp_toast_share_fail);
        }
        // The code is prefixed in brackets, so code 403 with message "denied" shows "[403]
        // denied". An empty message falls back to the generic share-failed string.
        ToastUtils.show("[" + result.getCode() + "]" + " " + errorMsg);
      }
    });
  }

  private void getUserIdByPhoneNumber(String phoneNumber,
      OnGetResultListener<String> onGetResultListener) {
    // The cache is checked first. A hit skips the network and calls the listener synchronously, on
    // the calling thread.
    String userId = CloudSdkEngine.sQueryUserIdCache.get(phoneNumber);
    if (!TextUtils.isEmpty(userId)) {
      Log.d("shareDeviceFor", "phone2UserIdCache hit:" + userId);
      if (onGetResultListener != null) {
        onGetResultListener.onResult(GetResult.success(null, userId));
      }
      return;
    }

    Bundle params = new Bundle();
    params.putString("phoneNumber", phoneNumber);

    CloudSdkEngine.getInstance()
        .getUserIdByPhoneNumber(params, new IRequestListener() {
          @Override
          public void onProgress(String requestId, float progress) {
            IRequestListener.super.onProgress(requestId, progress);
          }

          @Override
          public void onSuccess(String requestId) {
            try {
              // Despite its name, the requestId argument is parsed as the JSON response body.
              JSONObject result = new JSONObject(requestId);
              if (HttpResultUtil.isSuccess(result)) {
                String userId = JSONX.optString(result, "data");
                // A successful response with empty "data" only shows a toast, and the listener is
                // never called, so the caller's share flow does not continue.
                if (!TextUtils.isEmpty(userId)) {
                  CloudSdkEngine.sQueryUserIdCache.put(phoneNumber, userId);
                  if (onGetResultListener != null) {
                    onGetResultListener.onResult(GetResult.success(null, userId));
                  }
                } else {
                  String errorMsg = HttpResultUtil.getMessage(result);
                  ToastUtils.show(errorMsg);
                }
              } else {
                String errorMsg = HttpResultUtil.getMessage(result);
                ToastUtils.show(errorMsg);
              }
            } catch (JSONException e) {
              // A malformed body is only printed: there is no toast and no listener call.
              e.printStackTrace();
            }
          }

          @Override
          public void onError(String errorMessage) {
            // A transport error is shown and also passed to the listener as an error result. The
            // callers below ignore non-success results, so nothing further happens.
            ToastUtils.show(errorMessage);
            if (onGetResultListener != null) {
              onGetResultListener.onResult(GetResult.error(errorMessage));
            }
          }
        });
  }

  private void getUserIdByEmail(String email,
      OnGetResultListener<String> onGetResultListener) {
    // Emails share the same cache map as phone numbers, keyed by the raw email string.
    String userId = CloudSdkEngine.sQueryUserIdCache.get(email);
    if (!TextUtils.isEmpty(userId)) {
      Log.d("shareDeviceFor", "phone2UserIdCache hit:" + userId);
      if (onGetResultListener != null) {
        onGetResultListener.onResult(GetResult.success(null, userId));
      }
      return;
    }

    Bundle params = new Bundle();
    params.putString("email", email);

    CloudSdkEngine.getInstance()
        .getUserIdByEmail(params, new IHttpRespListener() {
          @Override
          public void onProgress(float progress) {
            IHttpRespListener.super.onProgress(progress);
          }

          @Override
          public void onSuccess(String respBody) {
            try {
              JSONObject result = new JSONObject(respBody);
              // The response handling mirrors the phone lookup: cache and report on a non-empty
              // id, toast only on an empty id or a failed result, and print only on a parse error.
              if (HttpResultUtil.isSuccess(result)) {
                String userId = JSONX.optString(result, "data");
                if (!TextUtils.isEmpty(userId)) {
                  CloudSdkEngine.sQueryUserIdCache.put(email, userId);
                  if (onGetResultListener != null) {
                    onGetResultListener.onResult(GetResult.success(null, userId));
                  }
                } else {
                  String errorMsg = HttpResultUtil.getMessage(result);
                  ToastUtils.show(errorMsg);
                }
              } else {
                String errorMsg = HttpResultUtil.getMessage(result);
                ToastUtils.show(errorMsg);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onFailed(String respBody) {
            // Here the failure body itself is shown and passed on as the error message.
            ToastUtils.show(respBody);
            if (onGetResultListener != null) {
              onGetResultListener.onResult(GetResult.error(respBody));
            }
          }
        });
  }

  @Override
  public void createDeviceShareByQrCode(Bundle params) {
    String targetUserId = params.getString("targetUserId");
    if (TextUtils.isEmpty(targetUserId)) {
      // An empty target is removed from the Bundle, so the model never receives an empty value.
      // That empty target then falls through to the final branch.
      params.remove("targetUserId");
    }
    // An 11-character target is looked up as a phone number
    if (!TextUtils.isEmpty(targetUserId) && targetUserId.length() == 11) {
      // On success the resolved id replaces the raw phone number in the same Bundle. A resolved id
      // equal to the logged-in user's id aborts the request with a toast.
      getUserIdByPhoneNumber(targetUserId, result -> {
        if (result.isSuccess()) {
          String targetUserIdResult = result.getData();
          if (Objects.equals(
              LoginManager.getInstance().getUserId(),
              targetUserIdResult)) {
            ToastUtils.show(R.string.bp_toast_can_not_share_cp_to_self);
            return;
          }
          params.putString("targetUserId", targetUserIdResult);
          createDeviceShareByQrCodeInternal(params);
        }
      });
    } else if (LoginInfoVerifyUtil.isValidAccountEmail(targetUserId)) {
      getUserIdByEmail(targetUserId, result -> {
        if (result.isSuccess()) {
          String targetUserIdResult = result.getData();
          if (Objects.equals(
              LoginManager.getInstance().getUserId(),
              targetUserIdResult)) {
            ToastUtils.show(R.string.bp_toast_can_not_share_cp_to_self);
            return;
          }
          params.putString("targetUserId", targetUserIdResult);
          createDeviceShareByQrCodeInternal(params);
        }
      });
    } else {
      // Unresolved targets, including a missing one, go straight to the model with the Bundle as
      // given.
      createDeviceShareByQrCodeInternal(params);
    }
  }

  @Override
  public void createDeviceShareBySpecifyUser(Bundle params) {
    // The resolution rules are the same as the QR-code share, but each branch ends in the
    // direct-to-user request.
    String targetUserId = params.getString("targetUserId");
    if (TextUtils.isEmpty(targetUserId)) {
      params.remove("targetUserId");
    }
    // An 11-character target is looked up as a phone number
    if (!TextUtils.isEmpty(targetUserId) && targetUserId.length() == 11) {
      getUserIdByPhoneNumber(targetUserId, result -> {
        if (result.isSuccess()) {
          String targetUserIdResult = result.getData();
          if (Objects.equals(
              LoginManager.getInstance().getUserId(),
              targetUserIdResult)) {
            ToastUtils.show(R.string.bp_toast_can_not_share_cp_to_self);
            return;
          }
          params.putString("targetUserId", targetUserIdResult);
          createDeviceShareBySpecifyUserInternal(params);
        }
      });
    } else if (LoginInfoVerifyUtil.isValidAccountEmail(targetUserId)) {
      getUserIdByEmail(targetUserId, result -> {
        if (result.isSuccess()) {
          String targetUserIdResult = result.getData();
          if (Objects.equals(
              LoginManager.getInstance().getUserId(),
              targetUserIdResult)) {
            ToastUtils.show(R.string.bp_toast_can_not_share_cp_to_self);
            return;
          }
          params.putString("targetUserId", targetUserIdResult);
          createDeviceShareBySpecifyUserInternal(params);
        }
      });
    } else {
      createDeviceShareBySpecifyUserInternal(params);
    }
  }

  @Override
  public void requestBeSharedDeviceList(Bundle params) {
    mMvpMode.requestBeSharedDeviceList(params, (requestCode, result) -> {
      if (mMvpView == null) {
        return;
      }
      // The cast assumes the model delivers a page of AuthDeviceBean. The conversion below mutates
      // that same page object.
      PagingData<AuthDeviceBean> pagingData =
          (PagingData<AuthDeviceBean>) result.getData();
      PagingData<DeviceMachine> convertedPagingData =
          convertDeviceMachineList(pagingData);
      List<DeviceMachine> records =
          convertedPagingData != null ? convertedPagingData.getRecords() : null;
      if (records != null) {
        for (DeviceMachine record : records) {
          // Every record in this list is flagged as shared to the current user, so the view can
          // tell it apart from the user's own devices.
          record.setBeShared(true);
        }
      }

      // The result object is reused with the converted page as its data. The raw casts are needed
      // because the declared generic types no longer match.
      result.setData((PagingData) convertedPagingData);
      mMvpView.onRequestBeSharedDeviceListResult(requestCode, (HttpResult) result);
    });
  }

  private PagingData<DeviceMachine> convertDeviceMachineList(
      PagingData<AuthDeviceBean> pagingData) {
    // A null page stays null, and a page with null records is returned unchanged, with its generic
    // type reinterpreted.
    if (pagingData == null) {
      return null;
    }
    List<AuthDeviceBean> machines = pagingData.getRecords();
    if (machines == null) {
      return (PagingData<DeviceMachine>) (PagingData) pagingData;
    }
    // The records are converted one by one in order and set back on the original page, so a page
    // of 3 AuthDeviceBean records becomes the same page holding 3 DeviceMachine records.
    List<DeviceMachine> newRecords = new ArrayList<>(machines.size());
    for (AuthDeviceBean record : machines) {
      newRecords.add(record.convertToDeviceMachine());
    }
    ((PagingData) pagingData).setRecords(newRecords);
    return (PagingData<DeviceMachine>) (PagingData) pagingData;
  }

  @Override
  public void requestSharingDeviceList(Bundle params) {
    mMvpMode.requestSharingDeviceList(params, (requestCode, result) -> {
      if (mMvpView == null) {
        return;
      }
      PagingData<AuthDeviceBean> pagingData =
          (PagingData<AuthDeviceBean>) result.getData();
      PagingData<DeviceMachine> convertedPagingData =
          convertDeviceMachineList(pagingData);
      if (convertedPagingData != null && convertedPagingData.getRecords() != null) {
        for (DeviceMachine record : convertedPagingData.getRecords()) {
          // Devices the current user is sharing out get STATUS_SHARING, not the beShared flag that
          // the other list uses.
          record.setShareStatus(DeviceMachine.STATUS_SHARING);
        }
      }

      result.setData((PagingData) convertedPagingData);
      mMvpView.onRequestSharingDeviceListResult(requestCode, (HttpResult) result);
    });
  }

  @Override
  public void endAuthShare(Bundle params) {
  }
}
