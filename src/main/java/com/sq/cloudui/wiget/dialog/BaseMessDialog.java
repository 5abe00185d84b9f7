/*
 * A two-button message dialog configured by a builder, with extension slots that subclasses fill
 * with their own layouts. onCreate sets up a full-screen transparent window, inflates the fixed
 * base layout and positions its root by the builder's dialogGravity. It then calls initView, which
 * copies the builder's values and listeners into the title, message and buttons. After that it
 * tells the optional life listener onCreate and posts onViewCreated. mIsCanceled and mIsConfirmed
 * record how the dialog closed and are reset on each show.
 */
package com.sq.cloudui.wiget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import com.sq.cloud.common.dialog.R;

/**
 * P is the builder type that initView reads through mParams; subclasses narrow it so they can read
 * their own builder fields.
 */
public class BaseMessDialog<P extends BaseMessDialog.BaseBuilder> extends BaseDialog {
	/**
	 * Assigned in onCreate, so it and getRootLayoutParent are only usable after the dialog has
	 * been created.
	 */
	private View mRootLayout;
	/**
	 * The extension containers are looked up in initView and stay null until then.
	 */
	protected ViewGroup mContentTopLayoutExt;
	protected LinearLayout mContentAboveLayoutExt;
	protected LinearLayout mContentBellowLayoutExt;
	protected ViewGroup mContentBottomLayoutExt;
	protected ViewGroup mRootHeaderLayoutExt;

	protected View mRootBodyLayout;
	protected TextView mTvTitle, mTvMessage, mButton1, mButton2;
	protected P mParams;
	/**
	 * Set by cancel(), cleared by show(); set before super.cancel() runs the cancel listener.
	 */
	protected boolean mIsCanceled;
	/**
	 * Set by confirm() before dismissing, so a dismiss listener can already read isConfirmed() as
	 * true.
	 */
	protected boolean mIsConfirmed;

	public BaseMessDialog(@NonNull Context context, P params) {
		super(context);
		mParams = params;
	}

	/**
	 * 加载扩展布局到Dialog中
	 *
	 * @param container    要添加扩展布局的根布局
	 * @param extLayoutRes 加载的扩展布局
	 */
	private static void inflateChildLayout(ViewGroup container, @LayoutRes int extLayoutRes) {
		Context context = container.getContext();
		// -1 is what the default getImpl...ResId methods return and 0 is never a valid resource
		// id; both mean no extension layout.
		if (extLayoutRes == -1 || extLayoutRes == 0) {
			return;
		}
		// Passing the container as root attaches the inflated views to it directly.
		View.inflate(context, extLayoutRes, container);
	}

	/**
	 * 初始化扩展布局（自定义View区域）
	 */
	private void initExtLayout() {
		// 添加自定义扩展布局
		inflateChildLayout(mContentTopLayoutExt, getImplTopLayoutExtResId());
		// The extension container layout goes into the "above" slot; nothing here fills the
		// "below" slot, which callers reach via getContentBellowLayoutExt.
		inflateChildLayout(mContentAboveLayoutExt, getImplExtContainerResId());
		inflateChildLayout(mContentBottomLayoutExt, getImplBottomLayoutExtResId());
	}

