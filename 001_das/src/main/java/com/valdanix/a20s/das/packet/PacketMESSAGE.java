/*
 * Notice command. The body is the ID, separator byte 44 and the first 15 characters of noticeData
 * as hex text. The unicode helper is also used by the address-book packets.
 */
package com.valdanix.a20s.das.packet;


import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 下发消息
 */
public class PacketMESSAGE extends AbstractPacket {

    public PacketMESSAGE() {
        super("MESSAGE");
    }

    /**
     * 消息内容最多取前15个字符，按unicode编码
     */
    @Override
    public byte[] pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.writeBytes(getPacketId().getBytes());
        buf.writeByte(44);

        // noticeData must be a non-null String, or this line throws.
        String s = (String) get("noticeData");
        
        if (s.length() > 15) {
            s = s.substring(0, 15);
        }
        
        String unicode = unicode(s);
        buf.writeBytes(unicode.getBytes());
        
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);

        return bytes;
    }

    @Override
    public void unpack(byte[] bytes) {
        super.put("content", bytes);
    }
    
    /**
     * Writes each UTF-16 char as its hex code and puts "00" in front of results of up to two
     * digits. For example, "A" becomes "0041" and "中" becomes lower-case "4e2d".
     */
    public static String unicode(String source) {
        StringBuffer sb = new StringBuffer();
        String unicode = null;
        
        for (int i = 0; i < source.length(); i++) {
            unicode = Integer.toHexString(source.charAt(i));
            if (unicode.length() <= 2) {
                unicode = "00" + unicode;
            }
            sb.append(unicode);
        }
        return sb.toString();
    }
    
}
