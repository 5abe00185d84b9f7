/*
 * Shows an AlertDialog that asks for a save sub-directory under a fixed root. It checks the typed
 * path, joins it to the root and passes the full path to a consumer. The text field is wired to
 * TextListSelectPopupWindow, which lists four preset folders followed by sub-paths confirmed
 * earlier. Those sub-paths are stored as a JSON array in the "file_sync" preference table, most
 * recent first. Each successful confirm records the sub-path, so dialogs created later list it.
 * The constructor builds and shows the dialog at once through onCreate.
 */
package com.sq.cloudui.ui.filesync.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.text.HtmlCompat;
import androidx.core.util.Consumer;

import com.sq.cloudui.R;
import com.sq.cloudui.pub.storage.LocalStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class SaveDirDialog {

    /**
     * Created in onCreate; show() rebuilds it only when this is null.
     */
    private AlertDialog mDialog;
    private Context mContext;
    private final String mTextRootDir;
    private final String mTextSubPath;
    private Consumer<String> mOnConfirmListener;
    private TextListSelectPopupWindow mSelectListPopupWindow;
    /**
     * Accepts one or more ASCII letters, digits, underscores, slashes or hyphens. "Download/x_1"
     * matches, while "my dir" (space) and "a.b" (dot) fail.
     */
    private static final Pattern PATTERN_DIR = Pattern.compile("^[a-zA-Z0-9_/\\-]+$");

    /**
     * onCreate runs here, so constructing the object already puts the dialog on screen.
     */
    public SaveDirDialog(Context context, String rootDir, String subPath, Consumer<String> onConfirmListener) {
        this.mContext = context;
        this.mTextRootDir = rootDir;
        this.mTextSubPath = subPath;
        this.mOnConfirmListener = onConfirmListener;
        this.onCreate();
    }

    /**
     * Lookups resolve only after the dialog has been shown, because AlertDialog installs its
     * content view when it is created.
     */
    private <T extends View> T findViewById(int id) {
        return mDialog.findViewById(id);
    }

    public void onCreate() {

        // The builder's show() creates the content view, which the findViewById calls below depend
        // on.
        mDialog = new AlertDialog.Builder(mContext).setView(R.layout.bp_dialog_upload_save_dir).show();

        TextView tvRootDir = findViewById(R.id.bp_tv_save_root_dir);
        EditText etSubDir = findViewById(R.id.bp_et_save_sub_dir);
        TextView tvTitle = findViewById(R.id.bp_tv_save_title);
        TextView tvSubTitle = findViewById(R.id.bp_tv_save_sub_title);

        // Shows the title text with a red asterisk in front of it in the subtitle view; a title
        // "Folder" appears as a red "*" followed by "Folder".
        tvSubTitle.setText(HtmlCompat.fromHtml(String.format("<font color='#FF0000'>%s</font>%s", "*", tvTitle.getText()),
                HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS));

        tvRootDir.setText(mTextRootDir);
        etSubDir.setText(mTextSubPath);
        // The popup keeps etSubDir and attaches its touch, text and editor listeners to it.
        mSelectListPopupWindow = new TextListSelectPopupWindow(mContext, etSubDir);
        findViewById(R.id.bp_btn_dir_save_cancel).setOnClickListener(v -> mDialog.dismiss());
        // The checks run in order, and the first one that fails shows a toast and returns, leaving
        // the dialog open.
        findViewById(R.id.bp_btn_dir_save_confirm).setOnClickListener(v -> {
            Editable text = etSubDir.getText();
            String subDir = text == null ? "" : text.toString();
            if (TextUtils.isEmpty(subDir)) {
                Toast.makeText(mContext, R.string.bp_ui_dst_dir_can_not_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (subDir.startsWith("..")) {
                Toast.makeText(mContext, R.string.bp_toast_path_can_not_dot_dot, Toast.LENGTH_SHORT).show();
                return;
            }
            // A sub-path of 255 characters is allowed; 256 or more is rejected.
            if (subDir.length() > 255) {
                Toast.makeText(mContext, R.string.bp_toast_path_too_long, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!PATTERN_DIR.matcher(subDir).matches()) {
                Toast.makeText(mContext, R.string.bp_toast_path_contains_invalid_char, Toast.LENGTH_SHORT).show();
                return;
            }
            // Without a listener the click does nothing: nothing is recorded and the dialog stays
            // open.
            if (mOnConfirmListener != null) {
                String saveDir;
                // A slash is inserted only when neither side supplies one. For example, root
                // "/sdcard" with "Pictures/" gives "/sdcard/Pictures/". When the root ends with
                // "/", the sub-path is appended exactly as typed.
                if (mTextRootDir.endsWith("/")) {
                    saveDir = mTextRootDir + subDir;
                } else {
                    if (subDir.startsWith("/")) {
                        saveDir = mTextRootDir + subDir;
                    } else {
                        saveDir = mTextRootDir + "/" + subDir;
                    }
                }
                // The listener gets the joined path, but the history stores only the sub-path as
                // typed.
                mOnConfirmListener.accept(saveDir);
                mSelectListPopupWindow.addSubmitRecord(subDir);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows the dialog that the constructor already built again; onCreate runs here only if
     * mDialog is null.
     */
    public Dialog show() {
        if (mDialog == null) {
            onCreate();
        }
        mDialog.show();
        return mDialog;
    }

    /**
     * Resolves the theme's colorAccent, following references, and returns the raw data, which is
     * the colour when the attribute resolves to a colour.
     */
    private static int getColorAccent(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, outValue, true);
        return outValue.data;
    }

    /**
     * Drop-down list under the sub-directory field. It offers preset and previously used paths and
     * keeps the submit history in preferences.
     */
    private static class TextListSelectPopupWindow extends ListPopupWindow {

        /**
         * Always listed first, ahead of any stored records.
         */
        private static final String[] preDirs = new String[]{
                "Download/",
                "Pictures/",
                "Movies/",
                "Music/"};

        private static final String TABLE_KEY_UPLOAD_SAVE_DIR_RECORD = "upload_dir_record";

        private final Context mContext;
        private final EditText mInputEditText;
        private RecordListAdapter mAdapter;
        private boolean mIsShowing;
        private SharedPreferences mPref;

        public TextListSelectPopupWindow(@NonNull Context context, EditText inputEditText) {
            super(context);
            mContext = context;
            mInputEditText = inputEditText;
            // Preference table from LocalStorage that holds the history under
            // TABLE_KEY_UPLOAD_SAVE_DIR_RECORD.
            mPref = LocalStorage.getUserTable("file_sync");

            // Runs after the fields are assigned because it reads both mPref and mInputEditText.
            onCreate();
        }

        /**
         * Moves the item to the front, or inserts it there if it is new. Records ["a","b"] plus
         * submit "b" become ["b","a"]. apply() writes asynchronously.
         */
        private void addSubmitRecord(String item) {
            // Copied into an ArrayList because a LinkedHashSet cannot insert at index 0.
            List<String> recordList = new ArrayList<>(getSubmitRecordList());
            // remove old
            recordList.remove(item);
            //add at top
            recordList.add(0, item);
            // submit
            mPref.edit().putString(TABLE_KEY_UPLOAD_SAVE_DIR_RECORD, new JSONArray(recordList).toString()).apply();
        }

        /**
         * Returns the stored history in saved order. It skips entries that are not strings or are
         * empty, and keeps the first position of any duplicate. It returns an empty set when the
         * key is missing or empty.
         */
        private LinkedHashSet<String> getSubmitRecordList() {
            String json = mPref.getString(TABLE_KEY_UPLOAD_SAVE_DIR_RECORD, null);
            LinkedHashSet<String> recordList = new LinkedHashSet<>();
            if (TextUtils.isEmpty(json)) {
                return recordList;
            }
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    Object obj = array.opt(i);
                    if (obj instanceof String && !TextUtils.isEmpty((String) obj)) {
                        recordList.add((String) obj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return recordList;
        }

        @SuppressLint("ClickableViewAccessibility")
        private void onCreate() {
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // mAdapter is still null at this point; addDataList below creates the adapter and
            // attaches it.
            setAdapter(mAdapter);

            // Presets come first, then stored records that are not presets. Records
            // ["Music/","docs"] produce Download/, Pictures/, Movies/, Music/, docs.
            LinkedHashSet<String> sourceList = new LinkedHashSet<>(Arrays.asList(preDirs));
            LinkedHashSet<String> existList = getSubmitRecordList();
            LinkedHashSet<String> showList = new LinkedHashSet<>(sourceList);
            showList.addAll(existList);

            // Has to run before notifyDataSetChanged, which needs the adapter that addDataList
            // creates.
            addDataList(showList);
            notifyDataSetChanged();

            // On finger up, a tap toggles the popup. Returning false lets the EditText still
            // handle the touch for focus, cursor and keyboard.
            mInputEditText.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isShowing()) {
                        dismiss();
                    } else {
                        //弹出popupWindow
                        showAtView(v);
                        return false;
                    }
                }
                return false;
            });

            mInputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Rebuilds the rows from showList, which was fixed when the popup was built.
                    // Non-empty text that is not already listed is appended as the last row:
                    // typing "docs/a" adds that row.
                    String input = s == null ? "" : s.toString();
                    mAdapter.mListData.clear();
                    mAdapter.mListData.addAll(showList);
                    if (!TextUtils.isEmpty(input) && !showList.contains(input)) {
                        mAdapter.mListData.add(input);
                    }
                    notifyDataSetChanged();
                }
            });

            mInputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Done closes the popup; returning true marks the action as handled, so TextView's
            // default Done handling is skipped.
            mInputEditText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dismiss();
                    return true;
                }
                return false;
            });
        }

        /**
         * Creates and attaches the adapter on the first call. Rows are appended without removing
         * duplicates.
         */
        public void addDataList(Collection<String> list) {
            if (mAdapter == null) {
                setAdapter(mAdapter = new RecordListAdapter(this));
            }
            mAdapter.mListData.addAll(list);
        }

        /**
         * Needs the adapter, which exists only after addDataList has run.
         */
        public void clearDataList() {
            mAdapter.mListData.clear();
        }

        @Override
        public void dismiss() {
            super.dismiss();
            mIsShowing = false;
        }

        /**
         * Follows the base window, so a popup closed by an outside touch reports false.
         */
        @Override
        public boolean isShowing() {
            return super.isShowing();
        }

        /**
         * Redraws the rows, which also re-checks which row is highlighted against the current
         * input.
         */
        public void notifyDataSetChanged() {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void show() {
            super.show();
            mIsShowing = true;
        }

        /**
         * Sets the anchor before showing, so the list opens below the view that was tapped.
         */
        public void showAtView(View view) {
            setAnchorView(view);
            show();
        }
    }

    /**
     * Row source for the popup. The popup changes mListData directly and then calls
     * notifyDataSetChanged.
     */
    private static class RecordListAdapter extends BaseAdapter {
        private final TextListSelectPopupWindow mPopupWindow;
        private List<String> mListData = new ArrayList<>();

        public RecordListAdapter(TextListSelectPopupWindow window) {
            mPopupWindow = window;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public long getItemId(int position) {
            // Every position returns the same value, the row layout's resource id.
            return R.layout.bp_item_upload_save_dir;
        }

        public List<String> getListData() {
            return mListData;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            ViewHolder holder;
            // Reuses the holder stored in the view's tag; a view without one is inflated fresh.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.bp_item_upload_save_dir, parent, false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String item = getItem(position);
            holder.tvDir.setText(item);

            // A row is highlighted only when its text equals the current input exactly. With input
            // "Music/", the preset "Music/" is tinted with the accent colour and every other row
            // is black.
            boolean isSelected = TextUtils.equals(item, mPopupWindow.mInputEditText.getText().toString());
            holder.tvDir.setSelected(isSelected);
            if (isSelected) {
                holder.tvDir.setTextColor(getColorAccent(context));
            } else {
                holder.tvDir.setTextColor(Color.BLACK);
            }

            // The listener is set again on each bind so that it captures this row's item, not one
            // left over from a recycled view.
            holder.itemView.setOnClickListener(v -> {
                mPopupWindow.mInputEditText.setText(item);
                // Puts the cursor at the end of the text that was just filled in.
                mPopupWindow.mInputEditText.setSelection(mPopupWindow.mInputEditText.getText().length());
                mPopupWindow.dismiss();
            });
            return convertView;
        }

        @Override
        public String getItem(int position) {
            return mListData.get(position);
        }
    }

    /**
     * Stores itself as the view's tag, which getView reads to skip the findViewById lookup.
     */
    private static class ViewHolder {

        View itemView;
        TextView tvDir;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            itemView.setTag(this);
            tvDir = itemView.findViewById(R.id.bp_tv_dst_dir);
        }
    }
}
