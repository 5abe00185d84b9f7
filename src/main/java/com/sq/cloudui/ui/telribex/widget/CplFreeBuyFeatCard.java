/*
 * Compound card view that inflates its own layout into itself and fills a title and a message
 * TextView from the CardLayout styleable attributes given in XML. All work happens once, in
 * initView, which runs from the three-argument constructor that the other two constructors chain
 * to. An optional title icon goes into the left compound-drawable slot of the title.
 */
package com.sq.cloudui.ui.telribex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.cloudui.R;

public class CplFreeBuyFeatCard extends FrameLayout {

    private TextView mTvTitle;
    private TextView mTvMsg;
    private String titleText;
    private String contentText;

    public CplFreeBuyFeatCard(@NonNull Context context) {
        this(context, null);
    }

    public CplFreeBuyFeatCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CplFreeBuyFeatCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Any exception while reading attributes is printed and swallowed, so a bad attribute leaves
     * the card with whatever text was already set. The finally block recycles the TypedArray in
     * every case.
     */
    protected void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.item_cpl_free_buy_feat_card, this);
        mTvTitle = findViewById(R.id.bp_tv_cpl_free_buy_feat_card_title);
        mTvMsg = findViewById(R.id.bp_tv_cpl_free_buy_feat_card_msg);

        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.CardLayout);
            contentText = typedArray.getString(R.styleable.CardLayout_cardContentText);
            titleText = typedArray.getString(R.styleable.CardLayout_cardTitle);
            Drawable drawable = typedArray.getDrawable(R.styleable.CardLayout_cardTitleIcon);

            mTvTitle.setText(titleText);
            mTvMsg.setText(contentText);
            //因为没有测量icon Bounds,所以将icon宽高设置为和icon原宽高一置
            if (null != drawable) {
                // The array holds left, top, right and bottom in that order. The other three are
                // kept, so only the left icon is replaced.
                Drawable[] drawables = mTvTitle.getCompoundDrawables();
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                mTvTitle.setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (typedArray != null)
                typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
