/*
 * Adds one or more text-input rows to a BaseMessDialog. Builder collects EditItemConfig entries in
 * order, and build fills in default button labels. initView restyles the message view, then
 * initEditView inflates one row per config into mContentAboveLayoutExt and connects any
 * EditTextWatcher through an EditTab. getEditTextList reads the values back in row order.
 * LimitCountEndFitterTextWatcher is a ready-made watcher that strips pattern matches, caps the
 * length and shows an "n/max" counter in the row's end view.
 */
package com.sq.cloudui.wiget.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sq.cloud.common.dialog.R;
import com.sq.cloudui.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 可输入内容的dialog
 */
public class EditDialog extends BaseMessDialog<EditDialog.Builder> {

    public EditDialog(@NonNull Context context, Builder builder) {
        super(context, builder);
    }

    @Override
    protected void initView() {
        super.initView();

        // Message becomes 12sp with 25dp left and right padding. Only its top margin is changed,
        // to 12dp, by editing the existing layout params in place.
        mTvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int margin = SizeUtil.dp2px(getContext(), 12);
        int horizontalPadding = SizeUtil.dp2px(getContext(), 25);
        mTvMessage.setPadding(horizontalPadding, mTvMessage.getPaddingTop(), horizontalPadding, mTvMessage.getPaddingBottom());
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mTvMessage.getLayoutParams();
        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, margin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);

