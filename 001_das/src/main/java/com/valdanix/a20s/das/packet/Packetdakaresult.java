/*
 * Writes the dakaresult reply as the packet id, a comma and the text of the dakaResult param;
 * incoming bytes are kept raw under content.
 */
package com.valdanix.a20s.das.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 签名回令: pack sends "dakaresult,<dakaResult>".
 */
public class Packetdakaresult extends AbstractPacket {

    public Packetdakaresult() {
        super("dakaresult");
    }

    @Override
    public byte[] pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.writeBytes(getPacketId().getBytes());
        buf.writeByte(44);
        // With dakaResult 1 the body is dakaresult,1, which is 12 bytes.
        buf.writeBytes(getParamMap().get("dakaResult").toString().getBytes());

        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);

        return bytes;
    }

    @Override
    public void unpack(byte[] bytes) {
        super.put("content", bytes);
    }
}
