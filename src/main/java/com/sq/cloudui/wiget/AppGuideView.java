/*
 * Shows a swipeable onboarding guide. findViews fills a ViewPager2 with three guide images, sizes
 * the page indicator to that count and wires the skip button. SaasAssistant.isEnable() picks the
 * adapter once: one variant adds per-page titles, subtitles and backgrounds, while the other sets
 * only the image. Both variants share a base adapter that shows the enter button on the last page
 * only and reports its taps through OnEnterListener. The page, skip and enter listeners live in
 * fields that are read when the event fires, so callers can set them at any time after the views
 * are found.
 */
package com.sq.cloudui.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.viewpager2.widget.ViewPager2;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;
import com.sq.cloudui.saas.SaasAssistant;
import com.sq.cloudui.wiget.banner.RecyclerIndicator;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

import java.util.ArrayList;
import java.util.List;

public class AppGuideView extends BaseWidgetView {
    private RecyclerIndicator mIndicatorView;
    private ViewPager2 mGuidePager;
    /**
     * Optional outside callback. The internal callback registered in findViews forwards every
     * pager event to it whenever it is non-null.
     */
    private ViewPager2.OnPageChangeCallback mOnPageChangeCallback;
    /**
     * Assigned only in findViews, together with the data list and the pager binding.
     */
    private BaseGuideViewAdapter mAdapter;
    private View mBtnSkip;
    private View.OnClickListener mOnSkipButtonClickListener;


    public AppGuideView(@NonNull Context context) {
        super(context);
    }

    public AppGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AppGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public AppGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public interface OnEnterListener {
        void onEnter();
    }


