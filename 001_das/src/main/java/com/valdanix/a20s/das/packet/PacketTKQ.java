/*
 * Passes content through unchanged: unpack stores the raw bytes and pack returns that same stored
 * array.
 */
package com.valdanix.a20s.das.packet;

public class PacketTKQ extends AbstractPacket {

	public PacketTKQ() {
		super("TKQ");
	}

	@Override
	public void unpack(byte[] bytes) {
		super.put("content", bytes);
	}

	@Override
	public byte[] pack() {
		return (byte[]) super.get("content");
	}
}
