/*
 * Shows a draggable strip of user circles and a matching list of user rows built from member
 * payloads in two formats. An admin viewer can use them to grant or revoke control through
 * confirmation dialogs. Payloads enter through addUsers or addUsersOld, which post them to a
 * main-looper handler; doAddUsers reads a "members" array and doAddUsersOld a "data" array, and
 * each rebuilds both view sets from scratch. Once one path has built the views, a flag stops the
 * other from doing so, and the admin entry's version string decides which path may start.
 * setUserInfo must run first, because both builders return early while the row container is null.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.player.AcsPlayerDialog;
import com.zallevan.client.player.MoveTouchListener;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.helper.ExtendHandler;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthLayout extends LinearLayout {
    private static final String TAG = "AuthLayout";

    /**
     * Message codes for the handler below: MESSAGE_SLOT routes to doAddUsers and MESSAGE_SLOT_OLD
     * to doAddUsersOld.
     */
    private static final int MESSAGE_SLOT = 0xff00;
    private static final int MESSAGE_SLOT_OLD = 0xff11;

    /**
     * When true, doAddUsers runs its admin version check before accepting a "members" payload.
     */
    private static final boolean USE_NEW_SLOT = true;

    /**
     * External container that receives one row per user, with auth and un-auth buttons; it is set
     * in setUserInfo and null until then.
     */
    private LinearLayout mUserList;
    /**
     * The one dialog this layout shows at a time; each new dialog first dismisses the previous
     * one.
     */
    private AcsPlayerDialog mAcsPlayerDialog;
    /**
     * Slot of the local viewer; it decides visibility, whether a click opens a grant dialog, local
     * controllability and the tip dialog.
     */
    private Slot mUserInfo;
    private ArrayMap<String, JSONObject> mUserListMap;
    /**
     * Tokens of users with control in the new format, rebuilt on each doAddUsers pass and edited
     * by the grant and revoke dialogs.
     */
    private List<String> mAuthList = new ArrayList<>();
    /**
     * Numeric ids of users with control in the old format; the whole list is sent to
     * ExtendHandler.grantCtrl each time it changes.
     */
    private List<Integer> mAuthListOld = new ArrayList<>();
    private Handler mHandler;
    /**
     * Last control state announced to the local viewer, starting at false, so a tip dialog appears
     * only when that state flips.
     */
    private AtomicBoolean mAuth = new AtomicBoolean(false);
    /**
     * Set once a pass has built the views, and nothing in this class clears them: after the new
     * path runs, old payloads are ignored, and after the old path runs, new payloads are ignored.
     */
    private AtomicBoolean mHandleSlotNew = new AtomicBoolean(false);
    private AtomicBoolean mHandleSlotOld = new AtomicBoolean(false);

    /**
     * Bound to the main looper, so addUsers and addUsersOld may be called from any thread while
     * view changes still happen on the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            Log.info(TAG,"======Message======"+msg.what);
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_SLOT:
                    // msg.obj is the JSONObject passed to addUsers or addUsersOld and may be null;
                    // the builders return early in that case.
                    doAddUsers((JSONObject) msg.obj);
                    break;
                case MESSAGE_SLOT_OLD:
                    doAddUsersOld((JSONObject) msg.obj);
                    break;
            }
        }
    };

    public AuthLayout(Context context) {
        super(context);
    }

    public AuthLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AuthLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Asks for confirmation before granting control to the user with this token; the display name
     * is formatted into an HTML label.
     */
    private void authUser(String id, String userName) {
        if (mAcsPlayerDialog != null) {
            // Only one dialog is open at a time, so any earlier dialog is closed before the new
            // one is built.
            mAcsPlayerDialog.dismiss();
        }
        mAcsPlayerDialog = new AcsPlayerDialog.Builder(getContext())
                .icon(R.drawable.streamsdk_ic_bell_white)
                .title(getResources().getString(R.string.streamsdk_dialog_title))
                .content(Html.fromHtml(String.format(getResources().getString(R.string.streamsdk_auth_label), userName)))
                .cancel(getResources().getString(R.string.streamsdk_dialog_cancel))
                .confirm(getResources().getString(R.string.streamsdk_dialog_auth))
                .confirmListener(new AcsPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        // Checking first keeps the token from being listed twice when the same
                        // user is confirmed again.
                        if (!mAuthList.contains(id)) {
                            mAuthList.add(id);
                        }
                        Log.info(TAG, "authUser = " + id);
                        // The grant goes out through CloudAppClient under the "control" right; the
                        // list above only mirrors it locally until the next payload rebuilds it.
                        CloudAppClient.rightsAdd("control", id);
                    }
                }).build();
        mAcsPlayerDialog.show();
    }

    /**
     * Old-format counterpart of authUser, keyed by numeric id.
     */
    private void authUserOld(int id, String userName) {
        if (mAcsPlayerDialog != null) {
            mAcsPlayerDialog.dismiss();
        }
        mAcsPlayerDialog = new AcsPlayerDialog.Builder(getContext())
                .icon(R.drawable.streamsdk_ic_bell_white)
                .title(getResources().getString(R.string.streamsdk_dialog_title))
                .content(Html.fromHtml(String.format(getResources().getString(R.string.streamsdk_auth_label), userName)))
                .cancel(getResources().getString(R.string.streamsdk_dialog_cancel))
                .confirm(getResources().getString(R.string.streamsdk_dialog_auth))
                .confirmListener(new AcsPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        if (!mAuthListOld.contains(id)) {
                            mAuthListOld.add(id);
                        }
                        // grantCtrl takes the complete set of controllers, so the whole list is
                        // copied into an array, not only the new id. For example, if the list
                        // holds 3 and id 7 is confirmed, grantCtrl receives [3, 7].
                        int[] idList = new int[mAuthListOld.size()];
                        for (int i = 0, s = mAuthListOld.size(); i < s; i++) {
                            idList[i] = mAuthListOld.get(i);
                        }
                        Log.info(TAG, "authUserOld" + mAuthListOld.toString());
                        ExtendHandler.grantCtrl(idList);
                    }
                }).build();
        mAcsPlayerDialog.show();
    }

    /**
     * Asks for confirmation before revoking control from the user with this token, mirroring
     * authUser.
     */
    private void unAuthUser(String id, String userName) {
        if (mAcsPlayerDialog != null) {
            mAcsPlayerDialog.dismiss();
        }
        mAcsPlayerDialog = new AcsPlayerDialog.Builder(getContext())
                .icon(R.drawable.streamsdk_ic_bell_white)
                .title(getResources().getString(R.string.streamsdk_dialog_title))
                .content(Html.fromHtml(String.format(getResources().getString(R.string.streamsdk_dialog_un_auth_label), userName)))
                .cancel(getResources().getString(R.string.streamsdk_dialog_cancel))
                .confirm(getResources().getString(R.string.streamsdk_dialog_un_auth))
                .confirmListener(new AcsPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        if (mAuthList.contains(id)) {
                            // Removal goes by the index found through indexOf, which takes out the
                            // single matching token.
                            mAuthList.remove(mAuthList.indexOf(id));
                        }
                        Log.info(TAG, "unAuthUser = " + id);
                        // Revocation is sent as rightsCancel on the same "control" right that
                        // authUser grants.
                        CloudAppClient.rightsCancel("control", id);
                    }
                }).build();
        mAcsPlayerDialog.show();
    }

    /**
     * Old-format counterpart of unAuthUser; revoking means sending the reduced set of ids.
     */
    private void unAuthUserOld(int id, String userName) {
        if (mAcsPlayerDialog != null) {
            mAcsPlayerDialog.dismiss();
        }
        mAcsPlayerDialog = new AcsPlayerDialog.Builder(getContext())
                .icon(R.drawable.streamsdk_ic_bell_white)
                .title(getResources().getString(R.string.streamsdk_dialog_title))
                .content(Html.fromHtml(String.format(getResources().getString(R.string.streamsdk_dialog_un_auth_label), userName)))
                .cancel(getResources().getString(R.string.streamsdk_dialog_cancel))
                .confirm(getResources().getString(R.string.streamsdk_dialog_un_auth))
                .confirmListener(new AcsPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        if (mAuthListOld.contains(id)) {
                            // The list holds Integer, so remove(id) with an int would remove by
                            // position; looking up the index first removes the matching value.
                            mAuthListOld.remove(mAuthListOld.indexOf(id));
                        }
                        // The remaining ids are sent in full. For example, the list [3, 7] with 3
                        // revoked results in grantCtrl([7]), and revoking the last id sends an
                        // empty array.
                        int[] ctrl = new int[mAuthListOld.size()];
                        for (int i = 0, s = mAuthListOld.size(); i < s; i++) {
                            ctrl[i] = mAuthListOld.get(i);
                        }
                        Log.info(TAG, "unAuthUserOld" + mAuthListOld.toString());
                        ExtendHandler.grantCtrl(ctrl);
                    }
                }).build();
        mAcsPlayerDialog.show();
    }

    /**
     * Collapses or expands every circle except the first one by fading it, using the
     * R.id.key_animation tag as the toggle state.
     */
    private void toggleUserContainer() {
        // Nothing to animate without children; with exactly one child the loop below does nothing
        // and the tag is not flipped.
        if (getChildCount() < 1) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // A no-op alpha animation on the layout serves as the anchor that each child animator is
        // attached to with after().
        AnimatorSet.Builder builder = animatorSet.play(ObjectAnimator.ofFloat(this, "alpha", 1.0f, 1.0f));
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            // A tag of true means the children are collapsed, so this branch shows each child and
            // fades it from 0.3 to 1; a null or false tag takes the collapse branch.
            if (getTag(R.id.key_animation) != null && (Boolean) getTag(R.id.key_animation)) {
                Animator animator = ObjectAnimator.ofFloat(child, "alpha", 0.3f, 1.0f)
                        .setDuration(300);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Visibility is restored at animation start, so the fade-in can be seen.
                        child.setVisibility(VISIBLE);
                    }
                });
                // The tag flips only on the last child, so every child in the pass sees the same
                // state and takes the same branch.
                if (i == getChildCount() - 1) {
                    setTag(R.id.key_animation, false);
                }
                // after() makes the anchor start once this animator ends; the child animators
                // themselves have no order among them and start together.
                builder.after(animator);
            } else {
                Animator animator = ObjectAnimator.ofFloat(child, "alpha", 1.0f, 0.3f)
                        .setDuration(300);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hiding at the end lets the fade to 0.3 play before the circle leaves the
                        // layout.
                        child.setVisibility(GONE);
                    }
                });
                if (i == getChildCount() - 1) {
                    setTag(R.id.key_animation, true);
                }
                builder.after(animator);
            }
        }
        animatorSet.start();
    }

    /**
     * Posts the payload to the main thread; doAddUsers may forward it to the old path if no
     * "members" array is present.
     */
    public void addUsers(JSONObject data) {
        Log.info(TAG, "send MESSAGE_SLOT");
        messageHandler.obtainMessage(MESSAGE_SLOT, data).sendToTarget();
    }

    public void addUsersOld(JSONObject data) {
        Log.info(TAG, "send MESSAGE_SLOT_OLD");
        messageHandler.obtainMessage(MESSAGE_SLOT_OLD, data).sendToTarget();
    }

    /**
     * Rebuilds the views from a "members" payload: each entry has a "token", an "admin" flag, a
     * "uid" and a "permissions" object with a numeric "control".
     */
    public void doAddUsers(JSONObject data) {
        Log.info(TAG, "addUsers");
        if (mUserList == null) {
            return;
        }
        if (data == null) {
            return;
        }
        JSONArray userArray = data.optJSONArray("members");

        // Payloads without "members" are handed to the old path through a new message, so
        // doAddUsersOld runs on a later looper turn rather than nested here.
        if (userArray == null) {
            Log.info(TAG, "add old");
            addUsersOld(data);
            return;
        }

        // Once the old path has built the views, new-format payloads are ignored.
        if (mHandleSlotOld.get()) {
            Log.info(TAG, "handle slot old , no handle");
            return;
        }

        if (USE_NEW_SLOT) {

            // Skip the new slot format only when the admin reports a known version older than 22115
            boolean adminNewVersion = true;
            // Only the first admin entry is checked, because the loop breaks there whatever the
            // result.
            for (int i = 0, s = userArray.length(); i < s; i++) {
                JSONObject user = userArray.optJSONObject(i);
                boolean admin = user.optBoolean("admin");
                String versionName = user.optString("version");
                if (admin) {
                    int versionCode = -1;
                    try {
                        // Dots are stripped and the digits read as one number: "2.21.15" gives
                        // 22115 and passes, while "2.2.1" gives 221 and is rejected. An empty or
                        // non-numeric string stays -1, which counts as new.
                        versionCode = Integer.valueOf(versionName.replace(".", ""));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    Log.info(TAG, "admin versionCode is " + versionCode);
                    if (-1 != versionCode) {
                        if (versionCode < 22115) {
                            adminNewVersion = false;
                            break;
                        }
                    }
                    break;
                }
            }

            if (!adminNewVersion) {
                Log.info(TAG, "=======admin not new version return =======");
                return;
            }
        }

        // From here the new path owns the views, and later old-format payloads are ignored.
        mHandleSlotNew.set(true);
        Log.info(TAG, "reset all views");
        // The lists, views and tags are cleared before rebuilding, so each payload fully replaces
        // the last; the animation tag is reset to false so the next toggle collapses.
        mAuthList.clear();
        mUserList.removeAllViews();
        removeAllViews();
        setTag(null);
        setTag(R.id.key_animation, false);
        // An empty array hides the layout. A known admin viewer whose array holds a single entry
        // also hides it; in every other case the layout is shown.
        if (0 == userArray.length()) {
            Log.info(TAG, "empty handle");
            setVisibility(GONE);
        } else {
            if (mUserInfo == null) {
                setVisibility(VISIBLE);
            } else {
                if (mUserInfo.admin) {
                    if (1 == userArray.length()) {
                        Log.info(TAG, "empty handle");
                        setVisibility(GONE);
                    } else {
                        setVisibility(VISIBLE);
                    }
                } else {
                    setVisibility(VISIBLE);
                }
            }
        }

        Log.info(TAG, "addUsers userArray = " + userArray.toString());
        for (int i = 0, size = userArray.length(); i < size; i++) {
            JSONObject userJSON = userArray.optJSONObject(i);
            if (userJSON == null) {
                continue;
            }
            String userId = userJSON.optString("token");
            boolean admin = userJSON.optBoolean("admin");
            JSONObject permission = userJSON.optJSONObject("permissions");
            // Admins always count as controllers; others do only when permissions.control equals
            // 1. A missing permissions object means no control.
            final boolean control = admin || (permission != null && 1 == permission.optInt("control", 0));
            int uid = userJSON.optInt("uid");

            View circleUserItem = View.inflate(getContext(), R.layout.streamsdk_view_circle_item_user, null);
            circleUserItem.setTag(uid);
            TextView mCircleUserName = circleUserItem.findViewById(R.id.user_name);
            ImageView userPhoto = circleUserItem.findViewById(R.id.user_photo);
            userPhoto.setImageResource(Utils.getDefaultUserPhoto(getContext()));
            TextView userStatus = circleUserItem.findViewById(R.id.user_status);
            int bgColor = getContext().getResources().getColor(R.color.streamsdk_un_auth_color);
            userStatus.setText(admin ? R.string.streamsdk_ui_user_anchor_text : R.string.streamsdk_ui_user_audience_text);
            userStatus.setTextColor(admin ? getResources().getColor(R.color.streamsdk_anchor_color) : Color.WHITE);
            Log.info(TAG, "==========setControllable=======" + control);
            // When this entry matches the local viewer's userId, local input is made controllable:
            // always for an admin viewer, otherwise according to this entry's control.
            if (mUserInfo != null && mUserInfo.userId.equals(uid)) {
                AcsInputEx.setControllable(mUserInfo.admin ? true : control);
            }
            if (control) {
                bgColor = getContext().getResources().getColor(R.color.streamsdk_auth_color);
                if (!admin) {
                    userStatus.setText(R.string.streamsdk_ui_user_authorized_text);
                }
                // mAuthList was cleared above, so it ends up holding exactly the tokens reported
                // with control in this payload.
                mAuthList.add(userId);
            }

            // Admin circles keep their layout colours; other circles are tinted to show whether
            // they hold control.
            if (!admin) {
                userPhoto.setBackgroundTintList(ColorStateList.valueOf(bgColor));
                userStatus.setBackgroundTintList(ColorStateList.valueOf(bgColor));
            }

            String userName = getContext().getString(R.string.streamsdk_ui_user_name_text);
            mCircleUserName.setText(userName);
            circleUserItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a non-admin circle opens a dialog, and only when the viewer is admin or
                    // unknown: a grant dialog if the circle has no control, a revoke dialog if it
                    // does. Any other click toggles the strip.
                    if (!admin && (mUserInfo == null || mUserInfo.admin)) {
                        // control was captured when this view was built; it stays current because
                        // every payload rebuilds the views.
                        if (!control) {
                            authUser(userId, mCircleUserName.getText().toString());
                        } else {
                            unAuthUser(userId, mCircleUserName.getText().toString());
                        }
                    } else {
                        toggleUserContainer();
                    }
                }
            });

            circleUserItem.setOnTouchListener(new MoveTouchListener(false, this));
            addView(circleUserItem);

            // The latest payload is stored as the layout's tag; an empty array never reaches this
            // line, so the tag stays null.
            setTag(data);
            Log.info(TAG, "addUsers add = " + userId);
            View userItem = View.inflate(getContext(), R.layout.streamsdk_view_item_user, null);
            userItem.setTag(uid);
            ImageView mUserPhoto = userItem.findViewById(R.id.user_photo);
            TextView mUser = userItem.findViewById(R.id.user_name);
            TextView auth = userItem.findViewById(R.id.auth_user);
            TextView unAuth = userItem.findViewById(R.id.un_auth_user);

            mUser.setText(userName);
            mUserPhoto.setImageResource(Utils.getDefaultUserPhoto(getContext()));
            auth.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    authUser(userId, mUser.getText().toString());
                }
            });
            unAuth.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    unAuthUser(userId, mUser.getText().toString());
                }
            });

            // A tip dialog appears only for the viewer's own entry, matched by token, when its
            // control differs from the last announced state and the slot id is non-zero. mAuth is
            // updated first so showTipDialog picks the matching text.
            if (control != mAuth.get()) {
                if (mUserInfo != null && userId.equals(mUserInfo.token)) {
                    if (0 != mUserInfo.id) {
                        Log.info(TAG, "showTipDialog");
                        mAuth.set(control);
                        showTipDialog(mUser.getText().toString());
                    }
                }
            }

            // Each row shows only the action that applies: revoke for a controller, grant
            // otherwise.
            if (control) {
                unAuth.setVisibility(VISIBLE);
                auth.setVisibility(GONE);
            } else {
                unAuth.setVisibility(GONE);
                auth.setVisibility(VISIBLE);
            }

            // Admin rows are still added but hidden, so mUserList keeps one row per entry.
            if (admin) {
                userItem.setVisibility(GONE);
            } else {
                userItem.setVisibility(VISIBLE);
            }
            mUserList.addView(userItem);
            Log.info(TAG, "addUsers add = " + userId + "complete");
        }
    }

    /**
     * Rebuilds the views from a "data" payload in the old format: each entry has a numeric "id",
     * an "admin" flag, a "uid" and "control" given as the string "true" or "false".
     */
    public void doAddUsersOld(JSONObject data) {
        Log.info(TAG, "addUsersOld");
        if (mUserList == null) {
            return;
        }
        if (data == null) {
            return;
        }
        // Once the new path has built the views, old payloads are ignored.
        if (mHandleSlotNew.get()) {
            Log.info(TAG, "handle slot new , no handle");
            return;
        }

        JSONArray userArray = data.optJSONArray("data");

        // The old slot format is handled only when the admin reports a known version older than 22115
        boolean adminIsNewVersion = true;
        // This is the reverse of the new path's check: an old payload is accepted only when the
        // first admin reports a parsable version below 22115, such as "2.2.1" giving 221. An
        // unparsable version or no admin entry leaves the flag true and skips the payload.
        for (int i = 0, s = userArray.length(); i < s; i++) {
            JSONObject user = userArray.optJSONObject(i);
            boolean admin = user.optBoolean("admin");
            user.optString("authFeature");

            if (admin) {
                String versionName = user.optString("version");
                int versionCode = -1;
                try {
                    versionCode = Integer.valueOf(versionName.replace(".", ""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Log.info(TAG, "admin versionCode is " + versionCode);
                if (-1 != versionCode) {
                    if (versionCode < 22115) {
                        adminIsNewVersion = false;
                        break;
                    }
                }
                break;
            }
        }

        if (adminIsNewVersion) {
            Log.info(TAG, "=======admin is new version return =======");
            return;
        }

        // From here the old path owns the views, and later new-format payloads are ignored.
        mHandleSlotOld.set(true);
        Log.info(TAG, "addUsersOld reset all views");
        mAuthList.clear();
        mUserList.removeAllViews();
        removeAllViews();
        setTag(null);
        setTag(R.id.key_animation, false);

        if (0 == userArray.length()) {
            Log.info(TAG, "empty handle");
            setVisibility(GONE);
        } else {
            if (mUserInfo == null) {
                setVisibility(VISIBLE);
            } else {
                if (mUserInfo.admin) {
                    if (1 == userArray.length()) {
                        Log.info(TAG, "empty handle");
                        setVisibility(GONE);
                    } else {
                        setVisibility(VISIBLE);
                    }
                } else {
                    setVisibility(VISIBLE);
                }
            }
        }

        int size = userArray.length();

        Log.info(TAG, "addUsersOld userArray = " + userArray.toString());
        for (int i = 0; i < size; i++) {
            JSONObject userJSON = userArray.optJSONObject(i);
            if (userJSON == null) {
                continue;
            }
            int userId = userJSON.optInt("id");
            boolean admin = userJSON.optBoolean("admin");
            // Only the exact string "true" grants control; a missing key defaults to "false".
            final boolean control = "true".equals(userJSON.optString("control", "false"));
            int uid = userJSON.optInt("uid");

            View circleUserItem = View.inflate(getContext(), R.layout.streamsdk_view_circle_item_user, null);
            circleUserItem.setTag(uid);
            TextView mCircleUserName = circleUserItem.findViewById(R.id.user_name);
            ImageView userPhoto = circleUserItem.findViewById(R.id.user_photo);
            userPhoto.setImageResource(Utils.getDefaultUserPhoto(getContext()));
            TextView userStatus = circleUserItem.findViewById(R.id.user_status);

            int bgColor = getContext().getResources().getColor(R.color.streamsdk_un_auth_color);
            userStatus.setText(admin ? R.string.streamsdk_ui_user_anchor_text : R.string.streamsdk_ui_user_audience_text);
            userStatus.setTextColor(admin ? getResources().getColor(R.color.streamsdk_anchor_color) : Color.WHITE);
            Log.info(TAG, "==========addUsersOld setControllable=======" + control);
            if (mUserInfo != null && mUserInfo.userId.equals(uid)) {
                AcsInputEx.setControllable(mUserInfo.admin ? true : control);
            }
            if (control) {
                bgColor = getContext().getResources().getColor(R.color.streamsdk_auth_color);
                if (!admin) {
                    userStatus.setText(R.string.streamsdk_ui_user_authorized_text);
                }
                // Controllers are merged into mAuthListOld without duplicates, so the full set
                // later sent to grantCtrl includes them.
                if (!mAuthListOld.contains(userId)) {
                    mAuthListOld.add(userId);
                }
            }

            if (!admin) {
                userPhoto.setBackgroundTintList(ColorStateList.valueOf(bgColor));
                userStatus.setBackgroundTintList(ColorStateList.valueOf(bgColor));
            }

            String userName = getContext().getString(R.string.streamsdk_ui_user_name_text);
            mCircleUserName.setText(userName);
            circleUserItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same click rule as the new path, but it calls the old-format dialogs
                    // that send the full id set.
                    if (!admin && (mUserInfo == null || mUserInfo.admin)) {
                        if (!control) {
                            authUserOld(userId, mCircleUserName.getText().toString());
                        } else {
                            unAuthUserOld(userId, mCircleUserName.getText().toString());
                        }
                    } else {
                        toggleUserContainer();
                    }
                }
            });

            circleUserItem.setOnTouchListener(new MoveTouchListener(false, this));
            addView(circleUserItem);

            setTag(data);
            Log.info(TAG, "addUsersOld add = " + userId);
            View userItem = View.inflate(getContext(), R.layout.streamsdk_view_item_user, null);
            userItem.setTag(uid);
            ImageView mUserPhoto = userItem.findViewById(R.id.user_photo);
            TextView mUser = userItem.findViewById(R.id.user_name);
            TextView auth = userItem.findViewById(R.id.auth_user);
            TextView unAuth = userItem.findViewById(R.id.un_auth_user);

            mUser.setText(userName);
            mUserPhoto.setImageResource(Utils.getDefaultUserPhoto(getContext()));
            auth.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    authUserOld(userId, mUser.getText().toString());
                }
            });
            unAuth.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    unAuthUserOld(userId, mUser.getText().toString());
                }
            });

            if (control != mAuth.get()) {
                // The viewer's own entry is matched by numeric id here, not by token; the extra
                // check means a slot id of 0 never triggers the tip.
                if (mUserInfo != null && userId == mUserInfo.id) {
                    if (0 != mUserInfo.id) {
                        Log.info(TAG, "showTipDialog");
                        mAuth.set(control);
                        showTipDialog(mUser.getText().toString());
                    }
                }
            }

            if (control) {
                unAuth.setVisibility(VISIBLE);
                auth.setVisibility(GONE);
            } else {
                unAuth.setVisibility(GONE);
                auth.setVisibility(VISIBLE);
            }

            if (admin) {
                userItem.setVisibility(GONE);
            } else {
                userItem.setVisibility(VISIBLE);
            }
            mUserList.addView(userItem);
            Log.info(TAG, "addUsersOld add = " + userId + "complete");
        }
    }

    /**
     * Wires in the row container, the viewer's slot and related state; both builders do nothing
     * until the row container is set.
     */
    public void setUserInfo(Handler handler, LinearLayout userList, Slot slot, ArrayMap<String, JSONObject> userListMap) {
        mHandler = handler;
        mUserList = userList;
        mUserInfo = slot;
        mUserListMap = userListMap;
    }

    /**
     * Tells the local viewer that control was granted or revoked, choosing the text from mAuth,
     * which the caller has already updated.
     */
    private void showTipDialog(String userName) {
        String title = getResources().getString(R.string.streamsdk_dialog_title);
        Spanned content;
        if (mAuth.get()) {
            content = Html.fromHtml(String.format(getResources().getString(R.string.streamsdk_auth_label_audience), userName));
        } else {
            content = Html.fromHtml(String.format(getResources().getString(R.string.streamsdk_dialog_un_auth_label_audience), userName));
        }
        if (mAcsPlayerDialog != null) {
            mAcsPlayerDialog.dismiss();
        }
        // This dialog has only a confirm button and no listener, so it only acknowledges the
        // change.
        mAcsPlayerDialog = new AcsPlayerDialog.Builder(getContext())
                .icon(R.drawable.streamsdk_ic_bell_white)
                .confirm(getResources().getString(R.string.streamsdk_dialog_know))
                .title(title)
                .content(content).build();
        mAcsPlayerDialog.show();
    }

    /**
     * Returns true as soon as any non-admin entry has control equal to "true"; null entries are
     * skipped, and an empty array returns false.
     */
    private boolean checkUseOldSlot(JSONArray array) {
        boolean useNewSlot = false;
        for (int i = 0, s = array.length(); i < s; i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            if (jsonObject != null) {
                int id = jsonObject.optInt("id");
                boolean admin = jsonObject.optBoolean("admin");
                boolean control = "true".equals(jsonObject.optString("control", "false"));
                if (!admin && control) {
                    useNewSlot = true;
                    break;
                }
            }
        }
        return useNewSlot;
    }
}
