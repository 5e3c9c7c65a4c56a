package com.valdanix.a20s.das.packet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PacketTest {

    private static <P extends AbstractPacket> P unpack(P packet, String body) {
        packet.unpack(body.getBytes());
        return packet;
    }

    private static String pack(AbstractPacket packet, String paramsJson) {
        packet.setParamMap(JSON.parseObject(paramsJson));
        return new String(packet.pack());
    }

    @Test
    void positionDataReadsStationsWifiAndStateBits() {
        Map<String, Object> p = unpack(new PacketUD_LTE(), "UD_LTE,171226,101010,A,22.571011,N,113.8612,E,1.5,90,12.0,8,100,95,120,3,00010800,"
            + "2,1,460,0,9360,4082,131,9360,4083,120,1,home,aa:bb:cc:dd:ee:ff,-60,12.5").getParamMap();
        assertEquals("0", p.get("locationMode"));
        assertEquals("22.571011", p.get("lat"));
        assertEquals("113.8612", p.get("lng"));
        assertEquals("120", p.get("steps"));
        assertEquals(2, ((List<?>) p.get("stationParams")).size());
        assertEquals("4083", ((PacketPositionData.StationParam) ((List<?>) p.get("stationParams")).get(1)).getCid());
        assertEquals("aa:bb:cc:dd:ee:ff", ((PacketPositionData.WifiParam) ((List<?>) p.get("wifiParams")).get(0)).getMac());
        assertEquals("12.5", p.get("positionAccuracy"));
        assertEquals("4", p.get("clockType"));
        assertEquals("1", p.get("sosType"));
        assertEquals("STAFF_GPS,STAFF_SIGNAL,STAFF_BATTERY,STAFF_STEPS,STAFF_CLOCK,STAFF_SOS", p.get("businessDataType"));

        Map<String, Object> lbs = unpack(new PacketAL(), "AL,171226,101010,V,0,N,0,E,0,0,0,0,80,50,0,0,00002000,0,1,460,0,0").getParamMap();
        assertEquals("1", lbs.get("locationMode"));
        assertEquals("4", lbs.get("clockType"));
        assertNull(lbs.get("sosType"));
        assertEquals("STAFF_LBS_WIFI,STAFF_SIGNAL,STAFF_BATTERY,STAFF_STEPS,STAFF_CLOCK", lbs.get("businessDataType"));

        Map<String, Object> wt = unpack(new PacketWT(), "WT,171226,101010,A,1,S,2,W,0,0,0,0,80,50,0,0,00010000,0,1,460,0,0").getParamMap();
        assertEquals("S", wt.get("latLocation"));
        assertEquals("STAFF_WEATHER_ASK", wt.get("businessDataType"));
    }

    @Test
    void fieldCountsOfLkVernoAndBphrt() {
        assertTrue(unpack(new PacketLK(), "LK").getParamMap().isEmpty());
        PacketLK lk = unpack(new PacketLK(), "LK,7,0,88");
        assertEquals("7", lk.get("steps"));
        assertEquals("88", lk.get("battery"));
        assertTrue(unpack(new PacketLK(), "LK,7,0").getParamMap().isEmpty());

        assertEquals("G1.0", unpack(new PacketVERNO(), "VERNO,G1.0").get("versionCode"));
        assertEquals("STAFF_VERSION", unpack(new PacketVERNO(), "VERNO,G1.0").get("businessDataType"));
        assertTrue(unpack(new PacketVERNO(), "VERNO,G1,0").getParamMap().isEmpty());

        Packetbphrt bp = unpack(new Packetbphrt(), "bphrt,120,80,0");
        assertEquals("80", bp.get("lowPressure"));
        assertFalse(bp.getParamMap().containsKey("heartRate"));
        assertEquals("STAFF_PRESSURE", bp.get("businessDataType"));
        assertEquals("STAFF_PRESSURE,STAFF_HEART_RATE", unpack(new Packetbphrt(), "bphrt,120,80,70").get("businessDataType"));
    }

    @Test
    void tkEscapesMediaBothWays() {
        byte[] media = {0x10, 0x7D, 0x5B, 0x5D, 0x2C, 0x2A, 0x11};
        byte[] escaped = {0x10, 0x7D, 0x01, 0x7D, 0x02, 0x7D, 0x03, 0x7D, 0x04, 0x7D, 0x05, 0x11};
        String b64 = Base64.getEncoder().encodeToString(media);

        byte[] packed = new PacketTK() {{ put("noticeData", b64); }}.pack();
        assertArrayEquals(escaped, java.util.Arrays.copyOfRange(packed, 3, packed.length));
        String edges = Base64.getEncoder().encodeToString(new byte[] {0x2C, 0x10, 0x5B});
        assertEquals("TK,}\u0004\u0010}\u0002", new String(new PacketTK() {{ put("noticeData", edges); }}.pack()));

        PacketTK in = new PacketTK();
        byte[] body = new byte[3 + escaped.length];
        System.arraycopy("TK,".getBytes(), 0, body, 0, 3);
        System.arraycopy(escaped, 0, body, 3, escaped.length);
        in.unpack(body);
        assertEquals(b64, in.get("multiMediaData"));
        assertEquals("STAFF_MULTI_MEDIA_DATA", in.get("businessDataType"));

        assertEquals("1", unpack(new PacketTK(), "TK,1").get("result"));
        assertEquals("TK,0", pack(new PacketTK(), "{\"result\":\"0\"}"));
    }

    @Test
    void commandLayouts() {
        assertEquals("PHB2,111,00410042,,,,,,,,", pack(new PacketPHB2(), "{\"addressBook\":[{\"name\":\"AB\",\"phoneNo\":\"111\"}]}"));
        assertEquals("PHB3,,,2,0042,,,,,,", pack(new PacketPHB3(), "{\"addressBook\":[{\"phoneNo\":\"1\"},{\"name\":\"B\",\"phoneNo\":\"2\"}]}"));
        assertEquals("PHB,1,0031,,,2,0032,3,0033,4,0034",
            pack(new PacketPHB(), "{\"addressBook\":[{\"name\":\"1\",\"phoneNo\":\"1\"},{\"name\":\" \",\"phoneNo\":\"x\"},"
                + "{\"name\":\"2\",\"phoneNo\":\"2\"},{\"name\":\"3\",\"phoneNo\":\"3\"},{\"name\":\"4\",\"phoneNo\":\"4\"},"
                + "{\"name\":\"5\",\"phoneNo\":\"5\"},{\"name\":\"6\",\"phoneNo\":\"6\"}]}"));
        assertEquals("MESSAGE,003100320033003400350036003700380039003000610062006300644f60",
            pack(new PacketMESSAGE(), "{\"noticeData\":\"1234567890abcd你好\"}"));
        assertEquals("SOS,110,00000000000,00000000000", pack(new PacketSOS(), "{\"phoneNo\":\"110\"}"));
        assertEquals("SOS,1,2,3", pack(new PacketSOS(), "{\"phoneNo\":\"1,2,3,4\"}"));
        assertEquals("PHBX,2,004d,139,", pack(new PacketPHBX(), "{\"no\":2,\"name\":\"M\",\"phoneNo\":\"139\"}"));

        String wt = pack(new PacketWT(), "{\"weatherDescription\":\"晴\",\"weatherCode\":0,\"temperature\":3,"
            + "\"temperatureMin\":-5,\"temperatureMax\":6,\"city\":\"北京\"}");
        assertTrue(wt.matches("WT,\\d\\d-\\d\\d-\\d\\d,\\d\\d:\\d\\d:\\d\\d,E699B4,0,3,-5,6,53174eac"), wt);
    }
}
