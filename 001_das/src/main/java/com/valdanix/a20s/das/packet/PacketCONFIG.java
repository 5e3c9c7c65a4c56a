/*
 * Writes the CONFIG reply as the packet id, a comma and the text of the result param; unpack keeps
 * incoming bytes as they are under content.
 */
package com.valdanix.a20s.das.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * pack sends "CONFIG,<result>". unpack only keeps the raw bytes under "content".
 */
public class PacketCONFIG extends AbstractPacket {

    public PacketCONFIG() {
        super("CONFIG");
    }

    @Override
    public byte[] pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.writeBytes(getPacketId().getBytes());
        // 44 is the ASCII comma; with result 1 the body is CONFIG,1.
        buf.writeByte(44);
        buf.writeBytes(getParamMap().get("result").toString().getBytes());

        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);

        return bytes;
    }

    @Override
    public void unpack(byte[] bytes) {
        super.put("content", bytes);
    }
}
