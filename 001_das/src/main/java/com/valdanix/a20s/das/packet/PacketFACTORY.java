package com.valdanix.a20s.das.packet;

/**
 * pack sends "FACTORY" alone. unpack only keeps the raw bytes under "content".
 */
public class PacketFACTORY extends AbstractPacket {

    public PacketFACTORY() {
        super("FACTORY");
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
