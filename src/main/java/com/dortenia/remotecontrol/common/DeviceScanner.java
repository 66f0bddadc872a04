package com.dortenia.remotecontrol.common;

import java.util.List;

/**
 * 设备扫描器接口，定义设备发现的基本操作
 */
public interface DeviceScanner {
    /**
     * 开始扫描设备
     */
    void startScan();

    /**
     * 停止扫描设备
     */
    void stopScan();

    /**
     * 检查扫描器是否正在运行
     *
     * @return 是否正在扫描
     */
    boolean isRunning();

    /**
     * 获取已发现的设备列表
     *
     * @return 设备列表
     */
    List<?> getDevices();
    
    /**
     * 连接到指定设备
     * 
     * @param device 要连接的设备
     */
    void connect(DeviceInfo device);
}
