package com.sq.cloudui.ui.login.wiget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Input for a fixed-length digit code (a verification code or a lock password). Each edit reports
 * the typed length; once all digits are in, the code is handed to onComplete.
 */
public class VerificationCodeInputView extends EditText {
    /** The operation password is 4 digits (SetScreenLockView); the SMS code of its forgot flow shares the input. */
    public static final int CODE_LENGTH = 4;
    private OnInputListener mOnInputListener;

    public VerificationCodeInputView(@NonNull Context context) {
        this(context, null);
    }

    public VerificationCodeInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setGravity(Gravity.CENTER);
        setLetterSpacing(1f);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mOnInputListener == null) return;
                mOnInputListener.onInput(s.length());
                if (s.length() == CODE_LENGTH) {
                    mOnInputListener.onComplete(s.toString());
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        mOnInputListener = listener;
    }

    public interface OnInputListener {
        void onInput(int length);

        void onComplete(String content);
    }
}
