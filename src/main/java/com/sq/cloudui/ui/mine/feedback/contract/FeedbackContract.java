/*
 * Declares the MVP roles of the feedback screen. The model uploads images and submits feedback,
 * answering through an IModelListener that carries a JSONObject; the presenter exposes the same
 * two operations without listeners; the view receives a single success-or-error result.
 */
package com.sq.cloudui.ui.mine.feedback.contract;

import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.BaseView;

import java.util.List;

import org.json.JSONObject;

public interface FeedbackContract {
    interface Model {

        void uploadImage(List<String> paths,
                         BaseModel.IModelListener<JSONObject> listener);

        void subFeedback(String issueType, CharSequence description, List<String> imgPaths,
                         BaseModel.IModelListener<JSONObject> listener);
    }

    interface View extends BaseView {
        void onFeedbackResult(boolean success, String errMsg);
    }

    interface Presenter {
        void uploadImage(List<String> paths);

        void subFeedback(String issueType, CharSequence description, List<String> imgPaths);
    }
}
