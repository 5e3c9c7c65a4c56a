/*
 * Monitor command. The body is the ID alone, or "MONITOR,<phoneNo>" when a phoneNo parameter is
 * set, and unpack keeps the raw bytes as "content".
 */
package com.valdanix.a20s.das.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 监听
 */
public class PacketMONITOR extends AbstractPacket {

    public PacketMONITOR() {
        super("MONITOR");
    }

    @Override
    public byte[] pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.writeBytes(getPacketId().getBytes());

        // Without phoneNo no separator is written, so the body has no empty trailing field.
        if (get("phoneNo") != null) {
            buf.writeByte(44);
            buf.writeBytes(getParamMap().get("phoneNo").toString().getBytes()); //监听号码
        }

        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);

        return bytes;
    }

    @Override
    public void unpack(byte[] bytes) {
        super.put("content", bytes);
    }
}
