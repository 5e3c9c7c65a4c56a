package com.valdanix.dms;

/**
 * Kafka topics, one pair a device type: what its devices report, and the commands the DMS sends
 * them.
 */
public class KDmsTopics {

    public static String getTopicByDeviceType(String deviceType) {
        return "dms-up-" + deviceType;
    }

    public static String getDownTopicByDeviceType(String deviceType) {
        return "dms-down-" + deviceType;
    }
}
