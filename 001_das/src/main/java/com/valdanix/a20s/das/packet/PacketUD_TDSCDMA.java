package com.valdanix.a20s.das.packet;

/**
 * Position data over TDSCDMA, read as UD.
 */
public class PacketUD_TDSCDMA extends PacketUD {

    public PacketUD_TDSCDMA() {
        setPacketId("UD_TDSCDMA");
    }
}
