package com.valdanix.das.msg;

import java.util.Map;

/**
 * A message between a device and the cloud: its code, where it comes from, where it goes, and its
 * params.
 */
public interface IMsg {

    String getMsgCode();

    String getSourceDeviceType();

    String getSourceDeviceId();

    String getTargetDeviceType();

    String getTargetDeviceId();

    Map<String, Object> getParams();

    Object get(String key);

    void put(String key, Object value);
}
