/*
 * Carries a scroll event in a fixed 13-byte body: a kind byte, a 4-byte x position, a 4-byte float
 * delta and a 4-byte y position, in that order. decodeBody and encodeBody use the same offsets,
 * with delta placed between the two positions. The no-argument constructor tags the request with
 * command 1025.
 */
package com.dortenia.remotecontrol.request;

import android.util.Log;
import com.dortenia.remotecontrol.protocol.BaseRequest;
import com.dortenia.remotecontrol.protocol.Packet;
import com.dortenia.remotecontrol.util.ByteUtils;

public class ScrollControlRequest extends BaseRequest {
    private int kind, positionX, positionY;
    private float delta;
    private boolean logEnabled = true;

    public ScrollControlRequest() {
        setCommandId(1025);
    }

    public ScrollControlRequest(Packet p) {
        super(p);
    }

    private void log(String msg) {
        if (logEnabled) {
            Log.d("ScrollControlRequest", msg);
        }
    }


    public void setDelta(float delta) {
        this.delta = delta;
    }
    /**
     * 流输入 byte[] 转换 ScrollControl
     */
    @Override
    protected void decodeBody(byte[] data) {
        // kind is one signed byte, so a kind above 127 decodes as negative; 200 is written as
        // (byte) 200 and read back as -56.
        kind = data[0];
        // The body must be at least 13 bytes, and both positions are read as signed 4-byte ints
        // through bytesToInt.
        byte[] x = readBytes(data, 1, 4);
        positionX = ByteUtils.bytesToInt(x);
        byte[] d = readBytes(data, 5, 8);
        delta = ByteUtils.bytesToFloat(d);
        byte[] y = readBytes(data, 9, 12);
        positionY = ByteUtils.bytesToInt(y);
    }
    /**
     * ScrollControl  转换 流输出 byte[]
     */
    @Override
    protected byte[] encodeBody() {
        byte[] buffer = new byte[13];
        buffer[0] = (byte) kind;
        writeBytes(buffer, ByteUtils.intToBytes(positionX, 4), 1, 4);
        writeBytes(buffer, ByteUtils.floatToBytes(delta), 5, 8);
        writeBytes(buffer, ByteUtils.intToBytes(positionY, 4), 9, 12);
        return buffer;
    }
    /**
     * 设置Kind值
     */
    public void setKind(int kind) {
        this.kind = kind;
    }
    /**
     * 设置X坐标
     */
    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }
    /**
     * 设置Y坐标
     */
    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }
    /**
     * 获取Kind值
     */
    public int getKind() {
        return kind;
    }
    /**
     * 获取delta大小
     */
    public float getDelta() {
        return delta;
    }
    /**
     * 获取x坐标
     */
    public int getPositionX() {
        return positionX;
    }
    /**
     * 获取Y坐标
     */
    public int getPositionY() {
        return positionY;
    }
}
