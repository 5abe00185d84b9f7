/*
 * Feeds location to native code as device type 4. GPS and cell samples are formatted into two text
 * parts kept in fields, and once both are present every update sends their concatenation as one
 * frame. init sends an enable command after native setup succeeds, and deinit sends a disable
 * command before teardown. Incoming enable and disable messages only call the subclass hooks and
 * produce no reply.
 */
package com.huawei.cph;

import android.text.TextUtils;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;
import java.util.Locale;

public abstract class VmiLocation extends VmiDevice {

    /**
     * Both parts persist, so each new sample resends with the latest value of the other part.
     */
    private String gpsInfo;
    private String cellInfo;

    public VmiLocation() {
        super("VmiLocation", 4);
    }

    @Override
    public VmiProto createProto(int type) {
        switch (type) {
            case 0:
                return new EnableLocation();
            case 1:
                return new DisableLocation();
            default:
                return null;
        }
    }

    @Override
    public VmiProto createFrameData(ByteBuffer data) {
        return new FrameData(data);
    }

    @Override
    public boolean init(int timeout) {
        boolean ok = super.init(timeout);

        // The enable command goes out only if native setup succeeded.
        if (ok) sendEnableCommand();

        return ok;
    }

    @Override
    public void deinit() {
        // Disable is sent while the native link is still up.
        sendDisableCommand();
        super.deinit();
    }

    @Override
    public boolean sendFrame(AcsInput.SensorSample data) {
        int sensorType = data.sensorType;
        if(sensorType == 100) {
            // Locale.ROOT keeps '.' as the decimal mark, with five decimals, so 12.3456789 becomes
            // 12.34568. values[0] is not used.
            gpsInfo = String.format(Locale.ROOT, "longitude=%.5f:latitude=%.5f", data.values[1], data.values[2]);
            Log.info(TAG, "[mGpsInfo]" + gpsInfo);
            return sendLocation();
        }else if (sensorType == 101) {

            // Values are cast to int; for example, 1, 2, 3, 4 gives
            // ":cell_type=GSM:mcc=1:mnc=2:lac=3:cid=4" followed by a newline.
            cellInfo = String.format(":cell_type=GSM:mcc=%d:mnc=%d:lac=%d:cid=%d\n",(int)data.values[1],(int)data.values[2],(int)data.values[3],(int)data.values[4]);
            Log.info(TAG, "[mBsInfo]" + cellInfo);
            return sendLocation();
        }
        return false;
    }

    /**
     * Accepts cell text with or without a leading ':' and adds cell_type=GSM when it is absent;
     * for example, "mcc=1:mnc=2" becomes ":cell_type=GSM:mcc=1:mnc=2".
     */
    public boolean sendCellLocation(String cellLocation) {

        cellInfo = cellLocation.startsWith(":") ? cellLocation : ":" + cellLocation;

        if (!cellLocation.contains("cell_type=")) {
            cellInfo = ":cell_type=GSM" + cellInfo;
        }
        Log.info(TAG, "[mBsInfo-2]" + cellInfo);
        return sendLocation();
    }

    private boolean sendEnableCommand() {
        // Holds only the 16 bytes that the EnableLocation length covers; flip makes them readable
        // for nativeSend.
        ByteBuffer payload = ByteBuffer.allocateDirect(16);
        VmiProto cmd = new EnableLocation();
        cmd.deviceId = 0;
        cmd.encode(payload);
        payload.flip();
        return nativeSend(deviceType, payload);
    }

    // sends only once both the GPS and the cell part are known
    private boolean sendLocation() {
        if (TextUtils.isEmpty(gpsInfo) || TextUtils.isEmpty(cellInfo)) {
            return false;
        }

        // For example, "longitude=1.00000:latitude=2.00000" joined with ":cell_type=GSM:..." is
        // sent as bytes in the default charset.
        String payload = gpsInfo + cellInfo;
        Log.info(TAG, payload);
        return injectData(ByteBuffer.wrap(payload.getBytes()));
    }

    private boolean sendDisableCommand() {
        ByteBuffer payload = ByteBuffer.allocateDirect(16);
        VmiProto cmd = new DisableLocation();
        cmd.deviceId = 0;
        cmd.encode(payload);
        payload.flip();
        return nativeSend(deviceType, payload);
    }

    public abstract void onEnable();

    public abstract void onDisable();

    public static class FrameData extends VmiProto {
        public final ByteBuffer payload;

        public FrameData(ByteBuffer payload) {
            version = 1;
            command = 2;
            deviceType = 4;
            deviceId = 0;
            // The slice sends from the caller's current position without moving the caller's own
            // buffer.
            this.payload = payload.slice();
        }

        @Override
        public void encode(ByteBuffer data) {
            length = 16 + payload.remaining();
            super.encode(data);
            data.put(payload).flip();
        }
    }

    public class EnableLocation extends VmiProto {
        public short reserved;

        public EnableLocation() {
            version = 1;
            command = 0;
            deviceType = 4;
            deviceId = 0;
            length = 16;
        }

        @Override
        public int handle(ByteBuffer data) {
            // Zero means vmiDeviceCallback sends no reply.
            return 0;
        }

        @Override
        public String describeResponse() {
            return this + "," + reserved;
        }

        @Override
        public void decode(ByteBuffer data) {
            super.decode(data);
            // The hook fires during decode, before the message is logged or handled.
            onEnable();
        }
    }

    public class DisableLocation extends VmiProto {
        public short reserved;

        public DisableLocation() {
            version = 1;
            command = 1;
            deviceType = 4;
            deviceId = 0;
            length = 16;
        }

        @Override
        public int handle(ByteBuffer data) {
            return 0;
        }

        @Override
        public String describeResponse() {
            return this + "," + reserved;
        }

        @Override
        public void decode(ByteBuffer data) {
            super.decode(data);
            onDisable();
        }
    }
}
