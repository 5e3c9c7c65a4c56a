/*
 * Starts the whole DAS through its main method against a one-broker embedded Kafka, then plays a
 * watch over plain TCP sockets and checks both the frames written back and the JSON published on
 * the A20SS up topic. One "cloud" consumer gathers every published record into a shared list, and
 * published filters that list by source device id, so each test uses its own device id to stay
 * apart from the others. Each send writes one whole frame and then pauses.
 */
package com.valdanix.a20s.das;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdanix.dms.KDmsTopics;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;

/**
 * The DAS as main starts it, against an embedded Kafka, driven over TCP like a watch.
 */
class DasTest {

    private static EmbeddedKafkaBroker kafka;
    private static int port;
    private static KafkaConsumer<String, String> cloud;
    /**
     * Every record seen by any test, as the inner msg object of the CacheMsgWrap JSON; it is never
     * cleared.
     */
    private static final List<JSONObject> PUBLISHED = new ArrayList<>();

    @BeforeAll
    static void startDas() throws Exception {
        kafka = new EmbeddedKafkaBroker(1);
        kafka.afterPropertiesSet();
        // Port 0 makes the system pick a free port; the socket is closed at once so the DAS can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Only the port and broker list are overridden, so the node id the tests expect, das-1,
        // comes from the application's own settings.
        A20SDasApplication.main(new String[] {"--das.port=" + port, "--kafka.bootstrap.servers=" + kafka.getBrokersAsString()});
        // Group cloud with auto-commit on, reading the same up topic MsgSender publishes A20SS
        // messages to.
        cloud = new KafkaConsumer<>(KafkaTestUtils.consumerProps("cloud", "true", kafka), new StringDeserializer(), new StringDeserializer());
        cloud.subscribe(List.of(KDmsTopics.getTopicByDeviceType("A20SS")));
    }

    /** The messages published for the device once there are count of them. */
    private static List<JSONObject> published(String deviceId, int count) {
        // Polls for up to 30 seconds and stops as soon as count messages for the device are seen;
        // the assertion then fails on too few as well as too many.
        long end = System.currentTimeMillis() + 30_000;
        List<JSONObject> found = List.of();
        while (found.size() < count && System.currentTimeMillis() < end) {
            for (ConsumerRecord<String, String> record : cloud.poll(Duration.ofMillis(200))) {
                PUBLISHED.add(JSON.parseObject(record.value()).getJSONObject("msg"));
            }
            // Refilters the whole shared list on each pass, so records for other devices polled
            // here stay available to later calls.
            found = PUBLISHED.stream().filter(m -> deviceId.equals(m.getString("sourceDeviceId"))).collect(Collectors.toList());
        }
        assertEquals(count, found.size(), found.toString());
        return found;
    }

    private static Socket watch() throws Exception {
        Socket socket = new Socket("localhost", port);
        socket.setSoTimeout(30_000);
        return socket;
    }

    private static void send(Socket socket, String frame) throws Exception {
        OutputStream out = socket.getOutputStream();
        out.write(frame.getBytes(StandardCharsets.UTF_8));
        out.flush();
        // Gives the DAS time to handle the frame before the next one is sent.
        Thread.sleep(200);
    }

    private static String read(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        StringBuilder frame = new StringBuilder();
        int b;
        // Reads one byte at a time up to the closing bracket, taking each byte as one char; the 30
        // second socket timeout bounds a wait for a reply that never comes.
        while ((b = in.read()) != ']') {
            frame.append((char) b);
        }
        return frame.append(']').toString();
    }

    @Test
    void lkBindsTheDeviceIsAnsweredAndPublished() throws Exception {
        try (Socket socket = watch()) {
            // An LK with fields is answered with a bare LK, and a bare LK is echoed the same way.
            send(socket, "[3G*1000000001*000A*LK,0,10,95]");
            assertEquals("[3G*1000000001*0002*LK]", read(socket));
            send(socket, "[3G*1000000001*0002*LK]");
            assertEquals("[3G*1000000001*0002*LK]", read(socket));
        }
        // Three records are expected: the connection message first, then one per LK frame.
        List<JSONObject> msgs = published("1000000001", 3);
        assertTrue(msgs.get(0).getBooleanValue("connected"));
        assertEquals("das-1", msgs.get(0).getString("dasNodeId"));
        // The DAS is expected to report the socket's loopback address as terminalIp.
        assertEquals("127.0.0.1", msgs.get(0).getString("terminalIp"));
        assertEquals("LK", msgs.get(1).getString("msgCode"));
        assertEquals("CLOUD", msgs.get(1).getString("targetDeviceType"));
        assertEquals("0", msgs.get(1).getJSONObject("params").getString("steps"));
        assertEquals("95", msgs.get(1).getJSONObject("params").getString("battery"));
        // The tag lists the two kinds in BusinessDataEnum's declaration order, STAFF_BATTERY
        // before STAFF_STEPS.
        assertEquals("STAFF_BATTERY,STAFF_STEPS", msgs.get(1).getString("tag"));
        assertEquals("LK", msgs.get(2).getString("msgCode"));
    }

