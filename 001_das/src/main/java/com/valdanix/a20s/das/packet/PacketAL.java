/*
 * Location packet. unpack parses the body with PacketPositionData and copies every parsed
 * parameter into this packet's map, while pack sends only the packet ID.
 */
package com.valdanix.a20s.das.packet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 解析位置数据的AL数据包
 */
public class PacketAL extends AbstractPacket {

    private final Logger logger = LoggerFactory
        .getLogger(PacketAL.class);

    public PacketAL() {
        super("AL");
    }

    @Override
    public void unpack(byte[] bytes) {
        PacketPositionData positionData = new PacketPositionData();
        positionData.unpack(bytes);
        super.getParamMap().putAll(positionData.getParamMap());
    }

    @Override
    public byte[] pack() {
        return getPacketId().getBytes();
    }
}
