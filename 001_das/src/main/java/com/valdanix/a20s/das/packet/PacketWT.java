/*
 * Builds the outgoing weather reply and reads the incoming weather request. pack writes the packet
 * id, then these comma-separated fields from the parameter map: date, time, weather description,
 * weather code, current, minimum and maximum temperature, and city. unpack hands the raw bytes to
 * PacketPositionData and copies its parameters into this packet.
 */
package com.valdanix.a20s.das.packet;

import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

/**
 * @Decription 天气预报询问
 * 
 */
public class PacketWT extends AbstractPacket {

	public PacketWT() {
		super("WT");
	}

	@Override
	public byte[] pack() {
		ByteBuf buf = Unpooled.buffer();
		buf.writeBytes(getPacketId().getBytes());
		// 字段分隔符 ','
		buf.writeByte(44);
		Date date = new Date();
		// The pattern has a comma in it, so the date and the time go out as two separate fields.
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd,HH:mm:ss");
		String dateStr = sdf.format(date);
		buf.writeBytes(ByteUtil.getBytes(dateStr));
		buf.writeByte(44);
		buf.writeBytes(ByteUtil
				.bytesToHexString(
						ByteUtil.getBytes((String) get("weatherDescription")))
				.getBytes());
		buf.writeByte(44);
		buf.writeBytes(get("weatherCode").toString().getBytes());
		buf.writeByte(44);
		buf.writeBytes(get("temperature").toString().getBytes());
		buf.writeByte(44);
		buf.writeBytes(get("temperatureMin").toString().getBytes());
		buf.writeByte(44);
		buf.writeBytes(get("temperatureMax").toString().getBytes());
		buf.writeByte(44);

		// City is the last field, so no comma is written after it.
		String s = (String) get("city");
		String unicode = PacketMESSAGE.unicode(s);

		buf.writeBytes(unicode.getBytes());
		byte[] bytes = new byte[buf.readableBytes()];
		buf.readBytes(bytes);
		return bytes;
	}

	@Override
	public void unpack(byte[] bytes) {
		Set<BusinessDataEnum> extendTopics = Sets.newHashSet();
		extendTopics.add(BusinessDataEnum.STAFF_WEATHER_ASK);
		// The request is parsed as position data tagged with STAFF_WEATHER_ASK.
		PacketPositionData positionData = new PacketPositionData(extendTopics);
		// 解析位置数据
		positionData.unpack(bytes);
		super.getParamMap().putAll(positionData.getParamMap());
	}
}
