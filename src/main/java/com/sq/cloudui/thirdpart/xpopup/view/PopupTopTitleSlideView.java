/*
 * An attach-style popup that lists three fixed title options vertically and tracks which one is
 * selected. The constructor builds the menu list and its adapter, and onCreate hands that adapter
 * to the RecyclerView once the layout exists. Selection lives in mSelectPosition plus cached views
 * of the selected row and its title. onBindView refreshes that cache, and a click on a new row
 * updates it, then posts an event-bus message, logs an analytics event and calls the listener.
 * selectItemById changes the selection from outside, with optional listener notification.
 */
package com.sq.cloudui.thirdpart.xpopup.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cloud.analysis.AnalysisDataUnionApi;
import com.lxj.xpopup.core.AttachPopupView;
import com.sq.cloudui.R;
import com.sq.cloudui.ui.telribex.bean.TitleTextBean;
import com.sq.cloudui.ui.telribex.eventbus.OnSlideTitleMenuEvent;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;
import com.sq.cloudui.wiget.shadow.ShadowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PopupTopTitleSlideView extends AttachPopupView {
    private static final String TAG = "PopupTopTitleSlideView";
    private ShadowLayout mShadowContainer;
    private RecyclerView mRv;
    private PopupTopTitleAdapter mMenuAdapter;
    private View mSelectItemView;
    private int mSelectPosition;
    private View.OnClickListener mClickedListener;
    private List<TitleTextBean> mSlideMenuList;
    private OnSelectItemChangeListener mOnSelectItemChangeListener;
    private TextView mSelectedTitle;


    public PopupTopTitleSlideView(@NonNull Context context) {
        super(context);
        initData();
    }

    /**
     * Reuses the list if it exists. The adapter is given this same list instance, so
     * getSlideMenuList returns exactly what the adapter shows. The adapter exists before onCreate
     * runs, which is why onCreate can set it on the RecyclerView directly.
     */
    private void initData() {
        if (mSlideMenuList == null) {
            mSlideMenuList = new ArrayList<>();
        } else {
            mSlideMenuList.clear();
        }

        mSlideMenuList.add(new TitleTextBean(0, R.string.bp_ui_all_device));
        mSlideMenuList.add(new TitleTextBean(1, R.string.bp_ui_authing));
        mSlideMenuList.add(new TitleTextBean(2, R.string.bp_ui_be_auth));

        mMenuAdapter = new PopupTopTitleAdapter(getContext(), mSlideMenuList);
    }

    private class PopupTopTitleAdapter extends BaseEasyAdapter<TitleTextBean> {

        public PopupTopTitleAdapter(Context context, List<TitleTextBean> titleTextBeanList) {
            super(titleTextBeanList);
        }

        @Override
        public int getItemResId(int viewType) {
            return R.layout.bp_item_device_top_title_slide_popup;
        }

        @Override
        public void onBindView(@NonNull BaseViewHolder holder, TitleTextBean itemBean, final int position) {
            TextView title = holder.getView(R.id.pb_title_slide_item_name);
            title.setText(itemBean.getTextResId());

            // Views of the selected row are cached here so that a later click can unselect them
            // directly instead of waiting for a rebind.
            if (mSelectPosition == position) {
                title.setSelected(true);
                holder.itemView.setSelected(true);
                mSelectedTitle = title;
                mSelectItemView = holder.itemView;
            } else {
                title.setSelected(false);
                holder.itemView.setSelected(false);
            }


            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected only forwards the click and closes
                    // the popup. No event, analytics or selection callback fires.
                    if (position == mSelectPosition) {
                        if (mClickedListener != null) {
                            mClickedListener.onClick(v);
                        }

                        PopupTopTitleSlideView.this.dismiss();
                        return;
                    }

                    if (mSelectedTitle != null) {
                        mSelectedTitle.setSelected(false);
                    }

                    mSelectedTitle = v.findViewById(R.id.pb_title_slide_item_name);
                    mSelectedTitle.setSelected(true);
                    holder.itemView.setSelected(true);

                    // This clears the previously cached row view before mSelectItemView is
                    // reassigned further down. Swapping that order would unselect the newly tapped
                    // row.
                    resetSelectedItemView();

                    // The position is stored before posting, so the event carries the new index,
                    // not the old one.
                    mSelectPosition = position;
                    EventBus.getDefault().post(new OnSlideTitleMenuEvent(mSelectPosition));

                    if (mClickedListener != null) {
                        mClickedListener.onClick(v);
                    }

                    mSelectItemView = holder.itemView;

                    // Ids 0, 1 and 2 each map to one analytics name; any other id logs nothing.
                    switch (itemBean.getId()) {
                        case 0:
                            AnalysisDataUnionApi.getInstance().trackEvent("click", "title_all_device");
                            break;
                        case 1:
                            AnalysisDataUnionApi.getInstance().trackEvent("click", "title_sharing");
                            break;
                        case 2:
                            AnalysisDataUnionApi.getInstance().trackEvent("click", "title_be_shared");
                            break;
                    }

                    if (mOnSelectItemChangeListener != null) {
                        mOnSelectItemChangeListener.onSelectItemChange(itemBean, position);
                    }
                }
            });
        }
    }

    private void resetSelectedItemView() {
        if (mSelectItemView != null) {
            mSelectItemView.setSelected(false);
        }
    }

    @Override
    protected void doAfterShow() {
        super.doAfterShow();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_device_top_title_slide_popup;
    }

    public TitleTextBean getSelectTitleTextBean() {
        // Indexes by position, so the result stays valid only while mSelectPosition is within the
        // list's three entries.
        return mSlideMenuList.get(mSelectPosition);
    }

    public List<TitleTextBean> getSlideMenuList() {
        return mSlideMenuList;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        {
            mShadowContainer = findViewById(R.id.bp_layout_slide_device_top);
            mRv = findViewById(R.id.pb_device_title_slide_popup_rv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            mRv.setLayoutManager(layoutManager);
            mRv.setAdapter(mMenuAdapter);

            // Sets the inherited horizontal offset to minus the shadow container's shadow limit.
            defaultOffsetX = (int) -mShadowContainer.getShadowLimit();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    /**
     * When no item has the id, newPosition keeps the current index, both notify calls hit the same
     * row, and no callback fires. Example: selected 0, selectItemById(2, true) rebinds rows 0 and
     * 2, stores 2, and passes the item with id 2 and position 2 to the listener.
     */
    public void selectItemById(int itemId, boolean notify) {
        int newPosition = mSelectPosition;
        boolean needNotify = false;
        for (int j = 0; j < mSlideMenuList.size(); j++) {
            if (mSlideMenuList.get(j).getId() == itemId) {
                newPosition = j;
                break;
            }
        }

        needNotify = mSelectPosition != newPosition;
        // Both rows are marked changed before mSelectPosition is assigned. This works because
        // RecyclerView rebinds them on its next layout pass, when onBindView reads the new value.
        mMenuAdapter.notifyItemChanged(mSelectPosition);
        mMenuAdapter.notifyItemChanged(newPosition);
        mSelectPosition = newPosition;
        if (needNotify && notify) {
            if (mOnSelectItemChangeListener != null) {
                mOnSelectItemChangeListener.onSelectItemChange(mSlideMenuList.get(newPosition), newPosition);
            }
        }
    }

    public void setOnSelectItemChangeListener(OnSelectItemChangeListener onSelectItemChangeListener) {
        mOnSelectItemChangeListener = onSelectItemChangeListener;
    }

    public interface OnSelectItemChangeListener {
        void onSelectItemChange(TitleTextBean item, int position);
    }
}
