/*
 * Runs the whole data service end to end. One local HttpServer plays both the DMS and the weather
 * provider, and an embedded Kafka carries reports as CacheMsgWrap JSON on the topic KDmsTopics
 * gives for A20SS. The DMS side (/sendMsg) queues each posted command in dms. The weather side
 * (/weather) queues each query string in weatherAsked and answers with a fixed forecast. The
 * system properties are set before main starts the service. The test then reads the commands
 * posted back in order and finally checks that nothing extra was sent.
 */
package com.valdanix.a20s.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.pojo.CacheMsgWrap;
import com.valdanix.dms.KDmsTopics;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;

/**
 * The data service as main starts it, against an embedded Kafka, with the DMS and the weather
 * provider played by a local HTTP server. One partition keeps the reports in the order sent.
 */
class DataServiceTest {

    /**
     * Commands posted to /sendMsg, parsed as JSON, in arrival order; nextCommand drains it.
     */
    private final BlockingQueue<JSONObject> dms = new LinkedBlockingQueue<>();
    /**
     * Query strings of weather requests, kept to check the signed coordinates the service sent.
     */
    private final BlockingQueue<String> weatherAsked = new LinkedBlockingQueue<>();

    /**
     * Sends 200 with the exact UTF-8 byte length. An empty body gives length 0, which HttpServer
     * treats as chunked output with nothing written. Closing the stream ends the exchange.
     */
    private void answer(HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Builds the Kafka value for one report: a cloud-bound DeviceMsg from an A20SS device, wrapped
     * in CacheMsgWrap and serialised with fastjson. A null code leaves the message without a
     * msgCode.
     */
    private static String report(String deviceId, String code, Map<String, Object> params) {
        DeviceMsg msg = DeviceMsg.newMsgToCloud();
        msg.setSourceDevice("A20SS", deviceId);
        msg.setMsgCode(code);
        msg.getParams().putAll(params);
        return JSON.toJSONString(new CacheMsgWrap(msg));
    }

    /**
     * Waits up to 60 seconds to allow for Spring startup and the first Kafka poll. On timeout it
     * returns null, and the caller's getString then throws NullPointerException.
     */
    private JSONObject nextCommand() throws InterruptedException {
        return dms.poll(60, TimeUnit.SECONDS);
    }

    @Test
    void answersLkAndWtThroughTheDms() throws Exception {
        // Port 0 takes any free port, which is read back through getAddress below.
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/sendMsg", exchange -> {
            dms.add(JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            answer(exchange, "");
        });
        http.createContext("/weather", exchange -> {
            weatherAsked.add(exchange.getRequestURI().getQuery());
            answer(exchange, "{\"weatherDescription\":\"晴\",\"weatherCode\":\"0\",\"temperature\":\"3\","
                + "\"temperatureMin\":\"-5\",\"temperatureMax\":\"6\",\"city\":\"北京\"}");
        });
        http.start();
        // One broker, no controlled shutdown and one partition per topic, so reports are consumed
        // in the order sent.
        EmbeddedKafkaBroker kafka = new EmbeddedKafkaBroker(1, false, 1);
        // afterPropertiesSet starts the broker without a Spring context around it.
        kafka.afterPropertiesSet();
        String url = "http://localhost:" + http.getAddress().getPort();
        // These properties are set before main starts the service. Eureka is switched off so no
        // registry is needed.
        System.setProperty("kafka.bootstrap.servers", kafka.getBrokersAsString());
        System.setProperty("eureka.client.enabled", "false");
        System.setProperty("dms.url", url);
        System.setProperty("weather.url", url + "/weather");
        A20sDataApplication.main(new String[0]);

        try (KafkaProducer<String, String> das = new KafkaProducer<>(KafkaTestUtils.producerProps(kafka), new StringSerializer(), new StringSerializer())) {
            String topic = KDmsTopics.getTopicByDeviceType("A20SS");
            // Malformed JSON, an empty object and a report without a code come first. None may
            // produce a command, and consumption must carry on after them, since the first command
            // expected is PEDO.
            das.send(new ProducerRecord<>(topic, "not json"));
            das.send(new ProducerRecord<>(topic, "{}"));
            das.send(new ProducerRecord<>(topic, report("2000000001", null, Map.of())));
            // Together the two identical LK reports from one device must yield only one PEDO,
            // WALKTIME and setptype set; the final empty-queue check holds that.
            das.send(new ProducerRecord<>(topic, report("2000000001", "LK", Map.of("steps", "0"))));
            das.send(new ProducerRecord<>(topic, report("2000000001", "LK", Map.of("steps", "0"))));
            // A UD report from another device gets PEDO and WALKTIME but no setptype.
            das.send(new ProducerRecord<>(topic, report("2000000002", "UD", Map.of("steps", "0"))));
            // Blank lat and lng make WeatherService return null, so this WT makes no weather
            // request and gets no reply.
            das.send(new ProducerRecord<>(topic, report("2000000001", "WT", Map.of("lat", "", "lng", ""))));
            // S and W flip the signs, so the provider is asked for lat -22.5 and lng -113.8.
            das.send(new ProducerRecord<>(topic, report("2000000001", "WT", Map.of("lat", "22.5", "latLocation", "S", "lng", "113.8", "lngLocation", "W"))));
        }

        // Commands arrive in the order of the reports that caused them, which these sequential
        // reads depend on.
        JSONObject pedo = nextCommand();
        assertEquals("PEDO", pedo.getString("msgCode"));
        assertEquals("A20SS", pedo.getString("targetDeviceType"));
        assertEquals("2000000001", pedo.getString("targetDeviceId"));
        assertEquals("1", pedo.getJSONObject("params").getString("stepSwitch"));
        JSONObject walkTime = nextCommand();
        assertEquals("WALKTIME", walkTime.getString("msgCode"));
        assertEquals("00:00-23:59", walkTime.getJSONObject("params").getString("walkTime"));
        JSONObject setptype = nextCommand();
        assertEquals("setptype", setptype.getString("msgCode"));
        assertEquals("0", setptype.getJSONObject("params").getString("ptype"));
        JSONObject udPedo = nextCommand();
        assertEquals("PEDO", udPedo.getString("msgCode"));
        assertEquals("2000000002", udPedo.getString("targetDeviceId"));
        assertEquals("WALKTIME", nextCommand().getString("msgCode"));
        // The WT reply carries the provider's map as params, with the string values the fake
        // returned passed through unchanged.
        JSONObject wt = nextCommand();
        assertEquals("WT", wt.getString("msgCode"));
        assertEquals("2000000001", wt.getString("targetDeviceId"));
        assertEquals("北京", wt.getJSONObject("params").getString("city"));
        assertEquals("-5", wt.getJSONObject("params").getString("temperatureMin"));
        assertEquals("lat=-22.5&lng=-113.8", weatherAsked.poll());
        // Nothing beyond the six commands and the one weather request read above.
        assertEquals(0, dms.size() + weatherAsked.size());
    }
}
