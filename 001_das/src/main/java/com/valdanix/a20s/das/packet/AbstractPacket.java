package com.valdanix.a20s.das.packet;

import com.valdanix.common.protocol.BusinessDataEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A message body: unpack reads it from a device into the param map, pack writes the param map for
 * a device.
 */
public abstract class AbstractPacket implements Serializable {

    private String packetId;

    private Map<String, Object> paramMap = new HashMap<>();

    public AbstractPacket(String packetId) {
        this.packetId = packetId;
    }

    public abstract byte[] pack();

    public abstract void unpack(byte[] bytes);

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public Object get(String key) {
        return paramMap.get(key);
    }

    public void put(String key, Object value) {
        paramMap.put(key, value);
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    /**
     * The names of the set's members, in declaration order, joined with commas.
     */
    protected String getBusinessDataType(Set<BusinessDataEnum> businessDataSet) {
        return businessDataSet.stream().sorted().map(Enum::name).collect(Collectors.joining(","));
    }
}
