/*
 * Handles messages whose body after the packet id is either a one-byte result or escaped
 * multimedia data. unpack splits at the first comma, stores a single remaining byte as "result",
 * and otherwise unescapes the rest with decodeBuff, Base64-encodes it and tags it as multimedia
 * business data. pack goes the other way: it writes "result" as text, or Base64-decodes
 * "noticeData" and escapes it with encodeBuff. decodeBuff undoes encodeBuff for the five escaped
 * byte values.
 */
package com.valdanix.a20s.das.packet;

import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Base64;
import java.util.Set;

public class PacketTK extends AbstractPacket {

    public PacketTK() {
        super("TK");
    }

    @Override
    public void unpack(byte[] bytes) {
        // 单字节内容为结果，否则为转义后的多媒体数据
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // Searches only between reader and writer index for the first comma; the body must contain
        // one, since the id length is computed from its position.
        int index = buf.indexOf(buf.readerIndex(), buf.writerIndex(), (byte) ',');
        byte[] temp = new byte[index - buf.readerIndex()];
        buf.readBytes(temp);
        String msgCode = ByteUtil.getAsciiString(temp);
        super.setPacketId(msgCode);
        // ,
        buf.readByte();

        temp = new byte[buf.readableBytes()];
        buf.readBytes(temp);
        // Length alone decides the branch: exactly one byte is a result code, and any other length
        // is treated as escaped media.
        if (temp.length == 1) {
            put("result", ByteUtil.getAsciiString(temp));
        } else {
            byte[] transBytes = decodeBuff(temp);
            // The unescaped bytes are stored as Base64 text under multiMediaData, with fixed type
            // "1" and format "6".
            String s = Base64.getEncoder().encodeToString(transBytes);
            put("multiMediaDataType", "1");
            put("multiMediaDataFormat", "6");
            put("multiMediaData", s);
            Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();
            businessDataSet.add(BusinessDataEnum.STAFF_MULTI_MEDIA_DATA);
            super.put("businessDataType", getBusinessDataType(businessDataSet));
        }
    }

    @Override
    public byte[] pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.writeBytes(this.getPacketId().getBytes());
        buf.writeByte(',');
        // noticeData takes precedence: "result" is written only when noticeData is absent.
        if (super.get("noticeData") == null) {
            buf.writeBytes(getParamMap().get("result").toString().getBytes());
        } else {
            // noticeData 为 Base64 编码，解码后转义写入
            String s = (String) get("noticeData");
            byte[] temp = Base64.getDecoder().decode(s);
            // Escaping after decoding means the written bytes carry none of the five special
            // values raw.
            byte[] transByte = encodeBuff(temp);
            buf.writeBytes(transByte);
        }
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    /**
     * Escapes 0x7D, 0x5B, 0x5D, 0x2C and 0x2A as 0x7D followed by 0x01 to 0x05, on every byte
     * including the first and last. For example, {0x10,0x2C,0x11} becomes {0x10,0x7D,0x04,0x11}. The
     * capacity of length*2 covers the case where every byte is escaped.
     */
    private byte[] encodeBuff(byte[] oriBuff) {
        ByteBuf buffer = Unpooled.buffer(oriBuff.length * 2);
        for (int i = 0; i < oriBuff.length; i++) {
            int tmpByte = oriBuff[i] & 0xFF;
            if ((oriBuff[i] & 0xFF) == 0x7D) {
                buffer.writeByte(0x7D);
                buffer.writeByte(0x01);
            } else if ((oriBuff[i] & 0xFF) == 0x5B) {
                buffer.writeByte(0x7D);
                buffer.writeByte(0x02);
            } else if ((oriBuff[i] & 0xFF) == 0x5D) {
                buffer.writeByte(0x7D);
                buffer.writeByte(0x03);
            } else if ((oriBuff[i] & 0xFF) == 0x2C) {
                buffer.writeByte(0x7D);
                buffer.writeByte(0x04);
            } else if ((oriBuff[i] & 0xFF) == 0x2A) {
                buffer.writeByte(0x7D);
                buffer.writeByte(0x05);
            } else {
                buffer.writeByte(tmpByte);
            }
        }
        byte[] bytes = new byte[buffer.readableBytes()];
        buffer.readBytes(bytes);
        return bytes;
    }

    /**
     * Reverses encodeBuff: 0x7D followed by 0x01 to 0x05 collapses to the original byte, e.g.
     * {0x10,0x7D,0x04,0x11} becomes {0x10,0x2C,0x11}. A 0x7D followed by any other byte, or in
     * last place, is copied unchanged and the next byte is handled normally.
     */
    private byte[] decodeBuff(byte[] oriBuff) {
        // Output is never longer than input, since each escape pair shrinks to one byte.
        ByteBuf buffer = Unpooled.buffer(oriBuff.length);

        int tmpByte = oriBuff[0] & 0xFF;
        for (int i = 0; i < oriBuff.length; i++) {
            tmpByte = oriBuff[i] & 0xFF;
            if ((oriBuff[i] & 0xFF) == 0x7D) {
                if (i < (oriBuff.length - 1)) {
                    if ((oriBuff[i + 1] & 0xFF) == 0x01) {
                        tmpByte = 0x7D;
                        i++;
                    } else if ((oriBuff[i + 1] & 0xFF) == 0x02) {
                        tmpByte = 0x5B;
                        i++;
                    } else if ((oriBuff[i + 1] & 0xFF) == 0x03) {
                        tmpByte = 0x5D;
                        i++;
                    } else if ((oriBuff[i + 1] & 0xFF) == 0x04) {
                        tmpByte = 0x2C;
                        i++;
                    } else if ((oriBuff[i + 1] & 0xFF) == 0x05) {
                        tmpByte = 0x2A;
                        i++;
                    }
                }
            }
            buffer.writeByte(tmpByte);
        }
        byte[] bytes = new byte[buffer.readableBytes()];
        buffer.readBytes(bytes);
        return bytes;
    }
}
