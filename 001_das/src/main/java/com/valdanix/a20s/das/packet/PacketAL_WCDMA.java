package com.valdanix.a20s.das.packet;

/**
 * Position alarm over WCDMA, read as AL and answered with its own code.
 */
public class PacketAL_WCDMA extends PacketAL {

    public PacketAL_WCDMA() {
        setPacketId("AL_WCDMA");
    }
}
