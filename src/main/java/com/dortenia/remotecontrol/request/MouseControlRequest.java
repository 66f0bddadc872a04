/*
 * Encodes a pointer event: a button-down flag, a point count and three 2-byte offsets, then one
 * 9-byte record per point holding a button code and x and y floats. Callers set count and the
 * three parallel arrays before encoding, and count alone decides how many entries of each array
 * are written. The no-argument constructor tags it with command 513.
 */
package com.dortenia.remotecontrol.request;

import android.util.Log;
import com.dortenia.remotecontrol.protocol.BaseRequest;
import com.dortenia.remotecontrol.protocol.Packet;
import com.dortenia.remotecontrol.util.ByteUtils;

public class MouseControlRequest extends BaseRequest {
    /**
     * count must not exceed the length of buttons, xs or ys, since encodeBody reads indices 0 to
     * count-1 of each.
     */
    private int offsetX, offsetY, offsetZ, count;
    private int[] buttons;
    private float[] xs, ys;
    private boolean buttonDown;
    private boolean logEnabled = false;


    public MouseControlRequest() {
        setCommandId(513);
    }

    public MouseControlRequest(Packet p) {
        super(p);
    }

    private void log(String msg) {
        if (logEnabled) {
            Log.d("MouseControlRequest", msg);
        }
    }
    /**
     * 设置buttonDown值
     */
    public void setButtonDown(boolean buttonDown) {
        this.buttonDown = buttonDown;
    }

    @Override
    protected void decodeBody(byte[] data) {
    }
    /**
     * 设置x坐标数组
     */
    public void setXs(float[] xs) {
        this.xs = xs;
    }
    /**
     * 设置按键数组
     */
    public void setButtons(int[] buttons) {
        this.buttons = buttons;
    }
    /**
     * MouseControlRequest 转换 byte[]流
     */
    @Override
    protected byte[] encodeBody() {
        // The body is an 8-byte header plus 9 bytes per point, so count 2 gives 26 bytes; with
        // count 0 the loop is skipped and the arrays are not read.
        byte[] buffer = new byte[8 + count * 9];
        buffer[0] = (byte) (buttonDown ? 1 : 0);
        // count is cast to one byte, so only 0 to 255 fit here; 256 would be written as 0.
        buffer[1] = (byte) count;
        writeBytes(buffer, ByteUtils.intToBytes(offsetX, 2), 2, 3);
        writeBytes(buffer, ByteUtils.intToBytes(offsetY, 2), 4, 5);
        writeBytes(buffer, ByteUtils.intToBytes(offsetZ, 2), 6, 7);
        for (int i = 0; i < count; i++) {
            // Record i starts at 8 + 9*i with the button byte, then x in the next 4 bytes and y in
            // the 4 after; for i = 1 these are 17, 18-21 and 22-25.
            buffer[8 + 9 * i] = (byte) buttons[i];
            writeBytes(buffer, ByteUtils.floatToBytes(xs[i]), 9 + 9 * i, 12 + 9 * i);
            writeBytes(buffer, ByteUtils.floatToBytes(ys[i]), 13 + 9 * i, 16 + 9 * i);
        }
        return buffer;
    }
    /**
     * 设置Y坐标数组
     */
    public void setYs(float[] ys) {
        this.ys = ys;
    }
    /**
     * 设置数量
     */
    public void setCount(int count) {
        this.count = count;
    }
    /**
     * 设置offsetX值
     */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }
    /**
     * 设置offsetY值
     */
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
    /**
     * 设置offsetZ值
     */
    public void setOffsetZ(int offsetZ) {
        this.offsetZ = offsetZ;
    }
    /**
     * 获取数量
     */
    public int getCount() {
        return count;
    }
    /**
     * 获取按键数组
     */
    public int[] getButtons() {
        return buttons;
    }
    /**
     * 获取x坐标数组
     */
    public float[] getXs() {
        return xs;
    }
    /**
     * 获取offsetX值
     */
    public int getOffsetX() {
        return offsetX;
    }
    /**
     * 获取Y坐标数组
     */
    public float[] getYs() {
        return ys;
    }
    /**
     * 获取buttonDown值
     */
    public boolean getButtonDown() {
        return buttonDown;
    }
    /**
     * 获取offsetY值
     */
    public int getOffsetY() {
        return offsetY;
    }
    /**
     * 获取offsetZ值
     */
    public int getOffsetZ() {
        return offsetZ;
    }
}
