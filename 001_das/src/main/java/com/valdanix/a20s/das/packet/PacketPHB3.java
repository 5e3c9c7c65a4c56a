/*
 * Address-book packet with ID PHB3; AbstactPacketPHB builds its five-slot body.
 */
package com.valdanix.a20s.das.packet;

public class PacketPHB3 extends AbstactPacketPHB {

    public PacketPHB3() {
        super("PHB3");
    }

}
