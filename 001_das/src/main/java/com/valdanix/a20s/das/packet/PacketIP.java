/*
 * Server-address command whose body is "IP,<ip>,<port>", built from the text of the ip and port
 * parameters. unpack keeps the raw bytes under "content".
 */
package com.valdanix.a20s.das.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class PacketIP extends AbstractPacket{

    public PacketIP() {
        super("IP");
    }

    @Override
    public byte[] pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.writeBytes(getPacketId().getBytes());
        buf.writeByte(44);
        // ip and port must both be set, because toString() is called on each.
        buf.writeBytes(getParamMap().get("ip").toString().getBytes());
        buf.writeByte(44);
        buf.writeBytes(getParamMap().get("port").toString().getBytes());

        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);

        return bytes;
    }

    @Override
    public void unpack(byte[] bytes) {
        super.put("content", bytes);
    }
}
