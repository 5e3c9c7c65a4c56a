/*
 * Builds an outgoing message of the packet id followed by exactly three comma-separated phone
 * numbers taken from the "phoneNo" parameter; unpack only stores the raw bytes under "content".
 */
package com.valdanix.a20s.das.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class PacketSOS extends AbstractPacket {

    private static String DEFAULT_PHONE = "00000000000";

    public PacketSOS() {
        super("SOS");
    }

    @Override
    public byte[] pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.writeBytes(this.getPacketId().getBytes());
        buf.writeByte(',');
        String phone = String.valueOf(getParamMap().get("phoneNo"));
        // phoneNo is itself comma-separated; numbers after the third are dropped and a missing
        // second or third is written as DEFAULT_PHONE, e.g. "111,222" gives
        // id,111,222,00000000000.
        String[] phoneArray = phone.split("\\,");
        buf.writeBytes(phoneArray[0].getBytes());
        buf.writeByte(',');
        if (phoneArray.length > 1) {
            buf.writeBytes(phoneArray[1].getBytes());
        } else {
            buf.writeBytes(DEFAULT_PHONE.getBytes());
        }
        buf.writeByte(',');
        if (phoneArray.length > 2) {
            buf.writeBytes(phoneArray[2].getBytes());
        } else {
            buf.writeBytes(DEFAULT_PHONE.getBytes());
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
