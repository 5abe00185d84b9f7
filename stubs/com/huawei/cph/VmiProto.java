package com.huawei.cph;

import java.nio.ByteBuffer;

/**
 * Stand-in for a message of the vendor's cloud phone device protocol (VMI), which is not part of
 * this build. A 16-byte big-endian header: version, command (0x1000 marks a response), device
 * type, device id and the whole length; subclasses add their body.
 */
public abstract class VmiProto {
    public short version;
    public short command;
    public int deviceType;
    public int deviceId;
    public int length;

    public void encode(ByteBuffer data) {
        data.putShort(version);
        data.putShort(command);
        data.putInt(deviceType);
        data.putInt(deviceId);
        data.putInt(length);
    }

    public void decode(ByteBuffer data) {
        version = data.getShort();
        command = data.getShort();
        deviceType = data.getInt();
        deviceId = data.getInt();
        length = data.getInt();
    }

    /**
     * Writes the response into data and returns its length; 0 sends none.
     */
    public int handle(ByteBuffer data) {
        return 0;
    }

    public String describeRequest() {
        return toString();
    }

    public String describeResponse() {
        return toString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + version + "," + command + "," + deviceType + "," + deviceId + "," + length + "]";
    }
}
