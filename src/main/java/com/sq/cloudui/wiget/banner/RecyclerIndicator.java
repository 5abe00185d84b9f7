/*
 * A RecyclerView that draws a row or column of indicator dots for a pager, one item per page.
 * Styling comes from XML attributes read once in init and kept in fields that the inner adapter
 * reads on every bind. Callers set the page count with setIndicatorSize and the current page with
 * setCurrSelectPosition; each call rebinds all items, and only the item at mItemViewCurrPosition
 * gets the selected size and drawable. A positive max-show count caps the visible items and folds
 * the selected position into that range.
 */
package com.sq.cloudui.wiget.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sq.cloudui.R;
import com.sq.cloudui.wiget.makeup.MakeupView;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * @ClassName :RecyclerIndicator
 * @Description : 支持多种样式的指示器控组件，支持自定义指示器的样式
 */
public class RecyclerIndicator extends RecyclerView {
    private Drawable mNormalDrawable;
    private Drawable mSelectDrawable;

    private int mIndicatorNormalWidth;
    private int mIndicatorNormalHeight;
    private int mIndicatorSelectWidth;
    private int mIndicatorSelectHeight;
    private int mItemSpace;

    private float mItemBoundsRadius;
    private int mItemMaxShowCount;
    private int mOrientation;
    private int mIndicatorSize;
    private int mRealCurrPosition;
    private int mItemViewCurrPosition;

    private Adapter<BaseEasyAdapter.BaseViewHolder> mDefaultAdapter;

    public RecyclerIndicator(@NonNull Context context) {
        this(context, null);
    }

