package com.dortenia.remotecontrol.common.impl;

import com.dortenia.remotecontrol.common.DeviceInfo;

/**
 * 设备监控回调接口
 * 用于通知设备事件
 */
public interface DeviceCallback {
    /**
     * 设备连接时的回调
     * @param device 已连接的设备
     */
    void onDeviceAttached(DeviceInfo device);
    
    /**
     * 设备断开连接时的回调
     * @param device 已断开连接的设备
     */
    void onDeviceDetached(DeviceInfo device);
    
    /**
     * 设备状态变化时的回调
     * @param device 状态变化的设备
     */
    void onDeviceStateChanged(DeviceInfo device);
}
