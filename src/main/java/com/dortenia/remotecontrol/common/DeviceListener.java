package com.dortenia.remotecontrol.common;

/**
 * 设备发现监听接口
 */
public interface DeviceListener {
    /**
     * 当发现新设备时调用
     *
     * @param device 发现的设备信息
     */
    void onDeviceFound(DeviceInfo device);

    /**
     * 当设备丢失时调用
     *
     * @param device 丢失的设备信息
     */
    void onDeviceLost(DeviceInfo device);

    /**
     * 当设备信息更新时调用
     *
     * @param device 更新后的设备信息
     */
    void onDeviceUpdated(DeviceInfo device);
}
