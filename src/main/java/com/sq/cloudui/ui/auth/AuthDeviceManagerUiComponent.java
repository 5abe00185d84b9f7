/*
 * Shows a full-screen member list for one shared device's room and lets the user remove audience
 * members from it. The popup is its own ViewModelStoreOwner, so the AuthManagerViewModel it
 * obtains lives only as long as this popup. onCreate binds the list and title bar, requests the
 * members for the device's share room id, and observes a loading flag that drives a separate
 * loading popup. The inner adapter renders each member as a drawn role badge plus a text dump, and
 * routes kick taps to handleKickOutMemberClick. onDestroy clears the store, which ends the
 * ViewModel.
 */
package com.sq.cloudui.ui.auth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.impl.FullScreenPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseLoadingViewFactory;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.ui.auth.model.AuthManagerViewModel;
import com.sq.cloudui.ui.telribex.bean.AuthDeviceBean;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.util.SizeUtil;
import com.sq.cloudui.wiget.SimpleTitleBar;
import com.sq.cloudui.wiget.dialog.AlertTipDialog;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

/**
 * 授权设备的成员管理弹窗：展示分享房间的成员列表，可踢出观众
 */
public class AuthDeviceManagerUiComponent extends FullScreenPopupView implements ViewModelStoreOwner {
    /**
     * Created in the constructor and cleared in onDestroy; every ViewModel obtained through this
     * popup is held here.
     */
    private ViewModelStore mViewModelStore;
    private RecyclerView mRvMemberList;
    private AuthManagerViewModel mViewModel;
    private MemberListAdapter mMemberListAdapter;
    private LoadingPopupView mLoadingPopupView;
    /**
     * Supplies the AuthDeviceBean whose share room id selects the member list, so it must carry an
     * auth bean by the time onCreate runs.
     */
    private DeviceMachine mDeviceBean;

    public AuthDeviceManagerUiComponent(@NonNull Context context, DeviceMachine deviceBean) {
        super(context);
        mDeviceBean = deviceBean;
        mViewModelStore = new ViewModelStore();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_layout_manager_auth_device;
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        return mViewModelStore;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Created once per popup; it is shown and dismissed only by the loading LiveData observer
        // below.
        mLoadingPopupView = BaseLoadingViewFactory.create(getContext());
        mRvMemberList = findViewById(R.id.bp_rv_member_list);

        SimpleTitleBar titleBar = findViewById(R.id.bp_auth_device_title_bar);

        titleBar.setBackIconClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Because this popup is passed as the owner, the provider uses mViewModelStore, so each
        // popup instance gets its own AuthManagerViewModel.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        mViewModel = viewModelProvider.get(AuthManagerViewModel.class);


        mMemberListAdapter = new MemberListAdapter();
        mRvMemberList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mRvMemberList.setAdapter(mMemberListAdapter);


        AuthDeviceBean authDeviceBean = mDeviceBean.getAuthDeviceBean();
        // The numeric room id becomes a String by concatenation with ""; each emitted list
        // replaces the adapter's whole data set.
        mViewModel.getAuthMemberList(authDeviceBean.getUserDeviceShareRoomId() + "")
                .observe(this, authDeviceBeans -> {
                    mMemberListAdapter.setDataList(authDeviceBeans);
                });

        mViewModel.getLoadingLiveData()
                .observe(this, aBoolean -> {
                    // true shows the loading popup and false dismisses it, so the ViewModel must
                    // post false when a request ends or the loading view stays up.
                    if (aBoolean) {
                        mLoadingPopupView.show();
                    } else {
                        mLoadingPopupView.dismiss();
                    }
                });

    }


    /**
     * Binds each AuthDeviceBean to item_auth_device_info, drawing the role badge in code instead
     * of loading an image.
     */
    private class MemberListAdapter extends BaseEasyAdapter<AuthDeviceBean> {
        @Override
        public int getItemResId(int position) {
            return R.layout.item_auth_device_info;
        }

