package com.valdanix.a20s.das.packet;

/**
 * Position alarm over LTE, read as AL and answered with its own code.
 */
public class PacketAL_LTE extends PacketAL {

    public PacketAL_LTE() {
        setPacketId("AL_LTE");
    }
}
