/*
 * Stand-in for the TV's input service: the system component of the TV box that receives the
 * phone's key, mouse and scroll packets on UDP port 56456 (nothing in this program receives them).
 * It parses each datagram with protocol.Packet, checks it, and prints one line of what it means.
 * Plain Java, no Android classes at runtime.
 * Usage: java -cp target/classes com.dortenia.remotecontrol.stub.InputServiceStub [port]
 */
package com.dortenia.remotecontrol.stub;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

import com.dortenia.remotecontrol.protocol.Packet;
import com.dortenia.remotecontrol.request.ScrollControlRequest;
import com.dortenia.remotecontrol.util.ByteUtils;

public class InputServiceStub {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 56456;
        DatagramSocket socket = new DatagramSocket(port);
        System.out.println("input service stand-in listening on UDP " + port);
        byte[] buffer = new byte[65536];
        while (true) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            socket.receive(datagram);
            String from = datagram.getAddress().getHostAddress() + ": ";
            try {
                System.out.println(from + describe(new Packet(buffer, datagram.getLength())));
            } catch (RuntimeException e) {
                System.out.println(from + "refused " + datagram.getLength() + " bytes: " + e);
            }
        }
    }

    private static String describe(Packet packet) {
        byte[] b = packet.getBody();
        switch (packet.getCommandId()) {
            case 769:
                // SwitchRequest has no decodeBody: its encodeBody layout is enabled flag at 0,
                // 4-byte code at 1-4, pressed flag at 5.
                return "key code=" + ByteUtils.bytesToUnsignedInt(b, 1, 4)
                        + " enabled=" + (b[0] != 0) + " pressed=" + (b[5] != 0);
            case 513:
                // MouseControlRequest ignores incoming bodies: its encodeBody layout is multi flag
                // at 0, count at 1, 2-byte action, width, height at 2-7, then 9 bytes a pointer
                // (id, float x, float y).
                StringBuilder s = new StringBuilder("pointer action=")
                        .append(ByteUtils.bytesToUnsignedInt(b, 2, 3))
                        .append(" multi=").append(b[0] != 0)
                        .append(" area=").append(ByteUtils.bytesToUnsignedInt(b, 4, 5))
                        .append('x').append(ByteUtils.bytesToUnsignedInt(b, 6, 7));
                for (int i = 0; i < (b[1] & 0xFF); i++) {
                    s.append(" id").append(b[8 + 9 * i]).append("=(")
                            .append(ByteUtils.bytesToFloat(Arrays.copyOfRange(b, 9 + 9 * i, 13 + 9 * i)))
                            .append(',')
                            .append(ByteUtils.bytesToFloat(Arrays.copyOfRange(b, 13 + 9 * i, 17 + 9 * i)))
                            .append(')');
                }
                return s.toString();
            case 1025:
                ScrollControlRequest scroll = new ScrollControlRequest(packet);
                return "scroll kind=" + scroll.getKind()
                        + (scroll.getKind() == 0 ? " (vertical)" : " (horizontal)")
                        + " delta=" + scroll.getDelta() + " extent=" + scroll.getPositionX()
                        + " action=" + scroll.getPositionY();
            default:
                return "command " + packet.getCommandId() + ", " + b.length + " body bytes";
        }
    }
}
