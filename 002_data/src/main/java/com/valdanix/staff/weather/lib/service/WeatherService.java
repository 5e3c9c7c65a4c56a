package com.valdanix.staff.weather.lib.service;

import com.valdanix.das.msg.IMsg;

import java.util.Map;

import org.apache.logging.log4j.util.Strings;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Asks the weather provider for the weather at a report's position.
 */
@Service
public class WeatherService {

    @Value("${weather.url}")
    private String weatherUrl;

    private final RestTemplate restTemplate = new RestTemplate();

    /**
     * The weather at the report's lat and lng, signed by S and W; null for a report with no
     * position.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> get(IMsg msg) {
        String lat = (String) msg.get("lat");
        String lng = (String) msg.get("lng");
        if (Strings.isBlank(lat) || Strings.isBlank(lng)) {
            return null;
        }
        double latitude = Double.parseDouble(lat) * ("S".equals(msg.get("latLocation")) ? -1 : 1);
        double longitude = Double.parseDouble(lng) * ("W".equals(msg.get("lngLocation")) ? -1 : 1);
        return restTemplate.getForObject(weatherUrl + "?lat={lat}&lng={lng}", Map.class, latitude, longitude);
    }
}
