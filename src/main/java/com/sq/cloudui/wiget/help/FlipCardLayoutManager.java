/*
 * Stacks every adapter item in the centre of the RecyclerView, one on top of another. Items added
 * later are drawn above earlier ones, so the last position is the front card. That card is shown
 * at full size and opacity. Cards behind it, down to MAX_SHOW_COUNT - 1 levels, are moved up,
 * shrunk and faded according to their depth. The depth limit and shrink step are static fields in
 * FlipCardConfig, which initConfig fills in. Until initConfig runs, MAX_SHOW_COUNT is 0 and only
 * the front card gets its properties set.
 */
package com.sq.cloudui.wiget.help;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sq.cloudui.Log;

/**
 * @decription 自定义的LayoutManager
 */
public class FlipCardLayoutManager extends RecyclerView.LayoutManager {

    private static final String TAG = "FlipCardLayoutManager";
    private Context mContext;
    // 设置卡片间距
    private int mTransYGap;

    public FlipCardLayoutManager(Context context) {
        // The vertical step between cards is fixed at 25 dp, converted to pixels; at density 3
        // that is 75 px.
        mTransYGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
    }

    /**
     * 为了计算方便
     *
     * @return
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Wrap-content params make measuring give each card its own size, which the centring
        // arithmetic below depends on.
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        Log.i(TAG," onLayoutChildren ");
        // Every attached view is scrapped before the items are added again, so a new layout pass
        // never adds a view a second time.
        detachAndScrapAttachedViews(recycler);

        int itemTotal = getItemCount();
        // Every item is laid out, not just the visible ones, and all of them share the same
        // centred bounds.
        for (int position = 0; position < itemTotal; position++) {
            View view = recycler.getViewForPosition(position);
            // 添加到RecyclerView中
            addView(view);
            // 调用这个方法会间接的使用到generateDefaultLayoutParams 生成的参数
            measureChildWithMargins(view, 0, 0);

            // 剩余空间，左右/上下各分一半，使控件居中
            int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
            int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);

            // Centring example: a parent 1080 px wide and a card 900 px wide give left = 90,
            // leaving 90 px on the right as well.
            int left = widthSpace / 2;
            int top = heightSpace / 2;

            layoutDecorated(view, left, top, left + getDecoratedMeasuredWidth(view), top + getDecoratedMeasuredHeight(view));

            // Level 0 is the last position, the front card; with 5 items, position 0 gets level 4.
            int level = itemTotal - position - 1;
            Log.i(TAG," onLayoutChildren level  "+level+" w "+widthSpace+", h"+heightSpace);
            if (level > 0) {
                // Only levels 1 to MAX_SHOW_COUNT - 1 are transformed. With a 75 px gap, SCALE_GAP
                // 0.05 and level 2, a card moves up 150 px and scales to 0.9.
                if(level< FlipCardConfig.MAX_SHOW_COUNT){
                    //y方向向上偏移，缩放，晕开效果
                    view.setTranslationY(-(mTransYGap * level));
                    view.setScaleX(1 - FlipCardConfig.SCALE_GAP * level);
                    view.setScaleY(1 - FlipCardConfig.SCALE_GAP * level);
                    // The fade depends only on the level (level 2 gives alpha 0.8) and does not
                    // read any config value.
                    float ft = 1-level/10f;
                    android.util.Log.i(TAG,"alpha "+ft+", "+level);
                    view.setAlpha(ft);
                }
            } else {
                //ItemView设置最高层级的时候，后面的都要为1，遮住后面的
                android.util.Log.i(TAG,"show  "+level);
                // A recycled view may still carry the offset, scale or alpha of a deeper level, so
                // the front card is reset explicitly.
                view.setTranslationY(0);
                view.setScaleX(1);
                view.setScaleY(1);
                view.setAlpha(1);
            }
        }
    }


    /**
     * Static, process-wide settings shared by every FlipCardLayoutManager; initConfig must run
     * before layout for the back cards to get their transforms.
     */
    public static class FlipCardConfig {
        private static final String TAG = "FlipCardConfig";
        // 设置需要在底下显示的层数
        public static int MAX_SHOW_COUNT;
        public static int TRANS_V_GAP = 20;
        public static float SCALE_GAP;

        // 初始化，可以自己在外面设置最大层数（这个层数包括显示在最上面的那一层。如果你设置3，显示在最上面一张，显示下面两层）
        public static void initConfig(Context context, int showCount) {
            // Passes 0 for both the scale step and the vertical gap, so the defaults below apply.
            initConfig(context, showCount, 0f, 0);
        }

        // 初始化，可以自己在外面设置最大层数，层数之间的y方向间隔，层数之间的缩小比例
        public static void initConfig(Context context, int showCount, float space, int vGap) {
            FlipCardConfig.MAX_SHOW_COUNT = showCount;
            // 0 means use the default, so the scale step can never be set to exactly zero.
            FlipCardConfig.SCALE_GAP = space == 0f ? 0.05f : space;
            // A vGap of 0 falls back to 15 dp; the value is stored in pixels.
            TRANS_V_GAP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, vGap == 0 ? 15 : vGap, context.getResources().getDisplayMetrics());
            android.util.Log.i(TAG, " init config " + FlipCardConfig.MAX_SHOW_COUNT + ", SCALE_GAP " + FlipCardConfig.SCALE_GAP + ", TRANS_V_GAP " + TRANS_V_GAP);
        }
    }
}
