package com.valdanix.a20s.das.packet;

/**
 * Position data over CDMA, read as UD.
 */
public class PacketUD_CDMA extends PacketUD {

    public PacketUD_CDMA() {
        setPacketId("UD_CDMA");
    }
}
