/*
 * Turns a RecyclerView into a deck of cards that cycles when you swipe. Dragging is off: the drag
 * flags are 0 and onMove returns false. Swiping works in all four directions. On each swipe,
 * onSwiped takes the card at the swiped holder's layout position out of the list it holds, puts it
 * at index 0, refreshes the whole adapter and then tells the optional listener which item now sits
 * at that position.
 */
package com.sq.cloudui.wiget.help;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sq.base.BaseRecyclerViewAdapter;

import java.util.List;

public class FlipCardCallBack<T> extends ItemTouchHelper.SimpleCallback {

    private static final String TAG = "FlipCardCallBack";

    private List<T> mDatas;
    private BaseRecyclerViewAdapter<T> mAdapter;
    private RecyclerView mRv;
    private IOnFlipCardItemListener<T> mOnFlipCardItemListener;

    public FlipCardCallBack(BaseRecyclerViewAdapter<T> adapter, RecyclerView recyclerView, IOnFlipCardItemListener<T> onFlipCardItemListener) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN);
        // The list reference comes from the adapter when the callback is built, so onSwiped
        // rotates the adapter's data directly; setDataList can swap in a different list later.
        mDatas = adapter.getListData();
        mAdapter = adapter;
        mRv = recyclerView;
        mOnFlipCardItemListener = onFlipCardItemListener;
    }

    /**
     * The constructors without an adapter leave the list, adapter and listener null; while the
     * list is null or empty, onSwiped returns before doing anything.
     */
    public FlipCardCallBack(int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
    }

    public FlipCardCallBack() {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dx, float dy, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, holder, dx, dy, actionState, isCurrentlyActive);

        float width = recyclerView.getWidth();
        // Gives how far the swipe has gone across, as a fraction of the RecyclerView width; for
        // example, dx = -270 on a 1080 px wide list gives 0.25.
        float percent = (float) Math.sqrt((dx * dx)) / width;

        final int childCount = recyclerView.getChildCount();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (mDatas == null || mDatas.size() == 0) {
            return;
        }
        // A layout position past the end of the list would make remove throw, so the swipe is
        // ignored.
        if(viewHolder.getLayoutPosition()>=mDatas.size()){
            return;
        }
        // Rotates the list without changing its size: with [A, B, C], swiping position 2 removes C
        // and re-inserts it at the front, giving [C, A, B].
        T obj = mDatas.remove(viewHolder.getLayoutPosition());
        mDatas.add(0, obj);
        mAdapter.notifyDataSetChanged();
        if(mOnFlipCardItemListener!=null){
            // This reads the list after the rotation, so in the example above position 2 now holds
            // B, the card that moved into the swiped slot.
            T o =mDatas.get(viewHolder.getLayoutPosition());
            mOnFlipCardItemListener.onSelected(o,viewHolder.getLayoutPosition());
        }
    }

    /**
     * 外界通知有数据改变
     *
     * @param datas
     */
    public void setDataList(List<T> datas) {
        // Only replaces the list that later swipes rotate; it does not notify the adapter.
        mDatas = datas;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * Receives the item at the swiped position after each rotation, together with that position.
     */
    public static interface IOnFlipCardItemListener<T>{
        public void onSelected(T item, int position);
    }
}
