package com.valdanix.a20s.das.packet;

/**
 * pack sends "RESET" alone. unpack only keeps the raw bytes under "content".
 */
public class PacketRESET extends AbstractPacket {

    public PacketRESET() {
        super("RESET");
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
