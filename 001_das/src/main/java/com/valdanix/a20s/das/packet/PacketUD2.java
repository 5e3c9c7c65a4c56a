/*
 * Decodes a position report by running a fresh PacketPositionData, without extend topics, over the
 * bytes and copying its whole parameter map into this packet; packing returns an empty array.
 */
package com.valdanix.a20s.das.packet;

import com.valdanix.common.protocol.ByteUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacketUD2 extends AbstractPacket {

    private final Logger logger = LoggerFactory.getLogger(PacketUD2.class);

    public PacketUD2() {
        super("UD2");
    }

    @Override
    public void unpack(byte[] bytes) {
        PacketPositionData positionData = new PacketPositionData();
        positionData.unpack(bytes);
        super.getParamMap().putAll(positionData.getParamMap());
    }

    @Override
    public byte[] pack() {
        return ByteUtil.EMPTY_BYTE;
    }

}
