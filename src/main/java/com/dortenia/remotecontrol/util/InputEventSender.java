/*
 * Turns Android touch, axis, button, key and sensor input into request objects and sends them to
 * the remote device. Each request kind has one static sender. It is made on first use with the
 * address known at that moment, and that address stays fixed until release() closes and clears the
 * sender. Some paths take the address from `currentDevice`, so setCurrentDevice must run first or
 * they return false without sending; the others use the address argument. Touch events go through
 * sendMotion, which picks the single-pointer or two-pointer path.
 */
package com.dortenia.remotecontrol.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.view.MotionEvent;

import com.dortenia.remotecontrol.request.IntPairRequest;
import com.dortenia.remotecontrol.request.PointArrayRequest;
import com.dortenia.remotecontrol.request.MouseControlRequest;
import com.dortenia.remotecontrol.request.ScrollControlRequest;
import com.dortenia.remotecontrol.request.MotionRequest;
import com.dortenia.remotecontrol.request.SwitchRequest;
import com.dortenia.remotecontrol.common.DeviceInfo;

/**
 * 输入事件发送器
 */
public class InputEventSender {

    private static final int STATE_RELEASED = 0;
    private static final int STATE_PRESSED = 1;

    private static final int PACKET_LENGTH = 40;
    private static final int RETRY_COUNT = 3;      // 重试次数

    private static final int FLAG_GYROSCOPE = 5;
    private static final int FLAG_ROTATION_VECTOR = 1601335158;

    /**
     * Its description is used as the address when the key, multi-touch and sensor senders are
     * created.
     */
    private static DeviceInfo currentDevice;
    /**
     * Lazily created and shared by every caller; release() nulls them so the next send builds a
     * new one.
     */
    private static ScrollControlRequest axisSender;
    private static SwitchRequest buttonSender;
    private static MouseControlRequest touchSender;
    private static IntPairRequest keySender;
    private static PointArrayRequest multiTouchSender;
    private static MotionRequest sensorSender;
    /**
     * Only read, never assigned here, so single-pointer touches go out with button-down false.
     */
    private static boolean multiPointer = false;
    
    public static final int MODE_NONE = 0;
    public static final int MODE_ACTIVE = 1;

