/*
 * A title bar widget with a back button, a title, and record and share buttons. findViews wires
 * the back button to finish the hosting Activity. The other methods look up their child view by id
 * on every call, so they rely on the layout from getLayoutResId having been inflated.
 */
package com.sq.cloudui.wiget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;

public class CommonTitleBarView extends BaseWidgetView {
    private static final String TAG = "CommonTitleBarView";
    public CommonTitleBarView(@NonNull Context context) {
        super(context);
    }

    public CommonTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public CommonTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void findViews(View rootView) {
        findViewById(R.id.bp_title_bar_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context is finished. Any other context, such as a wrapping
                // context, leaves the tap with no effect.
                Context context = v.getContext();
                if (context instanceof Activity) {
                    Log.i(TAG, " is Activity finish");
                    ((Activity) context).finish();
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_view_common_title_bar;
    }

    /**
     * One listener serves both the record and the share button, so it has to tell them apart by
     * the view it receives, for example by v.getId().
     */
    public void setButtonListener(OnClickListener onClickListener){
        findViewById(R.id.bp_title_bar_record).setOnClickListener(onClickListener);
        findViewById(R.id.bp_title_bar_share).setOnClickListener(onClickListener);
    }

    public void setTitle(String title){
        TextView titleView = findViewById(R.id.bp_title_bar_name);
        // A null title and an empty title both clear the text; neither keeps the previous title.
        if (!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }else {
            titleView.setText("");
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE; visibleShareButton below works the same
     * way.
     */
    public void visibleRecordButton(int visibility){
        findViewById(R.id.bp_title_bar_record).setVisibility(visibility);
    }

    public void visibleShareButton(int visibility){
        findViewById(R.id.bp_title_bar_share).setVisibility(visibility);
    }
}
