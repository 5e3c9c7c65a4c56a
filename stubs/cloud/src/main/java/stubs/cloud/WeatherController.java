/*
 * Stand-in for the weather provider: GET /weather?lat=&lng= answers with the row of weather.csv
 * whose city lies nearest, as a map with the keys the WT command reads.
 */
package stubs.cloud;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.ClassPathResource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class WeatherController {

    private final List<Map<String, Object>> cities = new ArrayList<>();

    public WeatherController() throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
            new ClassPathResource("weather.csv").getInputStream(), StandardCharsets.UTF_8))) {
            String[] header = reader.readLine().split(",");
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] fields = line.split(",");
                Map<String, Object> city = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    city.put(header[i], fields[i]);
                }
                cities.add(city);
            }
        }
    }

    @GetMapping("/weather")
    public Map<String, Object> weather(@RequestParam double lat, @RequestParam double lng) {
        return cities.stream().min(Comparator.comparingDouble(city -> distance(city, lat, lng))).orElse(null);
    }

    /** Great-circle angle between the city and the point. */
    private static double distance(Map<String, Object> city, double lat, double lng) {
        double lat1 = Math.toRadians(Double.parseDouble((String) city.get("lat")));
        double lat2 = Math.toRadians(lat);
        double dLng = Math.toRadians(Double.parseDouble((String) city.get("lng")) - lng);
        return Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng)));
    }
}
