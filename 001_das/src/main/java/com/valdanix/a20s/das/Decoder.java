/*
 * Splits the inbound byte stream into frames that run from a START byte through the next END byte,
 * and passes each frame on as its own buffer. Input shorter than MIN_FRAME_LENGTH is left in place
 * to wait for more data. Input of MAX_FRAME_LENGTH bytes or more is consumed and dropped. Bytes in
 * front of START are emitted as a separate buffer, so the next call finds START at the reader
 * index.
 */
package com.valdanix.a20s.das;

import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Decoder extends ByteToMessageDecoder {

    private static final Logger LOGGER = LoggerFactory.getLogger(Decoder.class);

    /** 消息内容最短位数 */
    private static final int MIN_FRAME_LENGTH = 11;

    private static final int MAX_FRAME_LENGTH = 40 * 1024;

    // 报文开始标识
    public static final byte START = 0x5B;

    // 报文的结束标识
    private static final byte END = 0x5D;

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {

        int readableBytes = in.readableBytes();
        // The mark lets the short-input branch read the bytes for logging and then rewind, so
        // nothing is consumed while waiting.
        in.markReaderIndex();
        if (readableBytes < MIN_FRAME_LENGTH) {
            byte[] buf = new byte[in.writerIndex() - in.readerIndex()];
            in.readBytes(buf);
            LOGGER.error("data[{}] less than min length[{}], wait", ByteUtil.bytesToHexString(buf), MIN_FRAME_LENGTH);
            in.resetReaderIndex();
            return;
        }

        // This check runs before any frame search, so a batch this large is consumed whole and
        // nothing is added to out, including any complete frames it holds.
        if (readableBytes >= MAX_FRAME_LENGTH) {
            byte[] buf = new byte[in.writerIndex() - in.readerIndex()];
            in.readBytes(buf);
            LOGGER.error("data[{}] more than max length[{}], drop", ByteUtil.bytesToHexString(buf), MAX_FRAME_LENGTH);
            return;
        }

        // 1.1 找到报文开始、结束位置索引
        int startIndex = in.indexOf(in.readerIndex(), in.writerIndex(), START);
        // With no START at all, the bytes are consumed and handed downstream as one buffer rather
        // than discarded.
        if (startIndex < 0) {
            byte[] buf = new byte[in.writerIndex() - in.readerIndex()];
            in.readBytes(buf);
            LOGGER.error("data[{}], drop", ByteUtil.bytesToHexString(buf));
            ByteBuf frame = Unpooled.wrappedBuffer(buf);
            out.add(frame);
            return;
        }

        // 粘包数据处理
        if (startIndex > in.readerIndex()) {
            // Leading bytes go out as their own buffer. ByteToMessageDecoder then calls decode
            // again, this time with START at the reader index.
            byte[] tmpBytes = new byte[startIndex - in.readerIndex()];
            in.readBytes(tmpBytes);
            ByteBuf frame = Unpooled.wrappedBuffer(tmpBytes);
            out.add(frame);
            return;
        }

        // 数据不足，等待更多数据
        if (in.readableBytes() <= 2) {
            return;
        }

        // The reader index still sits on START, so an unfinished frame stays unread and is retried
        // when more bytes arrive.
        int endIndex = in.indexOf(startIndex + 1, in.writerIndex(), END);
        if (endIndex < 0) {
            return;
        }

        // The length counts both markers, so START at index 10 and END at index 20 give an 11-byte
        // frame.
        byte[] messageBytes = new byte[endIndex + 1 - startIndex];
        in.readBytes(messageBytes);

        ByteBuf frame = Unpooled.wrappedBuffer(messageBytes);
        out.add(frame);
    }

}
