/*
 * Stand-in for a message of the vendor's cloud phone device protocol (VMI), which is not part of
 * this build. A 16-byte big-endian header: version, command (0x1000 marks a response), device
 * type, device id, the whole length and 4 reserved bytes; subclasses add their body.
 */
package com.huawei.cph;

import java.nio.ByteBuffer;

public abstract class VmiProto {
    public short version;
    public short command;
    public short deviceType;
    public short deviceId;
    public int length;

    public void encode(ByteBuffer data) {
        data.putShort(version);
        data.putShort(command);
        data.putShort(deviceType);
        data.putShort(deviceId);
        data.putInt(length);
        data.putInt(0);
    }

    public void decode(ByteBuffer data) {
        version = data.getShort();
        command = data.getShort();
        deviceType = data.getShort();
        deviceId = data.getShort();
        length = data.getInt();
        data.getInt();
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
