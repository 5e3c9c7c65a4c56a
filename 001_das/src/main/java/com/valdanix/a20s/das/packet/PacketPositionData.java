/*
 * Decodes a comma-separated ASCII position report into the parameter map inherited from
 * AbstractPacket. unpack walks the fields with one running index in a fixed order: header, time,
 * fix flag, coordinates, motion and device values, a hex status word, then counted cell-tower and
 * Wi-Fi groups and an optional accuracy field. The values are held in fields, and once parsing
 * stops for any reason setParams copies them into the map and setBusinessDataType tags the record.
 * Packing yields an empty array.
 */
package com.valdanix.a20s.das.packet;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.common.protocol.DateUtil;
import com.valdanix.staff.common.protocol.LocationModeEnum;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacketPositionData extends AbstractPacket {

    private static final long serialVersionUID = -6845803172927663710L;
    private final Logger logger = LoggerFactory.getLogger(PacketPositionData.class);

    /**
     * When non-empty, replaces the whole computed set of business data types in
     * setBusinessDataType; null or empty keeps the computed set.
     */
    private Set<BusinessDataEnum> extendTopics;
    private Date gpsTime;
    private String gpsLatitude;
    private String nOrS;
    private String gpsLongitude;
    private String eOrW;
    private String gpsAltitude;
    private String gpsCount;
    private String gpsSpeed;
    private String gpsDirection;
    private double gpsMileage = 0.0;
    /**
     * True only after an "A" fix flag; it selects GPS rather than Wi-Fi/station for both
     * locationMode and the business data type.
     */
    private boolean isValid = false;
    private int state = 0;
    private boolean stateClockIn = false;
    private boolean stateClockOut = false;
    private boolean stateSos = false;
    /**
     * stationNumber and wifiNumber start at "0", so the map still gets a count of "0" when parsing
     * stops before these fields.
     */
    private String stationNumber = "0";
    private List<StationParam> stationParams = Lists.newArrayList();
    private String wifiNumber = "0";
    private List<WifiParam> wifiParams = Lists.newArrayList();
    private String mcc;
    private String mnc;
    private String energyLevel;
    private String signalLevel;
    private String steps;
    private long rolls = 0;
    private String positionAccuracy;

    public PacketPositionData() {
        super("");
    }

    public PacketPositionData(Set<BusinessDataEnum> extendTopics) {
        super("");
        this.extendTopics = extendTopics;
    }

    @Override
    public void unpack(byte[] bytes) {
        // String.split drops trailing empty fields, so the array is empty only when the content is
        // nothing but commas.
        String string = ByteUtil.getAsciiString(bytes);
        String[] split = string.split("\\,");
        if (ArrayUtils.isEmpty(split)) {
            logger.error("invalid GPS packet content [" + ByteUtil.bytesToHexString(bytes) + "]");
            return;
        }
        // Any index read or number parse below can throw on a short or malformed packet; the catch
        // logs it, keeps whatever fields were already set, and setParams still runs afterwards.
        try {
            int index = 0;
            super.setPacketId(split[index++]);
            // ddMMyy + HHmmss
            String gpsTimeStr = split[index++] + split[index++];
            try {
                gpsTime = DateUtil.parse(gpsTimeStr, "ddMMyyHHmmss");
                // Shifts the parsed time forward by 480 minutes (8 hours); a parse failure leaves
                // gpsTime null, so worldSeconds is then not put.
                gpsTime = DateUtil.addMinute(gpsTime, 480);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("exception when parsing the gpstime {} with ddMMyyHHmmss", gpsTimeStr);
            }
            // 定位标志
            String positionFlag = split[index++];
            // A 为 GPS 定位，V 为 LBS/WIFI 定位
            if (positionFlag.equals("A")) {// GPS
                isValid = true;
            } else if (positionFlag.equals("V")) {// LBS
                isValid = false;
            } else {
                logger.error("非法值：是否定位 {}", positionFlag);
            }
            // 纬度
            gpsLatitude = split[index++];
            // N
            nOrS = split[index++];
            // 经度
            gpsLongitude = split[index++];
            // E
            eOrW = split[index++];
            // 速度
            gpsSpeed = split[index++];
            // direction
            gpsDirection = split[index++];
            // 海拔
            gpsAltitude = split[index++];
            // gps 星数
            gpsCount = split[index++];
            // 信号等级
            signalLevel = split[index++];
            // 电池等级
            energyLevel = split[index++];
            // 运动步数
            steps = split[index++];

            // 翻转次数
            rolls = Long.parseLong(split[index++]);
            // state
            byte[] stateBytes = ByteUtil.hexStringToBytes(split[index++]);
            // The hex bytes are reversed before ByteUtil.getInt, so the byte order sent by the
            // device is flipped relative to the order getInt reads.
            ArrayUtils.reverse(stateBytes);
            state = ByteUtil.getInt(stateBytes);
            // 0000 0000 0000 0000 0000 1000 0000 0000 上班 2048
            // 0000 0000 0000 0000 0010 0000 0000 0000 下班 8192
            // 0000 0000 0000 0001 0000 0000 0000 0000 紧急情况 65536
            if ((state & 2048) == 2048) {
                stateClockIn = true;
            } else {
                stateClockIn = false;
            }
            if ((state & 8192) == 8192) {
                stateClockOut = true;
            } else {
                stateClockOut = false;
            }
            if ((state & 65536) == 65536) {
                stateSos = true;
            } else {
                stateSos = false;
            }
            // 基站个数
            stationNumber = split[index++];
            // 基站信息
            index++;
            mcc = split[index++];
            mnc = split[index++];
            // Each station consumes three fields, lac, cid and rx, in that order; e.g. a count of
            // "2" consumes six fields before the Wi-Fi count.
            int stations = Integer.parseInt(stationNumber);
            for (int i = 0; i < stations; i++) {
                StationParam stationParam = new StationParam();
                // lac
                stationParam.setLac(split[index++]);
                // cid
                stationParam.setCid(split[index++]);
                // rx
                stationParam.setRx(split[index++]);
                stationParams.add(stationParam);
            }
            // wifi 个数
            wifiNumber = split[index++];
            // wifi 信息
            int wifis = Integer.parseInt(wifiNumber);
            for (int j = 0; j < wifis; j++) {
                WifiParam wifiParam = new WifiParam();
                // ssid
                wifiParam.setSsid(split[index++]);
                // mac
                wifiParam.setMac(split[index++]);
                // 信号强度
                wifiParam.setSignalIntensity(split[index++]);
                wifiParams.add(wifiParam);
            }

            // 定位精度（可选）
            if (index < split.length) {
                positionAccuracy = split[index];
            }

        } catch (Exception e) {
            logger.error(e.toString(), e);
        }
        setParams();
    }

    /**
     * Copies the parsed fields into the map under their protocol keys, then sets the business data
     * type; fields never reached during parsing go in with their defaults or null.
     */
    private void setParams() {
        // 采集时间
        if (gpsTime != null) {
            super.put("worldSeconds", gpsTime.getTime());
        }
        // 位置模式
        if (isValid) {
            // Stored as the ordinal of LocationModeEnum in text form, so reordering that enum
            // changes the values sent.
            super.put("locationMode", String.valueOf(LocationModeEnum.GPS.ordinal()));
        } else {
            super.put("locationMode", String.valueOf(LocationModeEnum.WIFI_STATION.ordinal()));
        }
        // 纬度
        super.put("lat", gpsLatitude);
        super.put("latLocation", nOrS);
        // 经度
        super.put("lng", gpsLongitude);
        super.put("lngLocation", eOrW);
        // gps 星数
        super.put("gpsNum", gpsCount);
        // 信号等级
        super.put("signalLevel", signalLevel);
        // 速度
        super.put("gpsSpeed", gpsSpeed);
        // direction
        super.put("gpsDirection", gpsDirection);
        // 海拔
        super.put("gpsAltitude", gpsAltitude);
        // 运动步数
        super.put("steps", steps);
        // 电池信息
        super.put("battery", energyLevel);
        // 打卡
        if (stateClockIn || stateClockOut) {
            super.put("clockType", "4");
            super.put("clockTime", System.currentTimeMillis());
        }
        // sos
        if (stateSos) {
            super.put("sosType", "1");
            super.put("sosTime", System.currentTimeMillis());
        }

        super.put("mcc", mcc);
        super.put("mnc", mnc);
        super.put("stationNumber", stationNumber);
        super.put("stationParams", stationParams);
        super.put("wifiNumber", wifiNumber);
        super.put("wifiParams", wifiParams);
        super.put("positionAccuracy", positionAccuracy);
        setBusinessDataType();
    }

    /**
     * Builds the business data types: GPS or LBS/Wi-Fi by isValid, always signal, battery and
     * steps, plus clock and SOS when their status bits were set.
     */
    private void setBusinessDataType() {
        Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();
        if (isValid) {
            businessDataSet.add(BusinessDataEnum.STAFF_GPS);
        } else {
            businessDataSet.add(BusinessDataEnum.STAFF_LBS_WIFI);
        }
        businessDataSet.add(BusinessDataEnum.STAFF_SIGNAL);
        businessDataSet.add(BusinessDataEnum.STAFF_BATTERY);
        businessDataSet.add(BusinessDataEnum.STAFF_STEPS);
        if (stateClockIn || stateClockOut) {
            businessDataSet.add(BusinessDataEnum.STAFF_CLOCK);
        }
        if (stateSos) {
            businessDataSet.add(BusinessDataEnum.STAFF_SOS);
        }

        // A non-empty extendTopics discards everything computed above and keeps only the caller's
        // topics.
        if (CollectionUtils.isNotEmpty(extendTopics)) {
            businessDataSet.clear();
            businessDataSet.addAll(extendTopics);
        }

        super.put("businessDataType", getBusinessDataType(businessDataSet));
    }

    /**
     * One cell-tower entry filled by unpack from three consecutive fields; as a non-static inner
     * class each instance is tied to its enclosing packet.
     */
    public class StationParam {

        private String lac;
        private String cid;
        private String rx;

        public String getLac() {
            return lac;
        }

        public void setLac(String lac) {
            this.lac = lac;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getRx() {
            return rx;
        }

        public void setRx(String rx) {
            this.rx = rx;
        }

    }

    /**
     * One Wi-Fi entry filled by unpack from three consecutive fields in the order ssid, mac,
     * signal intensity.
     */
    public class WifiParam {

        private String mac;
        private String signalIntensity;
        private String ssid;

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getSignalIntensity() {
            return signalIntensity;
        }

        public void setSignalIntensity(String signalIntensity) {
            this.signalIntensity = signalIntensity;
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }
    }

    @Override
    public byte[] pack() {
        return ByteUtil.EMPTY_BYTE;
    }

}
