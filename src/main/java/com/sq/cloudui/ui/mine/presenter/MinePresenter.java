/*
 * Sends a nickname change through MineModel. A code of 200 updates the cached login user and asks
 * the view to refresh; any other code shows an error toast.
 */
package com.sq.cloudui.ui.mine.presenter;

import com.sq.cloudui.ChannelManager;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.mine.contract.MineContract;
import com.sq.cloudui.ui.mine.model.MineModel;

public class MinePresenter extends BasePresenter<MineContract.View, MineModel> implements MineContract.Presenter {
    public MinePresenter(MineContract.View mvpView) {
        super(mvpView);
    }

    @Override
    protected MineModel createMvpMode() {
        return new MineModel();
    }

    @Override
    public void requestUpdateNickName(String nickName) {
        // The callback receives a code and a result object s, and 200 is the only code treated as
        // success.
        mMvpMode.requestUpdateNickName(nickName, (code, s) -> {
            if (code == 200) {
                UserBean userBean = LoginManager.getInstance().getUserInfo();
                // The cache is rewritten so later reads of the user see the new nickname; with no
                // cached user, only the view refresh runs.
                if (userBean != null) {
                    userBean.setNickName(nickName);
                    LoginManager.getInstance().putObjectToCache(userBean);
                }
                if (mMvpView != null) {
                    mMvpView.refresh();
                }
            } else {
                String msg;
                if (s == null) {
                    msg = ResUtil.getString(R.string.bp_taost_modify_fail);
                } else {
                    msg = s.getMessage();
                    // On the abroad flavor, the server message is replaced by the generic failure
                    // string, which is still passed through the formatter with the code and
                    // result.
                    if (ChannelManager.isAbroadFlavor()) {
                        msg = ResUtil.getString(R.string.bp_taost_modify_fail);
                    }
                    msg = HttpResultUtil.getFormatErrorMsg(msg, code, s);
                }
                ToastUtils.show(msg);
            }
        });
    }
}
