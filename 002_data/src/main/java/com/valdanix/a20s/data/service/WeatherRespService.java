/*
 * Answers a device's WT weather request by looking up weather data for the incoming message. The
 * data is sent back to the same device as a WT message through the dms client. Exceptions from the
 * lookup or the send are logged and not rethrown to the caller.
 */
package com.valdanix.a20s.data.service;

import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.dms.ui.IDmsFeignClient;
import com.valdanix.staff.weather.lib.service.WeatherService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WeatherRespService {
    private static final Logger LOGGER = LoggerFactory.getLogger(WeatherRespService.class);
    @Autowired
    private IDmsFeignClient dmsFeignClient;
    @Autowired
    private WeatherService weatherService;

    public void process(IMsg msg) {
        try {
            Map<String, Object> result = weatherService.get(msg);
            // A null lookup result means no reply is sent to the device.
            if (result != null) {
                sendWeather(msg.getSourceDeviceType(), msg.getSourceDeviceId(), result);
            }
        } catch (Exception e) {
            LOGGER.error(e.toString(), e);
        }
    }

    private void sendWeather(String deviceType, String deviceId, Map<String, Object> params) {
        DeviceMsg res = DeviceMsg.newMsgFromCloud("WT", deviceType, deviceId);
        // The lookup result map supplies the reply's parameters.
        res.setParams(params);
        dmsFeignClient.sendMsg(res);
    }
}
