/*
 * pack writes the packet id, a comma and the "phoneNo" parameter as text, so phoneNo must be
 * present in the map; unpack only keeps the raw bytes under "content".
 */
package com.valdanix.a20s.das.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class PacketSOS1 extends AbstractPacket {

    public PacketSOS1() {
        super("SOS1");
    }

    @Override
    public byte[] pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.writeBytes(this.getPacketId().getBytes());
        buf.writeByte(',');
        buf.writeBytes(getParamMap().get("phoneNo").toString().getBytes());
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    @Override
    public void unpack(byte[] bytes) {
        super.put("content", bytes);
    }
}