	/**
	 * 设置全面屏样式
	 */
	private void initFullScreen() {
		Window window = getWindow();
		if (window == null) return;
		// 设置窗口背景全屏
		window.getDecorView().setPadding(0, 0, 0, 0);
		// A transparent pixel format lets the transparent window background show what lies behind
		// the dialog.
		window.getAttributes().format = PixelFormat.TRANSPARENT;
		// 硬件加速
		window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		// 键盘顶起
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 全屏显示
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 布局延伸到状态栏
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// The translucent status and navigation flags are cleared and
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so that setStatusBarColor takes effect.
		setWindowFlag(window, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
		window.setStatusBarColor(Color.TRANSPARENT);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	}

	/**
	 * 设置Window的FLags
	 */
	private static void setWindowFlag(Window win, int bits, boolean on) {
		// Read-modify-write of the window attributes: with flags 0b1110 and bits 0b0110, on gives
		// 0b1110 and off gives 0b1000.
		WindowManager.LayoutParams winParams = win.getAttributes();
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void cancel() {
		// Flag first so the cancel and dismiss listeners that super.cancel() triggers already see
		// it.
		mIsCanceled = true;
		super.cancel();
	}

	/**
	 * 标记已确认并关闭弹框
	 */
	protected void confirm() {
		mIsConfirmed = true;
		dismiss();
	}

	public ViewGroup getContentAboveLayoutExt() {
		return mContentAboveLayoutExt;
	}

	public ViewGroup getContentBellowLayoutExt() {
		return mContentBellowLayoutExt;
	}

	/**
	 * Subclasses override these three ids to inject layouts; -1 makes inflateChildLayout skip the
	 * slot.
	 */
	public int getImplBottomLayoutExtResId() {
		return -1;
	}

	/**
	 * 子类扩展布局
	 */
	public int getImplExtContainerResId() {
		return -1;
	}

	public int getImplTopLayoutExtResId() {
		return -1;
	}

	public ViewGroup getContentTopLayoutExt() {
		return mContentTopLayoutExt;
	}

	public ViewGroup getRootHeaderLayoutExt() {
		return mRootHeaderLayoutExt;
	}

	public View getRootLayout() {
		return mRootLayout;
	}

	public View getRootLayoutParent() {
		// Throws a NullPointerException if called before onCreate has set mRootLayout.
		return (View) mRootLayout.getParent();
	}

	/**
	 * 初始化View
	 */
	protected void initView() {
		// All ids come from bp_base_dialog_msg, so initView must run after setContentView in
		// onCreate.
		mRootHeaderLayoutExt = findViewById(R.id.bp_dialog_root_header_layout);
		mContentTopLayoutExt = findViewById(R.id.bp_dialog_content_top_layout_ext);
		mContentBottomLayoutExt = findViewById(R.id.bp_layout_bottom_layout_ext);
		mContentAboveLayoutExt = findViewById(R.id.bp_dialog_content_above_layout_ext);
		mContentBellowLayoutExt = findViewById(R.id.bp_dialog_content_below_layout_ext);

		// Extension layouts are inflated before the title, message and buttons are bound.
		initExtLayout();

		mTvTitle = findViewById(R.id.bp_dialog_title);
		mTvMessage = findViewById(R.id.bp_dialog_msg);
		// LinkMovementMethod makes ClickableSpans in the message respond to taps; the transparent
		// highlight hides the pressed-link background.
		mTvMessage.setMovementMethod(new LinkMovementMethod());
		mTvMessage.setHighlightColor(Color.TRANSPARENT);
		mButton1 = findViewById(R.id.bp_dialog_button1);
		mButton2 = findViewById(R.id.bp_dialog_button2);
		// A background id of 0 keeps the background defined in the layout.
		if (mParams.button2BackgroundResId != 0) {
			mButton2.setBackgroundResource(mParams.button2BackgroundResId);
		}
		if (mParams.button1BackgroundResId != 0) {
			mButton1.setBackgroundResource(mParams.button1BackgroundResId);
		}
		// 监听对话框回调
		setCancelable(mParams.cancelable);
		// The same flag controls back-key cancel, touch-outside cancel and the parent click
		// handler set in onCreate.
		setCanceledOnTouchOutside(mParams.cancelable);
		// Set even when null, unlike the show and key listeners below, which are only set when
		// non-null.
		setOnCancelListener(mParams.onCancelListener);
		setOnDismissListener(mParams.onDismissListener);
		if (mParams.onShowListener != null) setOnShowListener(mParams.onShowListener);
		if (mParams.onKeyListener != null) setOnKeyListener(mParams.onKeyListener);

		// 初始化
		if (mParams.titleStartIcon != null) {
			mTvTitle.setCompoundDrawablesWithIntrinsicBounds(mParams.titleStartIcon, null, null, null);
		}
		mTvTitle.setText(mParams.title);
		mTvMessage.setText(mParams.message);
		// The default -1 keeps the gravity from the layout.
		if (mParams.messageGravity != -1) mTvMessage.setGravity(mParams.messageGravity);
		mButton1.setText(mParams.button1Text);
		mButton2.setText(mParams.button2Text);
		// A text color of 0 keeps the color from the layout.
		if (mParams.button1TextColor != 0) mButton1.setTextColor(mParams.button1TextColor);
		if (mParams.button2TextColor != 0) mButton2.setTextColor(mParams.button2TextColor);
		// Both null and empty text hide the message.
		if (TextUtils.isEmpty(mParams.message)) mTvMessage.setVisibility(View.GONE);

		// Example: only button2Text is set, so button1 is gone and button2 stretches to full
		// width; if both texts are empty, both buttons are hidden.
		if (TextUtils.isEmpty(mParams.button1Text)) {
			mButton1.setVisibility(View.GONE);
			ViewGroup.LayoutParams lp = mButton2.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mButton2.setLayoutParams(lp);
		}
		if (TextUtils.isEmpty(mParams.button2Text)) {
			mButton2.setVisibility(View.GONE);
			ViewGroup.LayoutParams lp = mButton1.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mButton1.setLayoutParams(lp);
		}
		// Button 1 marks the dialog confirmed and dismisses it before the listener runs, so the
		// listener sees isConfirmed() true and a dismissed dialog.
		mButton1.setOnClickListener(view -> {
			confirm();
			performButtonClickCallback(mParams.button1Listener, 0);
		});
		// Button 2 calls its listener first and dismisses afterwards; the confirmed flag stays
		// false.
		mButton2.setOnClickListener(v -> {
			performButtonClickCallback(mParams.button2Listener, 1);
			dismiss();
		});
	}

	protected boolean isConfirmed() {
		return mIsConfirmed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initFullScreen();
		setContentView(R.layout.bp_base_dialog_msg);
		mRootLayout = findViewById(R.id.bp_dialog_root_layout);
		mRootBodyLayout = findViewById(R.id.bp_dialog_root_body_layout);

		// Gravity is applied only when the root sits in a FrameLayout; with other parents
		// dialogGravity is ignored.
		ViewGroup.LayoutParams lp = mRootLayout.getLayoutParams();
		if (lp instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) lp).gravity = mParams.dialogGravity;
		}
		((View) mRootLayout.getParent()).setOnClickListener(v -> {
			// The root's parent gets taps that its children do not consume; it cancels only while
			// the builder's cancelable is true.
			if (mParams.cancelable) cancel();
		});
		// The life listener's onCreate runs after initView, so the views it receives are already
		// bound.
		initView();
		if (mParams.onDialogLifeListener != null) mParams.onDialogLifeListener.onCreate(this);
		// Posting delays onViewCreated until after onCreate has returned and the message queue
		// reaches it on the UI thread.
		mRootLayout.post(this::onViewCreated);
	}