        // Rebuilds the input rows from mParams after the message view has been styled.
        initEditView();
    }

    public static class Builder extends BaseMessDialog.BaseBuilder  {

        /**
         * Kept in insertion order; each entry becomes one row, and that order is also the order of
         * getEditTextList.
         */
        private List<EditItemConfig> mEditItemList = new ArrayList<>();

        public Builder(Context context) {
            super(context);
        }

        /**
         * These three-argument to five-argument overloads always use TYPE_CLASS_TEXT; only the
         * inputType overload below changes the type, and it sets no watcher or filter.
         */
        public Builder addEditItemConfig(CharSequence text, CharSequence hintText, CharSequence endDesText, EditTextWatcher editTextWatcher, InputFilter inputFilter) {
            mEditItemList.add(new EditItemConfig(text, hintText, endDesText, InputType.TYPE_CLASS_TEXT, editTextWatcher, inputFilter));
            return this;
        }

        public Builder addEditItemConfig(CharSequence text, CharSequence hintText, CharSequence endDesText, EditTextWatcher editTextWatcher) {
            return addEditItemConfig(text, hintText, endDesText, editTextWatcher, null);
        }

        public Builder addEditItemConfig(CharSequence text, CharSequence hintText, CharSequence endDesText) {
            return addEditItemConfig(text, hintText, endDesText, null, null);
        }

        public Builder addEditItemConfig(CharSequence text, CharSequence hintText, CharSequence endDesText, int inputType) {
            mEditItemList.add(new EditItemConfig(text, hintText, endDesText, inputType, null, null));
            return this;
        }

        @Override
        public EditDialog build() {
            // Defaults are applied only when both labels are empty; if just one is set, the other
            // stays empty.
            if (TextUtils.isEmpty(button1Text) && TextUtils.isEmpty(button2Text)) {
                button1Text = context.getText(R.string.bp_dialog_ui_cancel);
                button2Text = context.getText(R.string.bp_dialog_ui_ok);
            }
            return new EditDialog(context, this);
        }
    }

    /**
     * Plain holder whose private fields initEditView reads directly; nulls are allowed for the
     * watcher and filter.
     */
    public static class EditItemConfig {
        private CharSequence text;
        private CharSequence hint;
        private CharSequence endDes;
        private int inputType;
        private EditTextWatcher editTextWatcher;
        private InputFilter inputFilter;

        public EditItemConfig(CharSequence text, CharSequence hint, CharSequence endDes, int inputType, EditTextWatcher editTextWatcher, InputFilter inputFilter) {
            this.text = text;
            this.hint = hint;
            this.endDes = endDes;
            this.inputType = inputType;
            this.editTextWatcher = editTextWatcher;
            this.inputFilter = inputFilter;
        }
    }

    /**
     * Bundles one row's views so watcher callbacks can change that row, e.g. update endTextView.
     */
    public static class EditTab {
        public EditDialog host;
        public View itemView;
        public EditText editText;
        public TextView endTextView;

        public EditTab(EditDialog host, View view, EditText editText, TextView endTextView) {
            this.host = host;
            this.itemView = view;
            this.editText = editText;
            this.endTextView = endTextView;
        }
    }

    /**
     * Mirrors Android's TextWatcher, with the row's EditTab passed first.
     */
    public interface EditTextWatcher {
        void beforeTextChanged(EditTab tab, CharSequence s, int start, int count, int after);

        void onTextChanged(EditTab tab, CharSequence s, int start, int before, int count);

        void afterTextChanged(EditTab tab, Editable s);
    }

    public static class LimitCountEndFitterTextWatcher implements EditTextWatcher {

        /**
         * Maximum number of characters kept; longer text is cut to this length.
         */
        private int maxCount;
        /**
         * Optional; when set, every match is deleted from the text before the length check.
         */
        private Pattern removePattern;

        public LimitCountEndFitterTextWatcher(int maxCount) {
            this(maxCount, null);
        }

        public LimitCountEndFitterTextWatcher(int maxCount, Pattern removePattern) {
            this.maxCount = maxCount;
            this.removePattern = removePattern;
        }

        @Override
        public void beforeTextChanged(EditTab tab, CharSequence s, int start, int count, int after) {
            EditTextWatcherDefaults.onBeforeTextChangedDefault(this, tab, s, start, count, after);
        }

        @Override
        public void onTextChanged(EditTab tab, CharSequence s, int start, int before, int count) {
            EditTextWatcherDefaults.onTextChangedDefault(this, tab, s, start, before, count);
        }

        @Override
        public void afterTextChanged(EditTab tab, Editable s) {
            // Empty text only resets the counter to "0/max", e.g. "0/20", and skips the pattern
            // and length steps.
            if (TextUtils.isEmpty(s)) {
                tab.endTextView.setText(getLimitText(0, maxCount));
                return;
            }
            if (removePattern != null) {
                // Matches again from the start after each delete, because deleting shifts
                // positions; stops once nothing matches. Each delete on the Editable re-enters the
                // watchers, so nested calls also see the partly cleaned text.
                while (true) {
                    Matcher matcher = removePattern.matcher(s);
                    if (!matcher.find()) {
                        break;
                    }
                    s.delete(matcher.start(), matcher.end());
                }
            }
            int currentLength = s.length();
            // Keeps the first maxCount characters, e.g. max 5 turns "abcdefg" into "abcde" and
            // shows "5/5".
            if (currentLength > maxCount) {
                s.delete(maxCount, s.length());
            }
            tab.endTextView.setText(getLimitText(s.length(), maxCount));
        }

        public static String getLimitText(int currentLength, int maxCount) {
            return currentLength + "/" + maxCount;
        }
    }


    private void initEditView() {
        // Clears old rows so running this again does not duplicate them.
        mContentAboveLayoutExt.removeAllViews();
        for (int i = 0; i < mParams.mEditItemList.size(); i++) {
            EditItemConfig editItemConfig = mParams.mEditItemList.get(i);
            // Inflating with the parent but not attaching gives parent-type layout params, which
            // the MarginLayoutParams cast below needs; the view is added explicitly later.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.bp_item_input, mContentAboveLayoutExt, false);
            EditText editText = itemView.findViewById(R.id.bp_input_edit);
            if (editItemConfig.inputFilter != null) {
                // setFilters replaces the whole filter array, so this single filter is the only
                // one left.
                editText.setFilters(new InputFilter[]{editItemConfig.inputFilter});
            }
            TextView endTextView = itemView.findViewById(R.id.bp_input_end_des);
            endTextView.setText(editItemConfig.endDes);
            // Initial text is set before the watcher is attached, so it triggers no callback; the
            // end label keeps endDes until the first edit.
            editText.setText(editItemConfig.text);
            editText.setHint(editItemConfig.hint);
            editText.setInputType(editItemConfig.inputType);
            // An empty endDes hides the end view; a counting watcher still writes to it, but it
            // stays hidden.
            if (TextUtils.isEmpty(editItemConfig.endDes)) {
                endTextView.setVisibility(View.GONE);
            }
            initEditTextWatcher(editItemConfig, new EditTab(EditDialog.this, itemView, editText, endTextView));
            // Only the first row has its top margin cleared, so it sits flush under the area
            // above; the other rows keep the layout's margins.
            if (i == 0) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                marginLayoutParams.setMargins(marginLayoutParams.leftMargin, 0, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                mContentAboveLayoutExt.addView(itemView);
            } else {
                mContentAboveLayoutExt.addView(itemView);
            }
        }
    }

    private void initEditTextWatcher(EditItemConfig editItemConfig, EditTab tab) {
        // Rows without a watcher get no listener at all.
        if (editItemConfig.editTextWatcher == null) {
            return;
        }
        tab.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (editItemConfig.editTextWatcher != null) {
                    editItemConfig.editTextWatcher.beforeTextChanged(tab, s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editItemConfig.editTextWatcher != null) {
                    editItemConfig.editTextWatcher.onTextChanged(tab, s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editItemConfig.editTextWatcher != null) {
                    editItemConfig.editTextWatcher.afterTextChanged(tab, s);
                }
            }
        });
    }

    /**
     * Walks every child of mContentAboveLayoutExt in order, so each child must contain
     * bp_input_edit, as rows from initEditView do; with no rows the list is empty.
     */
    public List<String> getEditTextList() {
        List<String> editTextList = new ArrayList<>();
        for (int i = 0; i < mContentAboveLayoutExt.getChildCount(); i++) {
            EditText editText =  mContentAboveLayoutExt.getChildAt(i).findViewById(R.id.bp_input_edit);
            editTextList.add(editText.getText().toString());
        }
        return editTextList;
    }
}