    @Override
    protected void findViews(View rootView) {
        mIndicatorView = findViewById(R.id.riv_indicator);
        mGuidePager = findViewById(R.id.vp_guidePager);
        mBtnSkip = findViewById(R.id.tv_skip);

        // Each entry is a drawable resource id, one per page. The list size drives both the
        // pager's page count and the indicator size, so adding an image here adds both a page and
        // a dot.
        List<Integer> data = new ArrayList<>();
        data.add(R.mipmap.bp_ic_guide_img1);
        data.add(R.mipmap.bp_ic_guide_img2);
        data.add(R.mipmap.bp_ic_guide_img3);
        mIndicatorView.setIndicatorSize(data.size());

        // The SaaS adapter inflates its own item layout and binds only the image. The default
        // adapter also sets text and a background for each page.
        if (SaasAssistant.isEnable()) {
            mAdapter = new SaasGuideViewAdapter();
        } else {
            mAdapter = new GuideViewAdapter();
        }

        mAdapter.setDataList(data);
        mGuidePager.setAdapter(mAdapter);

        // This callback is registered only once. It forwards through the mOnPageChangeCallback
        // field rather than registering the outside callback directly, so replacing that callback
        // later needs no unregister call.
        mGuidePager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (mOnPageChangeCallback == null) return;
                mOnPageChangeCallback.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mOnPageChangeCallback != null) {
                    mOnPageChangeCallback.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mOnPageChangeCallback != null) {
                    mOnPageChangeCallback.onPageSelected(position);
                }
                // The indicator moves after the outside callback runs, and it moves whether or not
                // a callback is set.
                mIndicatorView.setCurrSelectPosition(position);
            }
        });

        // The field is read on each click, so a listener set or cleared later takes effect. With
        // no listener set, the tap does nothing.
        mBtnSkip.setOnClickListener(v -> {
            if (mOnSkipButtonClickListener != null) {
                mOnSkipButtonClickListener.onClick(v);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_guide_view;
    }


    private static class GuideViewAdapter extends BaseGuideViewAdapter {

        @Override
        public int getItemResId(int position) {
            return R.layout.bp_item_guide;
        }

        @Override
        public int getEnterButtonResId() {
            return R.id.bp_btn_enter;
        }

        /**
         * super.onBindView runs first to set the enter button's visibility and click handling.
         * Then the image and the page-specific texts are bound.
         */
        @Override
        public void onBindView(@NonNull BaseViewHolder holder, Integer item, int position) {
            super.onBindView(holder, item, position);
            holder.setImageResource(R.id.bp_iv_item_img, item);
            // Positions 0 to 2 match the three images added in findViews, and the second page gets
            // a distinct background colour. Any later position gets only the background; its title
            // and subtitle are not set.
            switch (position) {
                case 0:
                    holder.itemView.setBackgroundColor(0xfffefefe);
                    holder.setText(R.id.bp_tv_item_title, R.string.bp_guide_page_title1);
                    holder.setText(R.id.bp_tv_item_subtitle, R.string.bp_guide_page_subtitle1);
                    break;
                case 1:
                    holder.itemView.setBackgroundColor(0xfff8f9fa);
                    holder.setText(R.id.bp_tv_item_title, R.string.bp_guide_page_title2);
                    holder.setText(R.id.bp_tv_item_subtitle, R.string.bp_guide_page_subtitle2);
                    break;
                case 2:
                    holder.itemView.setBackgroundColor(0xfffefefe);
                    holder.setText(R.id.bp_tv_item_title, R.string.bp_guide_page_title3);
                    holder.setText(R.id.bp_tv_item_subtitle, R.string.bp_guide_page_subtitle3);
                    break;

                default:
                    holder.itemView.setBackgroundColor(0xfffefefe);
                    break;
            }
        }
    }

    private static class SaasGuideViewAdapter extends BaseGuideViewAdapter {

        @Override
        public int getItemResId(int position) {
            return R.layout.bp_item_guide_saas;
        }

        @Override
        public int getEnterButtonResId() {
            return R.id.bp_btn_enter;
        }

        @Override
        public void onBindView(@NonNull BaseViewHolder holder, Integer item, int position) {
            super.onBindView(holder, item, position);
            holder.setImageResource(R.id.bp_iv_item_img, item);
        }
    }


    /**
     * Base class for both guide adapters. It holds the enter listener and binds the enter button
     * on every page. Subclasses supply the item layout and the enter button id, and they must call
     * super.onBindView to keep that binding.
     */
    private static abstract class BaseGuideViewAdapter extends BaseEasyAdapter<Integer> {
        private OnEnterListener mOnEnterListener;

        public abstract int getEnterButtonResId();

        /**
         * Uses mDataList from BaseEasyAdapter: with three items, only position 2 shows the button.
         * Other pages use INVISIBLE rather than GONE, so the button keeps its space and the layout
         * does not shift between pages.
         */
        void bindEnterButton(@NonNull BaseViewHolder holder, Integer item, int position) {
            boolean isFinalPager = position == mDataList.size() - 1;

            int enterButtonResId = getEnterButtonResId();
            holder.getView(enterButtonResId)
                    .setVisibility(isFinalPager ? View.VISIBLE : View.INVISIBLE);


            // A click handler is set on every page, including pages where the button is hidden.
            // mOnEnterListener is read at click time, so a listener set after the pages were bound
            // still fires.
            holder.setOnClickListener(enterButtonResId, v -> {
                if (mOnEnterListener != null) {
                    mOnEnterListener.onEnter();
                }
            });
        }


        public void setOnEnterListener(OnEnterListener onEnterListener) {
            mOnEnterListener = onEnterListener;
        }

        @Override
        public void onBindView(@NonNull BaseViewHolder holder, Integer item, int position) {
            bindEnterButton(holder, item, position);
        }
    }


    /**
     * Delegates to the adapter created in findViews, so findViews must have run before this is
     * called.
     */
    public void setOnEnterListener(OnEnterListener onEnterListener) {
        mAdapter.setOnEnterListener(onEnterListener);
    }


    public void setOnPageChangeListener(ViewPager2.OnPageChangeCallback onPageChangeCallback) {
        mOnPageChangeCallback = onPageChangeCallback;
    }

    public void setOnSkipButtonClickListener(View.OnClickListener onSkipButtonClickListener) {
        mOnSkipButtonClickListener = onSkipButtonClickListener;
    }
}
