/*
 * Routes call-mode audio between the loudspeaker, a wired headset and a Bluetooth headset over SCO
 * in response to system broadcasts. register first applies routing for the current devices, then
 * subscribes to five broadcast actions. onReceive handles each action and calls changeToSpeaker,
 * changeToReceiver or scoEnable. unregister removes the subscription. doubleConfirmTimes limits
 * how many times SCO is turned back on after it drops while a Bluetooth headset is still
 * connected. It is refilled when a headset connects and when register finds the adapter enabled.
 */
package com.zallevan.client.player;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.Toast;

import com.cylara.acsdk.AppMain;
import com.cylara.utils.AppContext;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;

/**
 * 监听场景类型：
 *
 * case 1 ：耳机监听<br/>
 * case 2 ：蓝牙监听<br/>
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    /**
     * Looked up once in the constructor. It may be null, in which case isHeadsetConnected always
     * reports false.
     */
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Prevents registering twice and unregistering a receiver that was never registered.
     */
    private boolean hasReceiver;
    private static final String TAG = "HeadsetPlugReceiver";

    /**
     * Remaining SCO re-enables allowed while the headset stays connected. It is decremented only
     * in the SCO-disconnected branch of onReceive.
     */
    private int doubleConfirmTimes;
    private static final int DOUBLE_CONFIRM_TIMES = 5;

    public HeadsetPlugReceiver() {
        bluetoothAdapter = getBluetoothAdapter();
    }

    /**
     * Turns the speaker off in communication mode, so audio leaves the loudspeaker. Used when a
     * wired headset is plugged in.
     */
    private void changeToReceiver() {
        AudioManager localAudioManager = AppMain.getAudioManager();
        localAudioManager.setSpeakerphoneOn(false);
        localAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    private void changeToSpeaker() {
        // Stops the unplugging of a wired headset from pulling audio away from a connected
        // Bluetooth headset.
        if (isHeadsetConnected()) {
            return;
        }
        AudioManager audioManager = AppMain.getAudioManager();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * Returns null if the Bluetooth service lookup throws. The service is obtained from the
     * application context.
     */
    private static BluetoothAdapter getBluetoothAdapter() {
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) AppContext.get().getSystemService(Context.BLUETOOTH_SERVICE);
            return bluetoothManager.getAdapter();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean isHeadsetConnected() {
        if (bluetoothAdapter == null) {
            return false;
        }
        // Checks only the HEADSET profile. Bluetooth devices that use only other profiles count as
        // not connected.
        return bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    private void scoEnable(boolean enable) {
        AudioManager audioManager = AppMain.getAudioManager();
        // Communication mode is set first on both paths, because SCO routing and speakerphone
        // switching apply to call-mode audio.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (enable) {
            // SCO is started only when it is not already on, so repeated connect events do not
            // restart it. The speaker is switched off either way.
            if (!audioManager.isBluetoothScoOn()) {
                Log.info(TAG, "[startBluetoothSco] headset=" + (isHeadsetConnected() ? "on" : "off"));
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
            }
            audioManager.setSpeakerphoneOn(false);
        } else {
            if (audioManager.isBluetoothScoOn()) {
                Log.info(TAG, "[stopBluetoothSco] headset=" + (isHeadsetConnected() ? "on" : "off"));
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
            // With a wired headset still plugged in, the speaker stays off after SCO stops, so
            // audio does not switch to the loudspeaker.
            if (!audioManager.isWiredHeadsetOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
        }
    }

    private void showToast(String text) {
        Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.info(TAG, "======onReceive========" + action);
        try {
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", 0);
                Log.info(TAG, "======ACTION_HEADSET_PLUG========" + state);
                // In the plug broadcast, state 0 means unplugged and 1 means plugged. A missing
                // extra reads as 0, which is treated as unplugged. Other values are ignored.
                if (state == 0) {
                    changeToSpeaker();
                } else if (state == 1) {
                    changeToReceiver();
                }
            } else if (action
                    .equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // Bond and adapter state changes are only logged and do not change routing.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.info(TAG, action + "=" + intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                        + "," + device.getName());
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        -1);
                if (state == BluetoothAdapter.STATE_ON) {
                    Log.info(TAG, "BluetoothAdapter:on");
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    Log.info(TAG, "BluetoothAdapter:off");
                }
            } else if (action
                    .equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                        -1);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    Log.info(TAG, "BluetoothHeadset:connected " + device.getName());
                    // Each new headset connection restores the full budget of 5 SCO re-enables.
                    doubleConfirmTimes = DOUBLE_CONFIRM_TIMES;
                    scoEnable(true);
                    showToast(device.getName() + context.getString(R.string.streamsdk_ui_connected));
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.info(TAG, "BluetoothHeadset:disconnected " + device.getName());
                    scoEnable(false);
                    showToast(device.getName() + context.getString(R.string.streamsdk_ui_disconnected));
                }
            } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    Log.info(TAG, "SCO_AUDIO_STATE_CONNECTED");
                    scoEnable(true);
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    Log.info(TAG, "SCO_AUDIO_STATE_DISCONNECTED");
                    // 耳机仍连接时，有限次数内重新打开 SCO
                    if (isHeadsetConnected() && doubleConfirmTimes-- > 0) {
                        scoEnable(true);
                    } else {
                        scoEnable(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void register() {
        try {
            Log.warn(TAG, "hasPermission(BLUETOOTH) = " + AppMain.hasPermission(Manifest.permission.BLUETOOTH));
            if (!hasReceiver) {
                // A wired headset takes priority over Bluetooth when choosing the initial route.
                // With neither connected, routing is left unchanged.
                if (AppMain.getAudioManager().isWiredHeadsetOn()) {
                    changeToReceiver();
                } else if (isHeadsetConnected()) {
                    scoEnable(true);
                }
                // The flag is set before the receiver is actually registered.
                hasReceiver = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_HEADSET_PLUG);
                filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
                AppContext.get().registerReceiver(this, filter);

                // Gives the budget its full value when Bluetooth is already on at registration,
                // because no connection broadcast may arrive for a headset that is already
                // connected.
                if (bluetoothAdapter.isEnabled()) {
                    doubleConfirmTimes = DOUBLE_CONFIRM_TIMES;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregister() {
        // The flag is cleared before unregistering, so a second call does nothing.
        if (hasReceiver) {
            hasReceiver = false;
            AppContext.get().unregisterReceiver(this);
        }
    }
}