    public RecyclerIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerIndicator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Every value is read only when attrs is non-null. Without attrs the sizes stay 0, the
     * drawables stay null, and mOrientation stays 0, which is LinearLayoutManager.HORIZONTAL, so
     * the layout manager below is still horizontal.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecyclerIndicator);
            int defaultWidth = AutoSizeUtils.dp2px(context, 8);
            int selectWidth = AutoSizeUtils.dp2px(context, 16);

            mNormalDrawable = typedArray.getDrawable(R.styleable.RecyclerIndicator_item_normal_drawable);
            if (mNormalDrawable == null) {
                // Drawables that the XML leaves unset get a ColorDrawable here, so backgrounds are
                // never null when attrs were given.
                mNormalDrawable = new ColorDrawable(Integer.MAX_VALUE);
            }
            mSelectDrawable = typedArray.getDrawable(R.styleable.RecyclerIndicator_item_select_drawable);
            if (mSelectDrawable == null) {
                mSelectDrawable = new ColorDrawable(Color.WHITE);
            }
            mIndicatorNormalWidth = typedArray.getDimensionPixelOffset(R.styleable.RecyclerIndicator_item_normal_width, defaultWidth);
            mIndicatorNormalHeight = typedArray.getDimensionPixelOffset(R.styleable.RecyclerIndicator_item_normal_height, defaultWidth);
            mIndicatorSelectWidth = typedArray.getDimensionPixelOffset(R.styleable.RecyclerIndicator_item_select_width, selectWidth);
            mIndicatorSelectHeight = typedArray.getDimensionPixelOffset(R.styleable.RecyclerIndicator_item_select_height, defaultWidth);
            mItemSpace = typedArray.getDimensionPixelOffset(R.styleable.RecyclerIndicator_item_space, defaultWidth);

            mItemBoundsRadius = typedArray.getDimension(R.styleable.RecyclerIndicator_item_radius, 0f);
            // 0 means no cap; any positive value limits getItemCount and is the modulus for
            // positions.
            mItemMaxShowCount = typedArray.getInt(R.styleable.RecyclerIndicator_item_max_show_count, 0);
            mOrientation = typedArray.getInt(R.styleable.RecyclerIndicator_orientation, LinearLayoutManager.HORIZONTAL);
            typedArray.recycle();
        }
        // The layout manager must be set before the adapter so that the orientation read above is
        // the one used for layout.
        setLayoutManager(new LinearLayoutManager(getContext(), mOrientation, false));
        initAdapter();
    }

    private void initAdapter() {

        setAdapter(mDefaultAdapter = new Adapter<BaseEasyAdapter.BaseViewHolder>() {
            // For example, a cap of 5 with 8 pages shows 5 items, and a cap of 0 with 8 pages
            // shows all 8.
            @Override
            public int getItemCount() {

                // With a cap set, the count is mIndicatorSize limited to at most mItemMaxShowCount.
                return mItemMaxShowCount > 0 ? Math.min(mItemMaxShowCount, mIndicatorSize) : mIndicatorSize;
            }

            @Override
            public void onBindViewHolder(@NonNull BaseEasyAdapter.BaseViewHolder holder, int position) {
                // getItemCount already keeps positions below the cap, so this modulo keeps the
                // position inside the capped range before comparing it with mItemViewCurrPosition.
                if (mItemMaxShowCount > 0) {
                    position = position % mItemMaxShowCount;
                }
                ViewGroup.MarginLayoutParams layoutParams = (LayoutParams) holder.itemView.getLayoutParams();
                // A freshly created MakeupView has no params yet, so the first bind creates them
                // at the normal size.
                if (layoutParams == null) {
                    layoutParams = new RecyclerView.LayoutParams(mIndicatorNormalWidth, mIndicatorNormalHeight);
                }
                // Only items before the last get the gap, so there is no trailing space. With 3
                // items, positions 0 and 1 get mItemSpace and position 2 gets 0. Horizontal uses
                // the end margin and vertical uses the bottom margin.
                if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                    if (getItemCount() > 1 && position < getItemCount() - 1) {
                        layoutParams.setMarginEnd(mItemSpace);
                    } else {
                        layoutParams.setMarginEnd(0);
                    }
                } else if (mOrientation == LinearLayoutManager.VERTICAL) {
                    if (getItemCount() > 1 && position < getItemCount() - 1) {
                        layoutParams.bottomMargin = mItemSpace;
                    } else {
                        layoutParams.bottomMargin = 0;
                    }
                }
                // The selected item switches both size and background, so selected and normal
                // items can differ in width, as with the 16dp versus 8dp defaults.
                if (position == mItemViewCurrPosition) {
                    layoutParams.width = mIndicatorSelectWidth;
                    layoutParams.height = mIndicatorSelectHeight;
                    holder.itemView.setBackground(mSelectDrawable);
                } else {
                    layoutParams.width = mIndicatorNormalWidth;
                    layoutParams.height = mIndicatorNormalHeight;
                    holder.itemView.setBackground(mNormalDrawable);
                }
                // Setting the params back applies the width, height and margin changes, including
                // to recycled views.
                holder.itemView.setLayoutParams(layoutParams);
            }

            @NonNull
            @Override
            public BaseEasyAdapter.BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


                MakeupView viewGroup = new MakeupView(parent.getContext());
                // The corner radius is fixed when the view is created, so it is not updated on
                // rebinding.
                viewGroup.getMakeupImpl().setRadius(mItemBoundsRadius);
                return new BaseEasyAdapter.BaseViewHolder(viewGroup);

            }
        });
    }

    /**
     * For example, with a cap of 5, page 7 selects view position 2. Every item is rebound and the
     * list scrolls so the selected dot is visible.
     */
    public void setCurrSelectPosition(int currPosition) {
        mRealCurrPosition = currPosition;
        if (mItemMaxShowCount > 0) {
            mItemViewCurrPosition = currPosition % mItemMaxShowCount;
        } else {
            mItemViewCurrPosition = currPosition;
        }
        mDefaultAdapter.notifyDataSetChanged();
        smoothScrollToPosition(mItemViewCurrPosition);
    }

    public void setIndicatorSize(int indicatorSize) {
        // An unchanged count returns early, so no full rebind happens.
        if (mIndicatorSize == indicatorSize) {
            return;
        }
        mIndicatorSize = indicatorSize;
        Adapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the field is updated; no rebind is triggered, so the new gap appears when items are
     * next bound.
     */
    public void setItemSpace(int itemSpace) {
        mItemSpace = itemSpace;
    }


}
