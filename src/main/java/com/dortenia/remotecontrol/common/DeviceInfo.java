/*
 * Keeps one final description string for a device, set in the constructor and only read
 * afterwards.
 */
package com.dortenia.remotecontrol.common;

/**
 * 设备信息
 */
public class DeviceInfo {
    private final String description;

    /**
     * @param description 设备描述，即设备的网络地址
     */
    public DeviceInfo(String description) {
        this.description = description;
    }

    /**
     * 获取设备描述（设备的网络地址）
     *
     * @return 设备描述
     */
    public String getDescription() {
        return description;
    }
}
