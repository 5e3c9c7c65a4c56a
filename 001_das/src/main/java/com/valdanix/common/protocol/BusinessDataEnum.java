package com.valdanix.common.protocol;

/**
 * The kinds of business data a device message carries; the DAS tags each message with them.
 */
public enum BusinessDataEnum {
    STAFF_GPS,
    STAFF_LBS_WIFI,
    STAFF_SIGNAL,
    STAFF_BATTERY,
    STAFF_STEPS,
    STAFF_CLOCK,
    STAFF_SOS,
    STAFF_PRESSURE,
    STAFF_HEART_RATE,
    STAFF_VERSION,
    STAFF_MULTI_MEDIA_DATA,
    STAFF_WEATHER_ASK
}
