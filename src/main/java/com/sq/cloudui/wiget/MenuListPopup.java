/*
 * Shows an icon-and-text menu list as an XPopup attached to an anchor view. Builder collects Items
 * in the order they are added, and showAt creates the popup with that list and shows it. onCreate
 * puts the list into a vertical RecyclerView through InnerAdapter. Tapping a row runs that row's
 * listener and then dismisses the popup.
 */
package com.sq.cloudui.wiget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.core.AttachPopupView;
import com.sq.cloudui.R;

import java.util.ArrayList;
import java.util.List;

public class MenuListPopup extends AttachPopupView {

    /**
     * This is the same list object the Builder filled, because the constructor stores the
     * reference. Items added to the Builder after showAt also appear in that popup's list.
     */
    private List<Item> mDataList;
    private RecyclerView mRecyclerView;

    public MenuListPopup(@NonNull Context context, List<Item> list) {
        super(context);
        mDataList = list;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_menu_list_pop;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Runs after XPopup has inflated getImplLayoutId(), so the RecyclerView can be found here.
        mRecyclerView = findViewById(R.id.bp_rv_pop_menu);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(new InnerAdapter());
    }

    public static class Builder {
        private Context context;
        /**
         * Holds the menu items in the order they were added. Each call to showAt reuses this list.
         */
        private List<Item> mDataList = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Adds an item with no icon tint.
         */
        public Builder addMenu(@DrawableRes int iconRes, @StringRes int textRes, View.OnClickListener listener) {
            mDataList.add(new Item(iconRes, null, textRes, listener));
            return this;
        }

        public Builder addMenu(@DrawableRes int iconRes, ColorStateList iconTint, @StringRes int textRes, View.OnClickListener listener) {
            mDataList.add(new Item(iconRes, iconTint, textRes, listener));
            return this;
        }

        /**
         * Each call creates a new popup, attached to the given view. The popup is destroyed when
         * it is dismissed and has no dimmed shadow background.
         */
        public void showAt(View view) {
            MenuListPopup popup = new MenuListPopup(context, mDataList);
            new XPopup.Builder(context)
                    .atView(view)
                    .isViewMode(true)
                    .isDestroyOnDismiss(true)
                    .hasShadowBg(Boolean.FALSE)
                    .asCustom(popup)
                    .show();
        }
    }

    public static Builder build(Context context) {
        return new Builder(context);
    }

    /**
     * One row of the menu. A null tint leaves the icon untinted, and a null listener only
     * dismisses the popup.
     */
    public static class Item {
        int iconRes;
        ColorStateList iconTintColor;
        int textRes;
        View.OnClickListener clickListener;

        public Item(int iconRes, ColorStateList tint, int textRes, View.OnClickListener clickListener) {
            this.iconRes = iconRes;
            this.iconTintColor = tint;
            this.textRes = textRes;
            this.clickListener = clickListener;
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView textView;
        /**
         * Divider line under a row.
         */
        private View driverView;

        public Holder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_menu_icon);
            textView = itemView.findViewById(R.id.tv_menu_content);
            driverView = itemView.findViewById(R.id.driver_line);
        }
    }

    private class InnerAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Item item = mDataList.get(position);
            holder.textView.setText(item.textRes);
            holder.iconView.setImageResource(item.iconRes);
            // The tint is set only when one is given.
            if (item.iconTintColor != null) {
                holder.iconView.setImageTintList(item.iconTintColor);
            }
            // The last row hides its divider but keeps its space. The else branch is needed
            // because holders are recycled, so a row that was once last must show its divider
            // again.
            if (position == mDataList.size() - 1) {
                holder.driverView.setVisibility(View.INVISIBLE);
            } else {
                holder.driverView.setVisibility(View.VISIBLE);
            }
            // The item's own listener runs before dismiss, with the row view as its argument.
            holder.itemView.setOnClickListener(v -> {
                if (item.clickListener != null) {
                    item.clickListener.onClick(v);
                }
                dismiss();
            });
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bp_menu_item_icon_text, parent, false);
            return new Holder(itemView);
        }
    }
}
