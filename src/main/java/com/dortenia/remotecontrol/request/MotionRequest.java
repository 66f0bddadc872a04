/*
 * Carries three float axes, a sequence number and a flags word in a fixed 20-byte body of five
 * 4-byte slots, in the order x, y, z, sequence, flags. encodeBody and decodeBody use the same
 * offsets, so values set through the setters come back from the getters after a round trip. The
 * command id comes from the int constructor, and the no-argument constructor sets none.
 */
package com.dortenia.remotecontrol.request;

import com.dortenia.remotecontrol.protocol.BaseRequest;
import com.dortenia.remotecontrol.protocol.Packet;
import com.dortenia.remotecontrol.util.ByteUtils;

public class MotionRequest extends BaseRequest {
    private float axisX, axisY, axisZ;
    private int sequence, flags;
    public MotionRequest() {
    }
    public MotionRequest(int cmdId) {
        setCommandId(cmdId);
    }

    public MotionRequest(Packet p) {
        super(p);
    }

    public void setAxisX(float axisX) {
        this.axisX = axisX;
    }
/**
 * 流输入 byte[] 转换 MotionRequest
 */
    @Override
    protected void decodeBody(byte[] data) {
        // The body must hold at least 20 bytes, because the last slot, flags, ends at index 19;
        // each axis is rebuilt as a float from its own 4 bytes.
        axisX = ByteUtils.bytesToFloat(readBytes(data, 0, 3));
        axisY = ByteUtils.bytesToFloat(readBytes(data, 4, 7));
        axisZ = ByteUtils.bytesToFloat(readBytes(data, 8, 11));
        sequence = ByteUtils.bytesToUnsignedInt(data, 12, 15);
        flags = ByteUtils.bytesToUnsignedInt(data, 16, 19);
    }

    /**
     * MotionRequest 转换byte[]流
     */
    @Override
    protected byte[] encodeBody() {
        byte[] buffer = new byte[20];
        writeBytes(buffer, ByteUtils.floatToBytes(axisX), 0, 3);
        writeBytes(buffer, ByteUtils.floatToBytes(axisY), 4, 7);
        writeBytes(buffer, ByteUtils.floatToBytes(axisZ), 8, 11);
        // Sequence and flags are written as 4-byte ints, and decodeBody reads them back with
        // bytesToUnsignedInt over the same ranges, 12-15 and 16-19.
        writeBytes(buffer, ByteUtils.intToBytes(sequence, 4), 12, 15);
        writeBytes(buffer, ByteUtils.intToBytes(flags, 4), 16, 19);
        return buffer;
    }
    /**
     * 设置y轴位置
     */
    public void setAxisY(float axisY) {
        this.axisY = axisY;
    }
    /**
     * 设置z轴位置
     */
    public void setAxisZ(float axisZ) {
        this.axisZ = axisZ;
    }
    /**
     * 设置Sequence
     */
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
    /**
     * 设置flag值
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }
    /**
     * 获取x轴位置
     */
    public float getAxisX() {
        return axisX;
    }
    /**
     * 获取y轴位置
     */
    public float getAxisY() {
        return axisY;
    }
    /**
     * 获取z轴位置
     */
    public float getAxisZ() {
        return axisZ;
    }
    /**
     * 获取Sequence值
     */
    public int getSequence() {
        return sequence;
    }
    /**
     * 获取flag值
     */
    public int getFlags() {
        return flags;
    }
}
