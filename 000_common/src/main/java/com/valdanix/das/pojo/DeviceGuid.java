package com.valdanix.das.pojo;

/**
 * The address that stands for the cloud in a message's source or target.
 */
public class DeviceGuid {

    private static final String CLOUD_TYPE = "CLOUD";

    private static final String CLOUD_NUM = "0";

    public static String getCloudType() {
        return CLOUD_TYPE;
    }

    public static String getCloudNum() {
        return CLOUD_NUM;
    }
}
