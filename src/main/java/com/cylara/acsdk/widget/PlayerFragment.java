/*
 * Hosts the video view of a streaming session and turns player events into UI work: layout,
 * orientation, loading and idle timeouts, alerts, debug text and injected input. A player daemon
 * bound through bindPlayer posts messages to this fragment's Handler. handleMessage acts on each
 * message and then passes it on to the optional external callback, whose result becomes the return
 * value. Layout always runs through relayoutVideoView, which either stretches the video view or
 * sizes and centers it from the stream profile, then updates the TextureView transform and the
 * input mapping size. Flags written by initialize are read in onViewCreated, and the Handler lives
 * from onCreate to onDestroy.
 */
package com.cylara.acsdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.Config;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.adapter.IPlayerEx;
import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.helper.ExtendHandler;
import com.cylara.acsdk.helper.TraceLog;
import com.cylara.acsdk.media.FilterManager;
import com.cylara.acsdk.media.MediaHelper;
import com.cylara.acsdk.player.AcsConst;
import com.cylara.acsdk.player.AcsPlayerDaemon;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;

import org.json.JSONObject;

public final class PlayerFragment extends Fragment
	implements
		Handler.Callback,
		View.OnClickListener,
		View.OnLayoutChangeListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * When alerts are disabled, this flag makes showInfoAlertEx and showConfirmAlertEx call their
	 * listener directly, as if OK had been pressed.
	 */
	public static boolean DEBUG;

	/**
	 * The hash code suffix lets log lines from separate instances of the fragment be told apart.
	 */
	private final String TAG = PlayerFragment.class.getSimpleName() + hashCode();

	/**
	 * Called from this fragment's onPause and onResume, before the player is paused or resumed
	 * there.
	 */
	public interface FragmentListener {
		void onPause();
		void onResume();
	}
	
	/**
	 * Receives View.VISIBLE or View.GONE from showProgressBar; the default implementation toggles
	 * layout_progbar.
	 */
	public interface OnProgressBarListener {
		void onProgressBarVisible(int visibility);
	}
	
	@SuppressWarnings("WeakerAccess")
    public static boolean activityAutoRotate() {
        // Defaults to false, in which case changeActivityOrientation always locks the activity to
        // portrait.
        return AppMain.getSharedPreferences().getBoolean("activityAutoRotate", false);
    }

    /**
     * apply() writes asynchronously; the flags are read only in onViewCreated, so they affect
     * views created after this call, not the one already shown.
     */
    public static void initialize(boolean autoRotate, boolean enableAlert, boolean enableStretch, boolean enableSoftInput, boolean enableProgressBar) {
		SharedPreferences.Editor editor = AppMain.getSharedPreferences().edit();

		editor.putBoolean("activityAutoRotate", autoRotate);
		editor.putBoolean("fragmentEnableAlert", enableAlert);
		editor.putBoolean("fragmentEnableStretch", enableStretch);
		editor.putBoolean("fragmentEnableSoftInput", enableSoftInput);
		editor.putBoolean("fragmentEnableProgressBar", enableProgressBar);
		editor.apply();
	}

	/**
	 * Either the surface view or the texture view, chosen in onViewCreated; layout, key and touch
	 * injection all target it.
	 */
	private View videoView;
	private TextView mTvTitle;
	private TextView mTvProfile;
	private TextView mTvNetwork;
	private TextView mTvDetail;
	private TextView mTvLoading;
	private SoftInputView mSoftInputView;
	private View layout_progbar;

	/**
	 * Loaded from preferences in onViewCreated; mEnableStretch is also changed by enableStretch,
	 * and onStart forces mEnableProgressBar off in camera-preview mode.
	 */
	private boolean mAutoRotate;
	private boolean mEnableAlert;
	private boolean mEnableStretch;
	private boolean mEnableSoftInput;
	private boolean mEnableProgressBar;

	private AcsPlayerDaemon mPlayer;

	private SettingsFragment mSettingsFragment;

	private Toast mToast;
	private AlertDialog mInfoAlert;
	private AlertDialog mConfirmAlert;

	private Handler mHandler;
    private Handler.Callback mCallback;
    private FragmentListener mFragmentListener;
    private OnProgressBarListener mProgressBarListener;
    /**
     * Last root size seen by onLayoutChange; reset to 0 in onViewCreated so the first real layout
     * always triggers a relayout.
     */
    private int rootWidth;
	private int rootHeight;
	/**
	 * Last frame count reported while playing; starts at -1, so the first report of 0 still starts
	 * the loading timeout, while repeated 0 reports do not restart it.
	 */
	private int mFrameVisible;

    /**
     * Cached for the detail line; cleared in onStart so it is fetched again on each start.
     */
    private String mInternalVersion;

	/**
	 * Installed on the shared player in onResume and removed in onPause and onDestroy; it only
	 * posts samples to the Handler so that injection into videoView happens on the Handler's
	 * thread.
	 */
	private final AcsPlayer.CtrlCallback mCtrlCallback = new AcsPlayer.CtrlCallback() {
		@Override
		public void onKeyEvent(AcsInput.KeySample sample) {
			if (mHandler != null) {
				mHandler.sendMessage(Message.obtain(null, AcsConst.MSGID_UI_KEY_EVENT, sample));
			}
		}

		@Override
		public void onTouchEvent(AcsInput.TouchSample sample) {
			if (mHandler != null) {
				// Touch samples are denormalized before posting, so handleMessage receives
				// coordinates it can dispatch as they are.
				sample = AcsInput.denormalize(sample);
				mHandler.sendMessage(Message.obtain(null, AcsConst.MSGID_UI_TOUCH_EVENT, sample));
			}
		}
	};

	/**
	 * Terminates the player, then posts MSGID_UI_EXIT; handleMessage has no case for it, so it
	 * only reaches the external callback.
	 */
	private final DialogInterface.OnClickListener mExitConfirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mPlayer != null) {
				mPlayer.terminate();
			}

			mHandler.sendEmptyMessage(AcsConst.MSGID_UI_EXIT);
		}
	};

	/**
	 * Requests a remote reboot and then terminates the local player.
	 */
	private final DialogInterface.OnClickListener mRebootConfirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ExtendHandler.remoteReboot();
			if (mPlayer != null) {
				mPlayer.terminate();
			}
		}
	};

	private final OnProgressBarListener mDefaultProgressBarListener = new OnProgressBarListener() {
		@Override
		public void onProgressBarVisible(int visibility) {
            layout_progbar.setVisibility(visibility);

		}
	};

    private static final int TIME_10_SECONDS = 10 * 1000;
    private static final int TIME_1_SECOND   = 1000;
    private static final int TIME_3_MINUTES  = 180 * 1000;

    /**
     * Does nothing unless a profile exists with orientation > 0. With auto-rotate the size comes
     * from the stream orientation; otherwise the frame-aspect fit is forced into portrait shape,
     * e.g. a 1920x1080 fit becomes 1080 wide and 1920 tall.
     */
    private void centerInParent(int rootWidth, int rootHeight) {
        Log.info(TAG, "-- centerInParent(" + rootWidth + "," + rootHeight + ") --");
        MediaInfo profile = mPlayer != null ? mPlayer.vprofile() : null;
        if (profile != null && profile.orientation > 0) {
            int frameAspect = IPlayerEx.frameAspect();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)videoView.getLayoutParams();
            if (mAutoRotate) {
                Point size = MediaInfo.matchBestLayout(profile.orientation, frameAspect, rootWidth, rootHeight);
                params.width = size.x;
                params.height = size.y;
            }
            else {
                Point size = MediaInfo.matchFrameAspect1(frameAspect, rootWidth, rootHeight, 0);
                params.width = Math.min(size.x, size.y);
                params.height = Math.max(size.x, size.y);
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            Log.info(TAG, "frameAspect=" + frameAspect + ", orientation=" + profile.orientation + ", mAutoRotate=" + mAutoRotate + ", setLayoutParams(" + params.width + "," + params.height + ")");
            TraceLog.instance().append("centerInParent:" + rootWidth + "," + rootHeight + ", setLayoutParams:" + params.width + "," + params.height);
            videoView.setLayoutParams(params);
            // The transform and the input mapping are updated after the new size, so touch
            // coordinates match the view as laid out.
            setTextureViewTransform(params.width, params.height);
            AcsInput.viewUpdate(params.width, params.height);
        }
    }

    /**
     * Any argument that is not an AcsPlayerDaemon, null included, unbinds the current player.
     * Passing mHandler lets the daemon post to handleMessage; if videoView is still null here,
     * onActivityCreated and the first-frame message bind it again.
     */
    public final void bindPlayer(Object player) {
	    Log.info(TAG, "-- bindPlayer --" + player);
		if (player instanceof AcsPlayerDaemon) {
			mPlayer = (AcsPlayerDaemon) player;
			mPlayer.setUiHandler(mHandler);
			mPlayer.bindview(videoView);
		} else if (mPlayer != null) {
			mPlayer.bindview(null);
			mPlayer.setUiHandler(null);
			mPlayer = null;
		}
	}

	//对屏幕的旋转进行控制
    public void changeActivityOrientation(Activity activity, int qmax) {
        if (!mAutoRotate) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if (activity != null && mPlayer != null && qmax >= 0) {
            int rotation = (qmax >> 8) & 0xff;
            int orientation = (qmax >> 0) & 0xff;
            int screenOrientation = MediaHelper.nativeGetActivityOrientation(orientation, rotation);
            String orientationLabel = MediaHelper.descOrientation(orientation);
            String rotationLabel = MediaHelper.descRotation(rotation);
            String screenOrientationLabel = MediaHelper.descScreenOrientation(screenOrientation);
            Log.info(TAG, "nativeGetActivityOrientation(" + orientation + ":" + orientationLabel + ", " + rotation + ":" + rotationLabel + ") = " + screenOrientation + ":" + screenOrientationLabel);
            if (Config.enableSensor()) {
                activity.setRequestedOrientation(screenOrientation);
            }
            else if (MediaHelper.isPortrait(orientation)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

	/**
	 * Volume keys are not forwarded to the stream; other keys go to videoView unless the soft
	 * input view is enabled and has focus.
	 */
	public void dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
			keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// do nothing
		}
		else if (!mEnableSoftInput || (!mSoftInputView.hasFocus())) {
			videoView.dispatchKeyEvent(event);
		}
	}

	//启动全屏
    public void enableStretch(boolean enable) {
        SharedPreferences.Editor editor = AppMain.getSharedPreferences().edit();
		mEnableStretch = enable;
		editor.putBoolean("fragmentEnableStretch", mEnableStretch);
		editor.commit();
	}

	public final AcsPlayerDaemon getPlayer() {
		return mPlayer;
	}

	public View getVideoView() {
		return videoView;
	}

	@Override
	public boolean handleMessage(Message msg) {

        //playerfragment 接受处理playerfragment的消息，处理后的消息可通过mcallback.message
        boolean result = true;
		switch (msg.what) {
		// Binds the view again in case the player was bound before the view existed, then lays out
		// for the now known profile.
		case AcsConst.MSGID_UI_FIRST_FRAME: // first frame
			Log.info(TAG, "MSGID_UI_FIRST_FRAME(" + mPlayer + ", " + mHandler + ")");
			if (mPlayer != null) {
				mPlayer.bindview(videoView);
			}
			relayoutVideoView();
			break;


		// arg1 is the visible frame count. While playing, a drop to 0 from any other value starts
		// a 10-second loading timeout, and a positive count cancels it; while paused the timeout
		// is always cancelled and mFrameVisible is left unchanged.
		case AcsConst.MSGID_UI_FRAME_CHANGED: // frame changed

		{
            boolean paused = true;
            if (mPlayer != null) {
                paused = mPlayer.isPaused();
            }
            Log.info(TAG, "MSGID_UI_FRAME_CHANGED(" + mPlayer + ", " + mHandler + ") " + msg.arg1 + ", paused=" + paused + ", mFrameVisible=" + mFrameVisible);

            //reset loading timeout
            if (mHandler != null) {
                if (!paused) {
                    if (msg.arg1 == 0 && mFrameVisible != 0) {
                        mHandler.removeMessages(AcsConst.UIERR_LOADING_TIMEOUT);
                        mHandler.sendEmptyMessageDelayed(AcsConst.UIERR_LOADING_TIMEOUT, TIME_10_SECONDS);
                    }
                    else if (msg.arg1 > 0) {
                        mHandler.removeMessages(AcsConst.UIERR_LOADING_TIMEOUT);
                    }
                    mFrameVisible = msg.arg1;
                }
                else {
                    mHandler.removeMessages(AcsConst.UIERR_LOADING_TIMEOUT);
                }
            }

            // A count of 0 schedules the progress bar after 1 second; a positive count hides it at
            // once and cancels the pending show.
            showProgressBar(msg.arg1 == 0, TIME_1_SECOND);
		}
		break;

		// arg1 carries the packed rotation/orientation value that changeActivityOrientation
		// unpacks.
		case AcsConst.MSGID_UI_DISPLAY_CHANGED: // display changed
			Log.info(TAG, "MSGID_UI_DISPLAY_CHANGED(" + mPlayer + ", " + mHandler + ") " + msg.arg1 + ", mAutoRotate=" + mAutoRotate);
			changeActivityOrientation(getActivity(), msg.arg1);
			relayoutVideoView();
			break;

		case AcsConst.MSGID_UI_LAYOUT_PLAYER_FRAGMENT: // relayout
			relayoutVideoView();
			break;

		case AcsConst.MSGID_UI_EXIT_CONFIRM: // finish with confirmation
			try {
				// obj must be a JSON string; a cast or parse failure drops the request without
				// showing anything.
				JSONObject json = new JSONObject((String)msg.obj);
				showConfirmAlertEx(json.optString("message"), mExitConfirmListener, true);
			}
			catch (Exception e) {
				// unsupported message
			}
			break;

		case AcsConst.MSGID_UI_TERMINATE: // terminate
			Log.info(TAG, "MSGID_UI_TERMINATE(" + mPlayer + ", " + mHandler + ") " + msg.obj);
			// Shown as "[code]text" with the exit listener, so OK terminates the session.
			showInfoAlertEx("[" + msg.arg1 + "]" + msg.obj, mExitConfirmListener);
			break;


		// Posted from onPause after the idle timeout if the fragment has not resumed in time.
		case AcsConst.UIERR_PAUSE_TIMEOUT: // pause timeout
			Log.info(TAG, "UIERR_PAUSE_TIMEOUT(" + mPlayer + ", " + mHandler + ")");
			if (mPlayer != null) {
				mPlayer.uiPostTermination(msg.what, R.string.background_timeout);
			}
			break;

		// Posted by the frame-changed case when no frame has arrived for 10 seconds while playing.
		case AcsConst.UIERR_LOADING_TIMEOUT: // loading timeout
			Log.info(TAG, "UIERR_LOADING_TIMEOUT(" + mPlayer + ", " + mHandler + ")");
			if (mPlayer != null) {
				mPlayer.uiPostTermination(msg.what, R.string.poor_network);
			}
			break;

		case AcsConst.MSGID_UI_SHOW_SOFTINPUT: // soft keyboard
			if (mEnableSoftInput) {
				// arg1 is passed to the soft input view unchanged.
				mSoftInputView.trigger(msg.arg1);
			}
			break;

		case AcsConst.MSGID_UI_KEY_EVENT: // key event
			try {
				// A wrong payload type or a conversion failure is swallowed, and the key is
				// dropped.
				KeyEvent event = ((AcsInput.KeySample)msg.obj).to();
				videoView.dispatchKeyEvent(event);
			} catch (Exception e) {
			}
			break;

		case AcsConst.MSGID_UI_TOUCH_EVENT: // touch event
			try {
				MotionEvent event = ((AcsInput.TouchSample)msg.obj).to();
				videoView.dispatchTouchEvent(event);
				// The event is recycled right after dispatch and is not used again.
				event.recycle();
			} catch (Exception e) {
			}
			break;

		case AcsConst.MSGID_UI_UPDATE_DETAIL: // show detail, refreshed every second
			// Reschedules itself every second while the detail view is visible; the chain stops
			// once the view is hidden, the player is unbound or the Handler is cleared.
			if (mPlayer != null && mHandler != null && mTvDetail.getVisibility() == View.VISIBLE) {
				if (TextUtils.isEmpty(mInternalVersion)) {
					mInternalVersion = AcsConfigEx.getInternalVersion();
				}
				mTvDetail.setText(mPlayer.getPlayTime() + " " + mInternalVersion);
				mHandler.sendEmptyMessageDelayed(AcsConst.MSGID_UI_UPDATE_DETAIL, TIME_1_SECOND);
			}
			break;

		case AcsConst.MSGID_UI_UPDATE_NWINFO: // show network info
		{
			AcsConfigEx.AcsCfgNetwork netInfo = AcsConfigEx.getNetwork();
			// Produces "address,audioPort(aSockType),videoPort(vSockType),mtu".
			String sInfo = String.format("%s,%d(%s),%d(%s),%d", netInfo.address, netInfo.audioPort, netInfo.aSockType, netInfo.videoPort, netInfo.vSockType, netInfo.mtu);
			mTvTitle.setText(sInfo);
		}
		break;

		case AcsConst.MSGID_UI_SHOW_PROFILE: // show job info
		{
			String sInfo = (String)msg.obj;
			// Drops everything from the last ", raw" on, e.g. "720p, raw x" becomes "720p"; pos >
			// 0 keeps a string that starts with it whole.
			int pos = sInfo.lastIndexOf(", raw");
			if (pos > 0) {
				sInfo = sInfo.substring(0, pos);
			}
			mTvNetwork.setText(sInfo);
		}
		break;

		case AcsConst.MSGID_UI_EXTPUSH_MESSAGE: // show profile
			try {
				// Reads player.profile.video; any missing key or bad JSON leaves the profile text
				// unchanged.
				String sInfo = new JSONObject((String)msg.obj).getJSONObject("player").getJSONObject("profile").getString("video");
				mTvProfile.setText(sInfo);
			} catch (Exception e) {
				// ignore
			}

		break;

		default:
			break;
        // Reached after the delay set by showProgressBar, so the bar is shown immediately.
        case AcsConst.MSGID_UI_SHOW_LOADING_DELAYED: // delayed progress bar
            showProgressBar(true, 0);
            break;
		}

        //处理后再交给mCallback，由其返回结果
        return mCallback != null ? mCallback.handleMessage(msg) : result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.info(TAG, "-- onActivityCreated --");
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);

		mSettingsFragment = (SettingsFragment)getFragmentManager().findFragmentById(R.id.fragment_settings);
		if (mSettingsFragment != null) {
			mSettingsFragment.setParent(null);
			getFragmentManager().beginTransaction().hide(mSettingsFragment).commit();
		}

		if (mPlayer != null) {
			mPlayer.bindview(videoView);
		}
	}

	@Override
	public void onAttach(Context context) {
		Log.info(TAG, "-- onAttach --");
		super.onAttach(context);
		if (context instanceof View.OnClickListener) {
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btnReboot) {
			showConfirmAlert(getString(R.string.reboot_or_not), mRebootConfirmListener, true);
		}
		else if (viewId == R.id.btnHome) {
			AcsInputEx.sendKeyEvent(KeyEvent.KEYCODE_HOME);
		}
		else if (viewId == R.id.btnBack) {
			AcsInputEx.sendKeyEvent(KeyEvent.KEYCODE_BACK);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		View view = getView();
		if (view != null) {
			View layout_debug_panel = view.findViewById(R.id.layout_debug_panel);
			ViewGroup.MarginLayoutParams lmp = (ViewGroup.MarginLayoutParams)layout_debug_panel.getLayoutParams();
			lmp.setMargins(0, 0, lmp.rightMargin, lmp.bottomMargin);

			layout_debug_panel.setLayoutParams(lmp);
		}

		if (mEnableSoftInput) {
			mSoftInputView.hideSoftInput(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.info(TAG, "-- onCreate --");
		super.onCreate(savedInstanceState);
		mHandler = new Handler(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info(TAG, "-- onCreateView --");
		return inflater.inflate(R.layout.fragment_player, container, false);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		Log.info(TAG, "-- onDestroy --");
		super.onDestroy();
        mCallback = null;
        mFragmentListener = null;
        mProgressBarListener = null;
		IPlayer.player().setCtrlCallback(null);
		if (mPlayer != null) {
			mPlayer.bindview(null);
			mPlayer.terminate();
			mPlayer.setUiHandler(null);
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	@Override
	public void onDestroyView() {
		Log.info(TAG, "-- onDestroyView --");
		super.onDestroyView();

		if (mInfoAlert != null) {
			mInfoAlert.cancel();
			mInfoAlert = null;
		}
		if (mConfirmAlert != null) {
			mConfirmAlert.cancel();
			mConfirmAlert = null;
		}
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}

		View view = getView();
		if (view != null) {
		    view.removeOnLayoutChangeListener(this);
		}
	}

	@Override
	public void onDetach() {
		Log.info(TAG, "-- onDetach --");
		super.onDetach();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		IPlayer.player().setProfileGroup(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
	    int viewWidth = right - left;
	    int viewHeight = bottom - top;
	    if (viewWidth != rootWidth || viewHeight != rootHeight) {
	    	Configuration config = getResources().getConfiguration();
	        Log.info(TAG, "-- onLayoutChange(%d) -- (%d,%d) -> (%d,%d)", config.orientation, oldRight - oldLeft, oldBottom - oldTop, viewWidth, viewHeight);
	        rootWidth = viewWidth;
            rootHeight = viewHeight;
            relayoutVideoView(viewWidth, viewHeight);
        }
	}

	@Override
	public void onPause() {
		Log.info(TAG, "-- onPause --");
		super.onPause();

		if (mFragmentListener != null) {
			mFragmentListener.onPause();
		}

		IPlayer.player().setCtrlCallback(null);
		if (mHandler != null && mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause(true);

				int idleTimeout = AppMain.getSharedPreferences().getInt("appIdleTimeout", TIME_3_MINUTES);
				mHandler.sendEmptyMessageDelayed(AcsConst.UIERR_PAUSE_TIMEOUT, idleTimeout);
			}
		}
	}

	@Override
	public void onResume() {
		Log.info(TAG, "-- onResume --");
		super.onResume();

		if (mFragmentListener != null) {
			mFragmentListener.onResume();
		}

        showProgressBar(true, TIME_1_SECOND);

		if (mHandler != null) {
			mHandler.removeMessages(AcsConst.UIERR_PAUSE_TIMEOUT);
		}
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause(false);
			IPlayer.player().setCtrlCallback(mCtrlCallback);
			changeActivityOrientation(getActivity(), mPlayer.vprofile().qmax);
		}
		// A TextureView is relaid out with the stored root size, since it may not get a fresh
		// layout change on resume.
		if (videoView instanceof TextureView) {
			relayoutVideoView(rootWidth, rootHeight);
		}
	}

	@Override
	public void onStart() {
		Log.info(TAG, "-- onStart --");
		super.onStart();

		// In camera-preview mode the progress bar stays disabled until the next onViewCreated
		// reads the preference again.
		if (AppMain.getConfig().cameraPreview()) {
			mEnableProgressBar = false;
		}
		mInternalVersion = null;
	}

	@Override
	public void onStop() {
		Log.info(TAG, "-- onStop --");
		super.onStop();
	}

	// Fragment 会首先会调用onCreateView()方法生成视图的层次结构，然后调用onViewCreated()继续视图创建过程
	@SuppressWarnings("deprecation")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.info(TAG, "-- onViewCreated --");

		View surfaceView = view.findViewById(R.id.surfaceView);
		View textureView = view.findViewById(R.id.textureView);
		if (FilterManager.videoPlayFeature() == 101 ||
				FilterManager.videoPlayFeature() == 106) {
			videoView = surfaceView;
			surfaceView.setVisibility(View.VISIBLE);
			textureView.setVisibility(View.GONE);
		}
		else {
			videoView = textureView;
			surfaceView.setVisibility(View.GONE);
			textureView.setVisibility(View.VISIBLE);
			textureView.setAlpha(FilterManager.amlogicFeature() ? 0.0f : 1.0f);
		}
		videoView.setKeepScreenOn(true);

		mTvTitle = (TextView)view.findViewById(R.id.tvTitle);
		mTvProfile = (TextView)view.findViewById(R.id.tvProfile);
		mTvNetwork = (TextView)view.findViewById(R.id.tvNetwork);
		mTvDetail = (TextView)view.findViewById(R.id.tvDetail);
		mTvLoading = (TextView)view.findViewById(R.id.tvLoading);
		mSoftInputView = (SoftInputView)view.findViewById(R.id.softInputView);

		layout_progbar = view.findViewById(R.id.layout_progbar);

		mTvTitle.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				showProducerInfo();
				return true;
			}
		});

		mTvProfile.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				showConsumerInfo();
				return true;
			}
		});

		mTvDetail.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (mSettingsFragment != null) {
					getFragmentManager().beginTransaction().show(mSettingsFragment).commit();
					mSettingsFragment.setParent(PlayerFragment.this);
				}
				return true;
			}
		});

		view.findViewById(R.id.btnReboot).setOnClickListener(this);
		view.findViewById(R.id.btnHome).setOnClickListener(this);
		view.findViewById(R.id.btnBack).setOnClickListener(this);

		Spinner profileSpinner = (Spinner)view.findViewById(R.id.spinnerProfiles);
		profileSpinner.setOnItemSelectedListener(this);

		//noinspection ConstantConditions
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(R.string.info);
		builder.setPositiveButton(R.string.ok, null);
		builder.setCancelable(false);
		mInfoAlert = builder.create();

		// The same builder is reused, so the confirm dialog has the info dialog's title, OK button
		// and non-cancelable setting, plus a Cancel button.
		builder.setNegativeButton(R.string.cancel, null);
		mConfirmAlert = builder.create();

		mToast = Toast.makeText(view.getContext(), "", Toast.LENGTH_SHORT);

		// The size fields are zeroed and mFrameVisible set to -1 so a recreated view starts from a
		// clean layout and loading state.
		view.addOnLayoutChangeListener(this);
        rootHeight = 0;
		rootWidth = 0;
		mFrameVisible = -1;

		SharedPreferences preferences = AppMain.getSharedPreferences();
		mEnableAlert = preferences.getBoolean("fragmentEnableAlert", true);
		mEnableStretch = preferences.getBoolean("fragmentEnableStretch", false);
		mEnableSoftInput = preferences.getBoolean("fragmentEnableSoftInput", false);
		mEnableProgressBar = preferences.getBoolean("fragmentEnableProgressBar", true);
		mAutoRotate = activityAutoRotate();
		Log.info(TAG, "enableAlert = " + mEnableAlert);
		Log.info(TAG, "enableStretch = " + mEnableStretch);
		Log.info(TAG, "enableSoftInput = " + mEnableSoftInput);
		Log.info(TAG, "enableProgressBar = " + mEnableProgressBar);
		Log.info(TAG, "autoRotate = " + mAutoRotate);

        // Installs the default listener; an embedding activity can replace it later with
        // setProgressBar.
        setProgressBar(getString(R.string.loading), mDefaultProgressBarListener);

		mHandler.sendEmptyMessage(AcsConst.MSGID_UI_UPDATE_NWINFO);
		// Shows the stored player profile at once; an empty or malformed value is ignored by the
		// handler.
		mHandler.sendMessage(Message.obtain(null, AcsConst.MSGID_UI_EXTPUSH_MESSAGE, preferences.getString("playerProfile", "")));
	}

    /**
     * The callback receives every message after this fragment has handled it, and its return value
     * becomes handleMessage's result.
     */
    public void setCallback(Handler.Callback callback) {
        mCallback = callback;
	}

    public void setFragmentListener(FragmentListener fragmentListener) {
        mFragmentListener = fragmentListener;
	}

    /**
     * Requires the view to exist, since the text goes into mTvLoading.
     */
    public void setProgressBar(String message, OnProgressBarListener listener) {
		mTvLoading.setText(message);
        mProgressBarListener = listener;
	}

	/**
	 * Toggles the debug panel; isShown also checks ancestors. When it becomes visible, any pending
	 * refresh is removed before one is posted, so only one once-per-second refresh chain runs.
	 */
	public void triggerDebugPanel() {
		View debugPanel = getView().findViewById(R.id.layout_debug_panel);
		debugPanel.setVisibility(debugPanel.isShown() ? View.GONE : View.VISIBLE);

		if (debugPanel.getVisibility() == View.VISIBLE) {
			mHandler.removeMessages(AcsConst.MSGID_UI_UPDATE_DETAIL);
			mHandler.sendEmptyMessage(AcsConst.MSGID_UI_UPDATE_DETAIL);
		}
	}

	public void triggerSoftInput() {
		mSoftInputView.trigger();
	}

	/**
	 * Toggles the on-screen virtual key bar.
	 */
	public void triggerVirkeyLayout() {
		View layout_virkey = getView().findViewById(R.id.layout_virkey);
		layout_virkey.setVisibility(layout_virkey.isShown() ? View.GONE : View.VISIBLE);
	}

    /**
     * Uses the root view's current size; before the view exists it only logs.
     */
    private void relayoutVideoView() {
        View rootView = getView();
        if (rootView != null) {
            relayoutVideoView(rootView.getWidth(), rootView.getHeight());
        }
        else {
            Log.warn(TAG, "getView() = " + rootView);
        }
    }

    /**
     * Stretch mode wins over centering whenever mEnableStretch is set.
     */
    private void relayoutVideoView(int rootWidth, int rootHeight) {
        if (mEnableStretch) {
            stretchInParent();
        }
        else {
            centerInParent(rootWidth, rootHeight);
        }
    }

    /**
     * Applies a transform only for a TextureView with a bound player, when the config disables
     * codec rotation and the play feature is 102.
     */
    private void setTextureViewTransform(int vw, int vh) {
		if (videoView instanceof TextureView && mPlayer != null) {
			if (AppMain.getConfig().getPlayer().mediaCodecDisableRotation &&
					FilterManager.videoPlayFeature() == 102) {
				MediaInfo profile = mPlayer.vprofile();
				Matrix transform = MediaHelper.getTransform(profile, mAutoRotate, vw, vh);
				((TextureView) videoView).setTransform(transform);
			}
		}
	}

	/**
	 * A cancelable request replaces the message and listener even if the dialog is already
	 * showing; a non-cancelable one is ignored while it shows.
	 */
	private void showConfirmAlert(String message, DialogInterface.OnClickListener onClickListener,  boolean cancelable) {
	 	boolean shown = mConfirmAlert != null && (cancelable || !mConfirmAlert.isShowing());
		if (shown) {
	 		mConfirmAlert.setMessage(message);
			mConfirmAlert.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.ok), onClickListener);
			mConfirmAlert.show();
		}
	}

	/**
	 * With alerts disabled and DEBUG off, the request is dropped and no listener runs.
	 */
	private void showConfirmAlertEx(String message, DialogInterface.OnClickListener onClickListener, boolean cancelable) {
		if (mEnableAlert) {
			showConfirmAlert(message, onClickListener, cancelable);
		}
		else if (DEBUG && onClickListener != null) { // for system alert
			onClickListener.onClick(null, 0);
		}
	}

	private void showConsumerInfo() {
		String sConfig = AcsConfigEx.nativeMakeConsumer();
		showInfoAlert(sConfig, null);
	}

	/**
	 * Ignored while the info dialog is already showing, so the first message stays on screen.
	 */
	private void showInfoAlert(String message, DialogInterface.OnClickListener onClickListener) {
		if (mInfoAlert != null && !mInfoAlert.isShowing()) {
			mInfoAlert.setMessage(message);
			mInfoAlert.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.ok), onClickListener);
			mInfoAlert.show();
		}
	}

	private void showInfoAlertEx(String message, DialogInterface.OnClickListener onClickListener) {
		if (mEnableAlert) {
			showInfoAlert(message, onClickListener);
		}
		else if (DEBUG && onClickListener != null) { // for system alert
			onClickListener.onClick(null, 0);
		}
	}

	private void showProducerInfo() {
		String sConfig = AcsConfigEx.nativeGetPushProducer();
		showInfoAlert(sConfig, null);
	}

	/**
	 * Each call cancels any pending delayed show. A positive delay schedules the show, a delay of
	 * 0 or less shows it now if the activity is not finishing, and hiding always happens at once.
	 */
	private void showProgressBar(boolean visible, long delayMillis) {
        if (mEnableProgressBar && mProgressBarListener != null && mHandler != null) {
            mHandler.removeMessages(AcsConst.MSGID_UI_SHOW_LOADING_DELAYED);
		    if (visible) {
				if (delayMillis <= 0) {
					Activity activity = getActivity();
					if (activity != null && !activity.isFinishing()) {
						Log.info(TAG, "onProgressBarVisible: VISIBLE");
						mProgressBarListener.onProgressBarVisible(View.VISIBLE);
					}
				} else {
					mHandler.sendEmptyMessageDelayed(AcsConst.MSGID_UI_SHOW_LOADING_DELAYED, delayMillis);
				}
            }
            else {
                Log.info(TAG, "onProgressBarVisible: GONE");
                mProgressBarListener.onProgressBarVisible(View.GONE);
            }
        }
	}

	/**
	 * The transform and input mapping use the last size stored by onLayoutChange, not the view's
	 * measured size.
	 */
	private void stretchInParent() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)videoView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;

		Log.info(TAG, "setLayoutParams(%d, %d)", params.width, params.height);
        TraceLog.instance().append("stretchInParent:" + rootWidth + "," + rootHeight + ", setLayoutParams:" + params.width + "," + params.height);
		videoView.setLayoutParams(params);
        setTextureViewTransform(rootWidth, rootHeight);
        AcsInput.viewUpdate(rootWidth, rootHeight);
	}
}
