/*
 * Checks the A20S framing layer. The Netty Decoder runs on an EmbeddedChannel and must cut an
 * ASCII byte stream into bracketed frames, whatever the chunk boundaries. FrameCodec must read and
 * write the four-hex-digit length field. Each frame is read back as a string through next.
 */
package com.valdanix.a20s.das;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class FramingTest {

    /**
     * readInbound gives null when no frame is queued, so next returns null to mean nothing has
     * been emitted yet.
     */
    private static String next(EmbeddedChannel channel) {
        ByteBuf frame = channel.readInbound();
        return frame == null ? null : frame.toString(StandardCharsets.US_ASCII);
    }

    private static void write(EmbeddedChannel channel, String bytes) {
        channel.writeInbound(Unpooled.copiedBuffer(bytes, StandardCharsets.US_ASCII));
    }

    @Test
    void decoderCutsTheStreamIntoFrames() {
        EmbeddedChannel channel = new EmbeddedChannel(new Decoder());
        write(channel, "[3G*1*0002*LK][3G*1*0002*TK]");
        assertEquals("[3G*1*0002*LK]", next(channel));
        assertEquals("[3G*1*0002*TK]", next(channel));

        // Bytes before a '[' come out as a frame of their own, but only once the bracketed frame
        // after them is complete. A header split across two writes yields nothing yet.
        write(channel, "xy[3G*1*0");
        assertNull(next(channel));
        write(channel, "002*LK]");
        assertEquals("xy", next(channel));
        assertEquals("[3G*1*0002*LK]", next(channel));

        // 000A is hexadecimal for 10, the length of LK,0,10,95. The first chunk stops before the
        // closing bracket, so nothing is emitted until the rest arrives.
        write(channel, "[3G*1*000A*LK,0");
        assertNull(next(channel));
        write(channel, ",10,95]");
        assertEquals("[3G*1*000A*LK,0,10,95]", next(channel));

        // A 40 KiB body is not emitted, and the decoder recovers: the ordinary frame written next
        // still comes through whole.
        write(channel, "[" + "x".repeat(40 * 1024) + "]");
        assertNull(next(channel));
        write(channel, "[3G*1*0002*LK]");
        assertEquals("[3G*1*0002*LK]", next(channel));
    }

    @Test
    void frameCodecLengthFieldBothWays() {
        // A one-element array lets the anonymous subclass hand the parsed length back out of
        // onDecodeMsg.
        Integer[] dataLen = new Integer[1];
        FrameCodec codec = new FrameCodec() {
            @Override
            protected List<IMsg> onDecodeMsg(ChannelHandlerContext ctx, MsgWrap wrap) {
                dataLen[0] = wrap.getDataLen();
                return null;
            }

            @Override
            protected byte[] onEncodeMsg(IMsg msg) {
                return "LK,1,2,3456789".getBytes();
            }
        };
        // 000D is 13, the length of LK,1,2,345678. A null context is enough here because this
        // onDecodeMsg ignores it.
        codec.decode(null, ByteBuffer.wrap("[3G*1*000D*LK,1,2,345678]".getBytes()));
        assertEquals(13, dataLen[0]);

        DeviceMsg msg = DeviceMsg.newMsgFromCloud("LK", "A20SS", "1");
        // onEncodeMsg returns 14 bytes, so the header gets 000E, written with an uppercase hex
        // digit.
        ByteBuffer encoded = codec.encode(msg);
        assertEquals("[3G*1*000E*LK,1,2,3456789]", StandardCharsets.US_ASCII.decode(encoded).toString());
    }
}
