package com.valdanix.a20s.das.packet;

/**
 * Position data over LTE, read as UD.
 */
public class PacketUD_LTE extends PacketUD {

    public PacketUD_LTE() {
        setPacketId("UD_LTE");
    }
}
