/*
 * Stand-in for the DMS: POST /sendMsg puts the DeviceMsg JSON, unchanged, on the downlink topic of
 * its target device type, where the DAS that device is connected to reads it.
 */
package stubs.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdanix.dms.KDmsTopics;

import org.springframework.beans.factory.annotation.Autowired;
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

    @PostMapping("/sendMsg")
    public void sendMsg(@RequestBody String json) throws Exception {
        JsonNode msg = objectMapper.readTree(json);
        String topic = KDmsTopics.getDownTopicByDeviceType(msg.path("targetDeviceType").asText());
        kafkaTemplate.send(topic, msg.path("targetDeviceId").asText(), json).get();
    }
}