	/**
	 * 布局加载结束
	 */
	protected void onViewCreated() {
		if (mParams.onDialogLifeListener != null) {
			mParams.onDialogLifeListener.onViewCreated(this);
		}
	}

	protected void performButtonClickCallback(DialogInterface.OnClickListener clickListener, int dialogInterface) {
		// The which values passed are 0 for button 1 and 1 for button 2, not the
		// DialogInterface.BUTTON_* constants.
		if (clickListener != null) clickListener.onClick(this, dialogInterface);
	}

	public void setConfirmButton(CharSequence text) {
		// Before onCreate the button is null and this does nothing; the builder text is used
		// instead.
		if (mButton1 != null) mButton1.setText(text);
	}

	@Override
	public void show() {
		super.show();
		// Reset after super.show(); on the first show onCreate runs inside super.show(), so both
		// flags start false either way.
		mIsCanceled = false;
		mIsConfirmed = false;
	}

	public void setConfirmButton(@StringRes int textRes) {
		if (mButton1 != null) mButton1.setText(textRes);
	}

	public interface OnDialogCreateListener {
		void onCreate(BaseMessDialog baseMessDiaog);
	}
	public interface OnDialogLifeListener<B extends BaseMessDialog> {
		void onCreate(B baseMessDiaog);

		void onViewCreated(B baseMessDiaog);
	}

	@SuppressWarnings({"rawtypes", "unused"})
	public interface OnDialogViewCreatedListener<P extends BaseBuilder> {
		void onViewCreated(BaseMessDialog<P> baseMessDiaog);
	}

	/**
	 * 父构造器，子类实现一些独特的属性给build方法
	 */
	public abstract static class BaseBuilder {
		/**
		 * Most fields are read once in initView; button listeners and cancelable are read again at
		 * click time through mParams.
		 */
		protected CharSequence title, message, button1Text, button2Text;
		/**
		 * Dialogs are cancelable unless setCancelable(false) is called.
		 */
		protected boolean cancelable = true;
		protected DialogInterface.OnCancelListener onCancelListener;
		protected DialogInterface.OnDismissListener onDismissListener;
		protected DialogInterface.OnShowListener onShowListener;
		protected DialogInterface.OnKeyListener onKeyListener;
		protected DialogInterface.OnClickListener button1Listener;
		protected DialogInterface.OnClickListener button2Listener;
		/**
		 * A color of 0 keeps the text color from the layout, as in initView.
		 */
		@ColorInt
		protected int button1TextColor;
		@ColorInt
		protected int button2TextColor;
		@DrawableRes
		protected int button1BackgroundResId;
		@DrawableRes
		protected int button2BackgroundResId;
		protected Context context;
		/**
		 * -1 keeps the message gravity from the layout.
		 */
		protected int messageGravity = -1;
		protected int dialogGravity = Gravity.CENTER;
		/**
		 * Not set by this builder; subclasses set it to change their own behaviour.
		 */
		protected boolean isCustom;
		protected OnDialogLifeListener onDialogLifeListener;
		protected Drawable titleStartIcon;

