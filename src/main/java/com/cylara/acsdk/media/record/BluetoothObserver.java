/*
 * Listens for Bluetooth broadcasts and routes communication audio to a connected Bluetooth headset
 * over SCO, or back to the speakerphone. register() checks the BLUETOOTH permission and then
 * attaches this receiver for bond, adapter, headset-connection and SCO-audio actions. onReceive
 * reacts to headset and SCO state changes by calling scoEnable. A retry counter is refilled when a
 * headset connects, and on register if the adapter is on; it is drawn down when SCO drops while
 * the headset stays connected. unregister detaches the receiver, and the hasReceiver flag makes
 * repeated register or unregister calls do nothing.
 */
package com.cylara.acsdk.media.record;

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

/**
 * 监听
 */
public final class BluetoothObserver extends BroadcastReceiver
{
    private static final String TAG = "BluetoothObserver";

    /**
     * True while registered with the app context; it keeps register from adding a second
     * registration and unregister from calling unregisterReceiver on a receiver that is not
     * registered, which Android rejects with an exception.
     */
    private boolean hasReceiver;

    /**
     * Fetched once at construction and reused for the headset profile check and the enabled check
     * in register.
     */
    private final BluetoothAdapter bluetoothAdapter;

    public BluetoothObserver()
    {
        bluetoothAdapter = getBluetoothAdapter();
    }

    private static BluetoothAdapter getBluetoothAdapter()
    {
        BluetoothManager manager = (BluetoothManager) AppContext.get().getSystemService( Context.BLUETOOTH_SERVICE );
        return manager.getAdapter();
    }

    private boolean isHeadsetConnected()
    {
        // Only STATE_CONNECTED counts, so a headset that is still connecting or disconnecting is
        // treated as not connected.
        return bluetoothAdapter.getProfileConnectionState( BluetoothProfile.HEADSET ) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Both branches put the audio mode into MODE_IN_COMMUNICATION. SCO is started or stopped only
     * when isBluetoothScoOn disagrees with the request, so repeated calls do not restart it. The
     * speakerphone is set on every call.
     */
    private void scoEnable( boolean enable )
    {
        AudioManager audioManager = AppMain.getAudioManager();
        audioManager.setMode( AudioManager.MODE_IN_COMMUNICATION );
        if( enable )
        {
            if( !audioManager.isBluetoothScoOn() )
            {
                Log.info( TAG, "[startBluetoothSco] headset=" + ( isHeadsetConnected() ? "on" : "off" ) );
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn( true );
            }

            audioManager.setSpeakerphoneOn( false );
        }
        else
        {
            if( audioManager.isBluetoothScoOn() )
            {
                Log.info( TAG, "[stopBluetoothSco] headset=" + ( isHeadsetConnected() ? "on" : "off" ) );
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn( false );
            }

            audioManager.setSpeakerphoneOn( true );
        }
    }

    private void showToast( String msg )
    {
        Toast.makeText( AppContext.get(), msg, Toast.LENGTH_SHORT ).show();
    }


    // Remaining retries to re-enable SCO after it drops while the headset is still connected
    private int doubleConfirmTimes;
    /**
     * With 5, the post-decrement check below lets SCO restart at counter values 5, 4, 3, 2 and 1,
     * which is five retries. On the sixth drop the counter reads 0, so SCO is disabled.
     */
    private static final int DOUBLE_CONFIRM_TIMES = 5;
    @Override
    public void onReceive( Context context, Intent intent )
    {
        String action = intent.getAction();
        // Only the four actions added in register reach here, so any other action falls through
        // with no effect.
        if( action.equals( BluetoothDevice.ACTION_BOND_STATE_CHANGED ) )
        {
            int state = intent.getIntExtra( BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE );
            BluetoothDevice device = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
            Log.info( TAG, action + "=" + state + "," + device.getName() );
        }
        else if( action.equals( BluetoothAdapter.ACTION_STATE_CHANGED ) )
        {
            int state = intent.getIntExtra( BluetoothAdapter.EXTRA_STATE, -1 );
            if( state == BluetoothAdapter.STATE_ON )
            {
                Log.info( TAG, "BluetoothAdapter:on" );
            }
            else if( state == BluetoothAdapter.STATE_OFF )
            {
                Log.info( TAG, "BluetoothAdapter:off" );
            }
        }
        else if( action.equals( BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED ) )   // Bluetooth Headset
        {
            BluetoothDevice device = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
            int state = intent.getIntExtra( BluetoothProfile.EXTRA_STATE, -1 );
            if( state == BluetoothProfile.STATE_CONNECTED )
            {
                Log.info( TAG, "BluetoothHeadset:connected " + device.getName() );
                // The retry budget is refilled before SCO is requested, so the drop that can
                // follow a new connection draws from a full budget.
                doubleConfirmTimes = DOUBLE_CONFIRM_TIMES;
                scoEnable( true );
                showToast( device.getName() + " 已连接!" );
            }
            else if( state == BluetoothProfile.STATE_DISCONNECTED )
            {
                Log.info( TAG, "BluetoothHeadset:disconnected " + device.getName() );
                scoEnable( false );
                showToast( device.getName() + " 已断开!" );
            }
        }
        else if( action.equals( AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED ) )
        {
            int state = intent.getIntExtra( AudioManager.EXTRA_SCO_AUDIO_STATE, -1 );
            if( state == AudioManager.SCO_AUDIO_STATE_CONNECTED )
            {
                Log.info( TAG, "SCO_AUDIO_STATE_CONNECTED" );
                // SCO is already on at this point, so in practice this reapplies only the
                // communication mode and turns the speakerphone off.
                scoEnable( true );
            }
            else if( state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED )
            {
                Log.info( TAG, "SCO_AUDIO_STATE_DISCONNECTED" );
                // When the headset is not connected, the && stops before the decrement and the
                // budget is kept. When the headset is connected, each drop uses one retry.
                if( isHeadsetConnected() && ( doubleConfirmTimes-- > 0 ) )
                {
                    scoEnable( true );
                }
                else
                {
                    scoEnable( false );
                }
            }
        }
    }

    public void register()
    {
        // If the permission is missing, this returns before hasReceiver is set, so a later call
        // can still register.
        boolean hasPermission = AppMain.hasPermission( Manifest.permission.BLUETOOTH );
        Log.warn( TAG, "hasPermission(BLUETOOTH) = " + hasPermission );
        if( !hasPermission )
        {
            return;
        }

        if( !hasReceiver )
        {
            hasReceiver = true;

            IntentFilter filter = new IntentFilter();
            filter.addAction( BluetoothDevice.ACTION_BOND_STATE_CHANGED );
            filter.addAction( BluetoothAdapter.ACTION_STATE_CHANGED );
            filter.addAction( BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED );
            filter.addAction( AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED );
            AppContext.get().registerReceiver( this, filter );

            // The counter is otherwise refilled only by a headset CONNECTED broadcast, so it is
            // also refilled here when the adapter is already on.
            if( bluetoothAdapter.isEnabled() )
            {
                doubleConfirmTimes = DOUBLE_CONFIRM_TIMES;
            }
        }
    }

    public void unregister()
    {
        if( hasReceiver )
        {
            hasReceiver = false;
            AppContext.get().unregisterReceiver( this );
        }
    }
}
