package com.valdanix.a20s.das.packet;

/**
 * Position alarm over CDMA, read as AL and answered with its own code.
 */
public class PacketAL_CDMA extends PacketAL {

    public PacketAL_CDMA() {
        setPacketId("AL_CDMA");
    }
}
