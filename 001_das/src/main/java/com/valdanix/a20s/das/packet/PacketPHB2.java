/*
 * Address-book packet with ID PHB2; AbstactPacketPHB builds its five-slot body.
 */
package com.valdanix.a20s.das.packet;

public class PacketPHB2 extends AbstactPacketPHB{

    public PacketPHB2() {
        super("PHB2");
    }

}
