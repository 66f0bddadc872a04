/*
 * Shared settings for the remote-control protocol: the message header tag, buffer and packet
 * sizes, the name length limit, discovery and heartbeat timing, network ports, the broadcast
 * address, retry count and socket timeouts.
 */
package com.dortenia.remotecontrol.common;

/**
 * 通用协议常量类
 */
public class ProtocolConstants {
    // 基本协议常量
    public static final String HEADER_TAG = "RKXX";    // 消息头标识
    public static final int MAX_PACKET_SIZE = 2048;
    public static final int BUFFER_SIZE = 1024;
    public static final int DEVICE_NAME_LENGTH = 32;   // 设备名称最大长度
    
    // 设备发现相关
    public static final int DISCOVERY_TIMEOUT_MS = 10000;  // 设备发现超时时间（毫秒）
    public static final int HEARTBEAT_INTERVAL_MS = 4000;  // 心跳间隔时间（毫秒）
    
    // 网络端口
    public static final int TCP_PORT = 48689;          // TCP通信端口
    /**
     * TCP and UDP use the same number, which does not clash because the two protocols keep
     * separate port spaces.
     */
    public static final int UDP_PORT = 48689;          // UDP通信端口
    public static final int CONTROL_PORT = 48789;      // 控制命令端口
    public static final int SENSOR_PORT = 48799;       // 传感器数据端口
    public static final int TELNET_PORT = 23;
    
    // 广播地址
    public static final String BROADCAST_ADDRESS = "255.255.255.255";  // 网络广播地址
    
    // 命令重试次数
    public static final int RETRY_COUNT = 10;          // 命令发送重试次数
    public static final int CONNECT_TIMEOUT_MS = 3000;  // 连接超时时间（毫秒）
    
    // Socket超时设置（毫秒）
    public static final int READ_TIMEOUT_MS = 3000;     // Socket读取超时
    /**
     * Unlike the socket timeouts above, this allows thirty seconds rather than three.
     */
    public static final int SCAN_TIMEOUT_MS = 30000;
}