    public static DeviceInfo getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Sends only pointer 0. ACTION_POINTER_DOWN is dropped, so a second finger landing sends
     * nothing.
     */
    private static void sendTouch(MotionEvent motionEvent, int width, int height, String address) {
        if (touchSender == null) {
            touchSender = new MouseControlRequest();
            touchSender.setAddress(address);
        }
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // 单点模式下忽略 ACTION_POINTER_DOWN
                break;
            default:
                motionEvent.getPointerCount();
                // 单点模式只发送第一个触点
                int pointerCount = 1;
                float[] ax = new float[pointerCount];
                float[] ay = new float[pointerCount];
                int[] ap = new int[pointerCount];
                for (int i = 0; i < pointerCount; i++) {
                    ax[i] = motionEvent.getX(i);
                    ay[i] = motionEvent.getY(i);
                    ap[i] = motionEvent.getPointerId(i);
                }
                // This changes the caller's MotionEvent, and the masked action is what is sent as
                // offsetX.
                motionEvent.setAction(motionEvent.getAction() & 511);
                touchSender.setButtonDown(multiPointer);
                touchSender.setCount(pointerCount);
                touchSender.setButtons(ap);
                touchSender.setXs(ax);
                touchSender.setYs(ay);
                touchSender.setOffsetX(motionEvent.getAction());
                // The touch area's width and height travel in offsetY and offsetZ so the receiver
                // can scale the coordinates.
                touchSender.setOffsetY(width);
                touchSender.setOffsetZ(height);
                touchSender.send(56456);
                break;
        }
    }

    public static void setCurrentDevice(DeviceInfo newDevice) {
        currentDevice = newDevice;
    }

    /**
     * The address argument is used only when the sender is first created. The call always returns
     * true, and it sends with sendTo, not send.
     */
    public static boolean sendAxis(int axis, float value, int px, int py, String address) {
        if (axisSender == null) {
            axisSender = new ScrollControlRequest();
            axisSender.setAddress(address);
        }
        if (axisSender != null) {
            axisSender.setKind(axis);
            axisSender.setPositionX(px);
            axisSender.setDelta(value);
            axisSender.setPositionY(py);
            axisSender.sendTo(56456);
        }
        return true;
    }

    /**
     * Returns false and sends nothing when no current device is set.
     */
    private static boolean sendKey(int keyCode, int keyState) {
        if (currentDevice != null) {
            if (keySender == null) {
                keySender = new IntPairRequest();
                keySender.setAddress(currentDevice.getDescription());
            }
            keySender.setFirst(keyCode);
            keySender.setSecond(keyState);
            keySender.send(56456);
            return true;
        }
        return false;
    }

    /**
     * The arrays and count are passed through unchanged. The sender is made with the current
     * device's address, and the call returns false when there is none.
     */
    public static boolean sendMultiTouch(int count, int mode, int[] xs,
                                         int[] ys, float[] amplitudes, float[] phases, int[] durations) {
        if (currentDevice != null) {
            if (multiTouchSender == null) {
                multiTouchSender = new PointArrayRequest();
                multiTouchSender.setAddress(currentDevice.getDescription());
            }

            multiTouchSender.setCount(count);
            multiTouchSender.setMode(mode);
            multiTouchSender.setXs(xs);
            multiTouchSender.setYs(ys);
            multiTouchSender.setAmplitudes(amplitudes);
            multiTouchSender.setPhases(phases);
            multiTouchSender.setDurations(durations);
            multiTouchSender.send(56456);
            return true;
        }
        return false;
    }

    /**
     * As with sendAxis, the address only matters on the first call, and the result is always true.
     */
    public static boolean sendButton(int keyCode, boolean isEnabled, boolean isPressed, String address) {
        if (buttonSender == null) {
            buttonSender = new SwitchRequest();
            buttonSender.setAddress(address);
        }
        if (buttonSender != null) {
            buttonSender.setCode(keyCode);
            buttonSender.setEnabled(isEnabled);
            buttonSender.setPressed(isPressed);
            buttonSender.send(56456);
        }
        return true;
    }

    /**
     * Sends the first three event values as X, Y and Z, the accuracy as the sequence, and flags 0.
     * The event must carry at least three values.
     */
    public static boolean sendSensor(SensorEvent event) {
        if (currentDevice != null) {
            if (sensorSender == null) {
                sensorSender = new MotionRequest(257);
                sensorSender.setAddress(currentDevice.getDescription());
            }
            float values[] = event.values;
            // The fields are set and sent under the sender's lock, so concurrent sensor callbacks
            // cannot mix one event's axes with another's.
            synchronized (sensorSender) {
                sensorSender.setAxisX(values[0]);
                sensorSender.setAxisY(values[1]);
                sensorSender.setAxisZ(values[2]);
                sensorSender.setSequence(event.accuracy);
                sensorSender.setFlags(0);
                sensorSender.send(56456);
            }
            return true;
        }
        return false;
    }

    /**
     * Always returns true. The two paths share touchSender, so the address from whichever path
     * runs first is kept for both.
     */
    public static boolean sendMotion(MotionEvent motionEvent, boolean isMultiPoint, int width, int height, String address) {
        if (!isMultiPoint) {
            sendTouch(motionEvent, width, height, address);
        } else {
            sendMultiPointer(motionEvent, width, height, address);
        }

        return true;
    }

    /**
     * The arguments are reordered: `extent` becomes positionX and `action` becomes positionY.
     */
    public static void forwardAxis(int which, int extent, float value, int action, String address) {
        sendAxis(which, value, extent, action, address);
    }
    
    /**
     * 发送多点触控事件（最多两个触点）
     * @param motionEvent 触摸事件
     * @param width 触摸区宽度
     * @param height 触摸区高度
     * @param address 目标地址
     */
    private static void sendMultiPointer(MotionEvent motionEvent, int width, int height, String address) {
        if (touchSender == null) {
            touchSender = new MouseControlRequest();
            touchSender.setAddress(address);
        }

        int pointerCount = motionEvent.getPointerCount();

        // At most two pointers are sent; any further fingers are ignored.
        if (pointerCount >= 2) {
            pointerCount = 2;
        }

        float[] ax = new float[pointerCount];
        float[] ay = new float[pointerCount];
        int[] ap = new int[pointerCount];
        for (int i = 0; i < pointerCount; i++) {
            ax[i] = motionEvent.getX(i);
            ay[i] = motionEvent.getY(i);
            ap[i] = motionEvent.getPointerId(i);
        }

        motionEvent.setAction(motionEvent.getAction() & 511);
        // Unlike sendTouch, this always reports button-down true.
        touchSender.setButtonDown(true);
        touchSender.setCount(pointerCount);
        touchSender.setButtons(ap);
        touchSender.setXs(ax);
        touchSender.setYs(ay);
        touchSender.setOffsetX(motionEvent.getAction());
        touchSender.setOffsetY(width);
        touchSender.setOffsetZ(height);
        touchSender.send(56456);
    }

    /**
     * Gyroscope events are sent with flag 5, and other sensor types with flag 0. A rotation vector
     * event is not sent and returns false, the same as having no current device.
     */
    public static boolean sendSensorByType(SensorEvent event) {
        if (currentDevice != null) {
            if (sensorSender == null) {
                sensorSender = new MotionRequest(257);
                sensorSender.setAddress(currentDevice.getDescription());
            }
            float values[] = event.values;
            synchronized (sensorSender) {
                sensorSender.setAxisX(values[0]);
                sensorSender.setAxisY(values[1]);
                sensorSender.setAxisZ(values[2]);
                sensorSender.setSequence(event.accuracy);
                // no flag is kept from an earlier event
                sensorSender.setFlags(0);
                if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    sensorSender.setFlags(FLAG_GYROSCOPE);
                }
                if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
                    sensorSender.send(56456);
                    return true;
                }
                // 旋转矢量只设置标志，不发送
                sensorSender.setFlags(FLAG_ROTATION_VECTOR);
            }
        }
        return false;
    }

    /**
     * Same as sendSensor but with flag 1.
     */
    private static boolean sendSecondarySensor(SensorEvent event) {
        if (currentDevice != null) {
            if (sensorSender == null) {
                sensorSender = new MotionRequest(257);
                sensorSender.setAddress(currentDevice.getDescription());
            }
            float values[] = event.values;
            synchronized (sensorSender) {
                sensorSender.setAxisX(values[0]);
                sensorSender.setAxisY(values[1]);
                sensorSender.setAxisZ(values[2]);
                sensorSender.setSequence(event.accuracy);
                sensorSender.setFlags(1);
                sensorSender.send(56456);
            }
            return true;
        }
        return false;
    }

    /**
     * Same as sendSensor but with flag 2.
     */
    private static boolean sendTertiarySensor(SensorEvent event) {
        if (currentDevice != null) {
            if (sensorSender == null) {
                sensorSender = new MotionRequest(257);
                sensorSender.setAddress(currentDevice.getDescription());
            }
            float values[] = event.values;
            synchronized (sensorSender) {
                sensorSender.setAxisX(values[0]);
                sensorSender.setAxisY(values[1]);
                sensorSender.setAxisZ(values[2]);
                sensorSender.setSequence(event.accuracy);
                sensorSender.setFlags(2);
                sensorSender.send(56456);
            }
            return true;
        }
        return false;
    }

    /**
     * 关闭并释放所有发送器
     */
    public static void release() {
        // Each sender is closed and then nulled, so later sends reopen it with a fresh address;
        // currentDevice is left as it is.
        if (buttonSender != null) {
            buttonSender.close();
            buttonSender = null;
        }
        if (touchSender != null) {
            touchSender.close();
            touchSender = null;
        }
        if (axisSender != null) {
            axisSender.close();
            axisSender = null;
        }
        if (sensorSender != null) {
            sensorSender.close();
            sensorSender = null;
        }
        if (keySender != null) {
            keySender.close();
            keySender = null;
        }
        if (multiTouchSender != null) {
            multiTouchSender.close();
            multiTouchSender = null;
        }
    }
}
