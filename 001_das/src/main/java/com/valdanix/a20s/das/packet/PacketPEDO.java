/*
 * Step-counter switch command with body "PEDO,<stepSwitch>", for example "PEDO,1". unpack keeps
 * the raw bytes under "content".
 */
package com.valdanix.a20s.das.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 计步开关
 */
public class PacketPEDO extends AbstractPacket{

    public PacketPEDO() {
        super("PEDO");
    }

    @Override
    public byte[] pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.writeBytes(getPacketId().getBytes());
        buf.writeByte(44);
        // stepSwitch must be set, because toString() is called on it.
        buf.writeBytes(getParamMap().get("stepSwitch").toString().getBytes());
        
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);

        return bytes;
    }

    @Override
    public void unpack(byte[] bytes) {
        super.put("content", bytes);
    }
}
