/*
 * The concrete message passed between devices, the DAS and the cloud, and the type fastjson reads
 * and writes on the Kafka topics. The factories stamp DeviceGuid's reserved cloud address as
 * source or target, and MsgSender compares only the target type with it to choose Kafka or a
 * device channel. The body is a key-value map shared by get, put and getParams.
 */
package com.valdanix.das.msg;

import com.valdanix.das.pojo.DeviceGuid;

import java.util.HashMap;
import java.util.Map;

public class DeviceMsg implements IMsg {

    private String msgCode;
    private String sourceDeviceType;
    private String sourceDeviceId;
    private String targetDeviceType;
    private String targetDeviceId;
    /**
     * Starts empty so get and put work at once; setParams replaces the map itself, and a null map
     * makes get and put throw NullPointerException.
     */
    private Map<String, Object> params = new HashMap<>();
    /**
     * An untyped extra that travels with the message; in the published JSON it holds the
     * comma-joined business data kinds, such as STAFF_BATTERY,STAFF_STEPS.
     */
    private Object tag;

    /**
     * A message whose source is the cloud.
     */
    public static DeviceMsg newMsgFromCloud() {
        DeviceMsg msg = new DeviceMsg();
        msg.setSourceDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
        return msg;
    }

    /**
     * A command from the cloud to the given device.
     */
    public static DeviceMsg newMsgFromCloud(String msgCode, String deviceType, String deviceId) {
        // Builds on the cloud-sourced message, so source and target are both set; params start
        // empty.
        DeviceMsg msg = newMsgFromCloud();
        msg.setMsgCode(msgCode);
        msg.setTargetDevice(deviceType, deviceId);
        return msg;
    }

    /**
     * A message whose target is the cloud.
     */
    public static DeviceMsg newMsgToCloud() {
        DeviceMsg msg = new DeviceMsg();
        msg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
        return msg;
    }

    /**
     * Sets both parts of the address together; MsgSender routes device-bound messages by the id
     * and cloud-bound ones by their source type.
     */
    public void setSourceDevice(String deviceType, String deviceId) {
        this.sourceDeviceType = deviceType;
        this.sourceDeviceId = deviceId;
    }

    public void setTargetDevice(String deviceType, String deviceId) {
        this.targetDeviceType = deviceType;
        this.targetDeviceId = deviceId;
    }

    @Override
    public Object get(String key) {
        return params.get(key);
    }

    @Override
    public void put(String key, Object value) {
        params.put(key, value);
    }

    @Override
    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    @Override
    public String getSourceDeviceType() {
        return sourceDeviceType;
    }

    public void setSourceDeviceType(String sourceDeviceType) {
        this.sourceDeviceType = sourceDeviceType;
    }

    @Override
    public String getSourceDeviceId() {
        return sourceDeviceId;
    }

    public void setSourceDeviceId(String sourceDeviceId) {
        this.sourceDeviceId = sourceDeviceId;
    }

    @Override
    public String getTargetDeviceType() {
        return targetDeviceType;
    }

    public void setTargetDeviceType(String targetDeviceType) {
        this.targetDeviceType = targetDeviceType;
    }

    @Override
    public String getTargetDeviceId() {
        return targetDeviceId;
    }

    public void setTargetDeviceId(String targetDeviceId) {
        this.targetDeviceId = targetDeviceId;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
