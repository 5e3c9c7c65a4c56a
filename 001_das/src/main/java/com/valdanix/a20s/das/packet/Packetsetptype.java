/*
 * Sends the text "setptype," followed by the ptype parameter, which must hold a non-null value.
 * Replies are not parsed and are stored as raw bytes under content.
 */
package com.valdanix.a20s.das.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 设置采样测量时间
 * 
 */
public class Packetsetptype extends AbstractPacket {

	public Packetsetptype() {
		super("setptype");
	}

	@Override
	public byte[] pack() {
		ByteBuf buf = Unpooled.buffer();
		buf.writeBytes(getPacketId().getBytes());
		// 字段分隔符 ','
		buf.writeByte(44);
		buf.writeBytes(getParamMap().get("ptype").toString()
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
