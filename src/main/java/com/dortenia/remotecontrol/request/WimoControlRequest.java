/*
 * Carries a control event whose body layout depends on a leading mode byte. Mode 1 holds x and y
 * positions, a 4-bit button, and x and y deltas, while modes 0 and 2 to 4 carry only the mode
 * byte. The Packet constructor decodes the packet body at once, so getters on a received request
 * return its values. decodeBody fills the other fields only for mode 1 and leaves them unchanged
 * for any other mode.
 */
package com.dortenia.remotecontrol.request;

import android.util.Log;
import com.dortenia.remotecontrol.protocol.BaseRequest;
import com.dortenia.remotecontrol.protocol.Packet;
import com.dortenia.remotecontrol.util.ByteUtils;

public class WimoControlRequest extends BaseRequest {
    private int mode, positionX, positionY, button, deltaX, deltaY;
    private boolean logEnabled = false;

    public WimoControlRequest() {
        setCommandId(1281);
    }

    public WimoControlRequest(Packet p) {
        super(p);
        // This runs after super(p), so the Packet body is parsed into the fields before the
        // constructor returns.
        decodeBody(p.getBody());
    }

    private void log(String msg) {
        if (logEnabled) {
            Log.d("WimoControlRequest", msg);
        }
    }

    @Override
    protected void decodeBody(byte[] data) {
        // mode is one signed byte, so a mode above 127 comes back negative and matches no case.
        mode = data[0];
        switch (mode) {
            case 1:
                // The mode 1 layout is x at 1-4, y at 5-8, the button in byte 9, deltaX at 10-13
                // and deltaY at 14-17; the body needs 18 bytes.
                byte[] positionX = readBytes(data, 1, 4);
                this.positionX = ByteUtils.bytesToInt(positionX);
                byte[] positionY = readBytes(data, 5, 8);
                this.positionY = ByteUtils.bytesToInt(positionY);
                // The button comes from the high 4 bits of byte 9, 0 to 15.
                button = (data[9] & 0xFF) >> 4;
                byte[] deltaX = readBytes(data, 10, 13);
                this.deltaX = ByteUtils.bytesToInt(deltaX);
                byte[] deltaY = readBytes(data, 14, 17);
                this.deltaY = ByteUtils.bytesToInt(deltaY);
                break;
        }
    }
    /**
     * WimoControlRequest 转换byte[]流
     */
    @Override
    protected byte[] encodeBody() {
        byte[] buffer = null;
        // Mode 1 sends the 18-byte body that decodeBody reads; modes 0 and 2-4 send only the mode
        // byte; other modes fall back to the base class body.
        switch (mode) {
            case 1:
                buffer = new byte[18];
                buffer[0] = (byte) mode;
                writeBytes(buffer, ByteUtils.intToBytes(positionX, 4), 1, 4);
                writeBytes(buffer, ByteUtils.intToBytes(positionY, 4), 5, 8);
                // Only the low 4 bits of button survive the shift and the byte cast, and the low 4
                // bits of byte 9 stay 0. Button 3 gives 0x30 and decodes back to 3, while 17 gives
                // 0x10 and decodes as 1.
                buffer[9] = (byte) (button << 4);
                writeBytes(buffer, ByteUtils.intToBytes(deltaX, 4), 10, 13);
                writeBytes(buffer, ByteUtils.intToBytes(deltaY, 4), 14, 17);
                break;
            // 这些模式只发送模式字节
            case 0:
            case 2:
            case 3:
            case 4:
                buffer = new byte[1];
                buffer[0] = (byte) mode;
                break;
            default:
                buffer = super.encodeBody();
                break;
        }
        return buffer;
    }
    /**
     * 设置Mode 值
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
    /**
     * 设置y坐标
     */
    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }
    /**
     * 设置x坐标
     */
    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }
    /**
     * 设置按钮值
     */
    public void setButton(int button) {
        this.button = button;
    }
    /**
     * 设置deltax
     */
    public void setDeltaX(int deltaX) {
        this.deltaX = deltaX;
    }
    /**
     * 设置deltaY
     */
    public void setDeltaY(int deltaY) {
        this.deltaY = deltaY;
    }
    /**
     * 获取Mode 值
     */
    public int getMode() {
        return mode;
    }
    /**
     * 获取y坐标
     */
    public int getPositionY() {
        return positionY;
    }
    /**
     * 获取x坐标
     */
    public int getPositionX() {
        return positionX;
    }
    /**
     * 获取按钮值
     */
    public int getButton() {
        return button;
    }
    /**
     * 获取deltax
     */
    public int getDeltaX() {
        return deltaX;
    }
    /**
     * 获取deltay
     */
    public int getDeltaY() {
        return deltaY;
    }
}
