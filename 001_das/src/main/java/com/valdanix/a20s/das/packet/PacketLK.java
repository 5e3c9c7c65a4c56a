/*
 * Link packet. pack sends only the ID. unpack reads the ASCII body as comma-separated fields and,
 * when there are four fields, records steps and battery together with their business data type.
 */
package com.valdanix.a20s.das.packet;

import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.ByteUtil;

import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacketLK extends AbstractPacket{

    private static final Logger logger = LoggerFactory.getLogger(PacketLK.class);
    
    public PacketLK() {
        super("LK");
    }

    @Override
    public byte[] pack() {
        return getPacketId().getBytes();
    }

    @Override
    public void unpack(byte[] bytes) {
        String string = ByteUtil.getAsciiString(bytes);
        // split drops trailing empty fields, so "LK,5,0," yields three fields and is rejected,
        // while "," yields an empty array.
        String[] split = string.split("\\,");
        
        if (ArrayUtils.isEmpty(split) || (split.length != 1 && split.length != 4) ) {
            logger.error("invalid LK packet content [" + ByteUtil.bytesToHexString(bytes) + "]");
            return;
        }
        
        // The first field replaces the packet ID, and a single-field body stops here.
        super.setPacketId(split[0]);
        if (split.length == 1) {
            return;
        }
        
        // Field 1 is steps and field 3 is battery; field 2 is not stored.
        super.put("steps", split[1]);
        super.put("battery", split[3]);
        
        Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();
        businessDataSet.add(BusinessDataEnum.STAFF_STEPS);
        businessDataSet.add(BusinessDataEnum.STAFF_BATTERY);
        super.put("businessDataType", getBusinessDataType(businessDataSet));
    }
}
