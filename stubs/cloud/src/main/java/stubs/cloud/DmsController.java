/*
 * Stand-in for the DMS: POST /sendMsg puts the DeviceMsg JSON, unchanged, on the downlink topic of
 * its target device type, where the DAS that device is connected to reads it.
 */
package stubs.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DmsController {

    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;

    @Autowired
    private ObjectMapper objectMapper;

    /** The downlink topic of a device type, %s standing for the type. */
    @Value("${dms.downlink-topic}")
    private String downlinkTopic;

    @PostMapping("/sendMsg")
    public void sendMsg(@RequestBody String json) throws Exception {
        JsonNode msg = objectMapper.readTree(json);
        String topic = String.format(downlinkTopic, msg.path("targetDeviceType").asText());
        kafkaTemplate.send(topic, msg.path("targetDeviceId").asText(), json).get();
    }
}
