/*
 * Fall-alarm settings command. Its body is the ID, alarmSwitch and alarmCallSwitch joined by
 * separator byte 44, for example "FALLDOWN,1,0", and unpack stores the raw bytes as "content".
 */
package com.valdanix.a20s.das.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 跌倒报警开关、报警呼叫开关
 */
public class PacketFALLDOWN extends AbstractPacket {

    public PacketFALLDOWN() {
        super("FALLDOWN");
    }

    @Override
    public byte[] pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.writeBytes(getPacketId().getBytes());
        buf.writeByte(44);
        // Both values must be present, and their order is fixed: the alarm switch comes first.
        buf.writeBytes(getParamMap().get("alarmSwitch").toString().getBytes());
        buf.writeByte(44);
        buf.writeBytes(getParamMap().get("alarmCallSwitch").toString().getBytes());
        
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);

        return bytes;
    }

    @Override
    public void unpack(byte[] bytes) {
        super.put("content", bytes);
    }
}
