package com.valdanix.a20s.das.packet;

/**
 * Position alarm over TDSCDMA, read as AL and answered with its own code.
 */
public class PacketAL_TDSCDMA extends PacketAL {

    public PacketAL_TDSCDMA() {
        setPacketId("AL_TDSCDMA");
    }
}
