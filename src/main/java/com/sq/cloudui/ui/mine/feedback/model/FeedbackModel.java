/*
 * Model half of the feedback contract, created by FeedbackPresenter in createMvpMode and built on
 * BaseModel, with listener-based image upload and submit operations.
 */
package com.sq.cloudui.ui.mine.feedback.model;

import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.ui.mine.feedback.contract.FeedbackContract;

import java.util.List;

import org.json.JSONObject;

public class FeedbackModel extends BaseModel implements FeedbackContract.Model {

    @Override
    public void uploadImage(List<String> paths, IModelListener<JSONObject> listener) {
    }

    @Override
    public void subFeedback(String issueType, CharSequence description, List<String> imgPaths,
                            IModelListener<JSONObject> listener) {
    }

}
