/*
 * Parses the device's blood pressure and heart rate report. The report is ASCII text with exactly
 * four comma-separated fields: packet id, high pressure, low pressure and heart rate.
 */
package com.valdanix.a20s.das.packet;

import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.ByteUtil;

import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 血压回传数据
 * 
 */
public class Packetbphrt extends AbstractPacket {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(Packetbphrt.class);

	public Packetbphrt() {
		super("bphrt");
	}

	@Override
	public byte[] pack() {
		return getPacketId().getBytes();
	}

	@Override
	public void unpack(byte[] bytes) {
		String string = ByteUtil.getAsciiString(bytes);
		// String.split drops trailing empty strings, so a report that ends in an empty field, such
		// as "bphrt,120,80,", gives three parts and is rejected.
		String[] split = string.split("\\,");
		// 数据格式不正确时记录日志并返回
		if (ArrayUtils.isEmpty(split) || split.length != 4) {
			LOGGER.error("invalid bohrt packet content ["
					+ ByteUtil.bytesToHexString(bytes) + "]");
			return;
		}
		super.setPacketId(split[0]);
		// 值为0表示未测量，以当前时间作为测量时间
		Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();
		// Values are stored as strings, and parseInt throws if a field is not a number. For
		// "bphrt,120,80,72" all three values are kept, and the set holds STAFF_PRESSURE and
		// STAFF_HEART_RATE because it absorbs the second pressure entry.
		if (Integer.parseInt(split[1]) != 0) {
			super.put("highPressure", split[1]);
			super.put("pressureTime", System.currentTimeMillis());
			businessDataSet.add(BusinessDataEnum.STAFF_PRESSURE);
		}
		if (Integer.parseInt(split[2]) != 0) {
			super.put("lowPressure", split[2]);
			super.put("pressureTime", System.currentTimeMillis());
			businessDataSet.add(BusinessDataEnum.STAFF_PRESSURE);
		}
		if (Integer.parseInt(split[3]) != 0) {
			super.put("heartRate", split[3]);
			super.put("heartRateTime", System.currentTimeMillis());
			businessDataSet.add(BusinessDataEnum.STAFF_HEART_RATE);
		}
		super.put("businessDataType", getBusinessDataType(businessDataSet));
	}
}
