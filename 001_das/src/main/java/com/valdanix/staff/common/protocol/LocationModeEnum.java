package com.valdanix.staff.common.protocol;

/**
 * How a position was fixed; the ordinal goes out as locationMode.
 */
public enum LocationModeEnum {
    GPS,
    WIFI_STATION
}
