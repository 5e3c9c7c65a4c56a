package com.valdanix.a20s.das.packet;

/**
 * pack sends "CR" alone. unpack only keeps the raw bytes under "content".
 */
public class PacketCR extends AbstractPacket {

    public PacketCR() {
        super("CR");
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
