/*
 * Turns an EditText into a relay for the soft keyboard. Typed text and key events are handed to
 * AcsInputEx instead of staying in the field. A one-character backspace on the input connection
 * becomes a key event. trigger shows or hides the keyboard, and the view's visibility (GONE or
 * VISIBLE) serves as the remembered shown or hidden state. The static helpers talk to
 * InputMethodManager for any Activity. Listeners are registered on attach and removed on detach,
 * so relaying happens only while the view is in a window.
 */
package com.cylara.acsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.media.MediaHelper;
import com.cylara.utils.Log;

public class SoftInputView extends EditText implements View.OnKeyListener, TextWatcher {
	public static final int INPUT_TYPE_DEFAULT = android.R.raw.nodomain;
	public static final int INPUT_TYPE_ENGLISH = 17825794;
	public static final int INPUT_TYPE_NUMBER  = 17825795;
	public static final int INPUT_TYPE_GONE    = android.R.raw.loaderror;
	private static final String TAG = "SoftInputView";
	
	public SoftInputView(Context context) {
		super(context);
	}
	
	public SoftInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public static void hideSoftInput(Activity activity, View v, boolean force) {
		// Without force, hiding happens only when isSoftInputShown sees a keyboard-sized gap in
		// the decor view.
		if (force || isSoftInputShown(activity)) {
			if (null == v) {
				// With no view given, the window token comes from the focused view, or else from
				// the decor view.
				v = activity.getCurrentFocus();
				if (null == v)
					v = activity.getWindow().getDecorView();
			}
			if (null != v) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				Log.info(TAG, "imm.hideSoftInputFromWindow(), force:" + force);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
		}
	}
	
	private static boolean isSoftInputShown(View v) {
		Rect region = new Rect();
		v.getWindowVisibleDisplayFrame(region);
		// The gap is the root height minus the visible frame's bottom. With a 2000 px screen the
		// threshold is 300. A 2000 px root with the frame ending at 1200 gives 800, so it counts
		// as shown.
		int diff = v.getHeight() - region.bottom;
		DisplayMetrics dm = MediaHelper.getDisplayMetrics();
		int threshold = (int) (dm.heightPixels * 0.15);
		Log.info(TAG, "屏幕高:" + dm.heightPixels + ", 根视图高:" + v.getHeight() + ", 可视区域:" + region.bottom + ", 阈值:" + threshold + ", 差值:" + diff);
		return diff > threshold;
	}
	
	public static void showSoftInput(Activity activity, View v) {
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		Log.info(TAG, "imm.showSoftInput()");
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		if (null != s && s.length() > 0) {
			String text = s.toString();
			AcsInputEx.sendText(text);
			// Clearing the text fires afterTextChanged again with an empty Editable, which the
			// length check ignores. Each later edit therefore sends only newly typed text.
			setText("");
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with the removals in onDetachedFromWindow, so a detached view stops forwarding
		// keys and text.
		setOnKeyListener(this);
		this.addTextChangedListener(this);
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Every input connection the keyboard gets is wrapped, so single backspaces are
		// intercepted.
		return new DeleteInputConnection(super.onCreateInputConnection(outAttrs), true);
	}
	
	@Override
	public void onDetachedFromWindow() {
		setOnKeyListener(null);
		this.removeTextChangedListener(this);
		super.onDetachedFromWindow();
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		AcsInputEx.onKeyEvent(event);
		// Returning true consumes every key, so the EditText itself never handles them.
		return true;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	public static boolean isSoftInputShown(Activity activity) {
		return isSoftInputShown(activity.getWindow().getDecorView());
	}
	
	public void hideSoftInput(boolean force) {
		// The context must be an Activity. Setting GONE afterwards is what trigger() reads as
		// hidden.
		hideSoftInput((Activity) getContext(), this, force);
		setVisibility(View.GONE);
	}
	
	public void trigger() {
		// Toggles: a GONE view is shown with the default type, and any other state is hidden.
		trigger(getVisibility() == View.GONE ? INPUT_TYPE_DEFAULT : INPUT_TYPE_GONE);
	}
	
	public void trigger(int inputType) {
		// Only positive values other than INPUT_TYPE_GONE show the keyboard. Anything else hides
		// it without forcing.
		if (inputType != INPUT_TYPE_GONE && inputType > 0) {
			showSoftInput(inputType);
		} else {
			hideSoftInput(false);
		}
	}
	
	private void showSoftInput(int inputType) {
		if (INPUT_TYPE_ENGLISH == inputType) {
			// The three named constants map to fixed input-type flags. Any other positive value is
			// used as the input type directly. Non-positive values return without clearing,
			// showing or changing visibility.
			setInputType(0x00080091);
		} else if (INPUT_TYPE_NUMBER == inputType) {
			setInputType(0x00000002);
		} else if (INPUT_TYPE_DEFAULT == inputType) {
			setInputType(0x00010001);
		} else if (inputType > 0) {
			setInputType(inputType);
		} else {
			return;
		}
		setText("");
		setVisibility(View.VISIBLE);
		showSoftInput((Activity) getContext(), this);
	}
	
	public static class DeleteInputConnection extends InputConnectionWrapper {
		public DeleteInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}
		
		/**
		 * 单个退格作为删除键事件发送
		 */
		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// Only a one-character delete before the cursor is intercepted. Returning true without
			// calling the target leaves the field's text unchanged, while other lengths reach the
			// wrapped connection.
			if (beforeLength == 1 && afterLength == 0) {
				AcsInputEx.sendKeyEvent(67);
				return true;
			}
			return super.deleteSurroundingText(beforeLength, afterLength);
		}
		
		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			return super.sendKeyEvent(event);
		}
	}
}
