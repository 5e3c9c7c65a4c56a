/*
 * Address-book packet with ID PHB; AbstactPacketPHB builds its five-slot body.
 */
package com.valdanix.a20s.das.packet;

public class PacketPHB extends AbstactPacketPHB{

    public PacketPHB() {
        super("PHB");
    }
}
