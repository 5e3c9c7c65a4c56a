/*
 * Address-book packet with ID PHB4; AbstactPacketPHB builds its five-slot body.
 */
package com.valdanix.a20s.das.packet;

public class PacketPHB4 extends AbstactPacketPHB {

    public PacketPHB4() {
        super("PHB4");
    }
}
