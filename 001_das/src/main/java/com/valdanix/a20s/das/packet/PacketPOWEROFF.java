package com.valdanix.a20s.das.packet;

/**
 * pack sends "POWEROFF" alone. unpack only keeps the raw bytes under "content".
 */
public class PacketPOWEROFF extends AbstractPacket {

    public PacketPOWEROFF() {
        super("POWEROFF");
    }

    @Override
    public byte[] pack() {
        return getPacketId().getBytes();
    }

    @Override
    public void unpack(byte[] bytes) {
        super.put("content", bytes);
    }
}
