/*
 * Reads a version report of exactly two comma-separated fields, the packet id and a version code,
 * stores the code as "versionCode" and tags the STAFF_VERSION business data type; pack sends only
 * the packet id.
 */
package com.valdanix.a20s.das.packet;

import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacketVERNO extends AbstractPacket {

    private static final Logger LOGGER = LoggerFactory.getLogger(PacketVERNO.class);

    public PacketVERNO() {
        super("VERNO");
    }

    @Override
    public byte[] pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.writeBytes(this.getPacketId().getBytes());
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    @Override
    public void unpack(byte[] bytes) {
        String string = ByteUtil.getAsciiString(bytes);
        String[] split = string.split("\\,");
        // Any other field count, e.g. a version code that itself contains a comma, logs the bytes
        // as hex and returns before the id is set or anything is put.
        if (ArrayUtils.isEmpty(split) || split.length != 2) {
            LOGGER.error("invalid VERNO packet content [" + ByteUtil.bytesToHexString(bytes) + "]");
            return;
        }
        super.setPacketId(split[0]);
        super.put("versionCode", split[1]);
        Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();
        businessDataSet.add(BusinessDataEnum.STAFF_VERSION);
        super.put("businessDataType", getBusinessDataType(businessDataSet));
    }
}
