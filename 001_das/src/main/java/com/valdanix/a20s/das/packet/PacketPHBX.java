/*
 * Single address-book entry command. The body is "PHBX,<no>,<hex name>,<phoneNo>," with a trailing
 * separator, so no 1, name "A" and phoneNo "123" give "PHBX,1,0041,123,".
 */
package com.valdanix.a20s.das.packet;


import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class PacketPHBX extends AbstractPacket {

    public PacketPHBX() {
        super("PHBX");
    }

    @Override
    public byte[] pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.writeBytes(getPacketId().getBytes());

        buf.writeByte(44);
        buf.writeBytes(getParamMap().get("no").toString().getBytes());

        buf.writeByte(44);
        // Unlike the five-slot packets, the name comes before the phone number. no, name and
        // phoneNo must all be set.
        String name = getParamMap().get("name").toString();
        String unicodeName = PacketMESSAGE.unicode(name);
        buf.writeBytes(unicodeName.getBytes());

        buf.writeByte(44);
        buf.writeBytes(getParamMap().get("phoneNo").toString().getBytes());

        buf.writeByte(44);

        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);

        return bytes;
    }

    @Override
    public void unpack(byte[] bytes) {
        super.put("content", bytes);
    }
}
