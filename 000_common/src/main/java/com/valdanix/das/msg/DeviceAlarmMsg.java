/*
 * A DeviceMsg that also carries an alarm code and a description of device input the DAS could not
 * handle; both are plain strings with no checks.
 */
package com.valdanix.das.msg;

/**
 * Reports input from a device that could not be handled.
 */
public class DeviceAlarmMsg extends DeviceMsg {

    private String alarmCode;
    private String alarmDescription;

    public String getAlarmCode() {
        return alarmCode;
    }

    public void setAlarmCode(String alarmCode) {
        this.alarmCode = alarmCode;
    }

    public String getAlarmDescription() {
        return alarmDescription;
    }

    public void setAlarmDescription(String alarmDescription) {
        this.alarmDescription = alarmDescription;
    }
}
