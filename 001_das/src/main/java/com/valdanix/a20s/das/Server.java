/*
 * Runs the shared TCP server, with this package's Decoder splitting the incoming byte stream into
 * frames.
 */
package com.valdanix.a20s.das;

import com.valdanix.das.simple.tcp.AbsSimpleTcpServer;

import io.netty.handler.codec.ByteToMessageDecoder;

import org.springframework.stereotype.Component;

@Component
public class Server extends AbsSimpleTcpServer {

    @Override
    protected ByteToMessageDecoder getFrameDecoder() {
        return new Decoder();
    }


}
