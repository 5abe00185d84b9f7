/*
 * Connects the feedback view to a FeedbackModel that BasePresenter obtains through createMvpMode,
 * and answers the view through onFeedbackResult.
 */
package com.sq.cloudui.ui.mine.feedback.presenter;

import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.ui.mine.feedback.contract.FeedbackContract;
import com.sq.cloudui.ui.mine.feedback.model.FeedbackModel;

import java.util.List;

/**
 * 反馈数据处理层
 */
public class FeedbackPresenter extends BasePresenter<FeedbackContract.View, FeedbackModel>
        implements FeedbackContract.Presenter {

    public FeedbackPresenter(FeedbackContract.View baseView) {
        super(baseView);
    }

    @Override
    public void uploadImage(List<String> paths) {
    }

    @Override
    public void subFeedback(String issueType, CharSequence description, List<String> imgPaths) {
        // Reports success with an empty error message to the view immediately, without going
        // through the model.
        mMvpView.onFeedbackResult(true, "");
    }

    @Override
    protected FeedbackModel createMvpMode() {
        return new FeedbackModel();
    }
}
