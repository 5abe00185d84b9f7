/*
 * Adds spacing to a grid of mSpanCount columns. It works out each item's row and column from its
 * adapter position, assuming every item takes one span. The column gap is split between
 * neighbouring cells so that every column loses the same total width. The row gap goes above every
 * row except the first; the first row gets top space only when mOffsetHeader is set, and the last
 * row gets bottom space only when mOffsetFooter is set.
 */
package com.sq.cloudui.wiget.help;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final String TAG = "GridSpaceItemDecoration";
    private int mSpanCount;    //列数
    private int mRowSpacing;    //行间隔宽度
    private int mColumnSpacing;    //列间隔宽度
    private final boolean mOffsetHeader;  //顶部是否补齐 | Whether the top offset
    private final boolean mOffsetFooter; //底部是否补齐 | Whether the bottom offset

    public GridSpaceItemDecoration(int spanCount, int rowSpacing, int columnSpacing) {
        this(spanCount, rowSpacing, columnSpacing, false, false);
    }

    public GridSpaceItemDecoration(int spanCount, int rowSpacing, int columnSpacing, boolean offsetHeader, boolean offsetFooter) {
        this.mSpanCount = spanCount;
        this.mRowSpacing = rowSpacing;
        this.mColumnSpacing = columnSpacing;
        this.mOffsetHeader = offsetHeader;
        this.mOffsetFooter = offsetFooter;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Row and column come purely from the adapter position and mSpanCount.
        int itemPosition = parent.getChildAdapterPosition(view);
        int columnIndex = itemPosition % mSpanCount;                        //列下标
        int rowIndex = itemPosition / mSpanCount;                           //行下标
        // Counts rows from the adapter's item total, rounding up: 7 items in 3 columns make 3
        // rows.
        int rowCount = (int) Math.ceil((float) state.getItemCount() / mSpanCount);  //行数

        // With 3 columns and 30 px spacing, the left/right insets are column 0: 0/20, column 1:
        // 10/10, column 2: 20/0. Every column gives up 20 px in total, and each adjacent pair adds
        // up to 30.
        outRect.left = columnIndex * mColumnSpacing / mSpanCount;
        outRect.right = mColumnSpacing - (columnIndex + 1) * mColumnSpacing / mSpanCount;
        Log.d(TAG, "position:" + itemPosition + "    columnIndex: " + columnIndex + "    left,right ->" + outRect.left + "," + outRect.right);
        //第一行
        if (rowIndex == 0) {
            // The first row gets top space only when the header offset is on, so by default the
            // grid starts flush.
            if (mOffsetHeader) {
                outRect.top = mRowSpacing;
            } else {
                outRect.top = 0;
            }
        } else {
            // The space between rows comes only from the top inset of each later row, because
            // bottom insets stay 0.
            outRect.top = mRowSpacing;
        }

        //最后一行
        rowCount--;
        // rowCount was just reduced by one to the last row's index, for example 2 for 7 items in 3
        // columns.
        if (rowIndex == rowCount) {
            if (mOffsetFooter) {
                outRect.bottom = mRowSpacing;
            } else {
                outRect.bottom = 0;
            }
        } else {
            outRect.bottom = 0;
        }

    }

}