    @Test
    void repliesFollowTheCode() throws Exception {
        try (Socket socket = watch()) {
            send(socket, "[3G*1000000002*0002*LK]");
            read(socket);
            send(socket, "[3G*1000000002*0050*AL,171226,101010,A,22.5,N,113.8,E,0,0,0,8,100,95,120,0,00000800,0,1,460,0,0]");
            // An AL is answered by two frames, dakaresult first; the count field is the content
            // length in four hex digits: dakaresult,1 has 12 characters, hence 000C.
            assertEquals("[3G*1000000002*000C*dakaresult,1]", read(socket));
            assertEquals("[3G*1000000002*0002*AL]", read(socket));
            // UD gets no reply: had one come, the next read would return it instead of the AL_LTE
            // echo; TK below is checked the same way by the bphrt read.
            send(socket, "[3G*1000000002*0050*UD,171226,101010,A,22.5,N,113.8,E,0,0,0,8,100,95,120,0,00000800,0,1,460,0,0]");
            send(socket, "[3G*1000000002*0050*AL_LTE,171226,101010,A,22.5,N,113.8,E,0,0,0,8,100,95,120,0,00000000,0,1,460,0,0]");
            assertEquals("[3G*1000000002*0006*AL_LTE]", read(socket));
            send(socket, "[3G*1000000002*0008*CONFIG,1]");
            assertEquals("[3G*1000000002*0008*CONFIG,1]", read(socket));
            send(socket, "[3G*1000000002*0006*TKQ2,x]");
            assertEquals("[3G*1000000002*0006*TKQ2,x]", read(socket));
            send(socket, "[3G*1000000002*0003*TK,1]");
            send(socket, "[3G*1000000002*000E*bphrt,120,80,70]");
            assertEquals("[3G*1000000002*0005*bphrt]", read(socket));
        }
        // Nine records: the connection message and one per frame sent, in order, so subList(1, 9)
        // skips the connection message.
        List<String> codes = published("1000000002", 9).stream().map(m -> m.getString("msgCode")).collect(Collectors.toList());
        assertEquals(List.of("LK", "AL", "UD", "AL_LTE", "CONFIG", "TKQ2", "TK", "bphrt"), codes.subList(1, 9));
    }

    @Test
    void cloudCommandReachesTheDevice() throws Exception {
        try (Socket socket = watch();
             KafkaProducer<String, String> dms = new KafkaProducer<>(KafkaTestUtils.producerProps(kafka), new StringSerializer(), new StringSerializer())) {
            send(socket, "[3G*1000000003*0002*LK]");
            read(socket);
            String topic = KDmsTopics.getDownTopicByDeviceType("A20SS");
            // This command names a device no socket has bound, so MsgSender drops it with a
            // warning and the next read can only be the PHB frame.
            dms.send(new ProducerRecord<>(topic, "{\"msgCode\":\"SOS\",\"targetDeviceType\":\"A20SS\",\"targetDeviceId\":\"1999999999\",\"params\":{\"phoneNo\":\"1\"}}"));
            dms.send(new ProducerRecord<>(topic, "{\"msgCode\":\"PHB\",\"sourceDeviceType\":\"CLOUD\",\"targetDeviceType\":\"A20SS\",\"targetDeviceId\":\"1000000003\","
                + "\"params\":{\"addressBook\":[{\"name\":\"A\",\"phoneNo\":\"1\"}]}}"));
            // Count 0012 is 18 in hex, the length of PHB,1,0041,,,,,,,,.
            assertEquals("[3G*1000000003*0012*PHB,1,0041,,,,,,,,]", read(socket));
        }
    }

    @Test
    void badInputOnABoundChannelRaisesAlarms() throws Exception {
        try (Socket unbound = watch()) {
            // This socket never sends LK, so no device id is bound to its channel.
            send(unbound, "junk-before-login");
        }
        try (Socket socket = watch()) {
            send(socket, "[3G*1000000004*0002*LK]");
            send(socket, "junk[3G-1000000004*0002*LK]");
            send(socket, "[3G*1000000004*0003*XYZ]");
            send(socket, "[3G*1000000004*0002*TK]");
        }
        // The first two records are the connection message and the LK; the three bad sends after
        // them are expected to yield four alarms, with codes 0, 1, 2 and 2 in that order.
        List<JSONObject> alarms = published("1000000004", 6).subList(2, 6);
        assertEquals(List.of("0", "1", "2", "2"), alarms.stream().map(m -> m.getString("alarmCode")).collect(Collectors.toList()));
        assertEquals("6A756E6B", alarms.get(0).getString("alarmDescription"));
        // PUBLISHED holds records from every test and device, so this count spans all of them, not
        // only device 1000000004.
        assertEquals(4, PUBLISHED.stream().filter(m -> "9999".equals(m.getString("msgCode"))).count());
    }
}
