package com.valdanix.a20s.das.packet;

/**
 * pack sends "FIND" alone. unpack only keeps the raw bytes under "content".
 */
public class PacketFIND extends AbstractPacket {

    public PacketFIND() {
        super("FIND");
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
