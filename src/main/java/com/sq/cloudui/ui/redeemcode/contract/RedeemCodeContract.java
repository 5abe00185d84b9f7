/*
 * Declares the redeem code screen's model, view and presenter roles: the model issues two HTTP
 * calls and reports raw JSON results, the presenter turns user input into those calls, and the
 * view receives the outcomes.
 */
package com.sq.cloudui.ui.redeemcode.contract;

import com.google.gson.JsonElement;
import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.BaseView;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.ui.telribex.bean.SubmitOrderEntity;
import com.sq.cloudui.ui.redeemcode.bean.RedeemCodeInfoDTO;

public interface RedeemCodeContract {

    interface Model {

        void queryRedeemCodeInfo(String redeemCode, BaseModel.IModelListener<JsonElement> listener);

        void requestActivateRedeemCode(SubmitOrderEntity entity, BaseModel.IModelListener<JsonElement> listener);
    }

    interface View extends BaseView {

        /**
         * encodeRedeemCode is the code exactly as it was sent to the server, and it is passed even
         * when the query fails.
         */
        void onQueryRedeemCodeInfoResult(boolean success, String message, RedeemCodeInfoDTO resultData, String encodeRedeemCode);

        void onActivateRedeemCodeResult(boolean success, HttpResult<JsonElement> result);
    }

    interface Presenter {

        void queryRedeemCodeInfo(String redeemCode);

        /**
         * Takes the already encrypted code reported by the query result; the presenter does not
         * encrypt it again.
         */
        void requestActivateRedeemCode(String redeemCode);
    }
}