		public BaseBuilder(Context context) {
			this.context = context;
		}

		/**
		 * 设置确认按钮数据
		 */
		private BaseBuilder setConfirmButton(CharSequence text, @ColorInt int textColor, @DrawableRes int backgroundRes, DialogInterface.OnClickListener listener) {
			// Private, so callers reach it only through the public setConfirmButton overloads,
			// which all route here.
			button1Text = text;
			button1TextColor = textColor;
			button1BackgroundResId = backgroundRes;
			button1Listener = listener;
			return this;
		}

		/**
		 * 设置取消按钮
		 */
		public BaseBuilder setCancelButton(CharSequence text, @ColorInt int textColor, @DrawableRes int backgroundRes, DialogInterface.OnClickListener listener) {
			// The "cancel" button is button 2 in the dialog.
			button2TextColor = textColor;
			button2BackgroundResId = backgroundRes;
			button2Text = text;
			button2Listener = listener;
			return this;
		}

		public BaseBuilder setCancelButtonClickListener(DialogInterface.OnClickListener listener) {
			button2Listener = listener;
			return this;
		}

		public BaseBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public BaseBuilder setConfirmButtonClickListener(DialogInterface.OnClickListener listener) {
			this.button1Listener = listener;
			return this;
		}

		public BaseBuilder setDialogGravity(int dialogGravity) {
			this.dialogGravity = dialogGravity;
			return this;
		}

		public abstract BaseMessDialog build();

		public BaseBuilder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public BaseBuilder setMessageGravity(int gravity) {
			messageGravity = gravity;
			return this;
		}

		public BaseBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			this.onCancelListener = listener;
			return this;
		}

		public <B extends BaseMessDialog> BaseBuilder setOnDialogLifeListener(OnDialogLifeListener<B> listener) {
			onDialogLifeListener = listener;
			return this;
		}

		public BaseBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
			this.onDismissListener = listener;
			return this;
		}

		public BaseBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
			this.onKeyListener = listener;
			return this;
		}

		public BaseBuilder setOnShowListener(DialogInterface.OnShowListener listener) {
			this.onShowListener = listener;
			return this;
		}

		public BaseBuilder setThemeColor(@DrawableRes int backgroundRes) {
			// Despite the name this only sets button 2's background resource.
			this.button2BackgroundResId = backgroundRes;
			return this;
		}

		public BaseBuilder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public BaseBuilder setTitleIcon(@DrawableRes int resId) {
			// The drawable is loaded right away using the builder context's theme.
			titleStartIcon = ResourcesCompat.getDrawable(context.getResources(), resId, context.getTheme());
			return this;
		}

		/**
		 * build出对象后再直接弹出弹框
		 */
		public BaseMessDialog show() {
			// build() comes from the concrete subclass builder.
			BaseMessDialog dialog = build();
			dialog.show();
			return dialog;
		}

		public BaseBuilder setMessage(@StringRes int message) {
			// getText keeps any styling spans in the string resource.
			return setMessage(context.getText(message));
		}

		public BaseBuilder setTitle(@StringRes int title) {
			this.title = context.getText(title);
			return this;
		}

		public BaseBuilder setTitleIcon(Drawable drawable) {
			titleStartIcon = drawable;
			return this;
		}

		public BaseBuilder setCancelButton(@StringRes int text, @ColorInt int textColor, @DrawableRes int backgroundRes, DialogInterface.OnClickListener listener) {
			return setCancelButton(context.getText(text), textColor, backgroundRes, listener);
		}

		public BaseBuilder setConfirmButton(@StringRes int textRes, @ColorInt int textColor, @DrawableRes int backgroundRes, DialogInterface.OnClickListener listener) {
			return setConfirmButton(context.getText(textRes), textColor, backgroundRes, listener);
		}

		public BaseBuilder setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
			// 0 for color and background means the layout's own values are kept.
			return setCancelButton(text, 0, 0, listener);
		}

		public BaseBuilder setConfirmButton(@StringRes int res, DialogInterface.OnClickListener listener) {
			return setConfirmButton(res, 0, 0, listener);
		}

		public BaseBuilder setCancelButton(@StringRes int res, DialogInterface.OnClickListener listener) {
			return setCancelButton(context.getText(res), 0, 0, listener);
		}

		public BaseBuilder setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return setConfirmButton(text, 0, 0, listener);
		}
	}
}
