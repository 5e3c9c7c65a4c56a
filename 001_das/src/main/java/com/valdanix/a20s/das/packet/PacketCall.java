/*
 * Dial-call command. Its body is the packet ID, separator byte 44 and the phoneNo parameter, for
 * example "Call,123", and unpack keeps the raw bytes under "content".
 */
package com.valdanix.a20s.das.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 拨打电话
 */
public class PacketCall extends AbstractPacket {

    public PacketCall() {
        super("Call");
    }

    @Override
    public byte[] pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.writeBytes(getPacketId().getBytes());
        buf.writeByte(44);
        // phoneNo must be set, because toString() is called on it.
        buf.writeBytes(getParamMap().get("phoneNo").toString().getBytes()); //电话号码
        
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);

        return bytes;
    }

    @Override
    public void unpack(byte[] bytes) {
        super.put("content", bytes);
    }
}