        @Override
        public void onBindView(@NonNull BaseViewHolder holder, AuthDeviceBean itemData, int position) {
            // 24dp in pixels, used as the badge radius, so the circle spans 48dp.
            int ivSize = SizeUtil.dp2px(getContext(), 24);

            // A new drawable is built on every bind, so the badge always matches the role of the
            // item currently bound.
            Drawable shapeDrawable = new ShapeDrawable(new Shape() {
                @Override
                public void draw(Canvas canvas, Paint paint) {
                    int wh = ivSize;
                    paint.setColor(Color.LTGRAY);
                    // The centre is at (r, r) and the radius is r, so the circle fills a 2r by 2r
                    // square from the top-left corner.
                    canvas.drawCircle(wh, wh, wh, paint);

                    // Role 0 is labelled as the anchor and role 1 as audience; any other value
                    // keeps the unknown label.
                    String role = "未知";
                    if (itemData.getRole() == 0) {
                        role = "主播";

                    } else if (itemData.getRole() == 1) {
                        role = "观众";
                    }
                    paint.setColor(0XFF333333);
                    paint.setTextSize(wh / 2f);
                    float measureText = paint.measureText(role);
                    // Centres the label on the circle. For example, with r = 72px the text size is
                    // 36px; if the label measures 72px, x = 72 - 36 = 36 and the baseline y = 72 +
                    // 18 = 90, which drops the glyphs to roughly the middle.
                    float x = wh - measureText / 2f;
                    float y = wh + paint.getTextSize() / 2f;
                    canvas.drawText(role, x, y, paint);
                }
            });
            holder.setBackground(R.id.iv_header, shapeDrawable);

            StringBuilder sb = new StringBuilder();

            sb.append("userId: " + itemData.getUserId() + "\n");
            sb.append("userDeviceId: " + itemData.getUserDeviceId() + "\n");
            sb.append("role: " + itemData.getRole() + "\n");
            sb.append("anchorCpTnUserId: " + itemData.getAnchorCpTnUserId() + "\n");

            // streamStatus 1 reads as streaming; every other value reads as not streaming.
            sb.append("streamStatus：").append(itemData.getStreamStatus()).
                    append(" （").append(itemData.getStreamStatus() == 1 ? "串流中）" : "未串流）").append("\n");
            // shareType 0 is a specified-user share, 1 is a QR share, and any other value is
            // printed as its raw number.
            sb.append("shareType：").append(itemData.getShareType() == 0 ? "指定分享" :
                    (itemData.getShareType() == 1 ? "二维码" : itemData.getShareType() + "")).append("\n");
            sb.append("status：").append(itemData.getStatus()).append("\n");

            sb.append("touchPermission：").append(itemData.isTouchPermission()).append("\n");
            sb.append("streamToken：").append(itemData.getStreamToken()).append("\n");
            sb.append("userDeviceShareRoomId：").append(itemData.getUserDeviceShareRoomId()).append("\n");
            sb.append("userDeviceShareRoomMemberId：").append(itemData.getUserDeviceShareRoomMemberId()).append("\n");

            sb.append("分享时间").append("：").append(itemData.getValidStartTime()).append("\n");
            sb.append("结束时间").append("：").append(itemData.getValidEndTime()).append("\n");
            holder.setText(R.id.bp_tv_member, sb);
            // The anchor row gets an empty label, but the listener is still attached, so
            // handleKickOutMemberClick repeats the role check.
            holder.setText(R.id.bp_tv_kick_out_usr, itemData.getRole() != 0 ? "踢出" : "");
            holder.setOnClickListener(R.id.bp_tv_kick_out_usr, view -> handleKickOutMemberClick(itemData));
            // Tapping the info block copies exactly the text shown to the clipboard, with an empty
            // clip label.
            holder.setOnClickListener(R.id.bp_tv_member, view ->
                    SystemUtils.copyClipboard(getContext(), "", sb.toString()));
        }
    }

    /**
     * There are three outcomes: the anchor (role 0) is only logged; a member who is streaming is
     * kicked at once with the token from the bound row; otherwise a confirm dialog refreshes the
     * room's members and kicks the matching user with a newly fetched token.
     */
    private void handleKickOutMemberClick(AuthDeviceBean itemData) {
        if (itemData.getRole() == 0) {
            Log.d("AuthDeviceManagerUiComponent", "主播不能被踢出");
            return;
        }
        if (itemData.getStreamStatus() == 1) {
            mViewModel.kickOutMember(itemData.getUserDeviceShareRoomId() + "", itemData.getStreamToken());
        } else {

            new AlertTipDialog.Builder(getContext())
                    .setTitle(R.string.bp_dialog_title_reminder)
                    .setMessage("观众不在串流中，是否拉取最新列表信息后尝试？")
                    .setConfirmButton(R.string.bp_dialog_ui_ok, (dialog, which) -> {
                        // 刷新成员列表，成员仍在房间内时再踢出
                        mViewModel.getAuthMemberList(itemData.getUserDeviceShareRoomId() + "").observe(this, authDeviceBeans -> {
                            // Matches on userId and stops at the first hit; if the user has left
                            // the refreshed list, nothing is kicked.
                            for (AuthDeviceBean authDeviceBean : authDeviceBeans) {
                                if (authDeviceBean.getUserId() == itemData.getUserId()) {
                                    // Uses the token from the refreshed entry, because the token
                                    // on the bound row may be out of date for a member who was not
                                    // streaming.
                                    mViewModel.kickOutMember(itemData.getUserDeviceShareRoomId() + "", authDeviceBean.getStreamToken());
                                    break;
                                }
                            }

                        });
                    }).show();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the store calls onCleared on the ViewModel it holds, after the popup's own
        // teardown.
        mViewModelStore.clear();
    }
}
