/*
 * Sends the text "hrtstart," followed by the heartRate parameter, which must hold a non-null
 * value. Replies are not parsed and are stored as raw bytes under content.
 */
package com.valdanix.a20s.das.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 开启心率
 * 
 */
public class Packethrtstart extends AbstractPacket {

	public Packethrtstart() {
		super("hrtstart");
	}

	@Override
	public byte[] pack() {
		ByteBuf buf = Unpooled.buffer();
		buf.writeBytes(getPacketId().getBytes());
		// 字段分隔符 ','
		buf.writeByte(44);
		buf.writeBytes(getParamMap().get("heartRate").toString()
				.getBytes());
		byte[] bytes = new byte[buf.readableBytes()];
		buf.readBytes(bytes);
		return bytes;
	}

	@Override
	public void unpack(byte[] bytes) {
		super.put("content", bytes);
	}
}
