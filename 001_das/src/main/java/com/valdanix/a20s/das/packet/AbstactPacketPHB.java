/*
 * Builds the shared address-book body: the packet ID, then exactly five contact slots, each
 * holding a phone number and a hex-encoded name, with separator byte 44 between all fields.
 * Subclasses only choose the ID, and unpack keeps the raw bytes under "content".
 */
package com.valdanix.a20s.das.packet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

public abstract class AbstactPacketPHB extends AbstractPacket {

    public AbstactPacketPHB(String packetId) {
        super(packetId);
    }

    @Override
    public byte[] pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.writeBytes(getPacketId().getBytes());
        buf.writeByte(44);

        List<JSONObject> addressBook = Lists.newArrayList();
        // addressBook must be present and its elements must be JSONObjects, or the loop throws.
        JSONArray jsonArray = (JSONArray) super.get("addressBook");

        // 最多保存5个号码
        int count = 0;

        JSONObject jo = null;
        String name = null;
        String phoneNo = null;
        for (Object addr : jsonArray) {

            // Entries past the fifth are ignored.
            if (count == 5) {
                break;
            }

            jo = (JSONObject) addr;
            name = (String) jo.get("name"); //名字
            phoneNo = (String) jo.get("phoneNo"); //手机号码

            // If either value is missing or blank, the slot is written as ",", which is two empty
            // fields.
            if (name == null || name.trim().isEmpty() || phoneNo == null || phoneNo.trim().isEmpty()) {
                buf.writeByte(44);
            } else {
                String unicodeName = PacketMESSAGE.unicode(name);
                buf.writeBytes(phoneNo.getBytes());
                buf.writeByte(44);
                buf.writeBytes(unicodeName.getBytes());
            }

            // 每个号码之间的分隔符，最后一个号码后不加
            if (count != 4) {
                // The fifth slot gets no trailing separator.
                buf.writeByte(44);
            }
            count++;
        }

        // 如果少5个号码补充分隔符代表空号码
        for (; count < 5; count++) {
            buf.writeByte(44);
            if (count != 4) {
                buf.writeByte(44);
            }
        }

        // Missing slots are padded like blank entries. For PHB with one entry, phoneNo "1" and
        // name "A", the body is "PHB,1,0041,,,,,,,,".
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);

        return bytes;
    }

    @Override
    public void unpack(byte[] bytes) {
        super.put("content", bytes);
    }
}
