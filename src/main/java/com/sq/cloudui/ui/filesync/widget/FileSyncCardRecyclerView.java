/*
 * Card widget that pairs a title text view with a RecyclerView from the bp_card_file_uploading
 * layout. Each constructor forwards to the base class and then applies the titleText attribute
 * from XML. Callers get the RecyclerView to attach their own adapter and layout manager, and can
 * replace the title later through either setTitle overload.
 */
package com.sq.cloudui.ui.filesync.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;

public class FileSyncCardRecyclerView extends BaseWidgetView {
    private TextView titleTextView;
    private RecyclerView recyclerView;

    public FileSyncCardRecyclerView(@NonNull Context context) {
        super(context);
        initAttrs(context, null);
    }

    public FileSyncCardRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public FileSyncCardRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FileSyncCardRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }

    /**
     * Reads titleText from the SimpleTitleBar styleable into the title. titleTextView is assigned
     * only in findViews, so the base constructor must already have run findViews; otherwise
     * setText throws a NullPointerException. With null attrs or no titleText attribute, getText
     * yields null and the title is shown empty. The TypedArray is recycled last and must not be
     * read after that.
     */
    private void initAttrs(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleTitleBar);
        CharSequence titleText = typedArray.getText(R.styleable.SimpleTitleBar_titleText);
        titleTextView.setText(titleText);
        typedArray.recycle();
    }

    @Override
    protected void findViews(View rootView) {
        titleTextView = findViewById(R.id.tv_card_title);
        recyclerView = findViewById(R.id.bp_card_recyclerview);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_card_file_uploading;
    }

    /**
     * Returns the list found in findViews as is; no adapter or layout manager is set on it here.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setTitle(CharSequence title) {
        this.titleTextView.setText(title);
    }

    public void setTitle(@StringRes int resId) {
        this.titleTextView.setText(resId);
    }

}
