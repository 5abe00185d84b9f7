/*
 * A message dialog whose button 1 counts down once a second, driven by a CountDownTimer created
 * and started in onCreate. Each tick makes button 1 visible and informs the optional listener.
 * Unless the builder is in custom mode, each tick also writes the remaining seconds into button 1
 * using a format string. When the timer finishes, the dialog records the end, can dismiss itself
 * and notifies the listener; dismiss always stops the timer.
 */
package com.sq.cloudui.wiget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import com.sq.cloud.common.dialog.R;

public class CountDownMessDialog extends AlertTipDialog<CountDownMessDialog.Builder> {
	private CountDownTimer mCountDownTimer;
	private boolean mIsCountDownEnd;

	public CountDownMessDialog(Context context, Builder builder) {
		super(context, builder);
	}

	/**
	 * Forces button 1 visible even when initView hid it because no confirm text was set.
	 */
	private void onRefreshCountDownTick(int second) {
		mButton1.setVisibility(View.VISIBLE);
		if (mParams.onCountDownListener != null) mParams.onCountDownListener.onTick(this, second);
		// In custom mode the listener alone decides what the button shows.
		if (mParams.isCustom) return;
		// The seconds are passed as a String, e.g. 3 becomes "3" in the format's placeholder.
		mButton1.setText(String.format(mParams.countDownTimeFormatText, second + ""));
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Before onCreate has run the timer is null and there is nothing to cancel. When called
		// from onFinish it cancels an already finished timer.
		if (mCountDownTimer != null) mCountDownTimer.cancel();
	}

	@Override
	public boolean isConfirmed() {
		return super.isConfirmed();
	}

	public boolean isCountDownEnd() {
		return mIsCountDownEnd;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shows the full count, e.g. 5, before the timer starts.
		onRefreshCountDownTick(mParams.countDownSeconds);
		// With the default of 5 the timer runs 5000 ms in 1000 ms steps; onTick truncates, so 4999
		// ms left shows 4.
		mCountDownTimer = new CountDownTimer(mParams.countDownSeconds * 1000L, 1000L) {
			@Override
			public void onFinish() {
				mIsCountDownEnd = true;
				// The dismiss happens before the listener runs, so onFinish sees an already
				// dismissed dialog when auto-dismiss is on.
				if (mParams.atLastAutoDismiss) dismiss();
				if (mParams.onCountDownListener != null) {
					mParams.onCountDownListener.onFinish(CountDownMessDialog.this);
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				onRefreshCountDownTick((int) (millisUntilFinished / 1000L));
			}
		};
		mCountDownTimer.start();
		// Reset after starting, so a recreated dialog starts with the end flag cleared.
		mIsCountDownEnd = false;
	}

	public interface OnCountDownListener {

		/**
		 * 最后结束回调
		 */
		void onFinish(CountDownMessDialog countDownDialog);

		/**
		 * 每秒回调
		 */
		void onTick(CountDownMessDialog countDownDialog, int second);
	}

	public static class Builder extends AlertTipDialog.Builder {
		private int countDownSeconds = 5;
		private boolean atLastAutoDismiss;
		private OnCountDownListener onCountDownListener;
		private String countDownTimeFormatText;

		public Builder(Context context) {
			super(context);
		}

		/**
		 * 倒计时结束后自动关闭弹框
		 */
		public Builder setAtLastAutoDismiss(boolean atLastAutoDismiss) {
			this.atLastAutoDismiss = atLastAutoDismiss;
			return this;
		}

		/**
		 * 自定义倒计时的时长和监听
		 */
		public Builder setCustomCountTime(int countDownSeconds, OnCountDownListener onCountDownListener) {
			this.countDownSeconds = countDownSeconds;
			this.onCountDownListener = onCountDownListener;
			// Custom mode makes the ticks leave the button text alone and skips preparing the
			// format text.
			isCustom = true;
			return this;
		}

		@Override
		public CountDownMessDialog show() {
			// Both show() and build() prepare the format text; only show() sets it on button 1.
			if (!isCustom) {
				if (countDownTimeFormatText == null) {
					countDownTimeFormatText = context.getString(R.string.bp_ui_i_known_time_format);
				}
				// Button 1's text becomes the raw format string until the first refresh replaces
				// it; no click listener is passed.
				setConfirmButton(countDownTimeFormatText, null);
			}
			CountDownMessDialog dialog = new CountDownMessDialog(context, this);
			dialog.show();
			return dialog;
		}

		@Override
		public CountDownMessDialog build() {
			// Unlike show(), this does not set button 1's text, which the ticks fill in once the
			// dialog is created.
			if (!isCustom && countDownTimeFormatText == null) {
				countDownTimeFormatText = context.getString(R.string.bp_ui_i_known_time_format);
			}
			return new CountDownMessDialog(context, this);
		}
	}
}
