package com.valdanix.a20s.das.packet;

/**
 * Position data over WCDMA, read as UD.
 */
public class PacketUD_WCDMA extends PacketUD {

    public PacketUD_WCDMA() {
        setPacketId("UD_WCDMA");
    }
}
