package com.dortenia.remotecontrol.protocol;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求基类：把请求编码成 {@link Packet} 并以 UDP 发送
 * <p>
 * Requests are sent from touch and click handlers on the UI thread, so the body is encoded on the
 * calling thread (the senders are reused and changed for the next event) and the datagram goes out
 * on this request's own background thread, in call order.
 */
public class BaseRequest {
    private int commandId;
    private String host;
    private DatagramSocket socket;
    private ExecutorService executor;

    public BaseRequest() {
    }

    /**
     * 从收到的数据包创建请求
     */
    public BaseRequest(Packet packet) {
        commandId = packet.getCommandId();
        decodeBody(packet.getBody());
    }

    /**
     * 设置命令号
     */
    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    /**
     * 请求转换 byte[]流；基类没有数据体
     */
    protected byte[] encodeBody() {
        return new byte[0];
    }

    /**
     * 流输入 byte[] 转换请求；基类没有字段
     */
    protected void decodeBody(byte[] data) {
    }

    /**
     * 把 src 写入 dst 的 from 到 to（含）
     */
    protected void writeBytes(byte[] dst, byte[] src, int from, int to) {
        // to is inclusive: from 2 to 5 copies four bytes. dst must be at least to + 1 long.
        System.arraycopy(src, 0, dst, from, to - from + 1);
    }

    /**
     * 读取 src 的 from 到 to（含）
     */
    protected byte[] readBytes(byte[] src, int from, int to) {
        // to is inclusive: from 2 to 5 returns four bytes.
        return Arrays.copyOfRange(src, from, to + 1);
    }

    /**
     * 设置目标地址
     */
    public void setAddress(String host) {
        this.host = host;
    }

    /**
     * 以一个 UDP 数据报发送到 host:port
     */
    public void send(final int port) {
        // Encoded now, on the caller's thread, so later changes to this request do not alter this
        // datagram.
        final byte[] bytes = new Packet(commandId, encodeBody()).toBytes();
        // Copied for the same reason: setAddress may change the host before the send runs.
        final String target = host;
        if (executor == null) {
            // One thread per request, created on first send; a single thread keeps the datagrams
            // in call order.
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket == null) {
                        // Created and used only on the executor thread.
                        socket = new DatagramSocket();
                    }
                    // The host lookup runs here too, so it never blocks the calling thread.
                    socket.send(new DatagramPacket(bytes, bytes.length,
                            InetAddress.getByName(target), port));
                } catch (IOException e) {
                    // A failed send is printed and dropped; later sends still run.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 同 {@link #send(int)}
     */
    public void sendTo(int port) {
        send(port);
    }

    /**
     * 发完已排队的数据报后关闭 socket
     */
    public void close() {
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                }
            });
            // Queued tasks, the close included, still run; no new ones are taken.
            executor.shutdown();
            // A send after close creates a new executor and socket.
            executor = null;
        }
    }
}
