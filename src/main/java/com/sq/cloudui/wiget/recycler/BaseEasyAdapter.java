/*
 * A generic RecyclerView adapter over a list of items: subclasses give the layout for each view
 * type and fill each row. The base class inflates the rows, attaches a row click handler and keeps
 * the list and the change notifications in step. The adapter keeps and mutates the list reference
 * it is given, and each add or remove method changes mDataList before sending the matching notify
 * call. The nested view holder caches child view lookups by id and offers setters that check for
 * null or the view's type before applying common properties.
 */
package com.sq.cloudui.wiget.recycler;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseEasyAdapter<T> extends RecyclerView.Adapter<BaseEasyAdapter.BaseViewHolder> {

    private String TAG = "BaseEasyAdapter";

    /**
     * Backing list. The list passed to the constructor is used as is, so changes made to it
     * elsewhere show up here without any notification.
     */
    protected List<T> mDataList;
    private OnItemClickListener<T> mOnItemClickListener;

    public BaseEasyAdapter() {
        this(new ArrayList<>());
    }

    public BaseEasyAdapter(List<T> dataList) {
        this.mDataList = dataList == null ? new ArrayList<>() : dataList;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The click listener is replaced on every bind, so a recycled holder never keeps a handler
        // from an earlier row.
        if (position > -1) {
            T itemData = getItemData(position);
            // The listener reads the holder's current position and item at click time.
            holder.itemView.setOnClickListener(v -> {
                int currentPos = holder.getAdapterPosition();
                if (currentPos != RecyclerView.NO_POSITION) {
                    performItemClickListener(v, getItemData(currentPos), currentPos);
                }
            });
            // The item is read here with a direct get, which throws if position is beyond the
            // list.
            onBindView(holder, mDataList.get(position), position);
        }
    }

    /**
     * Bounds-checked lookup that returns null when out of range, unlike getItem, which throws.
     */
    protected T getItemData(int position) {
        if (position >= 0 && position < mDataList.size()) {
            return mDataList.get(position);
        }
        return null;
    }

    protected void performItemClickListener(View view, T t, int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(this, view, t, position);
        }
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so that RecyclerView adds the row itself while the
        // parent's layout params still apply.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getItemResId(viewType), parent, false));
    }

    public abstract int getItemResId(int viewType);

    public abstract void onBindView(@NonNull BaseViewHolder holder, T t, int position);

    public List<T> getDataList() {
        return mDataList;
    }

    public void setDataList(List<T> dataList) {
        setDataListEasy(this, mDataList, dataList);
    }

    /**
     * 根据 old new 自动刷新
     */
    public static <T> void setDataListEasy(RecyclerView.Adapter<?> adapter, List<T> srcList, List<T> newList) {
        // A null on either side does nothing. Otherwise srcList is cleared first and refilled from
        // newList, so the adapter's own list object stays the same.
        if (newList == null || srcList == null) return;
        int oldSize = srcList.size();
        int newSize = newList.size();

        srcList.clear();

        // For example, 5 old and 3 new items give removed(3,2) then changed(0,3). 3 old and 5 new
        // give changed(0,3) then inserted(3,2). 4 old and 0 new leave the list empty and give only
        // removed(0,4).
        if (oldSize > 0) {
            if (newSize < oldSize) {
                adapter.notifyItemRangeRemoved(newSize, oldSize - newSize);
            }
            if (newSize > 0) {
                srcList.addAll(newList);
                adapter.notifyItemRangeChanged(0, Math.min(oldSize, newSize));
                if (newSize > oldSize) {
                    adapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
                }
            }
        } else {
            // When the old list was empty, every new item is reported as one insert at 0.
            srcList.addAll(newList);
            adapter.notifyItemRangeInserted(0, newSize);
        }
    }

    public void addData(T... ts) {
        // Arrays.asList wraps the varargs array, and addAll then copies those elements into
        // mDataList.
        addData(Arrays.asList(ts));
    }

    public void addData(List<T> dataList) {
        // The insert index is taken before adding, so the notification covers exactly the new
        // tail. A null list throws.
        int insertIndex = mDataList.size();
        mDataList.addAll(dataList);
        notifyItemRangeInserted(insertIndex, dataList.size());
    }

    public T getItem(int pos) {
        // Throws IndexOutOfBoundsException for an out-of-range pos.
        return mDataList.get(pos);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void remove(int pos) {
        // Out-of-range positions are only logged; nothing is removed or notified.
        if (pos >= 0 && pos < mDataList.size()) {
            mDataList.remove(pos);
            notifyItemRemoved(pos);
        } else {
            Log.d(TAG, "remove pos out of range");
        }
    }

    /**
     * 部分刷新用上:如果是找不到的ele 很多时候我不需要 刷新
     */
    public void remove(Object ele) {
        if (ele == null) {
            Log.d(TAG, "remove ele is null");
            return;
        }
        // indexOf matches by equals and finds only the first occurrence. An element that is absent
        // causes no change and no notification.
        int index = mDataList.indexOf(ele);
        if (index >= 0) {
            mDataList.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void removeRefreshRange(int start) {
        // Removes one item at start and marks each later item as changed so they rebind with their
        // new positions. For example, size 5 and start 1 give removed(1) and changed(1,3). start
        // must be a valid index, or remove throws.
        int removeRange = mDataList.size() - start;
        mDataList.remove(start);
        notifyItemRemoved(start);
        notifyItemRangeChanged(start, removeRange - 1);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Cache of child views by id, limited to this holder's itemView.
         */
        private SparseArray<View> mViews = new SparseArray<>();

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public <T extends View> T getView(int viewId) {
            // A missing id caches null, so the next call searches again. The cast is unchecked, so
            // asking for the wrong T fails in the caller with ClassCastException.
            View cacheView = mViews.get(viewId);
            if (cacheView == null) {
                cacheView = itemView.findViewById(viewId);
                mViews.put(viewId, cacheView);
            }
            return (T) cacheView;
        }

        public void setBackground(@IdRes int viewId, @DrawableRes int resId) {
            View view = getView(viewId);
            if (view != null) {
                view.setBackgroundResource(resId);
            }
        }

        public void setBackgroundColor(@IdRes int viewId, @ColorInt int color) {
            View view = getView(viewId);
            if (view != null) {
                view.setBackgroundColor(color);
            }
        }

        public void setImageDrawable(@IdRes int viewId, Drawable drawable) {
            View view = getView(viewId);
            // Image and text setters act only when the found view has the matching type and
            // otherwise do nothing silently.
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(drawable);
            }
        }

        public void setImageResource(@IdRes int viewId, @DrawableRes int resId) {
            View view = getView(viewId);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(resId);
            }
        }

        public void setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
            View view = getView(viewId);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }

        public void setOnLongClickListener(@IdRes int viewId, View.OnLongClickListener listener) {
            View view = getView(viewId);
            if (view != null) {
                view.setOnLongClickListener(listener);
            }
        }

        public void setSelected(@IdRes int viewId, boolean selected) {
            View view = getView(viewId);
            if (view != null) {
                view.setSelected(selected);
            }
        }

        public void setText(@IdRes int viewId, @StringRes int txtId) {
            View view = getView(viewId);
            if (view instanceof TextView) {
                ((TextView) view).setText(txtId);
            }
        }

        public void setVisibility(@IdRes int viewId, int visibility) {
            View view = getView(viewId);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }

        public void setBackground(@IdRes int viewId, Drawable background) {
            View view = getView(viewId);
            if (view != null) {
                view.setBackground(background);
            }
        }

        public void setText(@IdRes int viewId, CharSequence charSequence) {
            View view = getView(viewId);
            if (view instanceof TextView) {
                ((TextView) view).setText(charSequence);
            }
        }

        public void setText(@IdRes int viewId, CharSequence charSequence, @ColorInt int color) {
            View view = getView(viewId);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setText(charSequence);
                textView.setTextColor(color);
            }
        }

        public void setText(@IdRes int viewId, @StringRes int txtStrRes, @ColorInt int color) {
            View view = getView(viewId);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setText(txtStrRes);
                textView.setTextColor(color);
            }
        }

    }

    /**
     * Called from the row click with the current adapter position and its item, which is null if
     * that position lies outside the list.
     */
    public interface OnItemClickListener<T> {
        /**
         * 列表项点击
         */
        void onItemClick(BaseEasyAdapter<T> adapter, View view, T data, int pos);
    }

    public interface OnChildClickListener<T> {
        /**
         * 列表项中组件点击
         */
        void onChildClick(BaseEasyAdapter<T> adapter, View view, T data, int pos);
    }
}
