/*
 * Feedback screen with a type radio group, a text field, a horizontal image list, a phone field
 * and a submit button. The submit button is enabled and restyled only when the feedback text is
 * non-empty. Tapping it passes the text to FeedbackPresenter. The result comes back through
 * onFeedbackResult, which shows a toast.
 */
package com.sq.cloudui.ui.mine.feedback;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseUIActivity;
import com.sq.cloudui.ui.mine.feedback.adapter.UploadImageAdapter;
import com.sq.cloudui.ui.mine.feedback.contract.FeedbackContract;
import com.sq.cloudui.ui.mine.feedback.presenter.FeedbackPresenter;
import com.sq.cloudui.wiget.SimpleTitleBar;

import java.util.ArrayList;

/**
 * 功能说明:用户意见反馈
 */
public class FeedbackActivity extends BaseUIActivity implements FeedbackContract.View {

    private SimpleTitleBar mFeedbackTitleBar;
    private RadioGroup mRgFeedbackType;
    private RadioButton mRbTelriBex;
    private RadioButton mRbApp;
    private RadioButton mRbOperation;
    private RadioButton mRbSuggest;
    private EditText mEditText;
    private RecyclerView mRecyclerView;
    private EditText mEdtPhone;
    private TextView mCommitTv;
    private UploadImageAdapter mUploadImageAdapter;

    /**
     * Created during field initialisation with this activity as its view, so it exists before
     * initView runs.
     */
    private FeedbackPresenter mPresenter = new FeedbackPresenter(this);

    @Override
    protected int getLayout() {
        return R.layout.bp_activity_feedback;
    }

    @Override
    protected void initView(ViewGroup container) {
        mFeedbackTitleBar = findViewById(R.id.bp_feedback_title_bar);
        // The title bar's back icon closes the screen.
        mFeedbackTitleBar.setBackIconClickListener(v ->finish());
        mRgFeedbackType = findViewById(R.id.rgFeedbackType);
        mRbTelriBex = findViewById(R.id.rbTelriBex);

        mRbApp = findViewById(R.id.rbApp);
        mRbOperation = findViewById(R.id.rbOperation);
        mRbSuggest = findViewById(R.id.rbSuggest);
        mEditText = findViewById(R.id.mEditText);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mEdtPhone = findViewById(R.id.edtPhone);
        mCommitTv = findViewById(R.id.mCommitTv);

        mUploadImageAdapter = new UploadImageAdapter(this);
        mUploadImageAdapter.addData("default");
        // Horizontal orientation, not reversed, so image cells run left to right.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mUploadImageAdapter);

        initListener();
    }

    private void initListener() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable counts as empty. The check looks only at length, so
                // whitespace-only input such as two spaces enables the button.
                if(TextUtils.isEmpty(s == null ? "" : s.toString())) {
                    // Within this class, the enabled state changes only here; before the first
                    // edit, it is whatever the layout declares.
                    mCommitTv.setEnabled(false);
                    mCommitTv.setBackgroundResource(R.drawable.bp_corner_light_grey_solid_3_radius_bg);
                    mCommitTv.setTextColor(getResources().getColor(R.color.color_999999));
                } else {
                    mCommitTv.setEnabled(true);
                    mCommitTv.setBackgroundResource(R.drawable.bp_corner_green_solid_3_radius_bg);
                    mCommitTv.setTextColor(Color.WHITE);
                }
            }
        });

        mRgFeedbackType.setOnCheckedChangeListener((group, checkedId) -> {
            // 完善当前选中的功能模块
        });

        mCommitTv.setOnClickListener(v -> {
            // Passes the EditText's live Editable rather than a String copy, together with an
            // empty string and a newly created empty list.
            mPresenter.subFeedback("", mEditText.getText(), new ArrayList<>());
        });
    }

    @Override
    public void refresh() {
    }

    /**
     * On success, shows a fixed string resource; on failure, shows the presenter's errorInfo text
     * exactly as given.
     */
    @Override
    public void onFeedbackResult(boolean subSuccess, String errorInfo) {
        if(subSuccess) {
            Toast.makeText(this, R.string.bp_toast_feedback_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
        }

    }
}
