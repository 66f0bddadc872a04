package com.dortenia.remotecontrol.protocol;

import java.nio.charset.Charset;
import java.util.Arrays;

import com.dortenia.remotecontrol.common.ProtocolConstants;
import com.dortenia.remotecontrol.util.ByteUtils;

/**
 * 数据包（线上格式）
 * <p>
 * Layout: header tag "RKXX" at 0-3, 2-byte command id at 4-5, 2-byte body length at 6-7, the
 * body, then the checksum byte and one closing byte. The checksum is {@link ByteUtils#checksum},
 * the sum of bytes 4 to length-3 (command id, body length and body).
 */
public class Packet {
    /**
     * The header ends at byte 8; two trailing bytes follow the body: the checksum, then the
     * closing byte.
     */
    private static final int HEADER_LENGTH = 8;
    private static final byte END_TAG = 0;

    private final int commandId;
    private final byte[] body;

    /**
     * 用命令号和数据体创建待发送的数据包
     */
    public Packet(int commandId, byte[] body) {
        this.commandId = commandId;
        // The caller's array is kept, not copied: later changes to it show in getBody and toBytes.
        this.body = body;
    }

    /**
     * 解析收到的数据；标识或校验和不符时抛出 IllegalArgumentException
     *
     * @param data   收到的数据
     * @param length 数据的有效长度
     */
    public Packet(byte[] data, int length) {
        byte[] tag = ProtocolConstants.HEADER_TAG.getBytes(Charset.forName("US-ASCII"));
        // The length check runs first, so the tag is only compared once at least 10 bytes (empty
        // body plus header and trailer) are claimed.
        if (length < HEADER_LENGTH + 2
                || !Arrays.equals(tag, Arrays.copyOfRange(data, 0, tag.length))) {
            throw new IllegalArgumentException("not a " + ProtocolConstants.HEADER_TAG + " packet");
        }
        int bodyLength = ByteUtils.bytesToUnsignedInt(data, 6, 7);
        // For example, a 3-byte body gives 8 + 3 + 2 = 13 bytes, with the checksum at 11 and the
        // closing byte at 12.
        int total = HEADER_LENGTH + bodyLength + 2;
        if (length < total) {
            throw new IllegalArgumentException("truncated packet: " + length + " of " + total + " bytes");
        }
        // Cut to exactly one packet so the checksum, taken up to length-3, ignores any further
        // bytes in the buffer.
        byte[] bytes = Arrays.copyOf(data, total);
        if (bytes[total - 2] != ByteUtils.checksum(bytes)) {
            throw new IllegalArgumentException("wrong checksum");
        }
        commandId = ByteUtils.bytesToUnsignedInt(bytes, 4, 5);
        // The body is a fresh copy, so reusing the receive buffer cannot change it. The closing
        // byte is not checked.
        body = Arrays.copyOfRange(bytes, HEADER_LENGTH, HEADER_LENGTH + bodyLength);
    }

    /**
     * 获取命令号
     */
    public int getCommandId() {
        return commandId;
    }

    /**
     * 获取数据体
     */
    public byte[] getBody() {
        return body;
    }

    /**
     * 数据包转换 byte[]流
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[HEADER_LENGTH + body.length + 2];
        byte[] tag = ProtocolConstants.HEADER_TAG.getBytes(Charset.forName("US-ASCII"));
        System.arraycopy(tag, 0, bytes, 0, tag.length);
        System.arraycopy(ByteUtils.intToBytes(commandId, 2), 0, bytes, 4, 2);
        System.arraycopy(ByteUtils.intToBytes(body.length, 2), 0, bytes, 6, 2);
        System.arraycopy(body, 0, bytes, HEADER_LENGTH, body.length);
        // Must come after the header and body are written, since the checksum sums those bytes;
        // its own slot is outside the sum.
        bytes[bytes.length - 2] = ByteUtils.checksum(bytes);
        bytes[bytes.length - 1] = END_TAG;
        return bytes;
    }
}
